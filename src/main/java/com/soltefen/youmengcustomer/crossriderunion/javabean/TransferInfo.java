/*
 * Holds one route entry with ten fields: an id, line number and name, a service status string,
 * stop numbers and names as single strings, counts of buses and stations, a distance and a
 * transfer marker kept as text.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

public class TransferInfo {
    private int id;//流水ID
    private String number;//线路编号
    private String name;//公交名称
    private String serTime;//公交运营状态
    private String pNumbers;//站点包号
    private String pNames;//站点名称
    private int busCount;//公交数量
    private int stations;//站点数量
    private double distance;//距离目的地距离
    private String transfer;//是否换乘

    /**
     * Leaves every field at its default: 0 for id, busCount and stations, 0.0 for distance, null
     * for the strings.
     */
    public TransferInfo(){

    }
    /**
     * Copies all ten values with no checks, so argument order matters: pNumbers comes before
     * pNames and busCount before stations, and swapping two values of the same type still
     * compiles.
     */
    public TransferInfo(int id, String number, String name, String serTime, String pNumbers, String pNames,
                        int busCount, int stations, double distance, String transfer) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.serTime = serTime;
        this.pNumbers = pNumbers;
        this.pNames = pNames;
        this.busCount = busCount;
        this.stations = stations;
        this.distance = distance;
        this.transfer = transfer;
    }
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

    public String getSerTime() {
        return serTime;
    }

    public void setSerTime(String serTime) {
        this.serTime = serTime;
    }

    public String getpNumbers() {
        return pNumbers;
    }

    public void setpNumbers(String pNumbers) {
        this.pNumbers = pNumbers;
    }

    public String getpNames() {
        return pNames;
    }

    public void setpNames(String pNames) {
        this.pNames = pNames;
    }

    public int getBusCount() {
        return busCount;
    }

    public void setBusCount(int busCount) {
        this.busCount = busCount;
    }

    public int getStations() {
        return stations;
    }

    public void setStations(int stations) {
        this.stations = stations;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * distance is stored as given; no unit or range is fixed here, so negative values are
     * accepted.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getTransfer() {
        return transfer;
    }

    /**
     * The transfer marker is a String rather than a boolean, so any text is stored unchanged.
     */
    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }
}
