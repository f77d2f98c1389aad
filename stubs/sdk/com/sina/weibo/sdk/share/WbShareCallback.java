// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): hands shares to the Weibo app, if any, and
// reads its answer; it does no network work of its own.
package com.sina.weibo.sdk.share;

/**
 * Outcome of a share, told by WbShareHandler.doResultIntent.
 */
public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
