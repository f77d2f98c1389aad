// Stand-in for the ad SDK (com.lordavia.ad): a loaded ad.
package com.lordavia.ad.item;

public interface AdItem {
    boolean isClosing();
}
