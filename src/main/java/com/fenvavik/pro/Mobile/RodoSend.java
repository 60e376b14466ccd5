/*
 * Sends the form values stored by setData to the accept endpoint as URL-encoded query parameters,
 * then reads status_rodo from the JSON reply. Any status other than "null" counts as success: the
 * progress dialog is dismissed and Getter loads the vehicles. Otherwise a toast asks the user to
 * retry. setData, setContext and setPd must be called before execute, because every input is a
 * static field shared by all instances.
 */
package com.fenvavik.pro.Mobile;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RodoSend extends AsyncTask<String, Void, Void> {
    /**
     * Static form values; a later setData call overwrites them for any task that has not yet built
     * its request.
     */
    static String imie;
    static String nazwisko;
    static String nrtele;
    static String firma;
    static String email;
    static Context c;
    /**
     * Dismissed in onPostExecute whether sending succeeded or not.
     */
    static ProgressDialog pd;
    /**
     * Stays false if the request or parsing throws, which produces the retry toast.
     */
    Boolean success = false;

    public static void setData(String imieC, String nazwiskoC, String nrteleC, String firmaC, String emailC) {
        imie = imieC;
        nazwisko = nazwiskoC;
        nrtele = nrteleC;
        firma = firmaC;
        email = emailC;
    }

    public static void setContext(Context context) {
        c = context;
    }

    public static void setPd(ProgressDialog pdC) {
        pd = pdC;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AllData.getActive();
    }

    // koduje wartość parametru zapytania
    private static String encode(String value) {
        // A null field becomes the text "null" instead of making URLEncoder throw.
        if (value == null) {
            return "null";
        }
        try {
            // For example "Jan Kowalski" becomes "Jan+Kowalski" and "@" becomes "%40"; UTF-8 is
            // always supported, so the catch only falls back to the raw value.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    protected Void doInBackground(String... strings) {
        String address = "https://fleet.example:8080/v1/accept-rodo?access_token=" + Sender.getToken() + "&imie=" + encode(imie) + "&nazwisko=" + encode(nazwisko) + "&firma=" + encode(firma) + "&telefon=" + encode(nrtele) + "&email=" + encode(email) + "&typ=1";

        try {
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            BufferedReader reader;
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            reader.close();
            JSONObject jsonRootObject = new JSONObject(buffer.toString());

            // The reverse of RodoCheck's test: a non-"null" status means the server recorded the
            // consent.
            if (!"null".equals(jsonRootObject.getString("status_rodo"))) {
                success = true;
            } else {
                success = false;
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The null check allows running without setPd, and isShowing avoids dismissing a dialog
        // that is already closed.
        if (pd != null) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
        if(success){
            // Getter gets only the context here, because the progress dialog has just been
            // dismissed.
            Getter getPojazdy = new Getter();
            Getter.setContext(c);
            getPojazdy.execute();
        } else {
            Toast.makeText(c, "Nie udało się przesłać formularza na serwer, spróbuj ponownie za chwile", Toast.LENGTH_LONG).show();

        }
    }
}
