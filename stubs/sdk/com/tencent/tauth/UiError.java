// Stand-in for the QQ open SDK (com.tencent.tauth), behaving as on a device with no QQ app installed.
package com.tencent.tauth;

/**
 * A failed QQ request and its error code.
 */
public class UiError {
    public final int errorCode;

    public UiError(int errorCode) {
        this.errorCode = errorCode;
    }
}
