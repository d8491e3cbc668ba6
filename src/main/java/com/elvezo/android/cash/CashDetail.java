/*
 * Plain holder of one transaction's type, creation date and amount, all kept as strings.
 */
package com.elvezo.android.cash;

/**
 * One balance transaction, filled by fastjson from the cashes reply.
 */
public class CashDetail {

    /**
     * Field names must match the reply's keys, since fastjson fills them through these setters.
     */
    private String busitype;
    private String createdate;
    private String amount;

    public String getBusitype() {
        return busitype;
    }

    public void setBusitype(String busitype) {
        this.busitype = busitype;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
