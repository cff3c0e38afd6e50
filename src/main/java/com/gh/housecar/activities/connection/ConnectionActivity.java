/*
 * Runs the screen that finds servers on the local network and connects the app to one of them. On
 * creation it binds two WebSocket services, one for the real connection and one for probing, and
 * starts a scan. With the hotspot on, it reads the system neighbour table, lists each client IP as
 * a HotDevice, and probes those entries one at a time for a device name, dropping any that fail.
 * With only Wi-Fi on, or when no hotspot client survives, it runs a ScanServers discovery and
 * lists the ServiceInfo results. Tapping an entry opens the real connection, and a successful open
 * switches to MainActivity; a one-second poll rescans whenever hotspot or Wi-Fi is switched on or
 * off.
 */
package com.gh.housecar.activities.connection;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.activities.MainActivity;
import com.gh.housecar.bean.hotDevice.HotDevice;
import com.gh.housecar.bean.rpc.msg.Msg;
import com.gh.housecar.bean.setting.DeviceInfo;
import com.gh.housecar.data.Constants;
import com.gh.housecar.fragments.OnRVItemClickListener;
import com.gh.housecar.rpc.ScanServers;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.rpc.ws.WsServiceListener;
import com.gh.housecar.rpc.ws.WsServiceTestServer;
import com.gh.housecar.utils.GLog;
import com.gh.housecar.utils.UI;
import com.gh.housecar.utils.Utils;
import com.gh.housecar.utils.Wifi;
import com.gh.housecar.view.dialog.Dialog;
import com.gh.housecar.view.viewHolder.VHolder;
import com.gh.housecar.view.waiting.WaitingView;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;

public class ConnectionActivity extends BaseActivity {
    private static final String TAG = "ConnectionActivity";
    // 0: idle, 1: closing the old host before connecting, 2: connecting
    private int startConnect = 0;
    /**
     * Non-null only while a Wi-Fi discovery is running; stopScan detaches its listener before
     * stopping it and then drops the reference.
     */
    private ScanServers scanner;
    /**
     * Mixed list read directly by the adapter: HotDevice entries from the neighbour table and
     * ServiceInfo entries from discovery. Every change must be followed by notifyDataSetChanged.
     * While hotspot clients are probed, it holds only HotDevice entries, which the test listener
     * casts by hotTestConnectIndex.
     */
    private List<Object> servers;
    /**
     * IP the user picked, kept so the close handler can connect to it once the old connection has
     * closed.
     */
    private String serverHost = "";
    /**
     * Position in servers of the hotspot device being probed; reset to 0 for each scan and
     * advanced on every close or error until it reaches servers.size().
     */
    private int hotTestConnectIndex = 0;

    Receiver receiver = new Receiver();
    /**
     * Last seen "Wi-Fi or hotspot on" state, which checkApRunnable compares against the current
     * one to detect a switch.
     */
    private boolean haveApOrWifi = false;
    Handler handler = new Handler();
    /**
     * Poll that repeats every second. When the network state flips, it empties the list; losing
     * both networks shows the no-Wi-Fi panel, and regaining one starts a new scan.
     */
    Runnable checkApRunnable = new Runnable() {
        @Override
        public void run() {
            boolean apOrWifiOpen = isOpenApOrWifi();
            if (apOrWifiOpen != haveApOrWifi) {
                servers.clear();
                getAdapter().notifyDataSetChanged();

                if (!apOrWifiOpen) {
                    showNoWifi(true);
                } else {
                    scanServers();
                }

            }

            haveApOrWifi = apOrWifiOpen;
            // Rescheduling here makes the check repeat. checkApWifiChanged removes any pending
            // copy first, so even after scanServers above has queued one, only one copy is
            // waiting.
            checkApWifiChanged();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are handled in place, so the header icons are shown or hidden here
        // instead of rebuilding the screen.
        showScreenChange();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection);
        GLog.i(TAG, "onCreate: ");
        setScreenDirection();

        // Both lists must exist before initUI, because the adapter and scanServers read them
        // straight away.
        servers = new ArrayList<>();
        invalidHotDevice = new ArrayList<>();
        vScrollView = findViewById(R.id.vScrollView);

        // initUI must come before scanServers, which uses the adapter and the three panels.
        // Binding is asynchronous, so mWsBinder and testWsBinder stay unset until
        // onServiceConnected runs.
        initUI();
        registReceiver();
        bindWsService();
        bindTestWsService();
        scanServers();


    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        setScreenDirection();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // Polling pauses while the screen is not visible; onStart starts it again.
        stopCheckApWifiChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        checkApWifiChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLog.i(TAG, "onDestroy: ");
        // Any waiting view is dismissed, and each binder listener is detached before its service
        // is unbound.
        hideWaiting();
        unbindWsService();
        unbindTestWsService();
        stopScan();
        unregisterReceiver(receiver);
        stopCheckApWifiChanged();
        // A scan that has not started yet is dropped with the screen.
        handler.removeCallbacksAndMessages(null);
        Dialog.hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode);

        // Both hotspot setup screens return result 1 to ask for a new scan; any other result
        // leaves the current list as it is.
        if (requestCode == Constants.REQUEST_CODE_DEV_HOT) {
            if (resultCode == 1) {
                scanServers();
            }
        } else if (requestCode == Constants.REQUEST_CODE_PHONE_HOT) {
            if (resultCode == 1) {
                scanServers();
            }
        }
    }


    /**
     * Listens only for Wi-Fi state broadcasts, which Receiver just logs; onDestroy unregisters it.
     */
    public void registReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * Removes first, so repeated calls never leave more than one pending check.
     */
    private void checkApWifiChanged() {
        stopCheckApWifiChanged();
        handler.postDelayed(checkApRunnable, 1000);
    }

    private void stopCheckApWifiChanged() {
        handler.removeCallbacks(checkApRunnable);
    }

    private boolean isOpenApOrWifi() {
        return Wifi.isWifiOpen(this) || Wifi.isApOpened(this);
    }

    /**
     * Starts a fresh search: it resets the list, the probe index and the invalid list, stops any
     * previous scanner and shows a full-window wait. With neither network on, it shows the
     * no-Wi-Fi panel and returns before touching the list.
     */
    private void scanServers() {
        // The poll is restarted with the current state as its baseline, so the check does not
        // treat this state as a change and rescan again.
        haveApOrWifi = isOpenApOrWifi();
        checkApWifiChanged();
        if (!haveApOrWifi) {
            Log.d(TAG, "scanServers: no wifi");
            showNoWifi(true);
            return;
        }
        showStartScan();
        showScan(true);
        servers.clear();
        getAdapter().notifyDataSetChanged();

        showBigWait();
        hotTestConnectIndex = 0;
        invalidHotDevice.clear();

        if (scanner != null) {
            stopScan();
        }


        // Hotspot takes priority. When both hotspot and Wi-Fi are on, hotspot clients are probed
        // first, and Wi-Fi discovery runs only if none of them is left.
        if (Wifi.isApOpened(this)) {

            // Runs after 2 s on the thread that created handler, here the main thread. It reads
            // the whole command output before using servers.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Log.d(TAG, "scanServers: go222 ");
                    Process ps = null;
                    try {
                        // Read the neighbour table to find devices connected to this hotspot
                        ps = Runtime.getRuntime().exec("ip neigh");
                        InputStream in = ps.getInputStream();

                        String line;
                        String extractIP;
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        while (((line = reader.readLine()) != null)) {
                            Log.d(TAG, "ps = " + line);
                            // Lines for which extractIP gives null are skipped. Each address
                            // becomes a HotDevice with the generic hot_device name, which a
                            // successful probe replaces with the product name.
                            extractIP = Utils.extractIP(line);


                            GLog.i(TAG, "extractIP = " + Utils.extractIP(line));

                            if (extractIP != null) {
                                HotDevice hotDevice = new HotDevice(getString(R.string.hot_device), extractIP);
                                servers.add(hotDevice);
                            }
                        }

                        Log.d(TAG, "in close = ");
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Ends the process and closes its streams, also after a failed read.
                        if (ps != null) {
                            ps.destroy();
                        }
                    }

                    Log.d(TAG, "servers.size() == " + servers.size());

                    // If clients were found, they are probed one by one. Otherwise it falls back
                    // to Wi-Fi discovery when Wi-Fi is on, or shows the empty result.
                    if (servers.size() > 0) {
                        testConnectToHotDevice();
                    } else {
                        if (Wifi.isWifiOpen(ConnectionActivity.this)) {
                            scanWifiDevice();
                        } else {
                            hideWaiting();
                            reload();
                        }
                    }
                }
            }, 2000);
        } else {
            // Wi-Fi only: discovery starts after the same 2 s delay, with no neighbour-table read.
            if (Wifi.isWifiOpen(this)) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        scanWifiDevice();
                    }
                }, 2000);


            }
        }
    }

    /**
     * Every discovery result is appended to servers. onError and onFound both end the wait and
     * call reload, which picks the panel from whatever the list holds.
     */
    private void scanWifiDevice() {
        Log.d(TAG, "scanWifiDevice: ");
        scanner = new ScanServers(ConnectionActivity.this);
        scanner.setListener(new ScanServers.OnScanListener() {
            @Override
            public void onError() {
                hideWaiting();
                reload();
            }

            @Override
            public void onFound(ServiceInfo[] serviceInfos) {
                hideWaiting();

                // Each ServiceInfo becomes one entry however many addresses it has; its addresses
                // are only logged here, and a tap uses the first one.
                for (int i = 0; i < serviceInfos.length; i++) {
                    GLog.i(TAG, "onFound: name = " + serviceInfos[i].getName());
                    for (int j = 0; j < serviceInfos[i].getHostAddresses().length; j++) {
                        GLog.i(TAG, "onFound: ip = " + serviceInfos[i].getHostAddresses()[j]);
                    }

                    servers.add(serviceInfos[i]);
                }
                reload();
            }
        });
        scanner.start();
    }


    /**
     * The listener is cleared before stop so this scanner no longer reports to the screen.
     */
    private void stopScan() {
        if (scanner != null) {
            scanner.setListener(null);
            scanner.stop();
            scanner = null;
        }
    }

    private ScrollView vScrollView;

    /**
     * The rescan and scan-again buttons both restart the full search; the Wi-Fi button opens the
     * system network picker.
     */
    private void initUI() {
        Button btnRescan = findViewById(R.id.btn_rescan);
        btnRescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanServers();
            }
        });

        Button btnToWifiSettings = findViewById(R.id.btn_open_wifi);
        btnToWifiSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
            }
        });

        Button btnScanAgain = findViewById(R.id.btn_scan_again);
        btnScanAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanServers();
            }
        });


        setupRecyclerView();
        setupLayoutNoDev();
        showScreenChange();


    }


    @Override
    public void showScreenChange() {
        super.showScreenChange();

        ImageView iconHead = findViewById(R.id.icon_head);
        ImageView iconGH = findViewById(R.id.icon_gh);

        if (isLandScape()) {
            iconHead.setVisibility(View.GONE);
            iconGH.setVisibility(View.GONE);
        } else {
            iconHead.setVisibility(View.VISIBLE);
            iconGH.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both hotspot setup screens are started for a result, so returning with result 1 triggers a
     * rescan in onActivityResult.
     */
    private void setupLayoutNoDev() {
        Button btnDevHot = findViewById(R.id.btn_dev_hot);
        final Button btnPhoneHot = findViewById(R.id.btn_phone_hot);
        btnDevHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ConnectionActivity.this, DeviceHotActivity.class), Constants.REQUEST_CODE_DEV_HOT);
            }
        });

        btnPhoneHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ConnectionActivity.this, PhoneHotActivity.class), Constants.REQUEST_CODE_PHONE_HOT);
            }
        });
    }


    /**
     * With start above 0, characters from start up to end (exclusive) are coloured blue and
     * underlined; start 0 shows plain text, so a span at index 0 cannot be highlighted.
     */
    private void showScanPrompt(String txt, int start, int end) {
        TextView tvscanPrompt = findViewById(R.id.tv_scan_prompt);
        if (start > 0) {

            SpannableString spannableString = new SpannableString(txt);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blueColor)),
                    start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(),
                    start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvscanPrompt.setText(spannableString);
        } else {
            tvscanPrompt.setText(txt);
        }

    }

    private void showRescanButton(boolean show) {
        Button btnRescan = findViewById(R.id.btn_rescan);
        btnRescan.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showStartScan() {
        showScanPrompt(getString(R.string.search_servers), 0, 0);
        showRescanButton(false);
    }

    private void showEndScan() {
        showRescanButton(true);
        // Example: 3 devices gives a prompt whose count sits at index 4, so span 4 to 5 highlights
        // the single character "3".
        String txt = "附近发现" + servers.size() + "台设备";
        showScanPrompt(txt, 4, 5);
    }


    /**
     * The three panels are exclusive: showing one hides the other two, while hiding one shows
     * none. The nested calls pass false, so they do not recurse further.
     */
    private void showScan(boolean isShow) {
        ViewGroup layoutScan = getLayoutScan();
        layoutScan.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            showNoDev(false);
            showNoWifi(false);
        }
    }

    private void showNoDev(boolean isShow) {
        ViewGroup layoutNoDev = getLayoutNoDev();
        layoutNoDev.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            showScan(false);
            showNoWifi(false);
        }
    }

    private void showNoWifi(boolean isShow) {
        ViewGroup layoutNoWifi = getLayoutNoWifi();
        layoutNoWifi.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            showNoDev(false);
            showScan(false);
        }
    }

    /**
     * Adapter over the activity's servers list, which it reads directly instead of keeping its own
     * copy; the row count comes from VHolder.getCount.
     */
    class AudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private OnRVItemClickListener listener;

        public AudioAdapter(Context context) {
            this.context = context;
        }

        public Object getItem(int position) {
            return servers.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            return VHolder.getViewType(getItem(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row is built with the server layout, whatever viewType getItemViewType
            // returned.
            return VHolder.create(context, parent, Constants.VIEW_TYPE_SERVER);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VHolder.bind(context, holder, getItem(position), position, listener);
        }

        @Override
        public int getItemCount() {
            return VHolder.getCount(servers);
        }

        public void setOnItemClickListener(OnRVItemClickListener listener) {
            this.listener = listener;
        }
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = getRecyclerView();


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        //设置RecyclerView 布局
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        final AudioAdapter adapter = new AudioAdapter(this);
        adapter.setOnItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A discovered service connects to its first host address, and a hotspot device
                // connects to its stored IP.
                Object item = adapter.getItem(position);
                if (item instanceof ServiceEvent) {
                    ServiceEvent serviceEvent = (ServiceEvent) item;
                    String ip = serviceEvent.getInfo().getHostAddresses()[0];
                    connect(ip);
                }
                if (item instanceof ServiceInfo) {
                    ServiceInfo serviceInfo = (ServiceInfo) item;
                    String ip = serviceInfo.getHostAddresses()[0];
                    connect(ip);
                } else {
                    HotDevice hotDevice = (HotDevice) item;
                    String ip = hotDevice.getIp();
                    connect(ip);
                }
            }
        });

        recyclerView.setAdapter(adapter);

    }

    private RecyclerView getRecyclerView() {
        return findViewById(R.id.recyclerView);
    }


    private ViewGroup getLayoutNoDev() {
        return findViewById(R.id.layout_no_dev);
    }

    private ViewGroup getLayoutScan() {
        return findViewById(R.id.layout_scan);
    }

    private ViewGroup getLayoutNoWifi() {
        return findViewById(R.id.layout_no_wifi);
    }

    private WaitingView waitingView;

    /**
     * Covers the whole window and closes itself after 30000 ms if no result has hidden it first.
     */
    public void showBigWait() {
        hideWaiting();
        waitingView = WaitingView.show((ViewGroup) getWindow().getDecorView(), this);
        waitingView.setAutoDissmissTime(30000);
        waitingView.showBig();
    }

    /**
     * Covers only the content layout; a textid of 0 or less keeps the view's default title.
     */
    public void showWaiting(int textid) {
        hideWaiting();
        ConstraintLayout layoutContent = findViewById(R.id.layout_connection_content);
        waitingView = WaitingView.show(layoutContent, this);
        waitingView.setAutoDissmissTime(30000);
        if (textid > 0)
            waitingView.setTitle(textid);
    }

    /**
     * Does nothing when no view is shown, which is why both show methods call it before creating a
     * new one.
     */
    public void hideWaiting() {
        if (waitingView != null) {
            waitingView.dissmiss();
            waitingView = null;
        }
    }

    private WsListener wsListener = new WsListener();
    /**
     * On bind, stores the binder and registers wsListener; unbindWsService removes that listener
     * before unbinding.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mWsBinder = (WsService.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: " + mWsBinder);
            mWsBinder.addListener(wsListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void bindWsService() {
        Intent wsIntent = new Intent(this, WsService.class);
        bindService(wsIntent, connection, Service.BIND_AUTO_CREATE);
    }

    private void unbindWsService() {
        if (mWsBinder != null) {
            mWsBinder.removeListener(wsListener);
        }
        if (connection != null) {
            unbindService(connection);
        }
    }

    /**
     * Set when a probe errors, so the close that may follow the error is swallowed once instead of
     * advancing the index a second time.
     */
    private boolean isConnectError = false;

    private class WsListener extends WsServiceListener {

        /**
         * Acts on startConnect. In state 0 it only refreshes the list. In state 1 the old
         * connection has closed, so it moves to 2 and connects to serverHost. In state 2 the
         * attempt closed without opening, so it returns to idle and reports the failure.
         */
        @Override
        public void onClose() {
            GLog.e(TAG, "onClose: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GLog.i(TAG, "run: ---- startConnect = " + startConnect);

                    if (startConnect == 0) {
                        reload();
                    } else if (startConnect == 1) {
                        startConnect = 2;
                        reload();
                        connectTo(serverHost);
                    } else if (startConnect == 2) {
                        startConnect = 0;
                        hideWaiting();
                        reload();
                        UI.showToast(R.string.connect_fail);
                    }

                }
            });
        }


        @Override
        public void onError() {
            GLog.e(TAG, "onError: ");
        }

        @Override
        public void onOpen() {
            GLog.i(TAG, "onOpen: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideWaiting();
                    reload();
                    startActivity(new Intent(ConnectionActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
    }

    /**
     * Hotspot devices whose probe errored. They are removed from servers only after every device
     * has been probed, so indices stay stable while hotspot clients are probed.
     */
    private List<HotDevice> invalidHotDevice;

    /**
     * Set in onServiceConnected and used to probe hotspot devices one at a time, separately from
     * the real connection.
     */
    private WsServiceTestServer.WsBinder testWsBinder;
    private TestWsListener testWsListener = new TestWsListener();
    private ServiceConnection testConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            testWsBinder = (WsServiceTestServer.WsBinder) service;
            GLog.i(TAG, "onServiceConnected: test " + testWsBinder);
            testWsBinder.setListener(testWsListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void bindTestWsService() {
        Intent wsIntent = new Intent(this, WsServiceTestServer.class);
        bindService(wsIntent, testConnection, Service.BIND_AUTO_CREATE);
    }

    private void unbindTestWsService() {
        if (testConnection != null) {
            unbindService(testConnection);
        }
    }

    /**
     * The reply arrives in TestWsListener.onMessage with id "Settings.GetDeviceInfo".
     */
    private void testGetDevName() {
        testWsBinder.getDeviceInfo(null);
    }

    /**
     * Drives the probe loop. Open asks for device info, the reply names the device and closes the
     * socket, a close moves to the next device, and an error marks the device invalid and moves
     * on.
     */
    private class TestWsListener extends WsServiceListener {
        @Override
        public void onClose() {
            GLog.e(TAG, "test: ----onClose: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isConnectError) {
                        isConnectError = false;
                        return;
                    }

                    hotTestConnectIndex++;
                    testConnectToHotDevice();
                }
            });
        }

        @Override
        public void onError() {
            GLog.e(TAG, "test: ----onError: ");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The failed device is only recorded here and is removed from servers later,
                    // in testConnectToHotDevice.
                    invalidHotDevice.add((HotDevice) servers.get(hotTestConnectIndex));
                    isConnectError = true;
                    hotTestConnectIndex++;
                    testConnectToHotDevice();
                }
            });

        }

        @Override
        public void onOpen() {
            GLog.i(TAG, "test: ----onOpen: ");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    testGetDevName();
                }
            });

        }

        @Override
        public void onMessage(String message) {
            Gson gson = new Gson();
            Msg msg = gson.fromJson(message, Msg.class);
            // The result is round-tripped through JSON to turn it into a DeviceInfo. Closing the
            // test socket afterwards triggers onClose, which advances to the next device.
            if (msg.id != null && (msg.id.equals("Settings.GetDeviceInfo"))) {
                GLog.d(TAG, "onMessage: " + msg.toString());
                HotDevice device = (HotDevice) servers.get(hotTestConnectIndex);
                String jsonString = gson.toJson(msg.result);
                DeviceInfo deviceInfo = gson.fromJson(jsonString, DeviceInfo.class);
                device.setName(deviceInfo.getProductName());

                testWsBinder.close();
            }
        }
    }

    /**
     * Example with 3 devices where the second errors: index 0 opens, is named, closes and moves to
     * 1. Index 1 errors, is marked invalid and moves to 2, and its following close is swallowed.
     * Index 2 is named and closes, giving 3, which is not below 3, so device 1 is removed and 2
     * entries are shown.
     */
    private void testConnectToHotDevice() {
        // After the last device, invalid entries are dropped. If none remain and Wi-Fi is on,
        // discovery runs; otherwise the result is shown.
        if (hotTestConnectIndex >= servers.size()) {
            servers.removeAll(invalidHotDevice);

            if (servers.size() <= 0 && Wifi.isWifiOpen(ConnectionActivity.this)) {
                scanWifiDevice();
            } else {
                hideWaiting();
                reload();
            }
            return;
        }

        HotDevice hotDevice = (HotDevice) servers.get(hotTestConnectIndex);
        Log.d(TAG, "testConnectToHotDevice: ip " + hotDevice.getIp());
        // Probes with the test service on the WebSocket port, using the 2500 timeout constant.
        testWsBinder.connect(Utils.getUri(hotDevice.getIp(), Constants.WS_PORT), Constants.WS_CONNECTION_TIMEOUT_2500);

    }

    /**
     * With no server host in App, it connects at once in state 2. Otherwise it closes the current
     * connection in state 1, and the connect happens in WsListener.onClose.
     */
    private void connect(String ip) {
        showWaiting(R.string.conect_device);
        serverHost = ip;
        if (App.getInstance().getServerHost() == null) {
            startConnect = 2;
            connectTo(serverHost);

        } else {
            startConnect = 1;
            mWsBinder.close();
        }
    }

    private void connectTo(String ip) {
        mWsBinder.connect(ip, Constants.WS_CONNECTION_TIMEOUT);
    }

    private AudioAdapter getAdapter() {
        return (AudioAdapter) getRecyclerView().getAdapter();
    }

    /**
     * Refreshes the rows, then picks the panel: any entries show the result prompt, and an empty
     * list shows the no-device panel.
     */
    private void reload() {
        getAdapter().notifyDataSetChanged();
        if (servers != null && servers.size() > 0) {
            showEndScan();
        } else {
            showNoDev(true);
        }
    }

    /**
     * Only logs Wi-Fi state changes; the screen reacts to them through checkApRunnable's polling.
     */
    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            GLog.i(TAG, "onReceive: " + action);
            if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

                // Falls back to 0 when the broadcast carries no state extra.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

                Log.d(TAG, "wifiState: " + wifiState);
            }


        }
    }
}
