/*
 * Describes one bus line by its number, name, operating time and its stops as two comma-separated
 * strings, and orders lines by line number for display.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 公交线路
 */
public class LineInfo implements Comparable<LineInfo> {
    private int id;//线路ID
    private String number;//线路编号
    private String name;//线路名称
    /**
     * May carry a part before "#"; AllLinesAdapter shows only the part after it.
     */
    private String serTime;//运营时间
    private String pNumbers;//站点编号，逗号分隔
    private String pNames;//站点名称，逗号分隔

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

    /**
     * 按线路编号排序：都是数字时按数值（"2" 在 "12" 前），数字编号排在其他编号（如 "K2"）前，
     * 其他编号之间按字符串比较。
     */
    @Override
    public int compareTo(LineInfo another) {
        // matches needs the whole string to be digits, so "" and "12a" count as non-numeric;
        // number must be non-null on both sides.
        boolean digits = number.matches("\\d+");
        boolean anotherDigits = another.number.matches("\\d+");
        if (digits && anotherDigits) {
            // Numeric compare: "2" against "12" compares 2 with 12, where a string compare would
            // put "12" first; "02" and "2" compare equal.
            return Long.compare(Long.parseLong(number), Long.parseLong(another.number));
        }
        if (digits != anotherDigits) {
            // Mixed case: the numeric one goes first, so "12" sorts before "K2".
            return digits ? -1 : 1;
        }
        // Both non-numeric: plain String.compareTo, so "K10" sorts before "K2".
        return number.compareTo(another.number);
    }
}
