/*
 * Takes one request's result; onProgress and onFinish do nothing unless overridden.
 */
package com.drateza.torrent.search.zylapp.net;

public abstract class NetCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFail(Exception e);

    public void onProgress(float progress) {}

    public void onFinish() {}
}
