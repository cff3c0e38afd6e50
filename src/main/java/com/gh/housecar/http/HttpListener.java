package com.gh.housecar.http;

/**
 * Http 的回调, 默认什么都不做, 子类只重写需要的。
 * onDownloadStart 在调用 downUpdateFile 的线程回调, 其余在 OkHttp 的工作线程回调。
 */
public abstract class HttpListener {

    public void onFailure() {

    }

    public void onResponse(String response) {

    }

    public void onDownloadStart() {

    }

    public void onDownloading(int progress, long total, long downed) {

    }

    public void onDownloaded(String localFile) {

    }
}
