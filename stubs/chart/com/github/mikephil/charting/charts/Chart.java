/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** A chart view that keeps its data, settings, highlight and zoom; it is a renderer and draws nothing. */
public abstract class Chart extends View {
    LineData data;
    Highlight highlighted;
    String noDataText;
    boolean drawBorders, scaleYEnabled = true, doubleTapToZoomEnabled = true;
    final AxisBase xAxis = new AxisBase(), axisLeft = new AxisBase(), axisRight = new AxisBase();
    final Legend legend = new Legend();
    Description description = new Description();
    final ViewPortHandler viewPortHandler = new ViewPortHandler();
    OnChartValueSelectedListener selectionListener;
    OnChartGestureListener gestureListener;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) { noDataText = text; }
    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoomEnabled = enabled; }
    public void setDescription(Description d) { description = d; }
    public AxisBase getXAxis() { return xAxis; }
    public AxisBase getAxisLeft() { return axisLeft; }
    public AxisBase getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }
    public void setOnChartGestureListener(OnChartGestureListener l) { gestureListener = l; }
    public OnChartGestureListener getOnChartGestureListener() { return gestureListener; }

    public void setData(LineData d) {
        data = d;
        highlighted = null;
        invalidate();
    }

    /** Removes the data and the highlight; the chart then shows its no-data text. */
    public void clear() {
        setData(null);
    }

    /** Resets the zoom and the offset. */
    public void fitScreen() {
        viewPortHandler.getMatrixTouch().reset();
        invalidate();
    }

    public void highlightValue(Highlight h) {
        highlightValue(h, false);
    }

    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        boolean valid = data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSets().size();
        highlightValue(valid ? new Highlight(x, Float.NaN, dataSetIndex) : null, callListener);
    }

    /** Highlights the entry that h points at (none when it points at nothing); a tap asks for the listener. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null || data == null ? null : data.getEntryForHighlight(h);
        highlighted = e == null ? null : h;
        if (callListener && selectionListener != null) {
            if (highlighted == null) selectionListener.onNothingSelected();
            else selectionListener.onValueSelected(e, h);
        }
        invalidate();
    }
}
