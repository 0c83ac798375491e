/*
 * Base activity that registers each screen with MainApplication, refreshes a status notification
 * on create and start, and reports pause and resume to MobclickAgent. Subclasses inherit a
 * back-key handler: when the activity is hosted inside CrossRiderUnionActivity, it asks the user
 * to confirm exit, writes 0 to the stored login "status", and calls exitProcess. Three static
 * loaders fetch line, station and bus lists over HTTP GET. Each expects a JSON object whose "code"
 * is "0" and maps its "data" array into beans. checkIsNewVersion compares MainApplication's server
 * and current version codes and, when the server's is higher, offers a download by filling
 * MainApplication's download fields and starting NotificationUpdateActivity.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.app.MainApplication;
import com.soltefen.youmengcustomer.crossriderunion.javabean.CarInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.LineInfo;
import com.soltefen.youmengcustomer.crossriderunion.javabean.StationInfo;
import com.soltefen.youmengcustomer.crossriderunion.ui.activity.NotificationUpdateActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.LogUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.NetworkUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.NotificationUtil;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.PreferHelper;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.WebServiceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiActivity extends Activity {
    protected BaseUiActivity mActivity;
    private String Tag = "WidgetActivity";
    /**
     * Holds the most recent update prompt built by showDownAppDialog; each call builds a new
     * dialog and replaces the reference.
     */
    private AlertDialog noticeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with removeActivity in onDestroy, so MainApplication's activity
        // list only holds activities that have not yet been destroyed.
        MainApplication.getInstance().addActivity(this);
        NotificationUtil.showNotification(MainApplication.getInstance(), NotificationUtil.NOTIFICATION_ACTIIVITY_ID, this);
        // The network is checked only at creation, and the toast only warns: the activity still
        // opens with no connection.
        if (!NetworkUtil.isNetworkConnected()) {
            Toast.makeText(this, "网络没有连接,部分功能无法使用，请打开网络", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        // The notification is shown again on every start, not just on create, so it is refreshed
        // each time the screen returns to view.
        NotificationUtil.showNotification(MainApplication.getInstance(), NotificationUtil.NOTIFICATION_ACTIIVITY_ID, this);
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported with the application context, paired with onResume below.
        MobclickAgent.onPause(MainApplication.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(MainApplication.getInstance());
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the activity leaves MainApplication's list while it is
        // being torn down.
        MainApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Cancels every notification this app has posted, including the one from showNotification,
     * then brings the home screen forward before asking MainApplication to exit. NEW_TASK lets the
     * launcher start in its own task.
     */
    protected void exitProcess() {

        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.cancelAll();

        Intent exit = new Intent(Intent.ACTION_MAIN);
        exit.addCategory(Intent.CATEGORY_HOME);
        exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(exit);
        MainApplication.getInstance().exit();
    }

    /**
     * Reads versionName from the PackageManager for this package; any exception is printed and
     * swallowed, and the empty string is returned instead.
     */
    public String getAppVersionName() {

        String version = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return version;
    }

    /**
     * Confirmation dialog used by the back-key handler; only the positive button leads to
     * exitProcess.
     */
    protected void dialogToExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.syste_exit_msg);
        builder.setTitle(R.string.syste_exit_title);
        builder.setPositiveButton(R.string.entry_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If login_user_status holds a JSON object, its "status" becomes 0 and is written
                // back before exiting; if nothing is stored, the exit goes ahead without a write.
                JSONObject jsonObject = PreferHelper.readJson("login_user_status", "user_status");
                if (jsonObject != null) {
                    try {
                        jsonObject.put("status", 0);
                        PreferHelper.writeJson("login_user_status", "user_status", jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The dialog is cancelled first so it is not left attached to an activity that
                // exitProcess is about to close.
                dialog.cancel();
                exitProcess();
            }
        });

        builder.setNegativeButton(R.string.cancle_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held-down back key triggers the prompt only once, not for
        // every auto-repeat event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            LogUtil.debug(Tag, "this.getParent():" + this.getParent());
            // getParent is non-null only for activities embedded as tab content. So only the tab
            // screens prompt, and every other activity falls through to the default back handling.
            if (this.getParent() instanceof CrossRiderUnionActivity) {

                dialogToExit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends x=lineList and parses the reply on the calling thread. Any exception (network, JSON,
     * missing field) is caught, so the list can be partly filled. For example, if the third
     * element lacks "name", the first two lines are still returned.
     */
    public static List<LineInfo> getAllLines() {
        List<LineInfo> list = new ArrayList<LineInfo>();
        LineInfo lineInfo = null;
        Map<String, String> map = new HashMap<String, String>();
        map.put("x", "lineList");
        try {
            String data = WebServiceUtil.HttpClientDoGet(map,
                    "http://bus-api.example:8980/rtb/c");
            System.out.println("获得数据：" + data);
            JSONObject jsondata = new JSONObject(data);
            // optString yields "" when "code" is absent, so a reply without it, or with any code
            // other than "0", returns an empty list without throwing.
            String code = jsondata.optString("code");
            if (!"".equals(code)) {
                if (code.equals("0")) {
                    JSONArray jsonarray = jsondata.getJSONArray("data");
                    int len = jsonarray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject o = jsonarray.getJSONObject(i);
                        lineInfo = new LineInfo();
                        lineInfo.setId(o.getInt("id"));
                        lineInfo.setNumber(o.getString("number"));
                        lineInfo.setName(o.getString("name"));
                        lineInfo.setSerTime(o.getString("serTime"));
                        lineInfo.setpNumbers(o.getString("pNumbers"));
                        lineInfo.setpNames(o.getString("pNames"));
                        list.add(lineInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        return list;
    }

    /**
     * Same endpoint as getAllLines but with x=placeList. getDouble also accepts numeric strings,
     * so coordinates sent as text such as "113.2" still parse; other text throws and ends the
     * loop.
     */
    public static List<StationInfo> getAllStation() {
        List<StationInfo> stationList = new ArrayList<StationInfo>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("x", "placeList");
        try {
            String data = WebServiceUtil.HttpClientDoGet(map,
                    "http://bus-api.example:8980/rtb/c");
            System.out.println("获得数据：" + data);
            JSONObject jsondata = new JSONObject(data);
            String code = jsondata.optString("code");
            if (!"".equals(code)) {
                if (code.equals("0")) {
                    JSONArray jsonarray = jsondata.getJSONArray("data");
                    int len = jsonarray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject o = jsonarray.getJSONObject(i);
                        StationInfo stationInfo = new StationInfo();
                        stationInfo.setId(o.getInt("id"));
                        stationInfo.setNumber(o.getString("number"));
                        stationInfo.setName(o.getString("name"));
                        stationInfo.setLongitude(o.getDouble("longitude"));
                        stationInfo.setLatitude(o.getDouble("latitude"));
                        stationList.add(stationInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        return stationList;
    }

    /**
     * Uses a different path from the line and station loaders, with x=busList. It reads nine
     * fields per bus, and a failure on any field stops the loop, keeping the buses already added.
     */
    public static List<CarInfo> getAllCars() {
        List<CarInfo> carList = new ArrayList<CarInfo>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("x", "busList");
        try {
            String data = WebServiceUtil.HttpClientDoGet(map,
                    "http://bus-api.example:8980/rtb/s");
            System.out.println("获得数据：" + data);
            JSONObject jsondata = new JSONObject(data);
            String code = jsondata.optString("code");
            if (!"".equals(code)) {
                if (code.equals("0")) {
                    JSONArray jsonarray = jsondata.getJSONArray("data");
                    int len = jsonarray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject o = jsonarray.getJSONObject(i);
                        CarInfo carInfo = new CarInfo();
                        carInfo.setId(o.getInt("id"));
                        carInfo.setNumber(o.getString("number"));
                        carInfo.setPlate(o.getString("plate"));
                        carInfo.setType(o.getString("type"));
                        carInfo.setIsGinfoActive(o.getString("isGinfoActive"));
                        carInfo.setSpeed(o.getDouble("speed"));
                        carInfo.setLongitude(o.getDouble("longitude"));
                        carInfo.setLatitude(o.getDouble("latitude"));
                        carInfo.setLastUpdate(o.getString("lastUpdate"));
                        carList.add(carInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        return carList;
    }


    /**
     * Requires currVersionInfo to be set whenever serverVersionInfo is. The check is strictly
     * greater: a server code of 5 against a current code of 4 prompts, while equal codes do not.
     */
    public void checkIsNewVersion() {

        if (MainApplication.serverVersionInfo != null) {
            if (MainApplication.serverVersionInfo.getVersionCode() > MainApplication.currVersionInfo.getVersionCode()) {
                showDownAppDialog();
            }
        }
    }

    /**
     * The message is the update text plus, when the server lists notes, a newline and each note
     * followed by a newline. For example, notes ["a","b"] give base + "\na\nb\n".
     */
    private void showDownAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getResources().getString(R.string.system_update_msg);
        List<String> msgs = MainApplication.serverVersionInfo.getMessages();
        String msg = "";
        if (msgs != null && msgs.size() > 0) {
            for (String s : msgs) {
                msg += s + "\n";
            }
            message += "\n" + msg;
        }
        builder.setTitle(R.string.system_update_title);
        builder.setMessage(message);
        builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(MainApplication.getInstance(),
                        NotificationUpdateActivity.class);
                // The title, download base URL and file name (the server's app name) go into
                // MainApplication's static fields before the update activity starts, and the
                // download flag is set right after.
                MainApplication.downTitle = MainApplication.getInstance().getResources()
                        .getString(R.string.system_down_title);
                MainApplication.downUrl = "http://bus-api.example:8980/rtb/app/";
                MainApplication.downSaveFileName = MainApplication.serverVersionInfo.getAppName();
                BaseUiActivity.this.startActivity(it);
                MainApplication.getInstance().setDownload(true);
            }
        });
        // The empty listener still closes the dialog, because AlertDialog buttons dismiss it on
        // click.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        noticeDialog = builder.create();
        noticeDialog.show();
    }

}
