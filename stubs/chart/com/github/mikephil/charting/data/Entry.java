/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.data;

/** One point of a chart, with the object the app attaches to it. */
public class Entry {
    final float x, y;
    Object data;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public Object getData() { return data; }
    public void setData(Object d) { data = d; }
}
