/*
 * Maps the app's language code to a Locale, makes it the JVM default and writes it into the given
 * context's resource configuration, so resources loaded afterwards use it.
 */
package com.ixsadex.weathernow;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the app's language (chn, vnm or eng) to a context's resources.
 */
public class LanguageUtil {

    public static void changeAppLanguage(Context context, String lang) {
        Locale locale;
        if ("chn".equals(lang)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("vnm".equals(lang)) {
            locale = new Locale("vi", "VN");
        } else {
            // Any other code, null included, falls back to English.
            locale = Locale.ENGLISH;
        }
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
