/*
 * Holds one record parsed by fastjson from the server's yfs array, with every field exposed as a
 * String through plain getters and setters. The list adapter and controller read one set of fields
 * in "myfocus" mode and a different set otherwise.
 */
package com.elvezo.android.yuan;

import java.io.Serializable;

public class MyFocus implements Serializable {

    /**
     * The id, fateid, picture, concernid and name fields start as empty strings, so a record whose
     * JSON omits them returns "" instead of null.
     */
    private String id="";
    /**
     * Shown as the id, and used as the click target, when the list is not in "myfocus" mode.
     */
    private String fateid="";
    private String headpic ="";
    private String selfpic ="";
    /**
     * The fields from here without a default stay null when the JSON omits them; the adapter
     * checks the ones it shows with StringUtil.isEmpty before use.
     */
    private String selfscore;
    /**
     * The adapter parses this with Float.parseFloat when it is non-empty, so it must hold a
     * number; in store mode, a value above zero shows the gift marker.
     */
    private String selfsendmoney;
    /**
     * Shown as the id, and used as the click target, in "myfocus" mode.
     */
    private String concernid="";
    private String concerndate;
    private String concernstatus;
    private String nickname ="";
    private String selfname ="";
    private String yuanscore;
    /**
     * The "myfocus"-mode counterpart of selfsendmoney, with the same numeric rule.
     */
    private String sendmoney;
    private String createdate;
    private String lastupdate;
    private String age;
    /**
     * Displayed as 男 when it is "1" and as 女 for any other non-empty value.
     */
    private String sex;
    private String indus;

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

    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public String getSelfpic() {
        return selfpic;
    }

    public void setSelfpic(String selfpic) {
        this.selfpic = selfpic;
    }

    public String getSelfscore() {
        return selfscore;
    }

    public void setSelfscore(String selfscore) {
        this.selfscore = selfscore;
    }

    public String getSelfsendmoney() {
        return selfsendmoney;
    }

    public void setSelfsendmoney(String selfsendmoney) {
        this.selfsendmoney = selfsendmoney;
    }

    public String getConcernid() {
        return concernid;
    }

    public void setConcernid(String concernid) {
        this.concernid = concernid;
    }

    public String getConcerndate() {
        return concerndate;
    }

    public void setConcerndate(String concerndate) {
        this.concerndate = concerndate;
    }

    public String getConcernstatus() {
        return concernstatus;
    }

    public void setConcernstatus(String concernstatus) {
        this.concernstatus = concernstatus;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSelfname() {
        return selfname;
    }

    public void setSelfname(String selfname) {
        this.selfname = selfname;
    }

    public String getYuanscore() {
        return yuanscore;
    }

    public void setYuanscore(String yuanscore) {
        this.yuanscore = yuanscore;
    }

    public String getSendmoney() {
        return sendmoney;
    }

    public void setSendmoney(String sendmoney) {
        this.sendmoney = sendmoney;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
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
}
