/* Stand-in for the MPAndroidChart class of this name, which no registry here serves: only the members the app calls. */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

/** Holds the chart's zoom and offset as a touch matrix. */
public class ViewPortHandler {
    final Matrix matrixTouch = new Matrix();

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    /** Takes the new matrix as the chart's zoom and offset; invalidate redraws the chart at once. */
    public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
        if (newMatrix != matrixTouch) matrixTouch.set(newMatrix);   // the app hands back this very matrix
        if (invalidate) chart.invalidate();
        return newMatrix;
    }
}
