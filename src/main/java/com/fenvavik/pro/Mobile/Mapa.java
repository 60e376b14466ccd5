/*
 * Hosts a WebView that loads the live tracking map page with the access token and lets other code
 * drive that page through static methods that run JavaScript in it. Because the WebView, the load
 * flag and the one-shot flags `blok`, `zmieniony` and `grupowanie` are static, these methods act
 * on the most recently created fragment's view. `onCreateView` must run before any static method,
 * since they all dereference `webView`. When the page finishes loading, the map is marked loaded,
 * vehicle markers are redrawn from `odswierzanieLista` and the selected vehicle is centred.
 */
package com.fenvavik.pro.Mobile;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class Mapa extends Fragment
{


String name;
static View view;
static ProgressDialog pd;
String Token = "";
static WebView webView;
static boolean zaladowana = false;
public static boolean getZaladowana ()
{
    return zaladowana;
}
public static WebView getWebView()
{
    return webView;
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Token is fetched only while still empty, and `onCreateView` appends it to the page URL.
    if (Token.equals(""))
    {
        Token = Sender.getToken();
    }

}
static TextView rejestracja;


    /**
     * When true, the next `CentrujPojazd` skips the blink and `pokazPojazd()` and flips the flag
     * back to false, so it is consumed once.
     */
    static boolean zmieniony; // to ona sprawia ze nie może nastąpić przewijanie w razie otwierania info o pojeździe


    /**
     * Raw JavaScript text assigned verbatim to the page's `rawData` in `odswierzPojazdy`, so it
     * must already be a valid JS expression when `setOdswierzanieLista` stores it.
     */
    static String odswierzanieLista;

    public static void ustawReje()
    {
        // `evaluateJavascript` exists from KitKat on; below that the bar is simply not updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // `JSONObject.quote` wraps each value in double quotes and escapes it, so a name such
            // as Ab"c reaches the page as "Ab\"c" and cannot break the call.
            String skrypt = "ustawPasek("+ JSONObject.quote(DanePojazdu.getSname())+","+ JSONObject.quote(DanePojazdu.getSowner())+","+ JSONObject.quote(DanePojazdu.getScity())+","+ JSONObject.quote(DanePojazdu.getSstreet())+");";
            webView.evaluateJavascript(skrypt,null);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
{
    view = inflater.inflate(R.layout.activity_mapa, container, false);
    webView = view.findViewById(R.id.mapawa);
    rejestracja = view.findViewById(R.id.mapareje);
    // This client is replaced by the one set further down; only the last `setWebViewClient` takes
    // effect.
    webView.setWebViewClient(new WebViewClient());
    webView.getSettings();
    webView.clearCache(true);
    Handler handler = new Handler();

    // Page scripts can call back into the app through the object exposed under the name
    // `JSInterface`.
    final JavaScriptInterface jsi = new JavaScriptInterface(AllData.c,getActivity());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.addJavascriptInterface(jsi, "JSInterface");

    webView.setWebChromeClient(new WebChromeClient());



    webView.setWebViewClient(new WebViewClient() {
        // to jest to miejsce, gdzie wykonuje się gdy mapa się załaduje
        public void onPageFinished(WebView view, String url) {
            // The flag is set before the refresh, so methods guarded by `zaladowana` start working
            // from this point on.
            zaladowana = true;
            AllData.UkryjProgressMapa();
            odswierzPojazdy();
            // When the selected id is the literal "kupka", no centring happens here, matching the
            // early return in `CentrujPojazd`.
            if (!"kupka".equals(DanePojazdu.getSid()))
            {
                // Coordinates go in as a JS array with longitude first, e.g. longitude 21.0 and
                // latitude 52.2 give "[21.0,52.2]".
                CentrujPojazd("["+ DanePojazdu.getLongitude()+","+ DanePojazdu.getLatitude()+"]",false);
            }
        }
    });

    String URL = "https://tracking.example/app/mobile_online/telefon.html?access_token=" + Token;
    webView.loadUrl(URL);
    return view;
}


    /**
     * One-shot flag: while true, the next centring attempt is skipped and the flag resets to
     * false.
     */
    static boolean blok = false;
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void CentrujPojazd(String kordynaty, boolean SledzeniePojazdu)
    {
        // Consumes the flag so that only a single centring call is suppressed.
        if (blok)
        {
            blok = false;
            return;
        }
        if ("kupka".equals(DanePojazdu.getSid()))
        {
            return;
        }
        if (SledzeniePojazdu)
        {
            // Only ever switches the page's follow mode on; this method never sets it back to
            // false.
            webView.evaluateJavascript("sledzenie = true",null);
        }
        // With no selected vehicle, the page's `m2mapzoom()` runs instead of centring on
        // coordinates.
        if (DanePojazdu.getSid() == null)
        {
            webView.evaluateJavascript("m2mapzoom();",new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });

        }
        else
        {

            // `kordynaty` is inserted unquoted, so it must be an array literal such as
            // "[lon,lat]".
            String zmiennakordynaty = "koordynatyO = ol.proj.fromLonLat("+kordynaty+");";
            webView.evaluateJavascript(zmiennakordynaty, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
            if (!zmieniony) {
                webView.evaluateJavascript("miganie("+kordynaty+")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });
                webView.evaluateJavascript("pokazPojazd();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {

                    }
                });

            }
            else
            {
                // Only reached while `zmieniony` is true, so this always resets it to false.
                zmieniony = !zmieniony;
            }

            // The info bar is refreshed on every centring of a non-null vehicle, even when the
            // blink is skipped.
            ustawReje();


        }
    }



    /**
     * The marker layer `aktpl` is cleared before the new data is assigned and `markers()` rebuilds
     * it; centring and the optional show-all then follow.
     */
    public static void odswierzPojazdy()
{
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {

        webView.evaluateJavascript("aktpl.clear()",new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Toast.makeText(AllData.c, s,Toast.LENGTH_LONG);
            }
        });
        webView.evaluateJavascript("rawData="+odswierzanieLista+";markers();",null);

    }
    // Here `blok` is consumed without calling `CentrujPojazd`, so its own check of the flag never
    // sees it.
    if (! blok)
    {
        CentrujPojazd("["+ DanePojazdu.getLongitude()+","+ DanePojazdu.getLatitude()+"]",false);
    }
    else
    {
        blok = false;
    }
    // `setGrupowanie` arms this flag; it triggers `pokazWszystkie` once after a refresh, then
    // resets.
    if (grupowanie)
    {
        grupowanie = false;
        pokazWszystkie();
    }

}
    public static void ustawTimer(int czas)
    {
        if (!zaladowana)
        {
            return;
        }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // `czas` is written as a number into the page's `Odswierzanie` variable; the page
                // decides what unit it means.
                webView.evaluateJavascript("Odswierzanie="+czas+";",null);
            }
    }
    public static void wyczysc()
{
    if (!zaladowana)
    {
        return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
        webView.evaluateJavascript("wyczysc();", null);
    }
    blok = false;
}
    public static void odblokuj()
    {
        if (!zaladowana)
        {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Clears the page's own `blok` variable as well as the Java one, keeping both sides in
            // step.
            webView.evaluateJavascript("blok = false;", null);
        }
        blok = false;
    }
static boolean grupowanie = false;
    public static void setGrupowanie(boolean grupowanie) {
        Mapa.grupowanie = grupowanie;
    }
    public static void pokazWszystkie()
{
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
    {
        // `Grupowanie()` runs both before and after `m2mapzoom()` in a single script.
        webView.evaluateJavascript("Grupowanie();m2mapzoom();Grupowanie();",new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }
}

    public static void setOdswierzanieLista(String odswierzanieLista) {
        Mapa.odswierzanieLista = odswierzanieLista;
    }
}
