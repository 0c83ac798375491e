/*
 * Holds one review of a line: the line's ids, two star ratings, the reviewer's nickname, the text
 * and the time. Only setters exist for id, lineId, lineUuid and busStar, so those values can be
 * filled but not read back through this class.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 班车线路评论
 */
public class Evaluate {
    private int id;//评论ID
    private int lineId;//线路ID
    private String lineUuid;
    /**
     * Float star values; no range is enforced here.
     */
    private float busStar;//车辆评分
    private float driverStar;//司机评分
    private String nickname;//昵称
    private String comContent;//评论内容
    private String createDate;//评论时间

    public void setId(int id) {
        this.id = id;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public void setLineUuid(String lineUuid) {
        this.lineUuid = lineUuid;
    }

    public void setBusStar(float busStar) {
        this.busStar = busStar;
    }

    public float getDriverStar() {
        return driverStar;
    }

    public void setDriverStar(float driverStar) {
        this.driverStar = driverStar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getComContent() {
        return comContent;
    }

    public void setComContent(String comContent) {
        this.comContent = comContent;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
