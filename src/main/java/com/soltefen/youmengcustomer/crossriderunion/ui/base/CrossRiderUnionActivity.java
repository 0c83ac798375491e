/*
 * Tab host screen that builds four tabs, each hosting a different activity, and opens on the
 * first. It publishes its TabHost through a static field and hands MainApplication a badge
 * attached to the last tab's icon. The badge shows MainApplication.newCardsInfo when it is above
 * zero, and any message posted to myHandler hides it. onDestroy clears both shared references only
 * if they still point at this instance's objects. Like BaseUiActivity, it registers with
 * MainApplication, refreshes the notification on create and start, and reports pause and resume to
 * MobclickAgent.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.base;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.CrossCarActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.FindCarActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.MoreActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.PublicCarActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.LogUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.NotificationUtil;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;

public class CrossRiderUnionActivity extends TabActivity {
    private static String Tag = CrossRiderUnionActivity.class.getSimpleName();

    public static TabHost tabHost = null;

    public BadgeView badge = null;

    /**
     * Created at field initialisation, so it uses the looper of the thread that constructs the
     * activity. Message content is ignored: any message hides the badge, which must already be set
     * by onCreate.
     */
    public Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            badge.hide();
        }

    };

    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_view);
        // Assigned before the setIndicator calls because setIndicator reads the static field.
        tabHost = getTabHost();
        MainApplication.getInstance().addActivity(this);

        setIndicator(R.drawable.find_car, R.string.tab_txt_cross_car, new Intent(
                this, CrossCarActivity.class));
        setIndicator(R.drawable.cross_che, R.string.tab_txt_public_car, new Intent(
                this, PublicCarActivity.class));
        setIndicator(R.drawable.tab_car_zhao, R.string.tab_txt_find_car, new Intent(
                this, FindCarActivity.class));
        // setIndicator returns the icon ImageView, so the badge is anchored to the "more" tab's
        // icon.
        final View target = setIndicator(R.drawable.more, R.string.tab_txt_more,
                new Intent(this, MoreActivity.class));

        tabHost.setCurrentTab(0);
        NotificationUtil.showNotification(MainApplication.getInstance(), NotificationUtil.NOTIFICATION_ACTIIVITY_ID, this);

        badge = new BadgeView(this, target);

        // A count of zero or less leaves the badge hidden.
        if (MainApplication.newCardsInfo > 0) {
            String num = String.valueOf(MainApplication.newCardsInfo);
            badge.setText(num);
            badge.show();
        }
        MainApplication app = MainApplication.getInstance();
        app.mBageView = badge;

    }

    @Override
    protected void onDestroy() {
        LogUtil.debug(Tag, "onDestroy");
        MainApplication app = MainApplication.getInstance();
        app.removeActivity(this);
        // Identity checks mean a newer instance that has already replaced these references is not
        // cleared by an older one being destroyed.
        if (app.mBageView == badge) {
            app.mBageView = null;
        }
        if (tabHost == getTabHost()) {
            tabHost = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(MainApplication.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(MainApplication.getInstance());
    }

    @Override
    protected void onStart() {
        NotificationUtil.showNotification(MainApplication.getInstance(), NotificationUtil.NOTIFICATION_ACTIIVITY_ID, this);
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // The current tab's activity gets the back press first, then the tab host applies its own
        // default handling.
        getCurrentActivity().onBackPressed();
        super.onBackPressed();
    }

    /**
     * 设置选项卡indicator
     *
     * @param icon    图标
     * @param title   列表显示文字
     * @param content 对应类
     * @return 图标视图
     */
    private View setIndicator(int icon, int title, Intent content) {
        String tabtitle = getResources().getString(title);
        View view = LayoutInflater.from(tabHost.getContext()).inflate(
                R.layout.tab_item, null);
        ImageView ViewIco = (ImageView) view
                .findViewById(R.id.main_activity_tab_image);
        ViewIco.setImageResource(icon);
        TextView textView = (TextView) view.findViewById(R.id.main_activity_tab_text);
        textView.setText(tabtitle);
        // The tab tag is the localized title text, so tags change with the device language.
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabtitle)
                .setIndicator(view).setContent(content);
        tabHost.addTab(tabSpec);
        return ViewIco;
    }
}
