/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** The settings of one axis. */
public class AxisBase {
    float minimum, maximum, granularity, labelRotationAngle;
    int labelCount;
    boolean granularityEnabled;
    IAxisValueFormatter formatter;

    public void setAxisMinimum(float min) { minimum = min; }
    public void setAxisMaximum(float max) { maximum = max; }
    public void setLabelCount(int count) { labelCount = count; }
    public void setLabelRotationAngle(float angle) { labelRotationAngle = angle; }
    public void setGranularity(float g) { granularity = g; }
    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }
    public void setValueFormatter(IAxisValueFormatter f) { formatter = f; }
    public IAxisValueFormatter getValueFormatter() { return formatter; }
}
