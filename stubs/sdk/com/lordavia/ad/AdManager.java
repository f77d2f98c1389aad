// Stand-in for the ad SDK (com.lordavia.ad), which is not served: no ad network, no strategies.
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lordavia.ad.strategy.AdStrategy;

/**
 * Loads no configuration: init marks it loaded at once and sends the SDK's global
 * "configuration loaded" broadcast. No placement has a strategy and no platform is enabled.
 */
public class AdManager {
    private static final String ACTION_CONFIGURATION_LOAD = "com.lordavia.ad.action.configuration.load";

    private static final AdManager instance = new AdManager();
    private boolean configLoaded;

    public static void init(Context context, String configFile, String channel, AdConfigCallback callback) {
        instance.configLoaded = true;
        context.sendBroadcast(new Intent(ACTION_CONFIGURATION_LOAD));
    }

    public static AdManager getInstance() {
        return instance;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public AdStrategy getStrategy(String placement) {
        return null;
    }

    public AdAdapter getAdapter(String platform) {
        return new AdAdapter();
    }

    public boolean isPlatformEnabled(String platform) {
        return false;
    }

    /**
     * A platform's click handling; with no platform it does nothing.
     */
    public static class AdAdapter {
        public void handleClick(Activity activity, String landingUrl) {
        }
    }
}
