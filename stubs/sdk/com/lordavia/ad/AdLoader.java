// Stand-in for the ad SDK (com.lordavia.ad): there is no ad network, so every load fails.
package com.lordavia.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.lordavia.ad.item.AdItem;
import com.lordavia.ad.strategy.AdStrategy;

/**
 * Loads one placement into a container. Without an ad network a load reports onLoadFailed and
 * the container stays empty.
 */
public class AdLoader {
    private AdLoaderListener listener;

    public interface AdLoaderListener {
        void onLoadFailed();

        void onAdLoaded(AdItem adItem);
    }

    AdLoader(AdStrategy strategy) {
    }

    public void setListener(AdLoaderListener listener) {
        this.listener = listener;
    }

    public void setTargetActivity(Class<? extends Activity> target) {
    }

    public void setConfig(String config) {
    }

    public void load(ViewGroup container) {
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    public AdItem getAd() {
        return null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
