/*
 * Sends form parameters to the backend over HttpURLConnection and returns the reply body decoded
 * as UTF-8. Both request methods build their parameter string with encodeParams and read the reply
 * with readBody. Each call opens its own connection and disconnects it in a finally block.
 * Timeouts, I/O errors and HTTP error statuses all reach the caller as exceptions.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 访问后台服务：参数按 UTF-8 表单编码，返回 UTF-8 文本。连接或读取失败时抛出异常。
 */
public class WebServiceUtil {
    /**
     * Both timeouts are in milliseconds: 10 s to connect and 15 s of silence while reading.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * GET url?k=v&...
     */
    public static String HttpClientDoGet(Map<String, String> map, String url) throws Exception {
        String params = encodeParams(map);
        // With an empty map, params is empty and the URL is used unchanged, with no trailing
        // question mark.
        if (params.length() > 0) {
            url = url + "?" + params;
        }
        // openConnection does not contact the server yet, so the timeouts set next still apply.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        try {
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * POST，参数以 application/x-www-form-urlencoded 放在请求体中
     */
    public static String submitDataByDoPost(Map<String, String> map, String url) throws Exception {
        // The body is encoded before the connection opens, so its byte length is known for the
        // fixed-length mode below.
        byte[] body = encodeParams(map).getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("POST");
        // setDoOutput must be true before getOutputStream, or that call throws.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body is streamed with a Content-Length of exactly body.length, so writing any other
        // count of bytes fails.
        conn.setFixedLengthStreamingMode(body.length);
        try {
            OutputStream out = conn.getOutputStream();
            out.write(body);
            // The request is sent before readBody asks for the response.
            out.close();
            return readBody(conn);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Joins the entries as k=v pairs separated by &, in the map's own iteration order. For
     * example, {a="1 b", c="x&y"} becomes a=1+b&c=x%26y. Only the values pass through URLEncoder,
     * and an empty map yields "".
     */
    private static String encodeParams(Map<String, String> map) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readBody(HttpURLConnection conn) throws Exception {
        // getInputStream throws for HTTP status 400 and above, so error replies are thrown as
        // exceptions instead of being returned as text.
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            // The whole body is collected as bytes and decoded once, so a multi-byte UTF-8
            // character split across two reads is not broken.
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
