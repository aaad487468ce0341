// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeConfig: the settings AutoSizeCompat uses.
// The design width is the application's manifest meta-data "design_width_in_dp" (360 when absent),
// read when the config is first asked for.
package me.jessyan.autosize;

import android.app.AppGlobals;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AutoSizeConfig {
    private static AutoSizeConfig instance;

    /**
     * Defaults to 360 when the meta-data is absent, while the library requires design_width_in_dp
     * to be set and rejects a missing value.
     */
    private int designWidthInDp = 360;

    private AutoSizeConfig() {
        Application app = AppGlobals.getInitialApplication();
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                designWidthInDp = metaData.getInt("design_width_in_dp", 360);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized AutoSizeConfig getInstance() {
        if (instance == null) {
            instance = new AutoSizeConfig();
        }
        return instance;
    }

    int getDesignWidthInDp() {
        return designWidthInDp;
    }

    /** The real library then also adapts fragments; this stand-in only scales the whole screen. */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        return this;
    }
}
