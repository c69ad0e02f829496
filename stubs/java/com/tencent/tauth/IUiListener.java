/*
 * Plain stand-in for the QQ Connect SDK's callback (com.tencent.tauth.IUiListener): the SDK
 * answers every call through it.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
