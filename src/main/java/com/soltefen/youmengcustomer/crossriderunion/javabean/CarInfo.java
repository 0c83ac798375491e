/*
 * Holds one vehicle's identity, type flag, activity flag, speed, coordinates and last update time,
 * filled through setters and read back through getters. Type, activity flag and update time are
 * kept as strings, so checks on them compare against text such as "1" rather than numbers.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 车辆信息：公交车（/rtb/s）和班车（/rtb/r）共用，班车不带 type 和 isGinfoActive。
 */
public class CarInfo {
    private int id;//车辆ID
    private String number;//车辆编号
    private String plate;//车牌
    private String type;//车辆类型：1或2
    private String isGinfoActive;//1:运营中
    private double speed;//时速
    private double longitude;//经度
    private double latitude;//纬度
    /**
     * Stored as the text received; nothing here parses it, so any format handling is up to the
     * reader.
     */
    private String lastUpdate;//更新时间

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

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsGinfoActive() {
        return isGinfoActive;
    }

    public void setIsGinfoActive(String isGinfoActive) {
        this.isGinfoActive = isGinfoActive;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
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

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
