/* Stand-in for the AJX engine (a host, not rebuilt): converts JS standard units to pixels. */
package com.autonavi.minimap.ajx3.util;

import android.content.res.Resources;

public class DimensionUtils {
    /** The engine's standard unit is a density-independent pixel. */
    public static int standardUnitToPixel(float value) {
        return Math.round(value * Resources.getSystem().getDisplayMetrics().density);
    }
}
