/*
 * Downloads the update package on a worker thread and reports to the UI thread through a Handler.
 * Progress messages move the bar and the percent label, the end message opens the system installer
 * on the saved file, and an error shows a toast. The volatile canceled flag, set by the cancel
 * button, stops the read loop and makes the Handler drop later messages. Each ending path clears
 * the application's download flag and closes the screen.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，完成后打开安装
 */
public class NotificationUpdateActivity extends BaseUiActivity implements View.OnClickListener {

	/**
	 * Values for Message.what, shared by download() and the Handler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private ProgressBar progressBar;
	private TextView currentPos;
	/**
	 * volatile because the worker thread reads it while the UI thread sets it.
	 */
	private volatile boolean canceled = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dropping messages after cancel also drops the DOWN_OVER that download() still sends
			// when its loop stops early, so a partial file never reaches the installer.
			if (canceled) {
				return;
			}
			switch (msg.what) {
			case DOWN_UPDATE:
				progressBar.setProgress(msg.arg1);
				currentPos.setText(msg.arg1 + "%");
				break;
			case DOWN_OVER:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				MainApplication.getInstance().setDownload(false);
				finish();
				break;
			case DOWN_ERROR:
				ToastUtil.textToastCenter(NotificationUpdateActivity.this, "下载失败", ToastUtil.LENGTH_SHORT);
				MainApplication.getInstance().setDownload(false);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		((TextView) findViewById(R.id.downdigaotitle)).setText(MainApplication.downTitle);
		progressBar = (ProgressBar) findViewById(R.id.progressbar1);
		currentPos = (TextView) findViewById(R.id.currentPos);
		findViewById(R.id.cancel).setOnClickListener(this);

		// Network I/O runs off the main thread; the Handler was built on the main thread, so its
		// messages run there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	private void download() {
		try {
			File dir = new File(MainApplication.savePath);
			// The result is not checked; an existing folder simply makes it return false.
			dir.mkdirs();
			File file = new File(dir, MainApplication.downSaveFileName);
			HttpURLConnection conn = (HttpURLConnection) new URL(MainApplication.downUrl
					+ MainApplication.downSaveFileName).openConnection();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int count = 0;
			int last = -1;
			int numread;
			while (!canceled && (numread = is.read(buf)) != -1) {
				fos.write(buf, 0, numread);
				count += numread;
				// A long multiply avoids int overflow: 30,000,000 bytes × 100 exceeds the int
				// range. For 512,000 of 2,048,000 bytes this gives 25.
				int progress = (int) (count * 100L / length);
				// Posts only when the percent changes, at most one message per percent value
				// rather than one per 1 KB read.
				if (progress != last) {
					last = progress;
					handler.obtainMessage(DOWN_UPDATE, progress, 0).sendToTarget();
				}
			}
			fos.close();
			is.close();
			conn.disconnect();
			handler.obtainMessage(DOWN_OVER, file).sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException, from connecting, reading or writing, ends in DOWN_ERROR.
			handler.sendEmptyMessage(DOWN_ERROR);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:// 取消下载
			// The worker stops at its next loop check, and the Handler ignores messages already in
			// flight.
			canceled = true;
			MainApplication.getInstance().setDownload(false);
			finish();
			break;
		}
	}
}
