/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.data;

import java.util.List;

/** The entries of one line, in x order. */
public class DataSet {
    final List<Entry> entries;

    public DataSet(List<Entry> entries) {
        this.entries = entries;
    }

    /** The entry nearest to x; of those equally near, the one nearest to closestToY. Null when there are none. */
    public Entry getEntryForXValue(float x, float closestToY) {
        Entry best = null;
        for (Entry e : entries) {
            if (best == null || Math.abs(e.x - x) < Math.abs(best.x - x)
                    || Math.abs(e.x - x) == Math.abs(best.x - x) && Math.abs(e.y - closestToY) < Math.abs(best.y - closestToY)) {
                best = e;
            }
        }
        return best;
    }
}
