/*
 * Groups one line's details: the line's identity and operating time, plus its stops and the
 * vehicles currently on it. Both lists start as empty ArrayLists, so readers can iterate before
 * any data is set. The setters replace them by reference and can bring in null.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路详情（lineDetail）：线路、站点和车辆。两个列表初始为空，不为null。
 */
public class LineStationBusInfo {
    private String code;
    private int id;//线路ID
    private String name;//线路名称
    private String number;//线路编号
    private String serTime;//运营时间
    private List<StationInfo> placeList = new ArrayList<StationInfo>();//站点
    private List<BusInfo> busList = new ArrayList<BusInfo>();//车辆

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * The id has a setter only and no getter here.
     */
    public void setId(int id) {
        this.id = id;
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

    public String getSerTime() {
        return serTime;
    }

    public void setSerTime(String serTime) {
        this.serTime = serTime;
    }

    public List<StationInfo> getPlaceList() {
        return placeList;
    }

    public void setPlaceList(List<StationInfo> placeList) {
        this.placeList = placeList;
    }

    public List<BusInfo> getBusList() {
        return busList;
    }

    public void setBusList(List<BusInfo> busList) {
        this.busList = busList;
    }
}
