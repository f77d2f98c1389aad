/*
 * Returns a Resources object for the system locale, built from the app context that ServiceLocator
 * holds.
 */
package com.lordavia.tibeticenglish.network;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.lordavia.framework.ServiceLocator;

/**
 * Gives the app's resources in the system's locale, whatever UI language the app has set. They
 * come from a configuration context, whose assets are its own: resources built on the given
 * ones' assets would switch those to the system's locale too.
 */
public class LocaleHelper {
    public static Resources localize(Resources resources) {
        // Copying leaves the passed resources' configuration untouched.
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = Resources.getSystem().getConfiguration().locale;
        // ServiceLocator.init must have run first; before it, getContext returns null and this
        // call throws.
        return ServiceLocator.getInstance().getContext().createConfigurationContext(config).getResources();
    }
}
