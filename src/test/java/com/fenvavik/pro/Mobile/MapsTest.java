/*
 * Drives both map tabs through their web pages: loading a page sends the access token in the
 * address, and finishing the load hides the progress dialog and pushes scripts. The live map gets
 * the vehicle markers and the selected vehicle, and the route map gets today's route. The route
 * map then answers the page's date-range request, panel toggling and alerts. A separate case
 * checks that the older route fragment asks for the day before the current time.
 */
package com.fenvavik.pro.Mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MapsTest extends AppRun {

    /**
     * Robolectric does not really load pages, so onPageFinished is called by hand with the last
     * loaded URL.
     */
    static void pageLoaded(WebView w) {
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void liveMapLoadsWithTheTokenAndOnLoadShowsMarkersAndTheSelectedVehicle() throws Exception {
        openList();
        // Selects the fourth vehicle in the list.
        VehicleListTest.tap(3);
        assertEquals("https://tracking.example/app/mobile_online/telefon.html?access_token=" + Sender.getToken(), shadowOf(Mapa.webView).getLastLoadedUrl());
        assertTrue(AllData.pdMapa.isShowing());
        List<String> map = RecordingWebView.scripts(Mapa.webView);
        // Clearing the scripts sent before the load makes the indexes below count from the load.
        map.clear();

        pageLoaded(Mapa.webView);

        assertFalse(AllData.pdMapa.isShowing());
        assertTrue(Mapa.getZaladowana());
        assertEquals("aktpl.clear()", map.get(0));
        assertTrue(map.get(1).startsWith("rawData=[{\"name\":\"PO 55555\""));
        // Coordinates go to the page longitude first, then latitude.
        assertTrue(map.contains("koordynatyO = ol.proj.fromLonLat([21.0122,52.2297]);"));
        assertTrue(map.contains("pokazPojazd();"));
    }

    @Test
    public void routeMapLoadsTodaysRouteAndAnswersThePage() throws Exception {
        openList();
        WebView w = MapaTrasa.webView;
        assertEquals("https://tracking.example/app/mobile_trasa/telefon_trasa.html?access_token=" + Sender.getToken(), shadowOf(w).getLastLoadedUrl());
        pageLoaded(w);
        assertFalse(AllData.pdMapaTrasa.isShowing());
        List<String> route = RecordingWebView.scripts(w);
        assertEquals("clearRouteLayer()", route.get(0));
        assertTrue(route.get(1).startsWith("route([kupka],'"));

        // The page asks for a date range; times go to the page in UTC (the tests run in Warsaw time).
        JavaScriptInterface js = (JavaScriptInterface) shadowOf(w).getJavascriptInterface("JSInterface");
        js.wyborDaty();
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dates.findViewById(R.id.dataOd)).updateDate(2026, 11, 1);
        ((DatePicker) dates.findViewById(R.id.dataDo)).updateDate(2026, 11, 3);
        dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Month index 11 is December; 00:00 on 1 December at UTC+1 is 23:00 on 30 November in UTC,
        // and 23:59 on 3 December comes out as 22:59:59.
        assertEquals("route([kupka],'2026-11-30 23:00:00','2026-12-03 22:59:59')", shadowOf(w).getLastEvaluatedJavascript());

        js.sterowanieData(true);
        assertEquals(View.VISIBLE, MapaTrasa.sterowanieData.getVisibility());
        js.sterowanieData(false);
        assertEquals(View.GONE, MapaTrasa.sterowanieData.getVisibility());

        boolean[] confirmed = {false};
        // The callback records that the alert was confirmed.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        // Returning true means the app shows the alert in its own dialog instead of the default
        // one.
        assertTrue(shadowOf(w).getWebChromeClient().onJsAlert(w, "", "Brak trasy w tym okresie", result));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Brak trasy w tym okresie", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Błąd", ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(confirmed[0]);

        // The screen made anew loads the page again, and today's route with it.
        Robolectric.buildActivity(AllData.class).setup();
        pageLoaded(MapaTrasa.webView);
        assertFalse(AllData.pdMapaTrasa.isShowing());
        assertTrue(RecordingWebView.scripts(MapaTrasa.webView).get(1).startsWith("route([kupka],'"));
    }

    @Test
    public void olderRouteMapLoadsOverHttpsAndStartsTheDayBefore() throws Exception {
        // mapatrasa2 is hosted in a plain FragmentActivity, outside AllData.
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction().add(new mapatrasa2(), null).commitNow();
        assertEquals("https://fleet.example/files/mobile_trasa/telefon_trasa.html?access_token=" + Sender.getToken(), shadowOf(mapatrasa2.webView).getLastLoadedUrl());

        // A fixed clock makes the expected range known in advance.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 12, 1, 9, 30).getMillis());
        try {
            mapatrasa2.setSkrypt();
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        // The range runs from 24 hours before now up to now, with day and hour unpadded: 9:30 on 1
        // December gives 30 November 9:30 to 1 December 9:30.
        assertEquals("route([kupka],'2026-11-30 9:30:00','2026-12-1 9:30:00')", shadowOf(mapatrasa2.webView).getLastEvaluatedJavascript());
    }
}
