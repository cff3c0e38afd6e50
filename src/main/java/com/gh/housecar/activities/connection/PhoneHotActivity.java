/*
 * Shows a connection step screen asking the user to turn on the phone's hotspot. One button opens
 * the system tethering settings and another returns result code 1 and closes the screen. Like the
 * device step, it hides the two header icons in landscape and shows them in portrait, both during
 * creation and on each configuration change delivered to the activity.
 */
package com.gh.housecar.activities.connection;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.utils.GLog;

public class PhoneHotActivity extends BaseActivity {
    private static final String TAG = "PhoneHotActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_hot);
        initUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GLog.i(TAG, "onDestroy: ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showScreenChange();
    }

    private void initUI(){
        Button btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller reads result code 1 only when this button is pressed; leaving by back
                // keeps the default canceled result.
                setResult(1);
                finish();
            }
        });

        Button btnOpenHot = findViewById(R.id.btn_open_hot);
        btnOpenHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setAction("android.intent.action.MAIN");
                // Targets the tethering screen of the system Settings package by explicit
                // component, using the MAIN action and DEFAULT category. startActivity throws
                // ActivityNotFoundException if a device has no such component.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity");
                intent.setComponent(cn);
                startActivity(intent);
            }
        });

        // Runs once here so the first layout matches the current orientation; later changes come
        // through onConfigurationChanged.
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
}
