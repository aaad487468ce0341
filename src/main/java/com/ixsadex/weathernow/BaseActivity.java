/*
 * Before the screen is created, reads the data language and the display language from ACache,
 * seeding them from the system language on the first run, and applies the display language to the
 * resources. The cache and both values are left in fields for subclasses.
 */
package com.ixsadex.weathernow;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsadex.weathernow.util.Common;
import com.ixsadex.weathernow.util.EasySP;

/**
 * The screens' base: the data language (ACache "lang"), the display language (ACache
 * "language"), both taken from the system language on the first run, and the cache.
 */
public class BaseActivity extends AppCompatActivity {
    protected String lang;
    protected String language;
    protected ACache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mCache = ACache.get(getApplicationContext());
        lang = mCache.getAsString("lang");
        if (lang == null) {
            lang = new Common().getLanguage();
            // Stored so later runs keep this choice even if the system language changes.
            mCache.put("lang", lang);
        }
        language = mCache.getAsString("language");
        if (language == null) {
            language = lang;
            mCache.put("language", language);
        }
        // Applied before super.onCreate and before subclasses inflate their layouts, so strings
        // load in the chosen language.
        LanguageUtil.changeAppLanguage(this, language);
        super.onCreate(savedInstanceState);
    }

    public int getUserId() {
        return EasySP.init(this).getInt("uid");
    }
}
