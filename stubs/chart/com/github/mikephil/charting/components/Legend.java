/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.components;

public class Legend {
    boolean enabled = true;

    public void setEnabled(boolean e) { enabled = e; }
}
