/*
 * Shows a login prompt over the given activity. Its positive button closes the dialog and starts
 * LoginActivity, and its negative button only closes it.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.soltefen.youmengcustomer.crossriderunion.ui.activity.LoginActivity;

public class DialogUtil {

    /**
     * 提示用户先登录，“登录”打开登录页
     */
    public static void showLoginedDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("亲，此功能需要登录后才能使用，请先登录");
        // The listener uses the captured activity, so that activity has to still be running when
        // the rider taps the button.
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Dismissing before the new screen starts means the dialog is not left on the old
                // window when the rider comes back to it.
                activity.startActivity(new Intent(activity, LoginActivity.class));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is attached to the activity's window, so this call has to run on the main
        // thread.
        builder.create().show();
    }
}
