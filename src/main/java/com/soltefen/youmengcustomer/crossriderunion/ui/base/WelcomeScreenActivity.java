/*
 * Runs the splash screen. On creation it starts two background tasks: one merges stored and server
 * announcements and fetches version info, and the other fetches and caches a launch ad image. A
 * watcher thread then waits either for the announcement task or for about three seconds, and posts
 * to a handler that opens CrossRiderUnionActivity. The announcement task publishes its results
 * through MainApplication statics (serverVersionInfo, cards, newCardsInfo) and sets mFinished, the
 * only flag the watcher polls. The ad task writes its outcome into fields of the MainApplication
 * instance. New announcements raise a notification and a launcher badge update, sent through a
 * manufacturer-specific broadcast or a reflective notification hook.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.db.DataHelper;
import com.soltefen.youmengcustomer.crossriderunion.javabean.ImageAdw;
import com.soltefen.youmengcustomer.crossriderunion.javabean.PublicCardInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.UpdateVersionMobile;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.PublicCardActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.NetworkUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.NotificationUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeScreenActivity extends Activity {
	private LoadDataBaseAsyncTask task;// 后台线程
	private LoadImageAdwAsyncTask imagetask;// 后台线程
	/**
	 * Counts the watcher thread's 50 ms ticks; compared against DELAYED_TIME to bound the wait.
	 */
	private int currcount = 0;
	// 延迟3秒
	private static final long DELAYED_TIME = 3000L;
	private static final String TAG = WelcomeScreenActivity.class
			.getSimpleName();
	/**
	 * Set on the UI thread by the announcement task's onPostExecute and read by the watcher
	 * thread. The ad task never sets it, so a slow ad download does not delay navigation.
	 */
	private boolean mFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 清除所有通知
		NotificationUtil.clearAllNotification(MainApplication.getInstance());
		setContentView(R.layout.activity_welcome_screens);
		// 执行后台线程
		task = new LoadDataBaseAsyncTask();
		task.execute(this);
		// 下载广告图
		imagetask = new LoadImageAdwAsyncTask();
		imagetask.execute(this);
		// 等待加载完成，最多约3秒后跳转
		new Thread() {
			@Override
			public void run() {
				// Timing trace: ticks start at 1 and the loop exits once currcount * 50 exceeds
				// 3000, which is at currcount 61. So the longest wait is about 61 sleeps of 50 ms,
				// roughly 3.05 s.
				currcount++;
				try {
					sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				while (!mFinished) {
					if (currcount * 50 > DELAYED_TIME) {
						if (task.getStatus() != AsyncTask.Status.FINISHED) {
							// A cancelled AsyncTask never runs onPostExecute, so on timeout
							// MainApplication.cards and serverVersionInfo keep their previous
							// values.
							task.cancel(true);
						}
						if (imagetask.getStatus() != AsyncTask.Status.FINISHED) {
							imagetask.cancel(true);
						}
						break;
					}
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					currcount++;
				}
				// Reached both when mFinished turns true and on timeout; navigation goes through
				// the handler because this thread is not the UI thread.
				mStartHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; message 0 is the
	 * only one acted on.
	 */
	private Handler mStartHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				gotoTabHostActivity();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Finishing after starting the main screen keeps the splash out of the back stack.
	 */
	private synchronized void gotoTabHostActivity() {
		Intent startIntent = new Intent(this, CrossRiderUnionActivity.class);
		startActivity(startIntent);
		this.overridePendingTransition(R.anim.welcome_slide_in_right,
				R.anim.welcome_slide_in_right);
		finish();
	}

	/**
	 * Compares canonical paths, so a name such as "../x.png" that resolves outside dir fails. The
	 * separator suffix also rejects a sibling such as /welcomead2 and the directory itself, and an
	 * IOException while resolving counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Streams the ad image URL into file in 1 KB chunks, creating parent directories first. It
	 * returns nothing; callers judge success by whether file exists afterwards, which is why the
	 * IOException path deletes any partial file. A malformed URL fails before the file is opened,
	 * so there is nothing to delete in that case.
	 */
	public void downImageAdw(ImageAdw imageAdw, File file) {
		System.out.println("下载开始");
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(imageAdw.getAd_img_url());
			System.out.println("url：" + url);
			// 得到网络连接
			conn = (HttpURLConnection) url.openConnection();
			// Asks for an uncompressed body so getContentLength reports raw bytes; that value is
			// only logged.
			conn.setRequestProperty("Accept-Encoding", "identity");
			// 设置超时
			conn.setConnectTimeout(1000 * 40);
			conn.setReadTimeout(1000 * 40);// 读取超时
			// 开始链接
			conn.connect();
			int length = conn.getContentLength();
			System.out.println("文件大小：" + length);
			is = conn.getInputStream();

			// 判断文件目录是否存在
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(file);
			int count = 0;
			byte[] buf = new byte[1024];
			while (true) {
				// 循环读取
				int numread = is.read(buf);
				System.out.println("当前下载情况：" + numread);

				count += numread;
				System.out.println("进度：" + "total：" + length + ",count:" + count);
				// 写入文件
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);
			}

			fos.close();
			is.close();
			conn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("网络连接异常");
			e.printStackTrace();
			// 关闭连接，删除下载不完整的文件
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
			file.delete();
		}
	}

	/**
	 * 解析服务器返回的JSON数据信息
	 */
	public ImageAdw getImageAdwInfo() {
		// Returns null if the request or the JSON parse throws before the object is built. If a
		// later key is missing, the partly filled object is returned instead.
		ImageAdw imageAdw = null;
		Map<String, String> map = new HashMap<String, String>();
		String url = "http://service.example:8980/rtb/sys/getAd";
		try {
			String jsondata = WebServiceUtil.HttpClientDoGet(map, url);
			System.out.println("获得数据：" + jsondata);
			JSONObject jsonobj = new JSONObject(jsondata);

			imageAdw = new ImageAdw();
			imageAdw.setAd_is_show(jsonobj.getString("ad_is_show"));
			imageAdw.setAd_img_url(jsonobj.getString("ad_img_url"));
			imageAdw.setAd_link_url(jsonobj.getString("ad_link_url"));
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return imageAdw;
	}

	/**
	 * 下载最新公告数据
	 */
	public List<PublicCardInfo> getNewCards() {
		// Always returns a non-null list: empty when the request or parse fails or code is not
		// "0". A failure partway through the data array keeps the entries parsed before it.
		List<PublicCardInfo> serverlist = new ArrayList<PublicCardInfo>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("x", "bulletinList");
		String devId = MainApplication.deviceuuid.getDeviceUuid().toString();
		// The y parameter is a small JSON object carrying the device id, built by string
		// concatenation.
		map.put("y", "{\"devId\":\"" + devId + "\"}");
		try {
			String jsondata = WebServiceUtil
					.HttpClientDoGet(map,
							"http://service.example:8980/rtb/c");
			System.out.println("公告获得数据：" + jsondata);
			JSONObject jsonobj = new JSONObject(jsondata);
			if (jsonobj.getString("code").equals("0")) {
				JSONArray jsonarray = jsonobj.getJSONArray("data");
				int len = jsonarray.length();// json解析
				JSONObject item = null;
				for (int i = 0; i < len; i++) {
					item = jsonarray.getJSONObject(i);
					PublicCardInfo line = new PublicCardInfo();
					line.setId(item.getInt("id"));
					line.setTitle(item.getString("title"));
					line.setContent(item.getString("content"));
					line.setSource(item.getString("source"));
					line.setDate(item.getString("date"));

					serverlist.add(line);
				}
				return serverlist;
			} else {
				System.out.println("公告加载有误");
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return serverlist;
	}

	/**
	 * 检测移动更新
	 */
	public UpdateVersionMobile getUpgrdateMobileVersion() {
		// Null comes back only if the request itself throws. Once the object exists, a parse
		// failure returns it with whatever fields were already set, and messages stays unset when
		// updatemsg is empty.
		UpdateVersionMobile versionMobile = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			// Putting the current time in x makes every request's query differ from the previous
			// one.
			map.put("x", String.valueOf(System.currentTimeMillis()));
			String data = WebServiceUtil.HttpClientDoGet(map,
					"http://service.example:8980/rtb/app/version.jsp");
			System.out.println("服务版本数据：" + data);
			versionMobile = new UpdateVersionMobile();

			JSONObject jsondata = new JSONObject(data);
			versionMobile.setVersion(jsondata.getString("versionName"));
			versionMobile.setVersionCode(jsondata.getInt("versionCode"));
			versionMobile.setAppName(jsondata.getString("appName"));

			// messages
			JSONArray jsonarray = jsondata.getJSONArray("updatemsg");
			int alen = jsonarray.length();// json解析
			if (alen > 0) {
				List<String> list = new ArrayList<String>();
				JSONObject jsonobj;// 定义json数据对象
				for (int i = 0; i < alen; i++) {
					jsonobj = jsonarray.getJSONObject(i);
					list.add(jsonobj.getString("msg"));
				}
				versionMobile.setMessages(list);// 设置消息集合
			}
			return versionMobile;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

		return versionMobile;
	}

	/**
	 * 异步加载公告信息任务
	 * 
	 */
	class LoadDataBaseAsyncTask extends AsyncTask<Context, Integer, StationLineData> {

		@Override
		protected StationLineData doInBackground(Context... params) {
			// 加载数据库的公告数据
			DataHelper dhelper = new DataHelper(params[0]);
			// serverVersion and cardsserver stay null when there is no network, which makes
			// onPostExecute skip the merge.
			StationLineData data = new StationLineData();
			data.cardsdata = dhelper.getAllCards();
			dhelper.close();

			// 连接服务判断是否有新公告和新版本
			boolean isknow = NetworkUtil.isNetworkConnected();
			if (isknow) {
				// 加载服务器版本和公告信息
				data.serverVersion = getUpgrdateMobileVersion();
				data.cardsserver = getNewCards();// 下载最新公告数据
			}
			return data;
		}

		@Override
		protected void onPostExecute(StationLineData result) {
			// 保存版本信息
			MainApplication.serverVersionInfo = result.serverVersion;

			List<PublicCardInfo> serverlist = result.cardsserver;
			List<PublicCardInfo> locallist = result.cardsdata;
			// Merges by id. Each server entry is searched for in locallist, and unseen ones are
			// saved to the database, appended to locallist and counted in newCardsInfo. Because
			// locallist grows inside the loop, an id repeated in the server list is saved only
			// once. The cost is server size times local size.
			if (serverlist != null && locallist != null) {
				// 对比服务器返回的数据和本地数据，得到新增公告列表
				boolean flag = false;
				int len1 = serverlist.size();
				int len2 = 0;
				DataHelper dhelper = new DataHelper(MainApplication.getInstance());
				String msg = "";
				for (int i = 0; i < len1; i++) {
					flag = false;
					len2 = locallist.size();
					for (int j = 0; j < len2; j++) {
						if (serverlist.get(i).getId() == locallist.get(j)
								.getId()) {
							flag = true;
							break;
						}
					}
					if (!flag) {
						// 本地不存在同样id的公告,则保存到本地
						msg += serverlist.get(i).getTitle() + ",";
						dhelper.addCard(serverlist.get(i));
						locallist.add(serverlist.get(i));
						// 记录未读信息
						MainApplication.newCardsInfo++;
					}
				}
				dhelper.close();
				// 若存在新公告，则弹出通知
				if (!"".equals(msg)) {
					// Drops the trailing comma: titles A and B give "A,B," which becomes "A,B".
					msg = msg.substring(0, msg.length() - 1);
					PendingIntent pintent = PendingIntent
							.getActivity(
									MainApplication.getInstance(),
									0,
									new Intent(MainApplication.getInstance(),
											PublicCardActivity.class), 0);
					NotificationUtil.showNotification(
							MainApplication.getInstance(), NotificationUtil.NOTIFICATION_CARDS_ID,
							"公告提醒", msg, pintent);
					sendBadgeNumber();
				}
			}
			// Needs PublicCardInfo to be Comparable; the sorted list becomes the app-wide
			// announcement list.
			Collections.sort(locallist);
			MainApplication.cards = locallist;

			// Set after the statics above, so they are in place before the watcher posts
			// navigation.
			mFinished = true;
		}
	}

	/**
	 * 封装公告和版本数据
	 * 
	 */
	class StationLineData {
		public UpdateVersionMobile serverVersion;// 服务器版本信息数据
		public List<PublicCardInfo> cardsdata;// 本地公告的所有数据
		public List<PublicCardInfo> cardsserver;// 服务器公告的所有数据
	}

	/**
	 * 异步加载启动广告图片
	 * 
	 */
	class LoadImageAdwAsyncTask extends AsyncTask<Context, Integer, ImageAdw> {

		@Override
		protected ImageAdw doInBackground(Context... params) {
			// 连接服务判断是否有新图片
			ImageAdw imageAdw = getImageAdwInfo();
			MainApplication app = MainApplication.getInstance();

			// 无图片则清空内容
			if (imageAdw == null) {
				app.isImageAdwShow = false;
				imageAdw = null;
			}

			else {
				// 判断图片是否可以显示
				if (imageAdw.getAd_is_show().equals("1")) {
					// 判断是否存在SD卡，如果有则优先存在到sd卡
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// 保存到SD卡
						File file = new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + "/welcomead", imageAdw.getAd_img_name());
						System.out.println(file.getAbsolutePath());
						File dir = new File(Environment
								.getExternalStorageDirectory()
								.getAbsolutePath() + "/welcomead");
						// The image name comes from the server; a path that escapes /welcomead
						// hides the ad rather than reading or writing outside that directory.
						if (!isInsideDir(dir, file)) {
							app.isImageAdwShow = false;
						} else if (file.exists()) {
							System.out.println("已经存在");
							app.imageADw_link = imageAdw.getAd_link_url();
							app.isImageAdwShow = true;
							app.ImageAdw = Drawable.createFromPath(file.getAbsolutePath());
						} else {
							// 查看是否联网
							boolean isnet = NetworkUtil.isNetworkConnected();
							if (isnet) {
								// 开始下载
								downImageAdw(imageAdw, file);
								// 判断是否下载成功
								file = new File(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath() + "/welcomead",
										imageAdw.getAd_img_name());
								// Existence after downImageAdw is the success signal, because its
								// failure path deletes the file.
								if (file.exists()) {
									app.imageADw_link = imageAdw
											.getAd_link_url();
									app.isImageAdwShow = true;
									app.ImageAdw = Drawable.createFromPath(file.getAbsolutePath());
								} else {
									app.isImageAdwShow = false;
								}
							} else {
								app.isImageAdwShow = false;
							}
						}
					} else {
						// 保存到内存
						File file = new File(getFilesDir(), imageAdw
								.getAd_img_name());

						// The same containment check, against the app's private files directory,
						// used when external storage is not mounted.
						if (!isInsideDir(getFilesDir(), file)) {
							app.isImageAdwShow = false;
						} else if (file.exists()) {
							System.out.println("已经存在");
							app.imageADw_link = imageAdw.getAd_link_url();
							app.isImageAdwShow = true;
							app.ImageAdw = Drawable.createFromPath(file.getAbsolutePath());
						} else {
							// 查看是否联网
							boolean isnet = NetworkUtil.isNetworkConnected();
							if (isnet) {
								// 开始下载
								downImageAdw(imageAdw, file);
								// 判断是否下载成功
								file = new File(getFilesDir(), imageAdw
										.getAd_img_name());

								if (file.exists()) {
									app.imageADw_link = imageAdw
											.getAd_link_url();
									app.isImageAdwShow = true;
									app.ImageAdw = Drawable.createFromPath(file.getAbsolutePath());
								} else {
									app.isImageAdwShow = false;
								}
							} else {
								app.isImageAdwShow = false;
							}
						}
					}
				} else {
					// Any ad_is_show value other than "1" hides the ad; an already cached image is
					// left on disk.
					app.isImageAdwShow = false;
				}
			}
			return imageAdw;
		}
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

		// Refreshes the badge with the current newCardsInfo every time the splash returns to the
		// foreground.
		sendBadgeNumber();
	}

	@SuppressWarnings("deprecation")
	private void sendBadgeNumber() {
		String number = String.valueOf(MainApplication.newCardsInfo);
		if (TextUtils.isEmpty(number)) {
			number = "0";
		} else {
			// Clamps the count to 0..99 before sending: 150 becomes "99" and -3 becomes "0".
			int num = Math.max(0, Math.min(Integer.valueOf(number), 99));
			number = String.valueOf(num);
		}
		// Chooses the badge mechanism by Build.MANUFACTURER; devices matching none of the three
		// names get the BADGE_COUNT_UPDATE broadcast.
		if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			sendToXiaoMi(number);
		} else if (android.os.Build.MANUFACTURER
				.equalsIgnoreCase("samsung")) {
			sendToSamsumg(number);
		} else if (android.os.Build.MANUFACTURER.toLowerCase().contains("sony")) {
			sendToSony(number);
		} else {
			sendToSamsumg(number);
		}
	}

	/**
	 * Tries the MIUI route first: it builds a notification and attaches, by reflection, a
	 * MiuiNotification whose messageCount holds the number. If any step throws, for example
	 * because the class does not exist, it sends a broadcast instead. isMiUIV6 is then false, so
	 * no notification is posted.
	 */
	private void sendToXiaoMi(String number) {
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean isMiUIV6 = true;
		Notification notification = null;
		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this);
			builder.setContentTitle("您有" + number + "未读消息");
			builder.setTicker("您有" + number + "未读消息");
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.gr_youhui);
			builder.setDefaults(Notification.DEFAULT_LIGHTS);
			notification = builder.build();

			Class miuiNotificationClass = Class
					.forName("android.app.MiuiNotification");
			Object miuiNotification = miuiNotificationClass.newInstance();

			Field field = miuiNotification.getClass().getDeclaredField(
					"messageCount");
			field.setAccessible(true);
			field.set(miuiNotification, number);
			field = notification.getClass().getField("extraNotification");
			field.setAccessible(true);
			field.set(notification, miuiNotification);
			Toast.makeText(this, "Xiaomi=>isSendOk=>1", Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
			isMiUIV6 = false;

			Intent localIntent = new Intent(
					"android.intent.action.APPLICATION_MESSAGE_UPDATE");
			localIntent
					.putExtra(
							"android.intent.extra.update_application_component_name",
							getPackageName() + "/"
									+ WelcomeScreenActivity.class);
			localIntent.putExtra(
					"android.intent.extra.update_application_message_text",
					number);
			sendBroadcast(localIntent);
		} finally {
			if (notification != null && isMiUIV6) {
				// Uses the fixed id 101010, so each call replaces the previous badge notification.
				nm.notify(101010, notification);
			}
		}
	}

	private void sendToSony(String number) {
		boolean isShow = true;
		// A count of "0" hides the Sony badge instead of showing zero.
		if ("0".equals(number)) {
			isShow = false;
		}
		Intent localIntent = new Intent();
		localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow);// 是否显示
		localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
		localIntent.putExtra(
				"com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
				WelcomeScreenActivity.class);// 启动页
		localIntent.putExtra(
				"com.sonyericsson.home.intent.extra.badge.MESSAGE",
				number);// 数字
		localIntent.putExtra(
				"com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
				getPackageName());// 包名
		sendBroadcast(localIntent);
	}

	/**
	 * Broadcasts the count with the package name and launch class; also serves as the default for
	 * makers not matched above.
	 */
	private void sendToSamsumg(String number) {
		Intent localIntent = new Intent(
				"android.intent.action.BADGE_COUNT_UPDATE");
		localIntent.putExtra("badge_count", number);// 数字
		localIntent.putExtra("badge_count_package_name", getPackageName());// 包名
		localIntent.putExtra("badge_count_class_name",
				WelcomeScreenActivity.class);// 启动页
		sendBroadcast(localIntent);
	}
}
