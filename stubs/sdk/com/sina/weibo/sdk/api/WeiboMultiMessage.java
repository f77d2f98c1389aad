// Stand-in for the Weibo SDK 4.x (com.sina.weibo.sdk): hands shares to the Weibo app, if any, and
// reads its answer; it does no network work of its own.
package com.sina.weibo.sdk.api;

/**
 * What one share carries.
 */
public class WeiboMultiMessage {
    public ImageObject imageObject;
}
