/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The lines of one chart. */
public class LineData {
    final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<ILineDataSet> getDataSets() { return dataSets; }

    public ILineDataSet getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    /** The entry of the highlighted line at the highlighted x with the highlighted y (any y when that is NaN), or null. */
    public Entry getEntryForHighlight(Highlight h) {
        ILineDataSet set = getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return null;
        for (Entry e : ((DataSet) set).entries) {
            if (e.x == h.getX() && (Float.isNaN(h.getY()) || e.y == h.getY())) return e;
        }
        return null;
    }
}
