/*
 * Wraps a ProgressDialog for slow queries. The caller shows it on the UI thread, and it can close
 * it from any thread, because closing is posted to the main looper.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 查询时显示的等待框
 */
public class HoldingDialog {
    private ProgressDialog progressDialog;
    /**
     * The handler is bound to the main looper rather than the calling thread, so it still works
     * when this object is built off the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public HoldingDialog(Context context, String msg) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
    }

    public void showProgress() {
        progressDialog.show();
    }

    /**
     * 可在后台线程调用：关闭交给主线程执行
     */
    public void cancelProgress() {
        // The dismiss runs later as a main-thread message, even when this method is called on the
        // main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        });
    }
}
