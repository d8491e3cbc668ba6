/*
 * Holds one ticket record as fourteen String fields, each with a getter and a setter, so the JSON
 * binder can fill it by property name and list screens can read it back. Prices, dates and status
 * all stay as the reply's text. Nothing here parses, checks or converts them. Any field the reply
 * leaves out stays null, so callers must allow for that.
 */
package com.elvezo.android.my;

/**
 * A fate ticket a store issues, filled by fastjson from the dis / discs replies.
 */
public class Discount {

    private String id;
    private String fateid;
    private String prodname;
    private String prodinfo;
    private String prodtype;
    private String needknow;
    private String mainpic;
    /**
     * oldprice and curprice are kept as text, so a caller has to parse them before it can compare
     * them or work out a saving; a missing price is null.
     */
    private String oldprice;
    private String curprice;
    /**
     * status and checkinfo are stored exactly as received; no set of allowed values is enforced
     * here.
     */
    private String status;
    private String checkinfo;
    /**
     * begindate and enddate are plain strings too, so comparing them as strings only orders them
     * by date if the reply uses one fixed-width format.
     */
    private String begindate;
    private String enddate;
    private String lastupdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFateid() {
        return fateid;
    }

    public void setFateid(String fateid) {
        this.fateid = fateid;
    }

    public String getProdname() {
        return prodname;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public String getProdinfo() {
        return prodinfo;
    }

    public void setProdinfo(String prodinfo) {
        this.prodinfo = prodinfo;
    }

    public String getProdtype() {
        return prodtype;
    }

    public void setProdtype(String prodtype) {
        this.prodtype = prodtype;
    }

    public String getNeedknow() {
        return needknow;
    }

    public void setNeedknow(String needknow) {
        this.needknow = needknow;
    }

    public String getMainpic() {
        return mainpic;
    }

    public void setMainpic(String mainpic) {
        this.mainpic = mainpic;
    }

    public String getOldprice() {
        return oldprice;
    }

    public void setOldprice(String oldprice) {
        this.oldprice = oldprice;
    }

    public String getCurprice() {
        return curprice;
    }

    public void setCurprice(String curprice) {
        this.curprice = curprice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCheckinfo() {
        return checkinfo;
    }

    public void setCheckinfo(String checkinfo) {
        this.checkinfo = checkinfo;
    }

    public String getBegindate() {
        return begindate;
    }

    public void setBegindate(String begindate) {
        this.begindate = begindate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }
}
