/*
 * Extends the station fields with two text codes: the stop's type and the source of its
 * coordinates, as the field notes describe.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 班车站点：站点的字段，加上站点类型和坐标来源
 */
public class PublicSiteInfo extends StationInfo {
    private String type;//1:上车站点
    private String source;//坐标来源：1为WGS84

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
