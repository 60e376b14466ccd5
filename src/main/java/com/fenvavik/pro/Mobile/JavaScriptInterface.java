/*
 * Exposes callbacks to JavaScript running in a WebView. WebView calls these methods off the UI
 * thread, so each one that touches views or screen state posts its work through
 * activity.runOnUiThread. The callbacks cover selecting a vehicle, refreshing registrations,
 * opening the date view, choosing the vehicle group filter, marking a point on a chart, and
 * building a segmented chart from JSON. For the chart, the data goes to DanePojazdu.ustawWykres,
 * and the info view is cleared afterwards.
 */
package com.fenvavik.pro.Mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.webkit.JavascriptInterface;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JavaScriptInterface {
    private Context appContext;
    private Activity activity ;
    /**
     * These three buffers are replaced on every chart call, so they always hold the most recently
     * built chart.
     */
    static List<Entry> entries = new ArrayList<Entry>();
    static ArrayList<String> daty = new ArrayList<String>();
    static ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();


    int licznik = 0;

    public JavaScriptInterface(Context c, Activity a){
        this.appContext = c;
        this.activity = a;
    }

    @JavascriptInterface
    public void startVideo(String a){
        // Strips double quotes from the name, so "\"ABC\"" selects "ABC".
        final String name=a.replaceAll("\"","");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WyborPojazdu.kliknijPojazd(name);
                Mapa.ustawReje();
                MapaTrasa.ustawReje();
            }
        });
    }

    @JavascriptInterface
    public void odswierz(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapaTrasa.ustawReje();
            }
        });
    }
    @JavascriptInterface
    public void wyborDaty(){
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AllData d = new AllData();
                d.Stworzwidok(null);
            }
        });
    }
    @JavascriptInterface
    public void pokazGrupy() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The item index is passed on as Getter's filter: 0 all, 1 ignition on, 2 ignition
                // off, 3 country "polska", 4 any other country.
                final CharSequence[] l = {"Wszystkie", "Zapłon Włączony", "Zapłon Wyłączony", "W Kraju", "Za Granicą"};
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setCancelable(true);
                b.setItems(l, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       Getter.setWhich(which);
                       // The list is reloaded right away so that the new filter takes effect.
                       AllData.odswierzListe();

                    }
                });
                b.show();
            }
        });
    }

    @JavascriptInterface
    public void sterowanieData(final boolean czywidac){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MapaTrasa.setSterowanieData(czywidac);
            }
        });
    }

    @JavascriptInterface
    public void ustawDaneWykresPoziomPaliwa(final String dane, final int which) throws JSONException {
        licznik++;
        entries = new ArrayList<>();
        daty = new ArrayList<>();
        dataSets = new ArrayList<>();

        JSONArray dane_json = new JSONArray(dane);


        boolean jazda = false;
        int i = 0;
        int rozmiar = dane_json.length();

        for (i=0; i<rozmiar; i++) {
            JSONArray point = (JSONArray) dane_json.get(i);
            if (i == 0) {
                jazda = (boolean) point.get(2);
            }
            daty.add(point.get(0).toString());

            float x = i;
            // a change of the driving state or the last point closes the current segment
            if (jazda != (boolean)point.get(2) || i>= rozmiar-1) {

                // The closing point ends this segment and also starts the next one, so adjacent
                // segments share a point and the line has no gap.
                entries.add(new Entry(x, Float.valueOf(point.get(1).toString())));

                LineDataSet dataSet = new LineDataSet(entries,"");


                // The colour follows jazda before it is updated below, so each segment is coloured
                // by the state it covered.
                switch (which){
                    case 1:
                        entries.get(entries.size()-1).setData(point.get(0)+",%");
                        if (jazda) {
                            dataSet.setColor(Color.parseColor("#49ad3f"));
                        } else {
                            dataSet.setColor(Color.parseColor("#d92f29"));
                        }
                        break;
                    case 2:
                        entries.get(entries.size()-1).setData(point.get(0)+",km/h");
                        if (jazda) {
                            dataSet.setColor(Color.parseColor("#4286f4"));
                        } else {
                            dataSet.setColor(Color.parseColor("#3364b2"));
                        }
                        break;
                }

                dataSet.setDrawCircles(false);
                dataSet.setDrawValues(false);
                dataSet.setLineWidth(2f);
                dataSets.add(dataSet);

                entries = new ArrayList<>();

                switch (which){
                    case 1:
                        entries.add(new Entry(x, Float.valueOf(point.get(1).toString())));
                        entries.get(entries.size() - 1).setData(point.get(0)+",%");
                        break;
                    case 2:
                        entries.add(new Entry(x, Float.valueOf(point.get(1).toString())));
                        entries.get(entries.size() - 1).setData(point.get(0)+",km/h");
                        break;
                }

                // The state is updated only after the segment is built, so the next segment is
                // compared and coloured by the new state.
                jazda = (boolean)point.get(2);

            } else {
                switch (which){
                    case 1:
                        entries.add(new Entry(x, Float.valueOf(point.get(1).toString())));
                        entries.get(entries.size() - 1).setData(point.get(0)+",%");
                        break;
                    case 2:
                        entries.add(new Entry(x, Float.valueOf(point.get(1).toString())));
                        entries.get(entries.size() - 1).setData(point.get(0)+",km/h");
                        break;
                }
            }
        }

        // All segments are combined into one LineData. daty holds one label per point, at index x
        // = i.
        final LineData lineData = new LineData(dataSets);
        DanePojazdu.ustawWykres(lineData, daty,which);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DanePojazdu.wyczyscInfo();
            }
        });

    }

    @JavascriptInterface
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void zaznaczNaWykresie(final int x, final int which){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DanePojazdu.zaznaczNaWykresie(x, which);
            }
        });
    }

}
