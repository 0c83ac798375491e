/*
 * Holds one line search result as flat fields and pairs each field with a public string constant
 * holding its key name. The fields match those of PublicLineDetailInfo, and every constant equals
 * its field's name except ID.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

public class PublicLineInfo {
	//搜索线路结果实体

	private int id;
    /**
     * The one constant that differs from its field name: the field is id but the key is "_id".
     */
    public static final String ID = "_id";

	private String number;//线路路牌
    public static final String NUMBER = "number";

    private String depTime;//线路编号
    public static final String DEPTIME = "depTime";

	private String serDate;//服务时间
    public static final String SERDATE = "serDate";

	private String serBusType;//公交车类型
    public static final String SERBUSTYPE = "serBusType";

	private String price;//票价
    public static final String PRICE = "price";

	private String conNumbe;//联系电话
    public static final String CONNUMBE = "conNumbe";

	private String duration;//运营时间
    public static final String DURATION = "duration";

	private String operator;//运营商
    public static final String OPERATOR = "operator";

	/**
	 * The keys shared with CommonLineInfo (ID, NUMBER, DEPTIME, PNUMBERS, PNAMES, ISGPSENABLED)
	 * have identical values in both classes.
	 */
	private String pNumbers;//站点编号
    public static final String PNUMBERS = "pNumbers";

	private String pNames;//站点名称
    public static final String PNAMES = "pNames";

    /**
     * The GPS flag is a String with no fixed set of values; setIsGpsEnabled stores whatever it is
     * given.
     */
    private String isGpsEnabled;
    public static final String ISGPSENABLED = "isGpsEnabled";

	/**
	 * With no constructor declared, the default one leaves id at 0 and every string null until the
	 * setters run.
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
    public String getIsGpsEnabled() {
        return isGpsEnabled;
    }

    public void setIsGpsEnabled(String isGpsEnabled) {
        this.isGpsEnabled = isGpsEnabled;
    }

	/**
	 * These getters put a lowercase p after get, following the field names as written.
	 */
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
}
