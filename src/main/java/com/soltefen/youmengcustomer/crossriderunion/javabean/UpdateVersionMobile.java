/*
 * Holds the newest version the server reports: version name, numeric code, download file name and
 * update notes. The code is an int, so update checks compare it numerically, while the name has
 * only a setter here.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

import java.util.List;

/**
 * 服务器上的最新版本（version.jsp）
 */
public class UpdateVersionMobile {
    private String version;//版本名称
    private int versionCode;//版本号
    private String appName;//下载文件名
    /**
     * Stays null if it is never set.
     */
    private List<String> messages;//更新说明

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
}
