/*
 * Holds one line search result as flat fields: an id, line number, departure time, service
 * details, stop numbers and names each as a single string, and a GPS flag kept as text. It carries
 * the same fields as PublicLineInfo but no key-name constants, and every setter stores its value
 * unchecked.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

public class PublicLineDetailInfo {
	//搜索线路结果实体
	private int id;
	private String number;//线路路牌
	private String depTime;//线路编号
	private String serDate;//服务时间
	private String serBusType;//公交车类型
	private String price;//票价
	private String conNumbe;//联系电话
	private String duration;//运营时间
	private String operator;//运营商
	/**
	 * pNumbers and pNames are separate strings; nothing here keeps their entries in step with each
	 * other.
	 */
	private String pNumbers;//站点编号
	private String pNames;//站点名称
	/**
	 * A String flag, stored and returned as given with no parsing.
	 */
	private String isGpsEnabled;
	/**
	 * id stays 0 until setId is called, since no constructor sets it.
	 */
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
    public String getIsGpsEnabled() {
        return isGpsEnabled;
    }

    public void setIsGpsEnabled(String isGpsEnabled) {
        this.isGpsEnabled = isGpsEnabled;
    }

	
}
