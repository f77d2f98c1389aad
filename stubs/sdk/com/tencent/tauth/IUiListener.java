// Stand-in for the QQ open SDK (com.tencent.tauth), behaving as on a device with no QQ app installed.
package com.tencent.tauth;

/**
 * Outcome of a QQ request.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
