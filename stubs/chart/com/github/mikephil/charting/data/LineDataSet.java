/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet implements ILineDataSet {
    final String label;
    int color;
    boolean drawCircles = true, drawValues = true;
    float lineWidth = 1f;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries);
        this.label = label;
    }

    public void setColor(int c) { color = c; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setLineWidth(float width) { lineWidth = width; }
}
