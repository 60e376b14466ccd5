/*
 * Fetches the app's store page on a background thread and pulls the published version text out of
 * it. onPostExecute then compares that text on the main thread with currentVersion and, if the
 * store version is newer, calls AllData.PokazDialog. setCurrentVersion and setContext need to be
 * called before execute, because onPostExecute reads both fields. A failed request, a page without
 * the expected text, or a version that does not parse as numbers ends with no prompt and only a
 * log line.
 */
package com.fenvavik.pro.Mobile;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class GetVersionCode extends AsyncTask<Void, String, String> {
    String currentVersion = "";
    Context c;
    @Override
    protected String doInBackground(Void... voids) {

        String newVersion = null;


        try {
            // The request waits up to 30 seconds and sends a fixed user agent and referrer. An
            // IOException leaves newVersion null, which skips the comparison.
            Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=com.fenvavik.pro.Mobile&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();
            if (document != null) {
                // This takes every element whose own text contains "Current Version". Each
                // sibling's text overwrites newVersion, so the result is the last sibling of the
                // last matching element, or null if none match.
                Elements element = document.getElementsContainingOwnText("Current Version");
                for (Element ele : element) {
                    if (ele.siblingElements() != null) {
                        Elements sibElements = ele.siblingElements();
                        for (Element sibElement : sibElements) {
                            newVersion = sibElement.text();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newVersion;

    }


    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setContext(Context context) {
        this.c = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onPostExecute(String onlineVersion) {
        super.onPostExecute(onlineVersion);

        // A null or empty result from doInBackground skips the comparison and goes straight to the
        // log.
        if(onlineVersion!= null && !onlineVersion.isEmpty()){
            // Versions are compared number by number, so "1.10" is newer than "1.9" and "1.5.1"
            // newer than "1.5". A version that is not made of numbers, such as the empty default
            // of currentVersion, shows no prompt.
            String[] obecna = currentVersion.split("\\."), sklep = onlineVersion.split("\\.");
            // porownanie is negative when currentVersion is older. A missing part counts as 0, so
            // "2" and "2.0" compare as equal and give no prompt.
            int porownanie = 0;
            try {
                for (int i = 0; porownanie == 0 && i < Math.max(obecna.length, sklep.length); i++)
                    porownanie = Integer.compare(i < obecna.length ? Integer.parseInt(obecna[i]) : 0, i < sklep.length ? Integer.parseInt(sklep[i]) : 0);
            } catch (NumberFormatException e) {
                porownanie = 0;
            }
            if(porownanie < 0) {
                // The builder uses c, so the context must be set before the task runs.
                AlertDialog alertDialog = new AlertDialog.Builder(c).create();
                alertDialog.setTitle("Alert Dialog");
                alertDialog.setMessage("Dostępna jest nowa wersja apliakcji");

                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "POBIERZ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                // Showing the update prompt is left to AllData.PokazDialog.
                AllData.PokazDialog();

            }
        }

        // This runs on every path, so a failed fetch logs the store version as null.
        Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion);
    }
}
