/*
 * Holds one discount record as plain String properties with matching getters and setters and no
 * other logic. Because it implements Serializable, a whole instance can be put into an Intent
 * extra or a Bundle.
 */
package com.elvezo.android.my;

import java.io.Serializable;

/**
 * Every field is a String, prices, dates and status values included, so callers must parse or
 * compare them as text.
 */
public class MyDiscount implements Serializable {

    /**
     * The first eighteen fields, through addr, start as empty strings, so their getters return ""
     * rather than null on an object that was never filled.
     */
    private String id = "";
    private String discountid = "";
    private String fateid = "";
    private String prodtype = "";
    private String prodname = "";
    private String oldprice = "";
    private String curprice = "";
    private String mainpic = "";
    private String prodinfo = "";
    private String needknow = "";
    private String begindate = "";
    private String enddate = "";
    private String usestatus = "";
    private String cashback = "";

    /**
     * Store details travel in the same record as the product and also default to empty strings.
     */
    private String storename = "";
    private String onbusiness = "";
    private String storetel = "";
    private String addr = "";

    /**
     * These five fields have no initializer and stay null until set, so callers must check them
     * for null, unlike the fields above.
     */
    private String storeid;
    private String paystatus;
    private String storefateid;

    private String lastupdate;
    private String nickname;

    /**
     * Each accessor reads or writes its field directly, with no validation, trimming or default; a
     * setter given null stores null, even for a field that starts empty.
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getStorefateid() {
        return storefateid;
    }

    public void setStorefateid(String storefateid) {
        this.storefateid = storefateid;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDiscountid() {
        return discountid;
    }

    public void setDiscountid(String discountid) {
        this.discountid = discountid;
    }

    public String getFateid() {
        return fateid;
    }

    public void setFateid(String fateid) {
        this.fateid = fateid;
    }

    public String getProdtype() {
        return prodtype;
    }

    public void setProdtype(String prodtype) {
        this.prodtype = prodtype;
    }

    public String getProdname() {
        return prodname;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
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

    public String getMainpic() {
        return mainpic;
    }

    public void setMainpic(String mainpic) {
        this.mainpic = mainpic;
    }

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public String getProdinfo() {
        return prodinfo;
    }

    public void setProdinfo(String prodinfo) {
        this.prodinfo = prodinfo;
    }

    public String getNeedknow() {
        return needknow;
    }

    public void setNeedknow(String needknow) {
        this.needknow = needknow;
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

    public String getUsestatus() {
        return usestatus;
    }

    public void setUsestatus(String usestatus) {
        this.usestatus = usestatus;
    }

    public String getCashback() {
        return cashback;
    }

    public void setCashback(String cashback) {
        this.cashback = cashback;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    public String getOnbusiness() {
        return onbusiness;
    }

    public void setOnbusiness(String onbusiness) {
        this.onbusiness = onbusiness;
    }

    public String getStoretel() {
        return storetel;
    }

    public void setStoretel(String storetel) {
        this.storetel = storetel;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
