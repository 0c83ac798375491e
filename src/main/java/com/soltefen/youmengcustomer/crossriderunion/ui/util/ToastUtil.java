/*
 * Shows short text toasts in two styles: one with plain text centred on the screen, and one with a
 * title and text laid out in custom_toast.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.soltefen.youmengcustomer.crossriderunion.R;

public class ToastUtil {
    /**
     * These mirror Toast's own constants, so callers of either method can pass them as the
     * duration without importing Toast.
     */
    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    /**
     * 屏幕中间显示的文字提示
     */
    public static void textToastCenter(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // A zero x and y offset puts the toast exactly at the centre.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 带标题的提示（custom_toast 布局）
     */
    public static void titleBgToast(Context context, String title, String text, int duration) {
        // With a null parent, the root layout params in custom_toast are ignored and the toast
        // sizes the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        ((TextView) view.findViewById(R.id.tvTitleToast)).setText(title);
        ((TextView) view.findViewById(R.id.tvTextToast)).setText(text);
        // A toast built with the constructor has no view of its own, so setView is required before
        // show, or show throws.
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }
}
