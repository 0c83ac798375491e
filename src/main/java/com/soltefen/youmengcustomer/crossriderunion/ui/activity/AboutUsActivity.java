/*
 * Shows the about page in a WebView and keeps a copy of it in a file for offline use. When online,
 * the page loads from its URL while SaveAbout downloads the same URL into about.html in app
 * storage. When offline, LoadAbout reads that file and gives its text to the WebView, or a fixed
 * notice if nothing could be read. The back button closes the screen.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.soltefen.youmengcustomer.crossriderunion.R;
import com.soltefen.youmengcustomer.crossriderunion.ui.base.BaseUiActivity;
import com.soltefen.youmengcustomer.crossriderunion.ui.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * @Description : 关于我们
 */
public class AboutUsActivity extends BaseUiActivity implements OnClickListener {
    private String Tag = "AboutUsActivity";
    private String urlstr = "http://www.rental-app.example/home/pages/static/c_about.html";
    private Button mBtnBack;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        mBtnBack = (Button) findViewById(R.id.login_reback_btn);
        mBtnBack.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView1);
        // The connection check happens once, at creation, so a screen opened offline never fetches
        // the page.
        if (NetworkUtil.isNetworkConnected()) {
            webView.loadUrl(urlstr);
            new SaveAbout().execute(this);
        } else {
            new LoadAbout().execute(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_reback_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a background thread, since Android does not allow network I/O on the main thread.
     */
    public class SaveAbout extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            try {
                URL url = new URL(urlstr);
                URLConnection conn = url.openConnection();
                InputStream is = conn.getInputStream();
                // Copies the stream 1 KB at a time. count holds the bytes each read returned, so
                // only those bytes are written.
                byte[] buff = new byte[1024];
                int count = 0;
                // The page goes to about.html.part and replaces any earlier copy only once it is
                // read whole; an exception only logs and leaves the earlier copy as it was.
                File file = new File(getFilesDir(), "about.html");
                File part = new File(getFilesDir(), "about.html.part");
                try {
                    FileOutputStream fos = new FileOutputStream(part);
                    try {
                        while ((count = is.read(buff)) != -1) {
                            fos.write(buff, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
                part.renameTo(file);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            }
            // The result is always null and onPostExecute is not overridden, so the download has
            // no effect on what the screen shows.
            return null;
        }
    }

    public class LoadAbout extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            String dataStr = null;
            // Reads the same file SaveAbout writes. getFilesDir comes from the enclosing activity,
            // not from the passed Context.
            File file = new File(getFilesDir(), "about.html");
            // With no file saved yet, dataStr stays null and onPostExecute shows the notice.
            if (file.exists()) {
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    StringBuffer sb = new StringBuffer();
                    String str = null;
                    while ((str = br.readLine()) != null) {
                        // readLine drops line breaks, so the stored lines are joined with nothing
                        // between them.
                        sb.append(str);
                    }
                    br.close();
                    dataStr = sb.toString();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return dataStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty file is treated the same as a missing one.
            if (result == null || "".equals(result)) {
                result = "你没有联网，请联网操作";
            }
            System.out.println("result:" + result);
            // With a null base URL, relative links and images in the cached page have nothing to
            // resolve against.
            webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
        }
    }
}
