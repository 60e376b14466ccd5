/*
 * Hosts a WebView that loads the route page and asks it to draw the selected vehicle's route for a
 * time range, through JavaScript calls built in static methods. On the first finished load after
 * `onCreateView`, it requests the range from local midnight, shifted back by `AllData.offset`
 * hours, up to now. The two `setSkrypt` overloads build a `route([id],from,to)` call, and each
 * sends it only after `clearRouteLayer()`. The overload without arguments redraws only when the
 * vehicle id differs from the one in `checkId`. JavaScript alerts from the page are shown as
 * native dialogs titled "Błąd".
 */
package com.fenvavik.pro.Mobile;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONObject;

public class MapaTrasa extends Fragment
{

    static WebView webView;
    static WebView ladowanie;
    /**
     * Last vehicle id drawn by the no-argument `setSkrypt`; starting empty makes the first call
     * with any other id, including null, draw a route.
     */
    static String checkId = "";
    static View view;
    String Token = "";
    /**
     * Reset to false in every `onCreateView` and set true by the first `onPageFinished` after it.
     */
    static boolean zaladowana = false;
    ProgressDialog pd;

    public static boolean getZaladowana() {
        return zaladowana;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Token.equals(""))
        {
            Token = Sender.getToken();
        }

}
    ConstraintLayout ukryte;
    static TextView rejestracja;
    static TextView zakrestekst;
    static LinearLayout sterowanieData;

    public static void ustawReje()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Unlike the live map, the bar here receives only the name and the owner.
            String skrypt = "ustawPasek("+ JSONObject.quote(DanePojazdu.getSname())+","+ JSONObject.quote(DanePojazdu.getSowner())+");";
            webView.evaluateJavascript(skrypt,null);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

         view = inflater.inflate(R.layout.activity_mapatrasa1, container, false);
        sterowanieData = view.findViewById(R.id.sterowanieData);
        webView = view.findViewById(R.id.mapawa);
        rejestracja = view.findViewById(R.id.trasareje);
        zakrestekst = view.findViewById(R.id.zakrestekst);
        webView.getSettings();
        final JavaScriptInterface jsi = new JavaScriptInterface(AllData.c,getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsi, "JSInterface");

        webView.setWebChromeClient(new WebChromeClient());
        webView.clearCache(true);
        webView.setLongClickable(false);
        String URL = "https://tracking.example/app/mobile_trasa/telefon_trasa.html?access_token=" + Token;
        zaladowana = false;                 // nowy widok: po załadowaniu strony pokaż trasę od nowa
        webView.loadUrl(URL);
        webView.setWebViewClient(new WebViewClient() {
            // to jest to miejsce, gdzie wykonuje się gdy mapa się załaduje
            public void onPageFinished(WebView view, String url) {
                // Only the first finished load after `onCreateView` requests the default route, so
                // later page loads do not redraw it.
                if (!zaladowana)
                {
                    zaladowana = true;
                    AllData.UkryjProgressMapaTrasa();
                    // Start time is today at hour 0, minus `offset` hours, with minute 0; e.g.
                    // offset 2 gives 22:00 of the previous day.
                    DateTime dataOD = new DateTime().withHourOfDay(0).minusHours(AllData.offset).withMinuteOfHour(0);
                    DateTime dataDO = new DateTime();

                    setSkrypt(dataOD,dataDO);

                }
            }
        }
        );
        // Replaces the plain chrome client set earlier, so page alerts go through the dialog
        // below.
        webView.setWebChromeClient(new WebChromeClient()
        {
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("Błąd")
                        .setMessage(message)
                        .setPositiveButton( "OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {

                            }
                        })
                        .create()
                        .show();
                // The alert is confirmed at once, so page script continues without waiting for the
                // user to press OK.
                result.confirm();
                return true;
            }
        });

        return view;
    }

    /**
     * Pads to two digits for the date text, e.g. 7 becomes "07" and 12 stays "12".
     */
    public static String dopiszZero (int i)
    {
        if (i < 10)
        {
            return "0"+i;
        }
        else
        {
            return String.valueOf(i);
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setSkrypt(DateTime dataOd, DateTime dataDo)
    {



        // Both ends are shifted to UTC before formatting, e.g. 00:00 local in UTC+2 becomes 22:00
        // of the previous day.
        dataOd = dataOd.withZone(DateTimeZone.forID("UTC"));
        dataDo = dataDo.withZone(DateTimeZone.forID("UTC"));

        String ROK_OD = String.valueOf(dataOd.getYear());
        String ROK_DO = String.valueOf(dataDo.getYear());

        String MIESIAC_OD = dopiszZero(dataOd.getMonthOfYear());
        String MIESIAC_DO = dopiszZero(dataDo.getMonthOfYear());

        String DZIEN_OD = dopiszZero(dataOd.getDayOfMonth());
        String DZIEN_DO = dopiszZero(dataDo.getDayOfMonth());

        String HOUR_OD = dopiszZero(dataOd.getHourOfDay());
        String HOUR_DO = dopiszZero(dataDo.getHourOfDay());

        String MINUTE_OD = dopiszZero(dataOd.getMinuteOfHour());
        String MINUTE_DO = dopiszZero(dataDo.getMinuteOfHour());

        // The start gets seconds ":00" and the end ":59", so the whole end minute is included;
        // both are single-quoted JS strings shaped 'YYYY-MM-DD HH:MM:SS'.
        String DATEOD = "'" + ROK_OD+"-"+MIESIAC_OD+"-"+DZIEN_OD+" "+HOUR_OD+":"+MINUTE_OD+":00'";
        String DATEDO = "'" + ROK_DO+"-"+MIESIAC_DO+"-"+DZIEN_DO+" "+HOUR_DO+":"+MINUTE_DO+":59'";


        // The id is inserted raw into the array literal, so it has to be valid JavaScript as it
        // stands.
        skrypt = "route(["+ DanePojazdu.getSid()+"]," + DATEOD +"," + DATEDO+")";



            // The old route layer is cleared before the new route call; both scripts are queued in
            // this order.
            webView.evaluateJavascript("clearRouteLayer()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
            webView.evaluateJavascript(skrypt, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });


    }


    /**
     * Default range for a newly selected vehicle, using local time with no UTC shift: from
     * yesterday at (midnight minus offset) until now.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setSkrypt()
    {
        String id = DanePojazdu.getSid();

        if ( !TextUtils.equals(checkId, id))
        {
            checkId = id;
            LocalDate date = new LocalDate();
            LocalTime time = new LocalTime();

            String dzisiaj = date.toString();
            String teraz = time.toString();
            dzisiaj = "'"+dzisiaj+" "+teraz+"'";
            LocalDate wczoraj = date.minusDays(1);
            // `LocalTime` wraps around midnight without changing `wczoraj`, so offset 2 gives
            // 22:00 of yesterday. Seconds and millis are kept and printed by `toString`, e.g.
            // "22:00:37.512".
            LocalTime poczatek = time.withHourOfDay(0).minusHours(AllData.offset).withMinuteOfHour(0);
            String odWczoraj = "'"+wczoraj.toString()+" "+poczatek.toString()+"'";


            skrypt = "route(["+id+"]," + odWczoraj +"," + dzisiaj+")";



            webView.evaluateJavascript("clearRouteLayer()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
            webView.evaluateJavascript(skrypt, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
            // Shows the same quoted range on two lines in the range label.
            zakrestekst.setText(odWczoraj+System.getProperty("line.separator")+dzisiaj);
        }
    }
    /**
     * Shared by both overloads; holds the last route call built.
     */
    static String skrypt;

    /**
     * `GONE` also removes the date controls from layout, not just from view.
     */
    public static void setSterowanieData(boolean wlacznik)
    {
        if (wlacznik)
        {
            sterowanieData.setVisibility(View.VISIBLE);
        }
        else
        {
            sterowanieData.setVisibility(View.GONE);
        }
    }
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    public static void pokazPunkt(int index)
    {
        // The chart index is passed as a plain integer argument to the page's
        // `zaznaczPunktZWykresu`.
        webView.evaluateJavascript("zaznaczPunktZWykresu("+String.valueOf(index)+");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {

            }
        });
    }

}
