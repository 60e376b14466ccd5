/*
 * Drives the vehicle list and checks what it shows and how it reacts: row texts and icons, search,
 * the group choice made through the map's JavaScript interface, tapping a row or a marker, and the
 * periodic refresh. The static helpers read the list's adapter directly. They give item names in
 * adapter order, build a fresh row view, read a row's text or the resource its icon came from, and
 * click a row the way a touch would. SettingsTest and StartApp reuse them. Several checks read the
 * scripts each WebView was sent, in order, through RecordingWebView.scripts.
 */
package com.fenvavik.pro.Mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VehicleListTest extends AppRun {

    /**
     * Sized from the adapter count, so an empty list gives an empty array, which lets waitFor test
     * for a length of 0.
     */
    static String[] names() {
        ListView l = list();
        String[] names = new String[l.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) names[i] = ((Pojazd) l.getAdapter().getItem(i)).getName();
        return names;
    }

    static View row(int i) {
        // With no view to recycle, getView inflates a new row each time, so it reflects the
        // adapter as it is at the call.
        return list().getAdapter().getView(i, null, list());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int icon(View row) {
        // Robolectric records the resource id a drawable was loaded from, so icons can be compared
        // with R.mipmap ids.
        return shadowOf(((ImageView) row.findViewById(R.id.Jazda)).getDrawable()).getCreatedFromResId();
    }

    static void tap(int i) {
        // Passes the row view, its position and its item id to the click listener, as a touch on
        // that row would.
        list().performItemClick(row(i), i, list().getItemIdAtPosition(i));
    }

    @Test
    public void listShowsVehiclesSortedByNameWithTheirData() throws Exception {
        openList();
        // Expected in plain alphabetical order, which need not be the order in which the data
        // arrives.
        assertArrayEquals(new String[]{"GD 9T777", "KR 7A001", "PO 55555", "WX 12345"}, names());

        View gd = row(0);
        assertEquals("GD 9T777", text(gd, R.id.name));
        assertEquals("Praha", text(gd, R.id.city));
        assertEquals("Václavské náměstí", text(gd, R.id.street));
        assertEquals("30%", text(gd, R.id.fuelLevel));
        assertEquals("104", text(gd, R.id.id));
        // The time depends on when the test runs, so only the shape "yyyy-MM-dd HH:mm" is checked.
        assertTrue(text(gd, R.id.receivingTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Icons by ignition and by the age of the last report (over three hours: grey).
        assertEquals(R.mipmap.jazdaszara, icon(gd));
        assertEquals(R.mipmap.parkingikona, icon(row(1)));
        assertEquals(R.mipmap.parkingszary, icon(row(2)));
        // A vehicle with no fuel level gets a text instead of a percentage.
        assertEquals("Brak Danych", text(row(2), R.id.fuelLevel));
        assertEquals(R.mipmap.jazda_maly, icon(row(3)));
    }

    @Test
    public void searchFiltersTheListAndClearingShowsAllAgain() throws Exception {
        openList();
        WyborPojazdu.wyszukiwanie.setText("KRAKÓW");
        WyborPojazdu.view.findViewById(R.id.szukaj).performClick();
        // The filtered list may arrive after the click returns, hence waitFor.
        waitFor(() -> names().length == 1);
        assertEquals("KR 7A001", names()[0]);

        // Fields are searched joined together: city + country runs into "…wapolska".
        WyborPojazdu.wyszukiwanie.setText("szawapolska");
        WyborPojazdu.view.findViewById(R.id.szukaj).performClick();
        waitFor(() -> names().length == 1 && names()[0].equals("WX 12345"));

        WyborPojazdu.wyszukiwanie.setText("nie ma takiego");
        WyborPojazdu.view.findViewById(R.id.szukaj).performClick();
        // A search that matches nothing empties the list instead of keeping the old rows.
        waitFor(() -> names().length == 0);

        WyborPojazdu.wyszukiwanie.setText("");
        // No tap on szukaj here: emptying the field is enough to bring all four vehicles back.
        waitFor(() -> names().length == 4);

        // A failed download (here an expired token) keeps the list and says it will try again.
        Object shown = list().getAdapter();
        // A token the server never issued, so the next download is refused with 401.
        Sender.token = "wygasly";
        WyborPojazdu.view.findViewById(R.id.szukaj).performClick();
        waitFor(() -> "Nie udało się pobrać listy samochodów, ponawiam próbę...".equals(ShadowToast.getTextOfLatestToast()));
        // The same adapter object proves the shown list was not replaced after the failure.
        assertSame(shown, list().getAdapter());
    }

    @Test
    public void groupChoiceRefiltersListAndMap() throws Exception {
        openList();
        JavaScriptInterface js = (JavaScriptInterface) shadowOf(Mapa.webView).getJavascriptInterface("JSInterface");
        // groups[i] lists the vehicles expected after choosing dialog entry i; entry 0 is all four
        // vehicles.
        String[][] groups = {
                {"GD 9T777", "KR 7A001", "PO 55555", "WX 12345"},
                {"GD 9T777", "WX 12345"},
                {"KR 7A001", "PO 55555"},
                {"KR 7A001", "WX 12345"},
                {"GD 9T777", "PO 55555"}};
        // Entry 0 comes last, so the final pass checks the return from a filtered list to the full
        // one.
        for (int group : new int[]{1, 2, 3, 4, 0}) {
            js.pokazGrupy();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog offers the same five entries whichever group is current.
            assertEquals(5, dialog.getListView().getAdapter().getCount());
            dialog.getListView().performItemClick(null, group, group);
            // Also waits for the progress dialog to close, so the names are read from the final
            // list.
            waitFor(() -> names().length == groups[group].length && !Getter.pd.isShowing());
            assertArrayEquals(groups[group], names());

            List<String> map = RecordingWebView.scripts(Mapa.webView);
            // The last map script regroups and zooms. The one before it holds the markers, and the
            // loop checks that each vehicle appears there exactly when it belongs to the group.
            assertEquals("Grupowanie();m2mapzoom();Grupowanie();", map.get(map.size() - 1));
            String markers = map.get(map.size() - 2);
            for (String name : groups[0]) assertEquals(name, Arrays.asList(groups[group]).contains(name), markers.contains(name));
        }
    }

    @Test
    public void tappingARowOrAMarkerSelectsTheVehicle() throws Exception {
        openList();
        // Index 3 is the fourth vehicle in sorted order.
        tap(3);

        assertEquals("WX 12345", DanePojazdu.mname.getText().toString());
        assertEquals("62km/h", DanePojazdu.mspeed.getText().toString());
        assertEquals("Tak", DanePojazdu.mignitionOn.getText().toString());
        // Selecting a vehicle switches to the tab at index 2.
        assertEquals(2, AllData.getTab().getSelectedTabPosition());
        List<String> route = RecordingWebView.scripts(MapaTrasa.webView);
        // The route asks for vehicle id 101 over a window from hh:mm:00 to hh:mm:59.
        assertTrue(route.get(route.size() - 1), route.get(route.size() - 1).matches("route\\(\\[101\\],'\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:00','\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:59'\\)"));
        assertEquals("ustawPasek(\"WX 12345\",\"Trans-Pol\",\"Warszawa\",\"Marszałkowska\");", shadowOf(Mapa.webView).getLastEvaluatedJavascript());

        JavaScriptInterface js = (JavaScriptInterface) shadowOf(Mapa.webView).getJavascriptInterface("JSInterface");
        // startVideo is given the registration wrapped in double quotes.
        js.startVideo("\"PO 55555\"");
        assertEquals("PO 55555", DanePojazdu.getSname());
        // The route view is sent a two-argument ustawPasek, while the map view (below) is sent one
        // with city and street as well.
        assertTrue(route.contains("ustawPasek(\"PO 55555\",\"Bud-Mar\");"));
        // The route call comes just before that last script, so it is second from the end.
        assertTrue(route.get(route.size() - 2).startsWith("route([103],"));
        assertEquals("ustawPasek(\"PO 55555\",\"Bud-Mar\",\"L'Aquila\",\"Via XX Settembre\");", shadowOf(Mapa.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void periodicRefreshKeepsTheSelectionAndTheTab() throws Exception {
        openList();
        Object before = list().getAdapter();
        // 59 seconds is one short of the default 60-second interval, so no refresh yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertSame(before, list().getAdapter());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list().getAdapter() != before);

        // With nothing selected at the refresh, the next tap still selects and opens the route.
        tap(3);
        assertEquals(2, AllData.getTab().getSelectedTabPosition());
        // Going back to tab 0 before the second refresh lets the test show that the refresh leaves
        // the tab alone.
        AllData.getTab().getTabAt(0).select();
        // Records how many map scripts exist now, so that only the ones the refresh adds are
        // checked below.
        int scripts = RecordingWebView.scripts(Mapa.webView).size();
        Object second = list().getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> list().getAdapter() != second);

        assertEquals(0, AllData.getTab().getSelectedTabPosition());
        assertEquals("WX 12345", DanePojazdu.getSname());
        // The selected row keeps the opaque highlight colour 0xFF84AAD8 after the refresh, while
        // other rows stay opaque white.
        assertEquals(0xFF84AAD8, ((ColorDrawable) row(3).findViewById(R.id.Tlo).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(0).findViewById(R.id.Tlo).getBackground()).getColor());
        List<String> map = RecordingWebView.scripts(Mapa.webView).subList(scripts, RecordingWebView.scripts(Mapa.webView).size());
        // The second script added by the refresh loads rawData and redraws the markers.
        assertTrue(map.toString(), map.get(1).startsWith("rawData=[") && map.get(1).endsWith("];markers();"));
        // WyborPojazdu.odswierzanie must be false again once the refresh has finished.
        assertFalse(WyborPojazdu.odswierzanie);
    }
}
