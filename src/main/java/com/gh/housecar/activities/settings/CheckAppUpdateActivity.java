/*
 * Shows the app's update screen: it fetches update metadata over HTTP, compares it with a cached
 * update.txt and apk in the app's files directory, and lets the user download, cancel, retry or
 * install the package. A single state field, downing, records the step reached. The HTTP callbacks
 * and the button handler change that field, and updateUI turns it into one screen layout. A bound
 * WebSocket service supplies the product name shown beside the current version. A downloaded file
 * is accepted only when its MD5 matches the fetched metadata, and is then handed to the system
 * installer.
 */
package com.gh.housecar.activities.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.bean.rpc.msg.Msg;
import com.gh.housecar.bean.setting.DeviceInfo;
import com.gh.housecar.bean.setting.Setting;
import com.gh.housecar.bean.setting.UpdateInfo;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.data.Preference;
import com.gh.housecar.http.Http;
import com.gh.housecar.http.HttpListener;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.MD5;
import com.gh.housecar.utils.UI;
import com.gh.housecar.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CheckAppUpdateActivity extends BaseActivity {
    private static final String TAG = "CheckAppUpdateActivity";

    /**
     * Download states held in downing; both updateUI and the button's click handler switch on
     * them. DOWN_NONE shows the up-to-date view with no button. DOWN_CAN_FROM_NETWORK and
     * DOWN_HAVE_IN_LOCAL offer download or install. DOWNING shows progress with a cancel button,
     * DOWN_END offers install, and DOWN_FAIL and DOWN_MD5_INVALID offer a retry.
     */
    private final static int DOWN_NONE = 0;
    private final static int DOWNING = 1;
    private final static int DOWN_END = 2;
    private final static int DOWN_FAIL = 3;
    private final static int DOWN_CAN_FROM_NETWORK = 4;
    private final static int DOWN_HAVE_IN_LOCAL = 5;
    private final static int DOWN_MD5_INVALID = 6;

    /**
     * Starts at DOWN_NONE, so when the check finds no newer version or gets an empty body, the
     * up-to-date view is what appears.
     */
    private int downing = DOWN_NONE;
    /**
     * Shown beside the current version until the service answers the device-info request.
     */
    private String productName = "VSR";
    /**
     * Byte counts from the latest progress callback, used to compute the percentage; both are
     * reset when a download starts.
     */
    private long downedBytes = 0;
    private long totalBytes = 0;
    /**
     * Set when the user cancels a running download, so that a failure callback arriving afterwards
     * is ignored once and does not switch to DOWN_FAIL.
     */
    private boolean isCanceled = false;

    /**
     * Obtained from App by this class's name; it is passed to the settings header, and its value
     * is read and cleared in onCreate.
     */
    private Setting setting;

    /**
     * FileProvider authority used by installApk on Android 7.0 and later; installApk assigns it
     * before building the content Uri.
     */
    public static String AUTHORITIES_FILEPROVIDER = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        showScreenChange();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_app_update);

        // Must be fetched before initUI, which passes it to showSettingsHeader.
        setting = App.getInstance().getSetting(getClass().getName());

        setScreenDirection();

        initUI();
        registReceiver();
        bindWsService();

        // Runs asynchronously; until one of its callbacks stores an UpdateInfo in MediaLib,
        // updateUI returns without changing any view.
        checkUpdate();

        // 取消强制升级标志
        String ignoreVer = setting.getVal();
        // A non-empty value is saved as the version to ignore, and the value is then cleared so it
        // is not applied a second time.
        if (!TextUtils.isEmpty(ignoreVer)) {
            Preference.getInstance(this).setIgnoreUpdateVer(ignoreVer);
        }
        setting.setVal("");

        // 广播通知：升级状态已改变
        sendBroadcast(new Intent("update status changed"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        setScreenDirection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with registReceiver and bindWsService in onCreate.
        unregisterReceiver(receiver);
        unbindWsService();

        Log.d(TAG, "onDestroy: ");
    }

    private WsListener wsListener = new WsListener();

    /**
     * Receives service messages; only the device-info reply changes this screen.
     */
    private class WsListener extends WsServiceListener {
        @Override
        public void onClose() {
            GLog.e(TAG, "onClose: ");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onMessage(String message) {
            Gson gson = new Gson();
            // Messages without an id are dropped, and play-time messages are not logged.
            Msg msg = gson.fromJson(message, Msg.class);
            if (msg.id == null) {
                return;
            }

            if (!msg.id.equals("Player.GetPlayTime")) {
                GLog.d(TAG, "onMessage: " + msg);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The generic result is serialised again and parsed as DeviceInfo to get the
                    // product name. The redraw then shows that name in every state that displays
                    // the current version.
                    if (msg.id.equals("Settings.GetDeviceInfo")) {
                        String jsonString = gson.toJson(msg.result);
                        DeviceInfo deviceInfo = gson.fromJson(jsonString, DeviceInfo.class);

                        productName = deviceInfo.getProductName();
                        updateUI();
                    }
                }
            });
        }
    }

    private ServiceConnection connection = new ServiceConnection() {
        // 连接建立的时候会调用
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The listener is added before device info is requested, so the reply can reach
            // onMessage.
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            mWsBinder.addListener(wsListener);

            mWsBinder.getDeviceInfo(null);
        }

        // 连接意外断开时会回调的方法，调用unbindService()主动断开连接不会执行
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            // Only the volume broadcast is handled; it refreshes the left volume view.
            if (action.equals("volume changed")) {
                CheckAppUpdateActivity.this.showLeftVolumeView() ;
            }
        }
    }

    Receiver receiver = new Receiver();
    public void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("volume changed");
        registerReceiver(receiver, filter);
    }

    private void checkUpdate() {
        // Both callbacks store an UpdateInfo in MediaLib, and that is what lets updateUI draw
        // anything.
        Http.checkUpdate("update.txt", getFilesDir().getAbsolutePath(), new HttpListener() {

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UI.showToast(R.string.update_check_fail);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the screen falls back to the up-to-date view, using
                                // an UpdateInfo that holds only the installed version name, so the
                                // screen is not left empty.
                                downing = DOWN_NONE;
                                UpdateInfo updateInfo = new UpdateInfo();
                                updateInfo.setCurVer(Utils.getVersionName());
                                MediaLib.getInstance().setUpdateInfo(updateInfo);

                                updateUI();
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(String message) {
                Log.d(TAG, "onResponse: " + message);
                if (!TextUtils.isEmpty(message)) {
                    Gson gson = new Gson();
                    UpdateInfo updateInfo = gson.fromJson(message, UpdateInfo.class);
                    updateInfo.setCurVer(Utils.getVersionName());
                    MediaLib.getInstance().setUpdateInfo(updateInfo);
                    Log.d(TAG, "updateInfo: " + updateInfo);
                    // With no newer version, downing keeps its value, normally DOWN_NONE, and any
                    // cached update files are removed.
                    if (!updateInfo.haveNewer()) {
                        deleLocalUpdate();
                    } else {
                        downing = DOWN_CAN_FROM_NETWORK;

                        // 网络上有新的升级包，判断本地有没有
                        UpdateInfo localUpdateInfo = getLocalUpdateInfo();
                        Log.d(TAG, "localUpdateInfo: " + localUpdateInfo);
                        // A matching cached package makes the button install directly instead of
                        // downloading; otherwise the cached files are deleted so that a later
                        // download starts from nothing.
                        boolean haveLocal = localHaveUpdate(updateInfo, localUpdateInfo);
                        if (haveLocal) {
                            downing = DOWN_HAVE_IN_LOCAL;
                        } else {
                            // 本地没有可用的新版本升级包，删除本地升级文件
                            deleLocalUpdate();
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }
        });
    }

    private void bindWsService() {
        Intent wsIntent = new Intent(this, WsService.class);
        bindService(wsIntent, connection, BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        // The binder is set only in onServiceConnected, so the listener is removed only if the
        // connection was made.
        if (mWsBinder != null)
            mWsBinder.removeListener(wsListener);

        if (connection != null)
            unbindService(connection);
    }

    private void initUI() {
        super.showSettingsHeader(setting);

        showScreenChange();
        showLeftVolumeView();

        // A single button whose action depends on downing at the moment of the click; updateUI
        // sets its label to match.
        Button button = findViewById(R.id.btn_update_now);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time; the download listener below keeps this instance for its MD5
                // comparison.
                final UpdateInfo updateInfo = MediaLib.getInstance().getUpdateInfo();

                switch (downing) {
                    case DOWN_NONE:
                        break;
                    case DOWNING:
                        // The cancel is marked before the transfer is stopped, so the failure
                        // callback can tell it apart from a real error. Partial files are then
                        // deleted, and the screen again offers a download.
                        isCanceled = true;
                        Http.cancelDownUpdateFile();
                        deleLocalUpdate();
                        downing = DOWN_CAN_FROM_NETWORK;
                        updateUI();
                        break;
                    case DOWN_END:
                    case DOWN_HAVE_IN_LOCAL:
                        // The apk is expected in the files directory under the name from the
                        // fetched metadata; installApk does nothing if the file is absent.
                        File file = new File(getFilesDir().getAbsolutePath() + "/" + updateInfo.getName());
                        installApk(file);
                        break;
                    case DOWN_CAN_FROM_NETWORK:
                    case DOWN_MD5_INVALID:
                    case DOWN_FAIL:

                        // A first download, a retry after failure and a retry after an MD5
                        // mismatch all take this same path.
                        Http.downUpdateFile(updateInfo.getName(), getFilesDir().getAbsolutePath(),
                                new HttpListener() {
                            @Override
                            public void onFailure() {
                                if (isCanceled == true) {
                                    isCanceled = false;
                                    return;
                                }

                                // A real failure removes any partial files and offers a retry.
                                deleLocalUpdate();
                                downing = DOWN_FAIL;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUI();
                                    }
                                });
                            }

                            @Override
                            public void onDownloadStart() {
                                // Resetting the counters makes the first redraw show 0% rather
                                // than the previous download's progress.
                                downing = DOWNING;
                                totalBytes = 0;
                                downedBytes = 0;
                                updateUI();
                            }

                            @Override
                            public void onDownloading(int progress, final long total, final long downed) {
                                Log.d(TAG, "onDownloading: progress = " + progress + ", total = " + total + ", downed = " + downed);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The counters are written on the UI thread, which is
                                        // where updateUI reads them.
                                        totalBytes = total;
                                        downedBytes = downed;

                                        updateUI();
                                    }
                                });
                            }

                            @Override
                            public void onDownloaded(String localApkFile) {

                                // md5Check stays false if hashing throws, so an unreadable file is
                                // treated as corrupt. The chmod call runs after the comparison, so
                                // an exception from it leaves an already-true result in place.
                                boolean md5Check = false;
                                try {
                                    // 验证 MD5
                                    String md5 = MD5.fileMD5(localApkFile);
                                    Log.d(TAG, "onDownloaded: localApkFile path = " + localApkFile
                                            + ",  md5 = " + md5);

                                    if (updateInfo.getMd5().equals(md5)) {
                                        md5Check = true;
                                    } else {
                                        md5Check = false;
                                    }

                                    // 添加执行属性
                                    Utils.chmodFile(localApkFile);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Only a matching hash leads to DOWN_END and installation; a
                                // mismatch deletes the cached files and offers a retry.
                                if (md5Check) {
                                    downing = DOWN_END;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateUI();
                                        }
                                    });
                                } else {
                                    // 文件损坏了
                                    downing = DOWN_MD5_INVALID;
                                    deleLocalUpdate();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateUI();
                                        }
                                    });
                                }
                            }
                        });

                        break;
                }
            }
        });

        // Draws the initial state; while no UpdateInfo is stored, this returns without changing
        // anything.
        updateUI();
    }

    /**
     * Up-to-date view: the version is shown, progress is hidden, one prompt line appears and there
     * is no button.
     */
    private void showCurIsNewest(UpdateInfo updateInfo) {
        showCurVer(updateInfo);

        hideDowning();
        showPromptLine1(getString(R.string.update_is_newest));
        hidePromptLine2();
        hidePromptLine3();

        hideUpdateBtn();
    }

    /**
     * inLocal picks the button label, install for a verified cached apk and download otherwise.
     * The click handler decides the action from downing, not from this label.
     */
    private void showHaveNewer(UpdateInfo updateInfo, boolean inLocal) {
        showCurVer(updateInfo);

        hideDowning();
        showPromptLine1(getString(R.string.update_newer_ver) + updateInfo.getVer());
        showPromptLine2(getString(R.string.update_cur_ver) + updateInfo.getCurVer());
        showPromptLine3(getString(R.string.update_des) + updateInfo.getDesText());

        showUpdateBtn(getString(inLocal?R.string.update_install:R.string.update_down_now));
    }

    /**
     * Multiplies before dividing, in long arithmetic, so small fractions are not lost. For
     * example, downed 512000 of total 2048000 gives 51200000 / 2048000 = 25. While total is still
     * 0 it shows 0 and avoids a division by zero.
     */
    private void showDowningPrecent() {
        int precent = 0;

        if (totalBytes > 0) {
            precent = (int)((downedBytes * 100) / totalBytes);
            Log.d(TAG, "showDowningPrecent: " + precent);
        }

        showDowning(precent);

        hideCurVer();
        showPromptLine1(getString(R.string.update_downing));
        hidePromptLine2();
        hidePromptLine3();

        showUpdateBtn(getString(R.string.update_cancel_down));
    }

    /**
     * Keeps the last progress value on screen. md5CheckFail picks the mismatch message instead of
     * the generic failure message, and the button offers a retry.
     */
    private void showDownFail(boolean md5CheckFail) {
        int precent = 0;

        if (totalBytes > 0) {

            precent = (int)((downedBytes * 100) / totalBytes);
        }

        showDowning(precent);

        hideCurVer();
        showPromptLine1(getString(md5CheckFail?R.string.update_down_md5_check_fail:R.string.update_down_fail));
        hidePromptLine2();
        hidePromptLine3();

        showUpdateBtn(getString(R.string.update_down_retry));
    }

    /**
     * Shows the final percentage and offers installation.
     */
    private void showDownEnd() {
        int precent = 0;

        if (totalBytes > 0) {
            precent = (int)((downedBytes * 100) / totalBytes);
        }

        showDowning(precent);

        hideCurVer();
        showPromptLine1(getString(R.string.update_downing_end));
        hidePromptLine2();
        hidePromptLine3();

        showUpdateBtn(getString(R.string.update_install));
    }

    /**
     * Central redraw driven by downing. Each show method sets every view it uses, so calling this
     * repeatedly is harmless. It returns early while MediaLib holds no UpdateInfo.
     */
    private void updateUI() {

        UpdateInfo updateInfo = MediaLib.getInstance().getUpdateInfo();
        if (updateInfo == null) {

            return;
        }

        switch (downing) {
            case DOWN_NONE:
                showCurIsNewest(updateInfo);
                break;
            case DOWNING:
                showDowningPrecent();
                break;
            case DOWN_END:
                showDownEnd();
                break;
            case DOWN_FAIL:
                showDownFail(false);
                break;
            case DOWN_CAN_FROM_NETWORK:

                showHaveNewer(updateInfo, false);
                break;
            case DOWN_HAVE_IN_LOCAL:

                showHaveNewer(updateInfo, true);
                break;
            case DOWN_MD5_INVALID:
                showDownFail(true);
                break;
        }

    }

    /**
     * The apk name comes from update.txt, so when that file is missing or unreadable nothing is
     * deleted, including any apk.
     */
    private void deleLocalUpdate() {
        Log.d(TAG, "deleLocalUpdate: ");
        
        UpdateInfo localUpdateInfo = getLocalUpdateInfo();
        if (localUpdateInfo == null) {
            return;
        }

        // 删除 update.txt
        String updateTxtFilePath = getFilesDir().getAbsolutePath() + "/update.txt";
        File updateTxtFile = new File(updateTxtFilePath);
        if (updateTxtFile.exists()) {
            updateTxtFile.delete();
        }

        // 删除 app-xxx.apk
        File apkFile = new File(getFilesDir() + "/" + localUpdateInfo.getName());
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }
    
    /**
     * Returns null when update.txt is absent or cannot be read or parsed. The JSON is read in
     * chunks of 2048 characters.
     */
    private UpdateInfo getLocalUpdateInfo() {
        String updateTxtFilePath = getFilesDir().getAbsolutePath() + "/update.txt";
        File updateTxtFile = new File(updateTxtFilePath);
        if (!updateTxtFile.exists()) {
            Log.d(TAG, "getLocalUpdateInfo: updateTxtFile no exist");
            
            return null;
        }
        
        UpdateInfo localUpdateInfo = null; 
        FileReader reader = null;
        try {
            reader = new FileReader(updateTxtFile);
            char[] buf = new char[2048];
            StringBuilder sb = new StringBuilder();
            int len;
            while ((len = reader.read(buf)) > 0) {
                sb.append(buf, 0, len);
            }
            String jsonString = sb.toString();
            Log.d(TAG, "getLocalUpdateInfo: jsonString = " + jsonString);
            Gson gson = new Gson();
            localUpdateInfo = gson.fromJson(jsonString, UpdateInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {

            }
        }

        return localUpdateInfo;
    }

    /**
     * True only when the cached metadata has the same version, file name and MD5 as the fetched
     * metadata, the apk exists, and hashing the apk reproduces the fetched MD5. An exception while
     * hashing yields false. Both infos are expected to have non-null version, name and MD5 values.
     */
    private boolean localHaveUpdate(UpdateInfo updateInfo, UpdateInfo localUpdateInfo) {

        if (localUpdateInfo == null) {
            Log.d(TAG, "localHaveUpdate: 11");
            return false;
        }

        // 版本号不同
        if (!localUpdateInfo.getVer().equals(updateInfo.getVer())) {
            Log.d(TAG, "localHaveUpdate: 22");
            return false;
        }

        // 文件名不同
        if (!localUpdateInfo.getName().equals(updateInfo.getName())) {
            Log.d(TAG, "localHaveUpdate: 33");
            return false;
        }

        // MD5不匹配
        if (!localUpdateInfo.getMd5().equals(updateInfo.getMd5())) {
            Log.d(TAG, "localHaveUpdate: 44");
            return false;
        }

        // Local apk文件不存在
        File apkFile = new File(getFilesDir() + "/" + localUpdateInfo.getName());
        if (!apkFile.exists()) {
            Log.d(TAG, "localHaveUpdate: 55");
            return false;
        }

        // Local apk 文件的MD5不匹配
        try {
            Log.d(TAG, "localHaveUpdate: 666");
            String md5Str = MD5.fileMD5(apkFile.getAbsolutePath());
            Log.d(TAG, "localHaveUpdate: " + md5Str);
            if (updateInfo.getMd5().equals(md5Str)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Shows the product name and the installed version; productName is still the default if device
     * info has not arrived.
     */
    private void showCurVer(UpdateInfo updateInfo) {
        TextView tvProductName = findViewById(R.id.tv_product_name);
        TextView tvCurVer = findViewById(R.id.tv_cur_ver);

        tvProductName.setVisibility(View.VISIBLE);
        tvCurVer.setVisibility(View.VISIBLE);

        tvProductName.setText(productName);
        tvCurVer.setText(updateInfo.getCurVer());
    }

    /**
     * INVISIBLE keeps the views' space, so the layout does not shift between states.
     */
    private void hideCurVer() {
        TextView tvProductName = findViewById(R.id.tv_product_name);
        TextView tvCurVer = findViewById(R.id.tv_cur_ver);

        tvProductName.setVisibility(View.INVISIBLE);
        tvCurVer.setVisibility(View.INVISIBLE);
    }

    private void showDowning(int precent) {
        TextView tvPrecent = findViewById(R.id.tv_down_precent);
        TextView tvPrecentSymbol = findViewById(R.id.tv_down_precent_symbol);

        tvPrecent.setVisibility(View.VISIBLE);
        tvPrecentSymbol.setVisibility(View.VISIBLE);

        Log.d(TAG, "showDowning: " + precent);
        tvPrecent.setText("" + precent);
        tvPrecentSymbol.setText("%");
    }

    private void hideDowning() {
        TextView tvPrecent = findViewById(R.id.tv_down_precent);
        TextView tvPrecentSymbol = findViewById(R.id.tv_down_precent_symbol);

        tvPrecent.setVisibility(View.INVISIBLE);
        tvPrecentSymbol.setVisibility(View.INVISIBLE);
    }

    private void showPromptLine1(String prompt) {
        TextView tvPrompt1 = findViewById(R.id.tv_prompt_line1);
        tvPrompt1.setVisibility(View.VISIBLE);
        tvPrompt1.setText(prompt);
    }

    private void hidePromptLine1() {
        TextView tvPrompt1 = findViewById(R.id.tv_prompt_line1);
        tvPrompt1.setVisibility(View.INVISIBLE);
    }

    private void showPromptLine2(String prompt) {
        TextView tvPrompt2 = findViewById(R.id.tv_prompt_line2);
        tvPrompt2.setVisibility(View.VISIBLE);
        tvPrompt2.setText(prompt);
    }

    /**
     * The second and third prompts use GONE and so give up their space, unlike the first prompt,
     * which stays INVISIBLE.
     */
    private void hidePromptLine2() {
        TextView tvPrompt2 = findViewById(R.id.tv_prompt_line2);
        tvPrompt2.setVisibility(View.GONE);
    }

    private void showPromptLine3(String prompt) {
        TextView tvPrompt3 = findViewById(R.id.tv_prompt_line3);
        tvPrompt3.setVisibility(View.VISIBLE);
        tvPrompt3.setText(prompt);
    }

    private void hidePromptLine3() {
        TextView tvPrompt3 = findViewById(R.id.tv_prompt_line3);
        tvPrompt3.setVisibility(View.GONE);
    }

    private void showUpdateBtn(String text) {
        Button btnUpdate = findViewById(R.id.btn_update_now);
        btnUpdate.setVisibility(View.VISIBLE);
        btnUpdate.setText(text);
    }

    /**
     * INVISIBLE keeps the button's space in the layout.
     */
    private void hideUpdateBtn() {
        Button btnUpdate = findViewById(R.id.btn_update_now);
        btnUpdate.setVisibility(View.INVISIBLE);
    }

    public static void setAuthoritiesString(String str) {
        AUTHORITIES_FILEPROVIDER = str;
    }

    /**
     * Hands the apk to the system installer; a missing file makes it return without doing
     * anything.
     */
    private void installApk(File file) {
        Log.d(TAG, "installApk: file = " + file.getAbsolutePath()
                + ", file exist = " + file.exists()
                + ", file size = " + file.length());

        if (!file.exists()) {
            return;
        }

        setAuthoritiesString("com.gh.housecar.fileprovider");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On Android 7.0 and later a file Uri cannot be passed to another app, so this branch uses
        // a content Uri from FileProvider with temporary permission grants and takes the MIME type
        // from the resolver. Older versions use the file Uri with the package archive type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 安卓7.0以上权限临时放开
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(CheckAppUpdateActivity.this,
                    AUTHORITIES_FILEPROVIDER, file);
            String type = getContentResolver().getType(uri);
            intent.setDataAndType(uri, type);
        } else {
            Log.i(TAG, "Uri=" + Uri.fromFile(file).toString());
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        Log.i(TAG, "intent=" + intent);
        startActivity(intent);
    }

}
