// Stand-in for Facebook's FacebookCallback (no Facebook sign-in service here): hears how a sign-in ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
