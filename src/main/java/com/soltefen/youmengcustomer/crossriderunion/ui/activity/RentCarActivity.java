package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.app.Activity;

// 租车页面不在本应用中；只为 NotificationUtil 里的 getClass() 比较而保留（须是 Activity 子类才能比较）
public class RentCarActivity extends Activity {}
