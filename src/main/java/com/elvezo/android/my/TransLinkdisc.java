/*
 * Holds one red-bag transfer as ten String fields, each with a getter and a setter. Because both
 * the sender and the receiver sides are stored, one type serves both a sent list and a received
 * list. Amounts, dates and status stay as the reply's text and are not parsed or checked here.
 * Fields missing from a reply stay null.
 */
package com.elvezo.android.my;

/**
 * A red bag sent to or received from a friend, filled by fastjson from the receivetls / sendtls replies.
 */
public class TransLinkdisc {

    private String id;
    /**
     * Both ends carry an id and a name; only the receiving side also has a picture field.
     */
    private String senderid;
    private String sendername;
    private String receiveid;
    private String receivername;
    private String receiverpic;
    private String bagtype;
    /**
     * amount is text, so it must be parsed before summing or comparing, and it is null when the
     * reply omits it.
     */
    private String amount;
    /**
     * receivestatus is stored as received; this class gives no meaning to its values.
     */
    private String receivestatus;
    /**
     * senddate is kept as the reply's string; any date ordering needs parsing by the caller.
     */
    private String senddate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public String getReceiveid() {
        return receiveid;
    }

    public void setReceiveid(String receiveid) {
        this.receiveid = receiveid;
    }

    public String getReceivername() {
        return receivername;
    }

    public void setReceivername(String receivername) {
        this.receivername = receivername;
    }

    public String getReceiverpic() {
        return receiverpic;
    }

    public void setReceiverpic(String receiverpic) {
        this.receiverpic = receiverpic;
    }

    public String getBagtype() {
        return bagtype;
    }

    public void setBagtype(String bagtype) {
        this.bagtype = bagtype;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getReceivestatus() {
        return receivestatus;
    }

    public void setReceivestatus(String receivestatus) {
        this.receivestatus = receivestatus;
    }

    public String getSenddate() {
        return senddate;
    }

    public void setSenddate(String senddate) {
        this.senddate = senddate;
    }
}
