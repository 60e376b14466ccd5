/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return data;
    }
}
