/*
 * Serializable holder for one recruitment record, with a getter and setter for each field and no
 * other logic. Every value, including costs, counts, dates and status, is kept as a String exactly
 * as set, so callers do any parsing or formatting. RecruitAdapter builds its row text from advpic,
 * advtitle, costone, totalgift, advstatus, leftgift and advid, and RecruitController reads fateid
 * when a row is tapped.
 */
package com.elvezo.android.recruit;

import java.io.Serializable;

/**
 * Being Serializable requires every field to be serializable as well; all of them are Strings.
 */
public class Recruit implements Serializable {
    /**
     * RecruitController sends this value under both the "targetId" and "fateId" extras when a row
     * is opened.
     */
    private String fateid;
    private String nickname;
    private String advtitle;
    private String headpic;
    /**
     * RecruitAdapter appends this to its fixed picture root with no separator, so it is used as a
     * path relative to that root.
     */
    private String advpic;
    private String advdetail;
    /**
     * Shown together with totalgift as costone + "元(" + totalgift + "个)"; for example "5" and "10"
     * give "5元(10个)".
     */
    private String costone;
    private String totalcost;
    private String totalgift;
    private String distance;
    private String age;
    private String sex;
    private String indus;
    private String validperiod;
    private String begindate;
    private String enddate;
    private String ownerid;
    private String amount;
    private String getdate;
    /**
     * Displayed unchanged in the row's id text.
     */
    private String advid;
    /**
     * "0" shows the under-review label; any other value, including null, shows the leftgift count
     * instead.
     */
    private String advstatus;
    /**
     * Read only when advstatus is not "0"; for example "3" is shown as "剩余红包3个".
     */
    private String leftgift;

    public String getFateid() {
        return fateid;
    }

    public void setFateid(String fateid) {
        this.fateid = fateid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAdvtitle() {
        return advtitle;
    }

    public void setAdvtitle(String advtitle) {
        this.advtitle = advtitle;
    }

    public String getAdvpic() {
        return advpic;
    }

    public void setAdvpic(String advpic) {
        this.advpic = advpic;
    }

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getAdvdetail() {
        return advdetail;
    }

    public void setAdvdetail(String advdetail) {
        this.advdetail = advdetail;
    }

    public String getCostone() {
        return costone;
    }

    public void setCostone(String costone) {
        this.costone = costone;
    }

    public String getTotalcost() {
        return totalcost;
    }

    public void setTotalcost(String totalcost) {
        this.totalcost = totalcost;
    }

    public String getTotalgift() {
        return totalgift;
    }

    public void setTotalgift(String totalgift) {
        this.totalgift = totalgift;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIndus() {
        return indus;
    }

    public void setIndus(String indus) {
        this.indus = indus;
    }

    public String getValidperiod() {
        return validperiod;
    }

    public void setValidperiod(String validperiod) {
        this.validperiod = validperiod;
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

    public String getLeftgift() {
        return leftgift;
    }

    public void setLeftgift(String leftgift) {
        this.leftgift = leftgift;
    }

    public String getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(String ownerid) {
        this.ownerid = ownerid;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGetdate() {
        return getdate;
    }

    public void setGetdate(String getdate) {
        this.getdate = getdate;
    }

    public String getAdvid() {
        return advid;
    }

    public void setAdvid(String advid) {
        this.advid = advid;
    }

    public String getAdvstatus() {
        return advstatus;
    }

    public void setAdvstatus(String advstatus) {
        this.advstatus = advstatus;
    }
}
