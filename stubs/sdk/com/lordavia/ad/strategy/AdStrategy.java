// Stand-in for the ad SDK (com.lordavia.ad): a placement's strategy.
package com.lordavia.ad.strategy;

public interface AdStrategy {
    boolean isShow();
}
