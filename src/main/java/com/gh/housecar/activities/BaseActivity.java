/*
 * Base screen for the app that registers each instance with App, routes hardware volume keys to
 * the server, and manages an optional left volume panel and the status bar colour by orientation.
 * Volume is read from and written to the shared MediaLib volume object and then sent through
 * mWsBinder; while the binder is null, volume and mute actions do nothing. Landscape uses the
 * in-layout panel, portrait shows the floating VolumeView. App's changing-volume flag is raised
 * while a key is held or the seek bar dragged and lowered on release.
 */
package com.gh.housecar.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gh.housecar.App;
import com.gh.housecar.R;
import com.gh.housecar.bean.rpc.app.Volume;
import com.gh.housecar.bean.setting.Setting;
import com.gh.housecar.data.MediaLib;
import com.gh.housecar.data.Preference;
import com.gh.housecar.rpc.ws.WsService;
import com.gh.housecar.view.vol.VolumeView;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    /**
     * Public so subclasses can assign it once the ws service is bound; null until then.
     */
    public WsService.WsBinder mWsBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: " + this);
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().rmActivity(this);
    }

    /**
     * Keys are taken over only when the layout has the left panel and a server host is set;
     * returning true consumes them so the device's own volume is left alone, while other keys fall
     * through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View leftVolView = getLeftVolView();

        if (leftVolView == null) {
            return super.onKeyDown(keyCode, event);
        }

        if (App.getInstance().getServerHost() != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                App.getInstance().setChangingVolByUser(true);

                if (isLandScape()) {
                    volAdd();
                } else {
                    VolumeView.show(this).volAdd();
                }

                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                App.getInstance().setChangingVolByUser(true);

                if (isLandScape()) {
                    volDown();
                } else {
                    VolumeView.show(this).volDown();
                }

                return true;
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unlike onKeyDown there is no panel check, so volume key releases are consumed whenever a
     * server host is set.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (App.getInstance().getServerHost() != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                Log.d(TAG, "onKeyUp: KEYCODE_VOLUME_UP");
                App.getInstance().setChangingVolByUser(false);

                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                App.getInstance().setChangingVolByUser(false);
                Log.d(TAG, "onKeyUp: KEYCODE_VOLUME_DOWN ");
                return true;
            }

        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Uses the orientation saved in Preference, with SCREEN_ORIENTATION_UNSPECIFIED as the
     * default; the launcher keeps its own.
     */
    public void setScreenDirection() {
        if (this instanceof LanucherActivity) {
            return;
        }


        Log.d(TAG, "setScreenDirection: " + this);
        int direction = Preference.getInstance(this).getScreenDirection(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Log.d(TAG, "setScreenDirection: direction = " + direction);

        setRequestedOrientation(direction);
    }

    /**
     * Needs layout_header, btn_left and tv_title in the current layout, since the results are used
     * without null checks; the left button finishes this activity.
     */
    public void showHeader(String title) {
        findViewById(R.id.layout_header).setVisibility(View.VISIBLE);

        ImageButton btnLeft = findViewById(R.id.btn_left);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
    }

    public void showSettingsHeader(Setting setting) {
        showHeader(setting.getTitle());
    }

    /**
     * colorId is a colour resource id, resolved here; below API 21 nothing changes.
     */
    public void setStatusBarBackgroundColor(int colorId) {

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            //清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(colorId));
        }
    }

    /**
     * Anything other than landscape, including an undefined orientation, counts as portrait.
     */
    public boolean isLandScape() {
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向

        if (ori == Configuration.ORIENTATION_LANDSCAPE) {

            return true;

        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {

            return false;
        }

        //如果获取不到方向 就默认是竖屏吧
        return false;
    }

    /**
     * Sends the opposite of the current mute state, only when the level is above zero; at level 0
     * nothing is sent. The local Volume is not updated here.
     */
    public void setMuteOrNot() {
        Volume vol = MediaLib.getInstance().getVolume();
        if (vol == null) {
            return;
        }

        if (mWsBinder == null) {
            return;
        }

        //处理静音
        if (vol.isMuted() && vol.getVol() > 0) {
            mWsBinder.setMute(null, false);
        } else if (!vol.isMuted() && vol.getVol() > 0) {
            mWsBinder.setMute(null, true);
        }
    }

    /**
     * Redraws the panel from MediaLib's volume and returns quietly if any view or the volume is
     * missing; the mute click listener is reattached on each call.
     */
    private void showLeftVol() {
        TextView tvVol = findViewById(R.id.tv_vol);
        ImageButton btnVol = findViewById(R.id.btn_vol);
        SeekBar volSb = findViewById(R.id.sb_vol);

        if (tvVol == null) {
            return;
        }

        if (btnVol == null) {
            return;
        }

        if (volSb == null) {
            return;
        }

        Volume volume = MediaLib.getInstance().getVolume();

        if (volume == null) {
            return;
        }

        btnVol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMuteOrNot();
            }
        });


        tvVol.setText("" + volume.getVol());

        volSb.setProgress(volume.getVol());
        int maxVol = MediaLib.getInstance().getVolumeSteps();
        volSb.setMax(maxVol);


        int iconId = R.drawable.bg_btn_vol_0;


        // Thirds use integer division: with maxVol 100, levels 1–33 show vol_1, 34–66 vol_2 and
        // 67–100 vol_3; muted, zero or above-max levels keep vol_0.
        if (volume.getVol() > 0 && !volume.isMuted()) {
            if (volume.getVol() <= (maxVol / 3)) {
                iconId = R.drawable.bg_btn_vol_1;
            } else if (volume.getVol() <= (maxVol * 2 / 3)) {
                iconId = R.drawable.bg_btn_vol_2;
            } else if (volume.getVol() <= (maxVol)) {
                iconId = R.drawable.bg_btn_vol_3;
            }
        }

        btnVol.setImageResource(iconId);


    }

    /**
     * sb_vol is used without a null check, so call this only on layouts that have it.
     */
    public void showLeftVolumeView() {
        //拉动音量

        showLeftVol();

        SeekBar volSb = findViewById(R.id.sb_vol);


        volSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "onProgressChanged: ");
                if (mWsBinder == null) {
                    return;
                }

                // Programmatic setProgress calls, such as the one in showLeftVol, are skipped so
                // they are not echoed back to the server.
                if (!fromUser) {
                    return;
                }

                mWsBinder.setVolume(null, seekBar.getProgress());


                Volume volume = MediaLib.getInstance().getVolume();

                if (volume == null) {
                    return;
                }

                // The local level is updated right away so the panel redraws without waiting for
                // the server.
                volume.setVolume(progress);

                showLeftVol();


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStartTrackingTouch: ");
                App.getInstance().setChangingVolByUser(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStopTrackingTouch: ");
                App.getInstance().setChangingVolByUser(false);
            }
        });
    }

    private View getLeftVolView() {
        return findViewById(R.id.layout_left_vol);
    }

    /**
     * Meant for orientation changes: picks the status bar colour, then shows the panel only in
     * landscape with a known server and hides the floating VolumeView so both are not shown
     * together.
     */
    public void showScreenChange() {
        Log.d(TAG, "showScreenChange: ");

        if (isLandScape()) {
            if (Build.VERSION.SDK_INT >= 21) {
                setStatusBarBackgroundColor(R.color.contentBackground);

            }

        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                setStatusBarBackgroundColor(R.color.statusBarBackground);
            }
        }


        View leftVolView = getLeftVolView();

        if (leftVolView == null) {
            return;
        }


        if (isLandScape() && App.getInstance().getServerHost() != null) {
            VolumeView.hide();
            leftVolView.setVisibility(View.VISIBLE);
        } else {
            leftVolView.setVisibility(View.GONE);
        }
    }

    public void volDown() {
        if (mWsBinder == null) {
            return;
        }

        Volume vol = MediaLib.getInstance().getVolume();
        if (vol == null) {
            return;
        }

        // Clamped at 0, e.g. level 0 stays 0; the panel is redrawn before the new value is sent.
        if (vol.getVol() - 1 < 0) {
            vol.setVolume(0);
        } else {
            vol.setVolume(vol.getVol() - 1);
        }


        showLeftVol();

        mWsBinder.setVolume(null, vol.getVol());
    }

    public void volAdd() {
        if (mWsBinder == null) {
            return;
        }

        Volume vol = MediaLib.getInstance().getVolume();

        int maxVol = MediaLib.getInstance().getVolumeSteps();

        if (vol == null) {
            return;
        }

        // Clamped at the step count: with maxVol 40, level 39 becomes 40 and a level already above
        // 40 is set to 40.
        if (vol.getVol() + 1 >= maxVol) {
            vol.setVolume(maxVol);
        } else {
            vol.setVolume(vol.getVol() + 1);
        }
        showLeftVol();
        mWsBinder.setVolume(null, vol.getVol());
    }
}
