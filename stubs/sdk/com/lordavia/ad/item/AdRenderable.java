// Stand-in for the ad SDK (com.lordavia.ad): an ad that can be drawn in a display mode.
package com.lordavia.ad.item;

public interface AdRenderable {
    void setDisplayMode(int mode);
}
