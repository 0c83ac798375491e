/*
 * Holds one stop's id, number, name and coordinates. PublicSiteInfo extends it with a type and a
 * coordinate source, and LineStationBusInfo keeps a list of these as a line's stops. Both
 * coordinates are plain doubles with no range check.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

public class StationInfo {
    private int id;//站点ID
    private String number;//站点编号
    private String name;//站点名称
    private double longitude;//经度
    private double latitude;//纬度

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
