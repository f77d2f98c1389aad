package com.lordavia.tibeticenglish.network;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Gives the app's resources in the system's locale, whatever UI language the app has set.
 */
public class LocaleHelper {
    public static Resources localize(Resources resources) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = Resources.getSystem().getConfiguration().locale;
        return new Resources(resources.getAssets(), resources.getDisplayMetrics(), config);
    }
}
