// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeCompat: scales the display metrics of a
// Resources object so that the screen width is the design width in dp.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AutoSizeCompat {

    /** density = screen width in pixels / design width in dp; font scale and dpi follow it. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float fontScale = metrics.scaledDensity / metrics.density;
        // Always based on the width in this stub, while the library can base it on the design
        // height when so configured.
        float density = metrics.widthPixels / (float) AutoSizeConfig.getInstance().getDesignWidthInDp();
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = density * fontScale;
    }
}
