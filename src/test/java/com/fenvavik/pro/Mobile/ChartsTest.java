package com.fenvavik.pro.Mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

import org.junit.Test;

public class ChartsTest extends AppRun {

    static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Test
    public void routeDataFillsBothChartsAndPointsAreSharedWithTheRouteMap() throws Exception {
        openList();
        JavaScriptInterface js = (JavaScriptInterface) shadowOf(MapaTrasa.webView).getJavascriptInterface("JSInterface");
        js.ustawDaneWykresPoziomPaliwa("[[\"08:00\",50,true],[\"08:05\",48,true],[\"08:10\",46,false],[\"08:15\",45,false]]", 1);
        js.ustawDaneWykresPoziomPaliwa("[[\"08:00\",40,true],[\"08:05\",55,true],[\"08:10\",0,false],[\"08:15\",0,false]]", 2);

        // A change of the driving flag closes a segment at that point and opens the next one there.
        LineData fuel = DanePojazdu.cPaliwo.getLineData();
        assertEquals(2, fuel.getDataSets().size());
        assertEquals(2f, ((DataSet) fuel.getDataSetByIndex(0)).getEntryForXValue(3, 0).getX(), 0);
        assertEquals(2f, ((DataSet) fuel.getDataSetByIndex(1)).getEntryForXValue(0, 0).getX(), 0);
        assertEquals("08:10", DanePojazdu.cPaliwo.getXAxis().getValueFormatter().getFormattedValue(2.7f, null));
        assertEquals("", DanePojazdu.cPredkosc.getXAxis().getValueFormatter().getFormattedValue(9f, null));

        // A tapped point fills the labels of both charts (whose values there differ) and is shown on the route map.
        DanePojazdu.cPaliwo.highlightValue(new Highlight(1, 48, 0), true);
        assertEquals("08:05", DanePojazdu.paliwoData.getText().toString());
        assertEquals("48%", DanePojazdu.paliwoDane.getText().toString());
        assertEquals("55km/h", DanePojazdu.predkoscDane.getText().toString());
        List<String> route = RecordingWebView.scripts(MapaTrasa.webView);
        assertEquals("zaznaczPunktZWykresu(1);", route.get(route.size() - 1));

        // A point chosen on the map is highlighted without being sent back to the map.
        int sent = route.size();
        js.zaznaczNaWykresie(3, 0);
        assertEquals("08:15", DanePojazdu.paliwoData.getText().toString());
        assertEquals("45%", DanePojazdu.paliwoDane.getText().toString());
        assertEquals("0km/h", DanePojazdu.predkoscDane.getText().toString());
        assertEquals(sent, route.size());

        // Zooming or panning one chart moves the other along the x axis only.
        Matrix fuelZoom = DanePojazdu.cPaliwo.getViewPortHandler().getMatrixTouch();
        fuelZoom.setScale(2f, 1f);
        fuelZoom.postTranslate(-100f, 0f);
        DanePojazdu.cPaliwo.getOnChartGestureListener().onChartScale(null, 2f, 1f);
        float[] speed = values(DanePojazdu.cPredkosc.getViewPortHandler().getMatrixTouch());
        assertEquals(2f, speed[Matrix.MSCALE_X], 0);
        assertEquals(-100f, speed[Matrix.MTRANS_X], 0);

        Matrix speedZoom = DanePojazdu.cPredkosc.getViewPortHandler().getMatrixTouch();
        speedZoom.setScale(3f, 5f);
        DanePojazdu.cPredkosc.getOnChartGestureListener().onChartTranslate(null, 0f, 0f);
        float[] fuelNow = values(fuelZoom);
        assertEquals(3f, fuelNow[Matrix.MSCALE_X], 0);
        assertEquals(1f, fuelNow[Matrix.MSCALE_Y], 0);
    }
}
