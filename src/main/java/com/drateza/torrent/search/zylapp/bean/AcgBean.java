/*
 * Plain data holder with no logic of its own: each field starts null and changes only through its
 * setter. SearchACGActivity hands getLink of a tapped row to JsoupClient.getDetail.
 */
package com.drateza.torrent.search.zylapp.bean;

/**
 * One search result row: title (may hold highlight tags), category, size, time and detail link.
 */
public class AcgBean {

    private String name;
    private String type;
    private String size;
    private String time;
    /**
     * In the tests this holds the absolute site address built from the row's relative href.
     */
    private String link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
