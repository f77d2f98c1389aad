// Stand-in for the ad SDK (com.lordavia.ad).
package com.lordavia.ad;

import com.lordavia.ad.strategy.AdStrategy;

public class AdLoaderFactory {
    public static AdLoader create(AdStrategy strategy) {
        return new AdLoader(strategy);
    }
}
