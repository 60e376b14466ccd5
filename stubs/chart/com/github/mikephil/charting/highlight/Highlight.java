/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.highlight;

/** A selected point (x and y; a y of NaN stands for any y) on one line of a chart. */
public class Highlight {
    final float x, y;
    final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public int getDataSetIndex() { return dataSetIndex; }
}
