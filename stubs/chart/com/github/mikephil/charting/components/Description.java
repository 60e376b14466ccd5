/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.components;

public class Description {
    String text = "";

    public void setText(String t) { text = t; }
}
