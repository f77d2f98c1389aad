/*
 * Shared base for the app's activities. attachBaseContext wraps the context for Calligraphy fonts.
 * onResume asks BaseApplication whether the app has just come back from the background and, if so,
 * calls the onAppResumed hook. setLanguage saves a UI language and switches this activity's
 * resources to it.
 */
package com.lordavia.common.act;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.lordavia.core.BaseApplication;
import com.lordavia.e.preference.PreferenceStore;
import com.lordavia.framework.ServiceLocator;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's activities: the Calligraphy font, the default preferences, the UI language and
 * one hook for a return from the background.
 */
public class AppBaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap happens here, before the base context is attached, so Calligraphy can apply
        // fonts to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // takeReturn clears the flag, so only the first AppBaseActivity resumed after a return
        // gets onAppResumed. If the Application is not a BaseApplication, the hook never runs.
        if (getApplication() instanceof BaseApplication && ((BaseApplication) getApplication()).takeReturn()) {
            onAppResumed();
        }
    }

    /**
     * Called when the app comes back from the background with this activity in front.
     */
    protected void onAppResumed() {
    }

    public SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Stores the UI language ("default" follows the system) and applies its locale.
     */
    public void setLanguage(String language) {
        ((PreferenceStore) ServiceLocator.getService("WALLF_PREFERENCE_SERVICE")).putString("language", language);
        Locale locale = "default".equals(language) ? Resources.getSystem().getConfiguration().locale : new Locale(language);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
