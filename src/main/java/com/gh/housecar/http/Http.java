/*
 * Fetches the update description and the update package over plain HTTP from the device whose IP
 * was last saved in Preference. checkUpdate reads update.txt into memory, keeps a copy under dir
 * and hands the text to the listener. downUpdateFile streams the package into dir and reports
 * progress as it goes. The download's Call is kept in the static downCall so that
 * cancelDownUpdateFile can stop it later. Each request builds its own OkHttpClient and runs
 * asynchronously, and results come back through HttpListener.
 */
package com.gh.housecar.http;

import android.text.TextUtils;

import com.gh.housecar.App;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.Preference;
import com.gh.housecar.utils.GLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * App 升级: 从已连接设备的 HTTP 服务取 update.txt 和升级包。
 */
public class Http {

    private static final String TAG = "Http";

    // 正在下载的升级包, 用于取消
    private static Call downCall;

    /**
     * 取 update.txt, 保存到 dir 后把内容交给 onResponse。非 2xx 或网络错误回调 onFailure。
     * 两个回调都在 OkHttp 的工作线程。
     */
    public static void checkUpdate(final String fileName, final String dir, final HttpListener listener) {
        // With no saved IP, the failure is reported at once on the calling thread, not on an
        // OkHttp thread.
        String url = getUrl(fileName);
        if (url == null) {
            listener.onFailure();
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                GLog.d(TAG, "checkUpdate onFailure: " + e);
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result;
                try {
                    // A non-2xx status is turned into an IOException, so it takes the same failure
                    // path as a network or write error.
                    if (!response.isSuccessful()) {
                        throw new IOException("code " + response.code());
                    }

                    // string() reads the whole body and closes it, so the text is in memory before
                    // the file is written.
                    result = response.body().string();
                    // FileOutputStream overwrites any earlier file with the same name in dir.
                    try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        out.write(result.getBytes("UTF-8"));
                    }
                } catch (IOException e) {
                    GLog.d(TAG, "checkUpdate: " + e);
                    response.close();
                    listener.onFailure();
                    return;
                }

                // This call sits outside the try, so the listener gets onResponse only after the
                // file is written, and never alongside onFailure.
                listener.onResponse(result);
            }
        });
    }

    /**
     * 下载升级包到 dir/fileName。onDownloadStart 在当前线程先回调, 然后按 Content-Length 回调进度,
     * 完成后回调 onDownloaded(本地文件路径)。出错或取消时删除文件并回调一次 onFailure。
     */
    public static void downUpdateFile(final String fileName, final String dir, final HttpListener listener) {
        // Start is reported before the IP check, so a caller with no saved device sees
        // onDownloadStart followed directly by onFailure.
        listener.onDownloadStart();

        String url = getUrl(fileName);
        if (url == null) {
            listener.onFailure();
            return;
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        // This replaces any earlier call held in downCall, so cancelDownUpdateFile reaches only
        // the latest download.
        downCall = new OkHttpClient().newCall(request);
        downCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                GLog.d(TAG, "downUpdateFile onFailure: " + e);
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                File file = new File(dir, fileName);
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("code " + response.code());
                    }

                    // contentLength is -1 when the server sends no length, and then progress stays
                    // at 0 for the whole download.
                    long total = response.body().contentLength();
                    long downed = 0;
                    // Starting at -1 makes the first chunk report, even at 0 percent.
                    int lastProgress = -1;
                    byte[] buf = new byte[8192];
                    int len;
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            downed += len;
                            // The math uses long values. For example, with total 1,000,000,
                            // progress is 0 after 8192 bytes and 1 after 16384, so callbacks come
                            // about once per percent rather than once per chunk.
                            int progress = total > 0 ? (int) (downed * 100 / total) : 0;
                            // 进度变化时才回调
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                listener.onDownloading(progress, total, downed);
                            }
                        }
                    }

                    // A cancel that arrives after the last read still ends here, so a cancelled
                    // download never reaches onDownloaded.
                    if (call.isCanceled()) {
                        throw new IOException("canceled");
                    }
                } catch (IOException e) {
                    GLog.d(TAG, "downUpdateFile: " + e);
                    response.close();
                    // Removes any partial or complete file, so a failed download leaves nothing in
                    // dir that could pass for the package.
                    file.delete();
                    listener.onFailure();
                    return;
                }

                response.close();
                // The path is handed over only after the stream has been fully written and closed.
                listener.onDownloaded(file.getAbsolutePath());
            }
        });
    }

    public static void cancelDownUpdateFile() {
        if (downCall != null) {
            // Cancelling a call that has not yet got its response sends OkHttp to the onFailure
            // callback, so the listener hears onFailure.
            downCall.cancel();
            // Clearing the field makes a second cancel do nothing.
            downCall = null;
        }
    }

    /**
     * 升级文件放在已连接设备的 HTTP 服务上, 例如 http://192.168.1.5:8080/update.txt。
     * 还没连过设备时返回 null。
     */
    private static String getUrl(String fileName) {
        String ip = Preference.getInstance(App.getAppContext()).getIpAddress(null);
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        return "http://" + ip + ":" + Constants.HTTP_PORT + "/" + fileName;
    }
}
