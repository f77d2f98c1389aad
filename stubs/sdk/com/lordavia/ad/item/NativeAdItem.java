// Stand-in for the ad SDK (com.lordavia.ad): a native ad with its event listener.
package com.lordavia.ad.item;

public interface NativeAdItem extends AdItem {
    interface NativeAdListener {
        void onAdDismissed();

        void onAdClicked();

        void onAdError(String msg);

        void onAdShown();
    }

    NativeAdListener getListener();

    void setListener(NativeAdListener listener);

    String getPlatform();

    String getLandingUrl();
}
