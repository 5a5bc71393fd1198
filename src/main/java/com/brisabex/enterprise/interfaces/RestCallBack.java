/*
 * Callback for asynchronous REST calls: a result on success, a Throwable on failure.
 */
package com.brisabex.enterprise.interfaces;

public interface RestCallBack<T> {

    void onSuccess(T response);
    void onFailure(Throwable t);
}
