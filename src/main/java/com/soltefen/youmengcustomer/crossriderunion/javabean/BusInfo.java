/*
 * Carries one vehicle's position and its progress toward the waiting stop, filled through setters.
 * It orders vehicles so that the one expected at that stop first comes first. Vehicles with a
 * negative stop count, which the field notes mark as passed, sort after all the others.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 公交线路上的车辆（lineDetail 的 busList）
 */
public class BusInfo implements Comparable<BusInfo> {
    private int id;//车辆ID
    private String number;//车辆编号
    private String plate;//车牌
    /**
     * Settable but with no getter in this class, as with secToTarget.
     */
    private double speed;//时速
    private double latitude;//纬度
    private double longitude;//经度
    private int prePlaceId;//上一站ID
    private int curPlaceId;//下一站ID
    private String status;//3:在候车站
    private int secToTarget;//到候车站的秒数
    private double distance;//到候车站的距离（米）
    private int stations;//到候车站的站数
    private double percentDrivedToNext;//到下一站已行驶的比例 0..1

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

    public int getPrePlaceId() {
        return prePlaceId;
    }

    public void setPrePlaceId(int prePlaceId) {
        this.prePlaceId = prePlaceId;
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

    public void setSecToTarget(int secToTarget) {
        this.secToTarget = secToTarget;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getStations() {
        return stations;
    }

    public void setStations(int stations) {
        this.stations = stations;
    }

    public double getPercentDrivedToNext() {
        return percentDrivedToNext;
    }

    public void setPercentDrivedToNext(double percentDrivedToNext) {
        this.percentDrivedToNext = percentDrivedToNext;
    }

    /**
     * 离候车站最近的车在前：先比站数，再比距离；站数为负（已过站）的排在后面。
     */
    @Override
    public int compareTo(BusInfo another) {
        // Sign is checked first: a bus with stations -1 sorts after one with stations 5, whatever
        // their distances.
        if ((stations < 0) != (another.stations < 0)) {
            return stations < 0 ? 1 : -1;
        }
        // Then fewer stops first, e.g. 1 before 3; among negative counts -2 sorts before -1 by the
        // same rule.
        if (stations != another.stations) {
            return stations < another.stations ? -1 : 1;
        }
        // Equal stop counts fall back to distance: 2 stops at 800 m sorts before 2 stops at 1200
        // m.
        return Double.compare(distance, another.distance);
    }
}
