/*
 * Reports login state from the JSON object that PreferHelper stores under "user_status" in the
 * "login_user_status" preferences.
 */
package com.soltefen.youmengcustomer.crossriderunion.ui.util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUtil {

    public static boolean isLogin() {
        JSONObject jsonObject = PreferHelper.readJson("login_user_status", "user_status");
        boolean isLogin = false;
        if (jsonObject != null) {
            try {
                // Only a status of 1 counts as logged in. A missing entry, unparseable JSON, or an
                // absent or non-integer status all give false.
                int status = jsonObject.getInt("status");
                if (status == 1) {
                    isLogin = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isLogin = false;
            }
        }
        return isLogin;
    }
}
