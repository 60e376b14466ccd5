/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.highlight;

/** A selected x on one line of a chart. */
public class Highlight {
    final float x;
    final int dataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() { return x; }
    public int getDataSetIndex() { return dataSetIndex; }
}
