/*
 * Static helpers used across the app: chunked logging, version lookup, IPv4 and port checks,
 * websocket and image URL building, soft keyboard control, time formatting, Glide image loading,
 * runtime permission requests and a chmod call. Most helpers stand alone. getArtUrl reads the
 * stored host from Preference and feeds both image loaders, and extractIP relies on isValidIp to
 * range-check what its pattern finds.
 */
package com.gh.housecar.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gh.housecar.App;
import com.gh.housecar.data.Constants;
import com.gh.housecar.data.Preference;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static void print(String TAG, String info) {
        // long messages are logged in chunks of 4000 characters
        if (info.length() < 4000) {
            GLog.d(TAG, TAG + " : " + info);
        } else {
            // Pieces start at 0, 4000, 8000 and so on, so a 9000-character message gives [0],
            // [4000] and [8000], the last one 1000 characters long. A message of exactly 4000
            // characters also lands here, as the single piece [0]. Chunked output goes to Log.i,
            // not GLog.
            for (int i = 0; i < info.length(); i += 4000) {
                if (i + 4000 < info.length())
                    Log.i(TAG, TAG + " : [" + i + "] " + info.substring(i, i + 4000));
                else
                    Log.i(TAG, TAG + " : [" + i + "] " + info.substring(i));
            }
        }
    }


    /**
     * Returns null if the package lookup fails, whereas getVersion returns an empty string in that
     * case.
     */
    public static String getVersionName() {
        PackageManager packageManager = App.getAppContext().getPackageManager();
        PackageInfo packInfo;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(App.getAppContext().getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String extractIP(String ip) {
        Pattern pattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)");

        Matcher matcher = pattern.matcher(ip);

        if (matcher.find()) {
            String validIp = matcher.group();
            if (isValidIp(validIp)) {
                return validIp;
            }
        }
        return null;
    }

    /**
     * Splits on literal dots and needs exactly four parts, each from 0 to 255. "1.2.3." gives
     * three parts, since split drops the trailing empty one, and so returns false. A non-numeric
     * or empty part, as in "1..2.3", makes parseInt throw NumberFormatException. extractIP passes
     * only digit groups.
     */
    public static boolean isValidIp(String ip) {

        String[] ips = ip.split("\\.");

        if (ips.length != 4) {
            return false;
        }

        for (int i = 0; i < ips.length; i++) {
            String s = ips[i];
            int value = Integer.parseInt(s);
            if (value < 0 || value > 255) {
                return false;
            }
        }

        return true;
    }

    /**
     * Accepts 0 through 65535. A null, empty or non-numeric port throws NumberFormatException.
     */
    public static boolean isValidPort(String port) {
        int value = Integer.parseInt(port);
        if (value < 0 || value > 65535) {
            return false;
        }

        return true;
    }

    public static String getUri(String ip, String port) {
        return "ws://" + ip + ":" + port + "/jsonrpc";
    }

    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard only when some view is active in the input method.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public void showKeyBoard(Context context, View view) {
        //鍵盤升起
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftKeyboard(Activity activity) {

        // Without a focused view there is no window token to pass, so nothing is hidden.
        View view = activity.getCurrentFocus();

        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * A null list returns at once, and an empty one does nothing.
     */
    public static void hideSoftKeyboard(Context context, List<View> viewList) {

        if (viewList == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        for (View v : viewList) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Converts seconds to minutes and seconds with no hour field: 125 gives 02:05 and 3725 gives
     * 62:05.
     */
    public static String timeToString(int time) {

        return String.format("%02d:%02d", time / 60, time % 60);
    }

    /**
     * 3725 seconds gives 01:02:05. Hours are padded to two digits but not capped.
     */
    public static String timeToHourString(int time) {
        return String.format("%02d:%02d:%02d", time / 3600, (time % 3600) / 60, time % 60);
    }


    public static String getVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Needs a stored host and a non-empty thumbnail, else returns null. The thumbnail is
     * URL-encoded as a whole, so its slashes and colons become %2F and %3A and the path stays one
     * segment after /image/.
     */
    public static String getArtUrl(Context context, String thumbnail) {

        String host = Preference.getInstance(context).getIpAddress(null);

        if (host == null || host.length() <= 0)
            return null;

        if (thumbnail == null || thumbnail.length() <= 0)
            return null;

        try {
            String thumbnailEncode = URLEncoder.encode(thumbnail, "UTF-8");

            return "http://" + host + ":" + Constants.HTTP_PORT + "/image/" + thumbnailEncode;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * A null URL from getArtUrl goes to Glide as is. circleCropTransform crops the image to a
     * circle, where loadImage applies no transformation.
     */
    public static void loadCircleImage(Context context, String thumbnail, int placeholder, ImageView imageView) {

        RequestOptions requestOptions = RequestOptions.circleCropTransform();

        String url = getArtUrl(context, thumbnail);

        Glide
                .with(context)
                .load(url)
                .placeholder(placeholder)
                .apply(requestOptions)
                .into(imageView);

    }

    public static void loadImage(Context context, String thumbnail, int placeholder, ImageView imageView) {

        RequestOptions requestOptions = RequestOptions.noTransformation();

        String url = getArtUrl(context, thumbnail);

        Glide
                .with(context)
                .load(url)
                .placeholder(placeholder)
                .apply(requestOptions)
                .into(imageView);

    }

    /**
     * Checks nine permissions and returns true only when all are granted. Otherwise it requests
     * just the missing ones and returns false, and the user's answer reaches the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static boolean verifyPermission(Activity activity, int requestCode) {

        ArrayList<String> PERMISSIONS = new ArrayList<>();

        PERMISSIONS.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        PERMISSIONS.add(Manifest.permission.ACCESS_FINE_LOCATION);

        PERMISSIONS.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        PERMISSIONS.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        PERMISSIONS.add(Manifest.permission.VIBRATE);
        PERMISSIONS.add(Manifest.permission.CALL_PHONE);

        PERMISSIONS.add(Manifest.permission.CAMERA);


        ArrayList<String> needGrantPermissions = new ArrayList<>();

        for (int i = 0; i < PERMISSIONS.size(); i++) {
            int permission = ActivityCompat.checkSelfPermission(activity, PERMISSIONS.get(i));

            if (permission != PackageManager.PERMISSION_GRANTED) {
                needGrantPermissions.add(PERMISSIONS.get(i));
            }
        }

        if (needGrantPermissions.size() > 0) {

            ActivityCompat.requestPermissions(activity, needGrantPermissions.toArray(new String[needGrantPermissions.size()]), requestCode);
            return false;
        } else {

            return true;
        }
    }


    /**
     * The command string is only logged. exec returns once the process starts and does not wait
     * for it to finish, so true means chmod was launched, not that the mode changed.
     */
    public static boolean chmodFile(String file) {
        try {
            String command = "chmod 777 " + file;
            GLog.i("YYH", "command = " + command);
            final Runtime runtime = Runtime.getRuntime();
            // pass the path as a single argument so it cannot add options
            runtime.exec(new String[]{"chmod", "777", String.valueOf(file)});
            GLog.i("YYH", "chmod success!!!!");
            return true;
        } catch (IOException e) {
            GLog.i("YYH", "chmod fail!!!!");
            e.printStackTrace();
            return false;
        }
    }
}
