/*
 * Receives either a result of type T or the exception that stopped the work.
 */
package com.beldedor.ads.request.callback;

public interface Callback<T> {
    void onSuccess(T t);
    void onFailed(Exception e);
}
