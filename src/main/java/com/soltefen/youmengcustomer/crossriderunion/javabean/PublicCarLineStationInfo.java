/*
 * Holds one line's details together with two lists, one of PublicSiteInfo entries and one of
 * PublicCarInfo entries. Besides these, it carries a code, an id and plain string fields, all
 * stored by their setters without any checks. The lists are the only fields that start non-null.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

import java.util.ArrayList;
import java.util.List;

public class PublicCarLineStationInfo {
    private String code;
    private int id;
    private String number;
    private String depTime;
    private String serDate;//服务时间
    private String serBusType;//公交车类型
    private String price;//票价
    private String conNumbe;//联系电话
    private String duration;//运营时间
    private String operator;//运营商
    /**
     * Both lists start as empty ArrayLists, so their getters return non-null until a setter stores
     * null.
     */
    private List<PublicSiteInfo> placeList=new ArrayList<>();//站点经纬度
    private List<PublicCarInfo> busList=new ArrayList<>();//公交车经纬度
    /**
     * The flag stays a String; nothing here parses or checks it, so any text is accepted.
     */
    private String isGpsEnabled;//是否支持GPS轨迹0:不支持，1:支持
    public String getIsGpsEnabled() {
        return isGpsEnabled;
    }
    public void setIsGpsEnabled(String isGpsEnabled) {
        this.isGpsEnabled = isGpsEnabled;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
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
    public String getDepTime() {
        return depTime;
    }
    public void setDepTime(String depTime) {
        this.depTime = depTime;
    }
    public String getSerDate() {
        return serDate;
    }
    public void setSerDate(String serDate) {
        this.serDate = serDate;
    }
    public String getSerBusType() {
        return serBusType;
    }
    public void setSerBusType(String serBusType) {
        this.serBusType = serBusType;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getConNumbe() {
        return conNumbe;
    }
    public void setConNumbe(String conNumbe) {
        this.conNumbe = conNumbe;
    }
    public String getDuration() {
        return duration;
    }
    public void setDuration(String duration) {
        this.duration = duration;
    }
    public String getOperator() {
        return operator;
    }
    public void setOperator(String operator) {
        this.operator = operator;
    }
    /**
     * Returns the live list, not a copy; adding or removing entries changes this object.
     */
    public List<PublicSiteInfo> getPlaceList() {
        return placeList;
    }
    /**
     * Stores the caller's list by reference in place of the empty default; later changes to that
     * list show up here, and passing null makes getPlaceList return null.
     */
    public void setPlaceList(List<PublicSiteInfo> placeList) {
        this.placeList = placeList;
    }
    /**
     * Returns the live bus list, so changes made through it stay on this object.
     */
    public List<PublicCarInfo> getBusList() {
        return busList;
    }
    /**
     * Works like setPlaceList: the list is kept by reference, and null replaces the empty default.
     */
    public void setBusList(List<PublicCarInfo> busList) {
        this.busList = busList;
    }


}
