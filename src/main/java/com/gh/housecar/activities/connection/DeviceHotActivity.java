/*
 * Shows a connection step screen whose next button returns result code 1 to the caller and closes
 * it, and whose two header icons are hidden in landscape and shown in portrait. Icon visibility is
 * applied once during creation and again on each configuration change delivered to the activity.
 */
package com.gh.housecar.activities.connection;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gh.housecar.R;
import com.gh.housecar.activities.BaseActivity;
import com.gh.housecar.utils.GLog;

public class DeviceHotActivity extends BaseActivity {
    private static final String TAG = "DeviceHotActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_hot);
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
        // Re-applies the orientation layout here because a configuration change delivered to this
        // callback does not recreate the activity, so onCreate and initUI will not run again.
        showScreenChange();
    }

    private void initUI(){
        Button btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The starting activity receives result code 1 in its result callback, with no
                // data intent attached.
                setResult(1);
                finish();
            }
        });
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
