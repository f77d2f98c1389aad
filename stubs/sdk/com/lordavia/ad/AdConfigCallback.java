// Stand-in for the ad SDK (com.lordavia.ad): the callback handed to AdManager.init.
package com.lordavia.ad;

/**
 * Told nothing: the stand-in has no configuration to report.
 */
public class AdConfigCallback {
}
