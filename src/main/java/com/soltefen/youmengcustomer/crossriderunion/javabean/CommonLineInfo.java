/*
 * Holds one saved line record: id, line number, departure time, a count in nums, stop names and
 * numbers as single strings, and a GPS flag kept as text. compareTo orders records by nums from
 * highest to lowest, so sorting a list of them puts the most-counted lines first.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 我的常用线路表
 */
public class CommonLineInfo implements Comparable<CommonLineInfo> {
    private int id;
    /**
     * Only this key differs from its field name (field id, key "_id"); every other constant equals
     * its field's name.
     */
    public static final String ID = "_id";
    private String number;
    public static final String NUMBER = "number";
    private String depTime;
    public static final String DEPTIME = "depTime";
    private int nums;
    public static final String NUMS = "nums";
    private String pNames;
    public static final String PNAMES = "pNames";
    private String pNumbers;
    public static final String PNUMBERS = "pNumbers";
    private String isGpsEnabled;
    public static final String ISGPSENABLED = "isGpsEnabled";

    public CommonLineInfo(){

    }
    /**
     * Fields a constructor does not take keep their defaults: 0 for id and nums, null for the
     * strings.
     */
    public CommonLineInfo(String number ,String depTime){
        this.number = number;
        this.depTime = depTime;
    }
    public CommonLineInfo(String number, String depTime, int nums) {
        this.number = number;
        this.depTime = depTime;
        this.nums = nums;
    }

    public CommonLineInfo(int id, String number, String depTime, int nums) {
        this.id = id;
        this.number = number;
        this.depTime = depTime;
        this.nums = nums;
    }
    /**
     * Sets everything except nums, which stays 0, so records built only this way all tie in
     * compareTo.
     */
    public CommonLineInfo(int id, String number, String depTime, String pNames, String pNumbers, String isGpsEnabled) {
        this.id = id;
        this.number = number;
        this.depTime = depTime;
        this.pNames = pNames;
        this.pNumbers = pNumbers;
        this.isGpsEnabled = isGpsEnabled;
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

    public String getpNames() {
        return pNames;
    }

    public void setpNames(String pNames) {
        this.pNames = pNames;
    }

    public String getpNumbers() {
        return pNumbers;
    }

    public void setpNumbers(String pNumbers) {
        this.pNumbers = pNumbers;
    }

    public String getIsGpsEnabled() {
        return isGpsEnabled;
    }

    public void setIsGpsEnabled(String isGpsEnabled) {
        this.isGpsEnabled = isGpsEnabled;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    /**
     * Subtracts this count from the other's to reverse natural order: with this.nums 3 and
     * another.nums 7 the result is 4, so this record sorts after the other.
     */
    @Override
    public int compareTo(CommonLineInfo another) {
        return another.getNums() - nums;
    }
}
