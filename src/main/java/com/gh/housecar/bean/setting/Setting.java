/*
 * Builds and refreshes the rows of a settings list, which has group headers and item rows.
 * getSettings describes each row as a map keyed by the KEY_* names, turns the whole list into JSON
 * with Gson and parses it back into Setting objects, so the rows come out in the order they were
 * added. The update* methods fetch one existing row from App by its activity class name and
 * overwrite its displayed val from the current MediaLib state. insertRemoter adds the
 * remote-control row to App's list afterwards when device info reports support for it. Each row is
 * matched by its title string, so titles act as identities.
 */
package com.gh.housecar.bean.setting;

import android.content.Context;
import android.util.Log;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.activities.connection.ConnectionActivity;
import com.gh.housecar.activities.settings.AboutActivity;
import com.gh.housecar.activities.settings.AutoUpdateMediaLibActivity;
import com.gh.housecar.activities.settings.BtActivity;
import com.gh.housecar.activities.settings.CheckAppUpdateActivity;
import com.gh.housecar.activities.settings.PoweronContinueActivity;
import com.gh.housecar.activities.settings.RemoterActivity;
import com.gh.housecar.activities.settings.ScreenDirectionActivity;
import com.gh.housecar.bean.rpc.BoolValue;
import com.gh.housecar.bean.rpc.Value;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.data.Preference;
import com.gh.housecar.utils.GLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Setting {
    private static final String TAG = "Setting";

    /**
     * These keys must equal the field names below exactly, because Gson maps JSON members to
     * fields by name. A key that does not match is silently ignored, and the field keeps its
     * default: 0, null or false.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_ICON = "icon";
    private static final String KEY_VIEW_TYPE = "viewType";
    private static final String KEY_OPTIONS = "options";
    private static final String KEY_VALS = "vals";
    private static final String KEY_ACCESSORY = "accessory";
    private static final String KEY_VAL = "val";
    private static final String KEY_ACTIVITY = "activity";
    private static final String KEY_BG = "background";
    private static final String KEY_LINE = "needSplitLine";

    /**
     * Stored in the accessory field. Every row built in this class uses ACCESSORY_MORE.
     */
    public static final int ACCESSORY_SW = 1;
    public static final int ACCESSORY_MORE = 2;

    public static final String TRACK_2_0 = "2.0";
    public static final String TRACK_5_1 = "5.1";
    public static final String TRACK_8_1 = "8.1";

    public static final String RESOLUTION_1920_1080 = "1920 * 1080";
    public static final String RESOLUTION_2048_1080 = "2048 * 1080";
    public static final String RESOLUTION_4096_1080 = "4096 * 1080";

    public static final String CVBS_P = "P";
    public static final String CVBS_N = "N";

    /**
     * Gson fills these fields directly without calling the setters. Group headers set only title
     * and viewType, so their icon and background stay 0 and their lists stay null.
     */
    private String title;
    private int icon;
    private int viewType;
    /**
     * options and vals run in parallel: options.get(i) is the label shown for the value
     * vals.get(i).
     */
    private ArrayList<String> options;
    private ArrayList<Integer> vals;
    private int accessory;
    private String val;
    private String activity;
    private int background;
    private boolean needSplitLine;

    /**
     * In getSettings this is true for rows followed by another row in the same group, and false
     * for the last row of each group and for headers.
     */
    public boolean isNeedSplitLine() {
        return needSplitLine;
    }

    public void setNeedSplitLine(boolean needSplitLine) {
        this.needSplitLine = needSplitLine;
    }

    /**
     * Pairing wins over power state. Pairing true with power on still shows bt_pairing, power on
     * without pairing shows bt_power_on, and anything else shows bt_power_off. If MediaLib has no
     * Bluetooth status yet, the row keeps its previous val.
     */
    public static void updateBtStatus(Context context) {
        Setting setting = App.getInstance().getSetting(BtActivity.class.getName());
        BtStatus btStatus = MediaLib.getInstance().getBtStatus();
        if (btStatus == null) {
            return;
        }
        String status = context.getResources().getString(R.string.bt_power_off);
        if (btStatus.isPairing()) status = context.getResources().getString(R.string.bt_pairing);
        else if (btStatus.isPowerOn()) status = context.getResources().getString(R.string.bt_power_on);
        setting.setVal(status);
    }

    public static void updatePoweronContinue(Context context) {
        Setting setting = App.getInstance().getSetting(PoweronContinueActivity.class.getName());
        // Only POWERON_CONTINUE_GO maps to index 1; every other value shows the index 0 label.
        // This matches the vals order [OFF, GO] given to this row in getSettings.
        int index = MediaLib.getInstance().getPoweronContinue() == Value.POWERON_CONTINUE_GO ? 1 : 0;
        String val = context.getResources().getStringArray(R.array.on_off)[index];
        setting.setVal(val);
    }

    public static void updateAutoUpdateMediaLib(Context context) {
        Setting setting = App.getInstance().getSetting(AutoUpdateMediaLibActivity.class.getName());
        // true maps to index 1 and false to index 0, matching the OFF, ON order of this row's vals
        // in getSettings.
        int index = MediaLib.getInstance().isAutoUpdateMediaLib() ? 1 : 0;
        String val = context.getResources().getStringArray(R.array.auto_update_medialib_on_off)[index];
        setting.setVal(val);
    }

    /**
     * Adds the remote-control row to the shared list held by App, for the case where device info
     * arrived after getSettings built that list. Nothing changes unless device info exists and
     * reports support. Calling it twice is harmless, because the first loop returns early when a
     * row with the remoter title is already present.
     */
    public static void insertRemoter(Context context) {
        ArrayList<Setting> settings = App.getInstance().getSettings();

        DeviceInfo deviceInfo = MediaLib.getInstance().getDeviceInfo();
        if (deviceInfo != null && deviceInfo.isSupportUdiskPlayallAndRemoter()) {
            for (int i = 0; i < settings.size(); i++) {
                Setting setting = settings.get(i);
                if (setting.getTitle().equals(context.getResources().getString(R.string.settings_remoter))) {
                    return;
                }
            }
            // Builds the same map as the remoter entry in getSettings and uses the same Gson round
            // trip to turn it into a Setting. If either copy is edited, the other must change with
            // it.
            HashMap<String, Object> remoterItem = new HashMap<>();
            remoterItem.put(KEY_TITLE, context.getResources().getString(R.string.settings_remoter));
            remoterItem.put(KEY_ICON, R.drawable.setting_icon_remoter);
            remoterItem.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_ITEM_MORE);
            remoterItem.put(KEY_ACCESSORY, ACCESSORY_MORE);
            remoterItem.put(KEY_ACTIVITY, RemoterActivity.class.getName());
            remoterItem.put(KEY_BG, R.drawable.bg_settings_item_no_corner);
            remoterItem.put(KEY_LINE, true);
            Gson gson = new Gson();
            String jsonString = gson.toJson(remoterItem);
            GLog.i(TAG, "insertRemoter: jsonString = " + jsonString);
            Setting setting = gson.fromJson(jsonString, Setting.class);
            GLog.i(TAG, "insertRemoter: setting = " + setting);
            // Insert right after the controller group header
            for (int i = 0; i < settings.size(); i++) {
                Setting item = settings.get(i);
                if (item.getTitle().equals(context.getResources().getString(R.string.controller))) {
                    // Position i + 1 puts the row first under the controller header, ahead of
                    // power-on continue, the same place getSettings gives it. If no controller
                    // header is found, nothing is inserted.
                    settings.add(i+ 1, setting);
                    break;
                }
            }
        }

        // Logs every row, whether or not an insertion happened.
        for (int i = 0; i < settings.size(); i++) {
            Setting setting = settings.get(i);
            Log.d(TAG, "insertRemoter: s == " + setting);
        }
    }

    /**
     * The order of configs.add calls is the display order: a connection group, a controller group
     * and a system group. The last row of each group uses the bottom-corner background and no
     * split line, and the other rows use the no-corner background with a line. Each call returns a
     * new list; the static update methods act only on the rows that App holds.
     */
    public static ArrayList<Setting> getSettings(Context context) {
        ArrayList<HashMap<String, Object>> configs = new ArrayList<>();

        // Declared here but assigned only when the device supports the remote control, so it is
        // added to configs only in that case.
        HashMap<String, Object> remoterItem;

        HashMap<String, Object> group1 = new HashMap<String, Object>();
        group1.put(KEY_TITLE, context.getResources().getString(R.string.connection));
        group1.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_HEADER);
        configs.add(group1);

        // 连接
        HashMap<String, Object> connectionItem = new HashMap<String, Object>();
        connectionItem.put(KEY_TITLE, context.getResources().getString(R.string.settings_find_servers));
        connectionItem.put(KEY_ICON, R.drawable.setting_icon_connection);
        connectionItem.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_ITEM_MORE);
        connectionItem.put(KEY_ACCESSORY, ACCESSORY_MORE);
        connectionItem.put(KEY_ACTIVITY, ConnectionActivity.class.getName());
        connectionItem.put(KEY_BG, R.drawable.bg_settings_item_no_corner);
        connectionItem.put(KEY_LINE, true);
        configs.add(connectionItem);

        // 蓝牙
        HashMap<String, Object> btItem = new HashMap<String, Object>();
        btItem.put(KEY_TITLE, context.getResources().getString(R.string.settings_bluetooth));
        btItem.put(KEY_ICON, R.drawable.setting_icon_bt);
        btItem.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_ITEM_MORE);
        // A starting value only; updateBtStatus later replaces it with the status string.
        btItem.put(KEY_VAL, context.getResources().getStringArray(R.array.on_off)[0]);
        btItem.put(KEY_ACCESSORY, ACCESSORY_MORE);
        btItem.put(KEY_ACTIVITY, BtActivity.class.getName());
        btItem.put(KEY_BG, R.drawable.bg_settings_item_bottom_corner);
        btItem.put(KEY_LINE, false);
        configs.add(btItem);

        HashMap<String, Object> group2 = new HashMap<String, Object>();
        group2.put(KEY_TITLE, context.getResources().getString(R.string.controller));
        group2.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_HEADER);
        configs.add(group2);

        // 遥控器
        DeviceInfo deviceInfo = MediaLib.getInstance().getDeviceInfo();
        if (deviceInfo != null && deviceInfo.isSupportUdiskPlayallAndRemoter()) {
            remoterItem = new HashMap<String, Object>();
            remoterItem.put(KEY_TITLE, context.getResources().getString(R.string.settings_remoter));
            remoterItem.put(KEY_ICON, R.drawable.setting_icon_remoter);
            remoterItem.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_ITEM_MORE);
            remoterItem.put(KEY_ACCESSORY, ACCESSORY_MORE);
            remoterItem.put(KEY_ACTIVITY, RemoterActivity.class.getName());
            remoterItem.put(KEY_BG, R.drawable.bg_settings_item_no_corner);
            remoterItem.put(KEY_LINE, true);
            configs.add(remoterItem);
        }

        // 开机继续
        HashMap<String, Object> poweronContinueItem = new HashMap<String, Object>();
        poweronContinueItem.put(KEY_TITLE, context.getResources().getString(R.string.settings_poweron_continue));
        poweronContinueItem.put(KEY_ICON, R.drawable.setting_icon_pwr_continue);
        poweronContinueItem.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_ITEM_MORE);
        // Starts at the index 0 label until updatePoweronContinue writes the real state.
        String poweronVal = context.getResources().getStringArray(R.array.on_off)[0];
        poweronContinueItem.put(KEY_VAL, poweronVal);
        poweronContinueItem.put(KEY_ACCESSORY, ACCESSORY_MORE);
        poweronContinueItem.put(KEY_ACTIVITY, PoweronContinueActivity.class.getName());
        poweronContinueItem.put(KEY_OPTIONS, Arrays.asList(context.getResources().getStringArray(R.array.on_off)));
        // The label at index i pairs with the value at index i. This order has to agree with the
        // index chosen in updatePoweronContinue.
        poweronContinueItem.put(KEY_VALS, Arrays.asList(Value.POWERON_CONTINUE_OFF, Value.POWERON_CONTINUE_GO));
        poweronContinueItem.put(KEY_BG, R.drawable.bg_settings_item_no_corner);
        poweronContinueItem.put(KEY_LINE, true);
        configs.add(poweronContinueItem);

        // 屏幕方向
        HashMap<String, Object> screenDirectionItem = new HashMap<String, Object>();
        screenDirectionItem.put(KEY_TITLE, context.getResources().getString(R.string.settings_screen_direction));
        screenDirectionItem.put(KEY_ICON, R.drawable.setting_icon_screen_direction);
        screenDirectionItem.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_ITEM_MORE);
        // -1 is returned when no direction is stored. Adding 1 maps the stored values -1, 0, 1 to
        // array positions 0, 1, 2, in the same order as the vals list below. For example, a stored
        // 0 shows screen_direction[1]. The stored value must stay in -1..1, or the array lookup
        // throws ArrayIndexOutOfBoundsException.
        int direction = Preference.getInstance(context).getScreenDirection(-1);
        screenDirectionItem.put(KEY_VAL, context.getResources().getStringArray(R.array.screen_direction)[direction + 1]);
        screenDirectionItem.put(KEY_ACCESSORY, ACCESSORY_MORE);
        screenDirectionItem.put(KEY_ACTIVITY, ScreenDirectionActivity.class.getName());
        screenDirectionItem.put(KEY_OPTIONS, Arrays.asList(context.getResources().getStringArray(R.array.screen_direction)));
        screenDirectionItem.put(KEY_VALS, Arrays.asList(-1, 0, 1));
        screenDirectionItem.put(KEY_BG, R.drawable.bg_settings_item_no_corner);
        screenDirectionItem.put(KEY_LINE, true);
        configs.add(screenDirectionItem);

        // 刷新媒体库
        HashMap<String, Object> autoUpdateMediaLibItem = new HashMap<String, Object>();
        autoUpdateMediaLibItem.put(KEY_TITLE, context.getResources().getString(R.string.settings_auto_update_medialib));
        autoUpdateMediaLibItem.put(KEY_ICON, R.drawable.setting_icon_auto_update_medialib);
        autoUpdateMediaLibItem.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_ITEM_MORE);
        // Starts at the index 0 label until updateAutoUpdateMediaLib writes the current state.
        String autoUpdateMediaLib = context.getResources().getStringArray(R.array.auto_update_medialib_on_off)[0];
        autoUpdateMediaLibItem.put(KEY_VAL, autoUpdateMediaLib);
        autoUpdateMediaLibItem.put(KEY_ACCESSORY, ACCESSORY_MORE);
        autoUpdateMediaLibItem.put(KEY_ACTIVITY, AutoUpdateMediaLibActivity.class.getName());
        autoUpdateMediaLibItem.put(KEY_OPTIONS, Arrays.asList(context.getResources().getStringArray(R.array.auto_update_medialib_on_off)));
        autoUpdateMediaLibItem.put(KEY_VALS, Arrays.asList(BoolValue.AUTO_UPDATE_MEDIALIB_OFF, BoolValue.AUTO_UPDATE_MEDIALIB_ON));
        autoUpdateMediaLibItem.put(KEY_BG, R.drawable.bg_settings_item_no_corner);
        autoUpdateMediaLibItem.put(KEY_LINE, true);
        configs.add(autoUpdateMediaLibItem);

        // 扫描到媒体库
        HashMap<String, Object> scanToMediaLibItem = new HashMap<String, Object>();
        // This row sets no KEY_ACTIVITY, so its activity field parses as null.
        scanToMediaLibItem.put(KEY_TITLE, context.getResources().getString(R.string.settings_scan_to_medialib));
        scanToMediaLibItem.put(KEY_ICON, R.drawable.setting_icon_scan_to_medialib);
        scanToMediaLibItem.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_ITEM_MORE);
        scanToMediaLibItem.put(KEY_ACCESSORY, ACCESSORY_MORE);
        scanToMediaLibItem.put(KEY_BG, R.drawable.bg_settings_item_bottom_corner);
        scanToMediaLibItem.put(KEY_LINE, false);
        configs.add(scanToMediaLibItem);

        HashMap<String, Object> group3 = new HashMap<String, Object>();
        group3.put(KEY_TITLE, context.getResources().getString(R.string.settings_sys));
        group3.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_HEADER);
        configs.add(group3);

        // 检查更新
        HashMap<String, Object> checkUpdateItem = new HashMap<>();
        checkUpdateItem.put(KEY_TITLE, context.getResources().getString(R.string.settings_check_update));
        checkUpdateItem.put(KEY_ICON, R.drawable.setting_icon_check_update);
        // The only row that uses the ICON view type instead of the MORE type.
        checkUpdateItem.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_ITEM_ICON);
        checkUpdateItem.put(KEY_ACCESSORY, ACCESSORY_MORE);
        checkUpdateItem.put(KEY_ACTIVITY, CheckAppUpdateActivity.class.getName());
        checkUpdateItem.put(KEY_VAL, "");
        checkUpdateItem.put(KEY_LINE, true);
        configs.add(checkUpdateItem);

        // 关于
        HashMap<String, Object> aboutItem = new HashMap<String, Object>();
        aboutItem.put(KEY_TITLE, context.getResources().getString(R.string.settings_about));
        aboutItem.put(KEY_ICON, R.drawable.setting_icon_about);
        aboutItem.put(KEY_VIEW_TYPE, Constants.VIEW_TYPE_SETTING_GROUP_ITEM_MORE);
        aboutItem.put(KEY_ACCESSORY, ACCESSORY_MORE);
        aboutItem.put(KEY_ACTIVITY, AboutActivity.class.getName());
        aboutItem.put(KEY_BG, R.drawable.bg_settings_item_bottom_corner);
        aboutItem.put(KEY_LINE, false);
        configs.add(aboutItem);

        // The JSON round trip converts each map into a Setting. Integer resource ids become int
        // fields, and Arrays.asList lists become the ArrayList fields. Keys missing from a map
        // leave the field at its default value.
        Gson gson = new Gson();
        String jsonString = gson.toJson(configs);
        GLog.i(TAG, "getConfigs: jsonString = " + jsonString);
        // The anonymous TypeToken keeps the element type Setting at runtime; with a plain class
        // token, Gson would produce a list of maps. Gson builds an ArrayList for a List target, so
        // the assignment to ArrayList<Setting> holds.
        ArrayList<Setting> settings = gson.fromJson(jsonString, new TypeToken<List<Setting>>() {
        }.getType());
        GLog.i(TAG, "getConfigs: settings = " + settings);

        return settings;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    /**
     * Sets the accessory field despite the name without a set prefix. Gson does not call it when
     * parsing.
     */
    public void accessory(int accessory) {
        this.accessory = accessory;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getTitle() {
        return title;
    }

    public int getViewType() {
        return viewType;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public int getAccessory() {
        return accessory;
    }

    public String getVal() {
        return val;
    }

    public ArrayList<Integer> getVals() {
        return vals;
    }

    public void setVals(ArrayList<Integer> vals) {
        this.vals = vals;
    }

    public String getActivity() {
        return activity;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    @Override
    public String toString() {
        return "Setting{" +
                "title='" + title + '\'' +
                ", icon=" + icon +
                ", viewType=" + viewType +
                ", options=" + options +
                ", vals=" + vals +
                ", accessory=" + accessory +
                ", val='" + val + '\'' +
                ", activity='" + activity + '\'' +
                ", background=" + background +
                ", needSplitLine=" + needSplitLine +
                '}';
    }
}
