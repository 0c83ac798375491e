/*
 * Holds one notice with its title, content, source and date text, and sorts notices newest first.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 公告
 */
public class PublicCardInfo implements Comparable<PublicCardInfo> {
    private int id;//公告ID
    private String title;//标题
    private String content;//内容
    private String source;//来源
    private String date;//发布时间

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * 新的在前：先按日期（文本比较）从新到旧，同一日期时ID大的在前。
     */
    @Override
    public int compareTo(PublicCardInfo another) {
        // The arguments are reversed to get descending order; this text compare matches date order
        // only when all dates share one fixed-width format, and both dates must be non-null.
        int c = another.date.compareTo(date);
        if (c != 0) {
            return c;
        }
        // Same date: the higher id comes first, e.g. id 9 before id 4.
        return another.id < id ? -1 : (another.id == id ? 0 : 1);
    }
}
