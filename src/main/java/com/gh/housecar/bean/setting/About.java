/*
 * Builds the rows of an About screen as a flat list of About objects, each with a title, an
 * optional detail text and a view type that marks it as either a group header or a detail row.
 * getAbouts first writes each row as a map keyed by the same names as the fields. It then has Gson
 * serialize that list to JSON and read it back as List<About>, so the map keys must match the
 * field names exactly. Rows keep a fixed order: a phone group with the app version, then device,
 * firmware and hardware groups, each header followed by its items.
 */
package com.gh.housecar.bean.setting;

import android.content.Context;

import com.gh.housecar.R;
import com.gh.housecar.data.Constants;
import com.gh.housecar.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class About {

    private static final String TAG = About.class.getSimpleName();

    /**
     * Map keys for each row; they must equal the field names title, detail and viewType, because
     * Gson binds JSON properties to fields by name during the round trip in getAbouts.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_DETAIL = "detail";
    private static final String KEY_VIEW_TYPE = "viewType";

    private String title;
    private String detail;
    private int viewType;

    /**
     * Returns fifteen rows in display order: four headers and eleven detail rows. When deviceInfo
     * is null every device-derived detail becomes an empty string, while the app version still
     * comes from the context. The context must not be null, since every title is read from its
     * resources.
     */
    public static ArrayList<About> getAbouts(Context context, DeviceInfo deviceInfo) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();

        // Header rows carry no detail key, so after the round trip their detail field is null
        // rather than empty.
        HashMap<String, Object> map = new HashMap<>();
        map.put(About.KEY_TITLE, context.getResources().getString(R.string.phone));
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_HEADER);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE, context.getResources().getString(R.string.app_version));
        map.put(About.KEY_DETAIL, Utils.getVersion(context));
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE, context.getResources().getString(R.string.device));
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_HEADER);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE, context.getResources().getString(R.string.product_name));
        // If deviceInfo exists but a getter returns null, the row's detail ends up null after the
        // round trip rather than an empty string.
        map.put(About.KEY_DETAIL, deviceInfo!=null?deviceInfo.getProductName():"");
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE, context.getResources().getString(R.string.serial_num));
        map.put(About.KEY_DETAIL, (deviceInfo!=null)?deviceInfo.getDeviceSN():"");
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE,context.getResources().getString(R.string.bluttooth_name));
        map.put(About.KEY_DETAIL,deviceInfo!=null?deviceInfo.getBluetoothName():"");
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE,context.getResources().getString(R.string.firmware));
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_HEADER);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE,context.getResources().getString(R.string.sys_firmware_version));
        map.put(About.KEY_DETAIL,deviceInfo!=null?deviceInfo.getSystemVersion():"");
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE,context.getResources().getString(R.string.bt_firmware_version));
        map.put(About.KEY_DETAIL,deviceInfo!=null?deviceInfo.getBluetoothVersion():"");
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE,context.getResources().getString(R.string.dsp_firmware_version));
        map.put(About.KEY_DETAIL,deviceInfo!=null?deviceInfo.getDspVersion():"");
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE,context.getResources().getString(R.string.can_firmware_version));
        map.put(About.KEY_DETAIL,deviceInfo!=null?deviceInfo.getCanVersion():"");
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE,context.getResources().getString(R.string.usb_screen_firmware_version));
        map.put(About.KEY_DETAIL,deviceInfo!=null?deviceInfo.getUsbDisplayVersion():"");
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE,context.getResources().getString(R.string.hardware));
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_HEADER);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE,context.getResources().getString(R.string.dev_ip));
        map.put(About.KEY_DETAIL,deviceInfo!=null?deviceInfo.getIp():"");
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL);
        list.add(map);

        map = new HashMap<>();
        map.put(About.KEY_TITLE,context.getResources().getString(R.string.bt_decoder));
        map.put(About.KEY_DETAIL,deviceInfo!=null?deviceInfo.getBluetoothCodec():"");
        map.put(About.KEY_VIEW_TYPE, Constants.VIEW_TYPE_ABOUT_GROUP_ITEM_DETAIL);
        list.add(map);

        // Round-trip the maps through JSON to turn them into About objects
        Gson gson = new Gson();
        // The view type constants are ints, so they become JSON numbers that map straight onto the
        // int viewType field.
        String s = gson.toJson(list);
        // The anonymous TypeToken subclass keeps the generic type List<About> at runtime, so Gson
        // builds About objects instead of maps. Gson creates an ArrayList for a List type, which
        // is what lets the result be returned as ArrayList<About>.
        return gson.fromJson(s, new TypeToken<List<About>>() {}.getType());
    }


    public int getViewType() {
        return viewType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Leaves viewType out, so two rows that differ only in view type print the same.
     */
    @Override
    public String toString() {
        return "About{" +
                "title='" + title + '\'' +
                ", detail='" + detail + '\'' +
                '}';
    }
}
