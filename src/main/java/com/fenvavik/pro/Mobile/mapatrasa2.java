/*
 * A fragment holding a WebView that loads a route page with the session token and runs JavaScript
 * on it. Both setSkrypt variants first call clearRouteLayer() and then a route script, showing
 * each result in a toast. The no-argument variant builds a window from the same minute yesterday
 * up to now for DanePojazdu's id. onCreateView must have created the static webView before either
 * setSkrypt is called; evaluateJavascript needs API 19, which the TargetApi annotations mark.
 */
package com.fenvavik.pro.Mobile;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.joda.time.DateTime;

public class mapatrasa2 extends Fragment {
    static String skrypt;                          //skrypt który ma być odpalony aby wczytać poprawną trase
    static WebView webView;
    static View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_mapa, container, false);
        webView = view.findViewById(R.id.mapawa);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript must be enabled for the page's route functions and for evaluateJavascript.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://fleet.example/files/mobile_trasa/telefon_trasa.html?access_token="+Sender.getToken());
        return view;

    }

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    static public void setSkrypt(String script){
        skrypt = script;
        // Both scripts are queued in order, so the route layer is cleared before the new route is
        // drawn; the callbacks run on the UI thread, so the toasts can be shown.
        webView.evaluateJavascript("clearRouteLayer()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Toast.makeText(AllData.c, "odpowiedz = " + s+"polecenie  = " +skrypt, Toast.LENGTH_LONG).show();
            }
        });
        webView.evaluateJavascript(skrypt, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                            Toast.makeText(AllData.c, "odpowiedz = " + s+"polecenie  = " +skrypt, Toast.LENGTH_LONG).show();
            }
        });


    }

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    static public void setSkrypt(){
            DateTime teraz = new DateTime();
            // minusDays handles month and year rollover; for example 1 March gives the last day of
            // February.
            DateTime wczoraj = teraz.minusDays(1);      // początek trasy: ta sama godzina dzień wcześniej
            int rok = teraz.getYear();
            int miesiac = teraz.getMonthOfYear();
            int dzien = wczoraj.getDayOfMonth();
            int godzina = teraz.getHourOfDay();
            int minuta = teraz.getMinuteOfHour();
        // Numbers are not zero-padded; for example month 7, day 3 at 9:05 gives "-7-3 9:5:00". The
        // start uses yesterday's year, month and day.
        String data1 = "'" + wczoraj.getYear() +
                "-" + wczoraj.getMonthOfYear() +
                        "-" +
                dzien +
                " " +
                godzina +
                ":" +
                minuta +
                ":00'";
        String data2 = "'" + rok +
                "-" + miesiac +
                "-" +
                teraz.getDayOfMonth() +
                " " +
                godzina +
                ":" +
                minuta +
                ":00'";
        // The id from getSid is placed inside brackets as a one-element JavaScript array, for
        // example route([17],'...','...').
        skrypt = "route([" + DanePojazdu.getSid() + "]," + data1 + "," + data2 + ")" ;
        webView.evaluateJavascript("clearRouteLayer()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Toast.makeText(AllData.c, "odpowiedz = " + s+"polecenie  = " +skrypt, Toast.LENGTH_LONG).show();
            }
        });

        webView.evaluateJavascript(skrypt, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Toast.makeText(AllData.c, "odpowiedz = " + s +"polecenie  = " +skrypt , Toast.LENGTH_LONG).show();
            }
        });

    }
}
