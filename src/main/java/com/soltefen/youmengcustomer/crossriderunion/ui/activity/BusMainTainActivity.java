/*
 * Static service-list screen whose on-screen back button and system back key both just finish the
 * activity.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;

/**
 * @Description : 服务项目
 */
public class BusMainTainActivity extends BaseUiActivity implements OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_main_tain);
        findViewById(R.id.login_reback_btn).setOnClickListener(this);
    }

    /**
     * Replaces the default back handling with a plain finish, matching the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered as a listener, so any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.login_reback_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
