package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 班车线路上的车辆（/rtb/r lineDetail 的 busList）
 */
public class PublicCarInfo implements Comparable<PublicCarInfo> {
    private int id;//车辆ID
    private String number;//车辆编号
    private String plate;//车牌
    private double speed;//时速
    private double latitude;//纬度
    private double longitude;//经度
    private int curPlaceId;//当前站点ID
    private String status;//1/2:运行，3:在候车站，4:已过站，-1:停运
    private int stations;//到候车站的站数，-1:已过站或未知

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

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getCurPlaceId() {
        return curPlaceId;
    }

    public void setCurPlaceId(int curPlaceId) {
        this.curPlaceId = curPlaceId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStations() {
        return stations;
    }

    public void setStations(int stations) {
        this.stations = stations;
    }

    /**
     * 离候车站最近的车在前：按站数从小到大，站数为负（已过站或未知）的排在后面。
     */
    @Override
    public int compareTo(PublicCarInfo another) {
        if ((stations < 0) != (another.stations < 0)) {
            return stations < 0 ? 1 : -1;
        }
        return stations < another.stations ? -1 : (stations == another.stations ? 0 : 1);
    }
}
