/*
 * Holds a stop found near the user, with its name, number and distance in whole metres, and sorts
 * stops nearest first. The no-argument constructor leaves the fields null and zero, for filling
 * through setters.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 附近站点
 */
public class NearbyStation implements Comparable<NearbyStation> {
    private String name;//站点名称
    private String number;//站点编号
    private int distance;//距离（米）

    public NearbyStation() {
    }

    public NearbyStation(String name, String number, int distance) {
        this.name = name;
        this.number = number;
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * 近的在前
     */
    @Override
    public int compareTo(NearbyStation another) {
        // Three-way compare of ints: 150 m sorts before 300 m, and equal distances give 0, so a
        // stable sort keeps their relative order.
        return distance < another.distance ? -1 : (distance == another.distance ? 0 : 1);
    }
}
