/*
 * Converts dp values to pixels using the system display density, which is read once when the class
 * loads. For example, 10 dp at density 2.75 gives 27 after truncation.
 */
package com.quanozo.metproject.helper.io;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.Hashtable;

public class MetricUtils {

    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();

    public static float density = 1.0f;

    static {
        density = Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp){
        return (int) (dp * density);
    }
}
