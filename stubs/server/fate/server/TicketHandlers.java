// Stands in for the app's backend: fate tickets (discounts), buying and redeeming (test code only).
package fate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static fate.server.AccountHandlers.res;
import static fate.server.Store.s;

/**
 * Tickets (status "0" in review, "1" approved, "2" refused, "3" published; a published one past its
 * enddate reads "4", ended) and purchases (usestatus "0" unused, "1" redeemed).
 */
class TicketHandlers {

    static void add(Map<String, FateServer.Handler> routes, Store st) {

        routes.put("fate/discount/getdis.action", r -> one(st, "dis", st.byId(st.tickets, r.p("id")), true));
        routes.put("fate/discount/getftbyid.action", r -> one(st, "dis", st.byId(st.tickets, r.p("ft759id")), false));

        // A ticket in the advert form (the publish-detail screen reads it as an advert).
        routes.put("fate/my/getfateticketbyid.action", r -> {
            JSONObject t = st.byId(st.tickets, r.p("id"));
            if (t == null) return res("nodis");
            JSONObject a = new JSONObject(true);
            a.put("id", s(t, "id"));
            a.put("fateid", s(t, "fateid"));
            a.put("advtitle", s(t, "prodname"));
            a.put("advdetail", s(t, "prodinfo"));
            a.put("advpic", s(t, "mainpic"));
            a.put("advstatus", status(t));
            a.put("refusereason", s(t, "checkinfo"));
            a.put("totalcost", s(t, "curprice"));
            a.put("costone", s(t, "curprice"));
            JSONObject o = res("success");
            o.put("adv", a);
            return o;
        });

        // Exclusive tickets: the published ones of the stores among the member's fate friends.
        routes.put("fate/discount/getDiscountsOnly.action", r -> {
            JSONObject me = st.user(r.p("ybid800onl"));
            JSONArray rows = new JSONArray();
            if (me != null) {
                List<JSONObject> friends = YuanHandlers.friends(st, me);
                for (JSONObject t : st.tickets) {
                    if ("3".equals(status(t)) && friends.contains(st.user(s(t, "fateid")))) rows.add(row(st, t, true));
                }
            }
            return list("discs", rows);
        });

        routes.put("fate/discount/getStoreDiscountsOnly.action", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject t : st.tickets) {
                if (s(t, "fateid").equals(r.p("ybid756st")) && "3".equals(status(t))) rows.add(row(st, t, true));
            }
            return list("discs", rows);
        });

        routes.put("fate/discount/getStoreDiscounts.action", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject t : st.tickets) {
                if (s(t, "fateid").equals(r.p("ybid756st"))) rows.add(0, row(st, t, false));
            }
            return list("discs", rows);
        });

        // A store submits a ticket (multipart, one picture); it waits for review.
        routes.put("fate/discount/ftsend.action", r -> {
            JSONObject u = st.user(r.p("fateid755fts"));
            if (r.files.isEmpty()) return "uploaderror";
            if (u == null || !"1".equals(s(u, "storestatus"))) return "notstore";
            JSONObject t = new JSONObject(true);
            t.put("id", st.nextId());
            t.put("fateid", s(u, "ybid"));
            for (String k : new String[]{"prodname", "prodinfo", "needknow", "oldprice", "curprice", "enddate"}) t.put(k, r.p(k));
            t.put("prodtype", Store.categoryCode(r.p("prodtype")));
            t.put("mainpic", st.savePicture(r.files.get(0)));
            t.put("status", "0");
            t.put("checkinfo", "");
            t.put("begindate", "");
            t.put("cashback", "0");
            t.put("lastupdate", Store.now());
            st.tickets.add(t);
            return "success";
        });

        // Publish an approved ticket.
        routes.put("fate/discount/pftbid.action", r -> {
            JSONObject t = st.byId(st.tickets, r.p("pftbid"));
            if (t == null || !"1".equals(s(t, "status"))) return res("notapproved");
            t.put("status", "3");
            t.put("begindate", Store.now());
            t.put("lastupdate", Store.now());
            return res("success");
        });

        // Buy a ticket from the balance; the same member may buy one ticket at most
        // Store.TICKET_BUY_LIMIT times, and not again while one bought copy is unused.
        routes.put("fate/discount/balapaydis.action", r -> {
            JSONObject u = st.user(r.p("fateid643mar"));
            JSONObject t = st.byId(st.tickets, r.p("disidpm642"));
            if (u == null || t == null || !"3".equals(status(t))) return res("disover");
            int bought = 0;
            for (JSONObject p : st.purchases) {
                if (!s(p, "fateid").equals(s(u, "ybid")) || !s(p, "discountid").equals(s(t, "id"))) continue;
                if ("0".equals(s(p, "usestatus"))) return res("paynotuse");
                bought++;
            }
            if (bought >= Store.TICKET_BUY_LIMIT) return res("pay3times");
            BigDecimal price = Store.money(s(t, "curprice"));
            if (!st.canPay(u, price)) return res("balnotenough");
            JSONObject p = sell(st, u, t, price);
            JSONObject o = res("balpayfinish");
            o.put("cashback", s(p, "cashback"));
            return o;
        });

        // After a WeChat prepay the app names the ticket of its order.
        routes.put("fate/discount/adddis.action", r -> {
            JSONObject order = MoneyHandlers.lastOrder(st, r.p("fateid"), "discount");
            if (order == null) return res("noorder");
            order.put("disid", r.p("disid"));
            return res("success");
        });

        // The WeChat result screen confirms a ticket bought by WeChat: only a paid order counts.
        routes.put("fate/discount/updatedis.action", r -> {
            JSONObject u = st.user(r.p("fateid635prm"));
            JSONObject t = st.byId(st.tickets, r.p("disid"));
            JSONObject order = MoneyHandlers.paidOrder(st, r.p("fateid635prm"), "discount");
            if (u == null || t == null || order == null) {
                JSONObject o = res("notpaid");
                o.put("cashback", "notpaid");
                return o;
            }
            JSONObject p = sell(st, u, t, BigDecimal.ZERO);
            JSONObject o = res("success");
            o.put("cashback", s(p, "cashback"));
            return o;
        });

        routes.put("fate/my/gdu.action", r -> bought(st, r.p("ybid"), r.p("usestatus")));
        routes.put("fate/my/gds.action", r -> bought(st, r.p("ybid"), r.p("usestatus")));

        // A store's sold (us "0", not yet redeemed) or redeemed (us "1") tickets.
        routes.put("fate/my/soldfts.action", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject p : st.purchases) {
                if (s(p, "storefateid").equals(r.p("ybid806s")) && s(p, "usestatus").equals(r.p("us806s"))) rows.add(0, purchaseRow(st, p));
            }
            return list("discs", rows);
        });

        // After scanning a member's ticket code: the member's unused tickets of this store.
        routes.put("fate/discount/getCustDiscsDel.action", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject p : st.purchases) {
                if (s(p, "storefateid").equals(r.p("ybidlet801")) && s(p, "fateid").equals(r.p("fateidlet801"))
                        && "0".equals(s(p, "usestatus"))
                        && (r.p("disidlet801").isEmpty() || r.p("disidlet801").equals(s(p, "discountid")))) {
                    rows.add(purchaseRow(st, p));
                }
            }
            JSONObject o = list("discs", rows);
            o.put("cust", s(st.user(r.p("fateidlet801")), "nickname"));
            return o;
        });

        // Redeem one bought ticket (fateid: the member, id: the purchase).
        routes.put("fate/discount/dealft.action", r -> {
            JSONObject p = st.byId(st.purchases, r.p("ftideal803"));
            if (p == null || !s(p, "fateid").equals(r.p("fateideal803")) || !"0".equals(s(p, "usestatus"))) return res("nodis");
            p.put("usestatus", "1");
            p.put("lastupdate", Store.now());
            return res("success");
        });
    }

    /** The shown status: a published ticket past its end reads "4". */
    static String status(JSONObject t) {
        String st = s(t, "status");
        return "3".equals(st) && s(t, "enddate").compareTo(Store.now()) < 0 ? "4" : st;
    }

    static JSONObject row(Store st, JSONObject t, boolean withStore) {
        JSONObject o = new JSONObject(true);
        o.putAll(t);
        o.put("status", status(t));
        if (withStore) {
            JSONObject u = st.user(s(t, "fateid"));
            o.put("storename", s(u, "storename"));
            o.put("onbusiness", s(u, "onbusiness"));
            o.put("storetel", s(u, "storetel"));
            o.put("addr", s(u, "storeaddr"));
        }
        return o;
    }

    private static JSONObject one(Store st, String key, JSONObject t, boolean withStore) {
        if (t == null) return res("nodis");
        JSONObject o = res("success");
        o.put(key, row(st, t, withStore));
        return o;
    }

    static JSONObject list(String key, JSONArray rows) {
        JSONObject o = res("success");
        o.put(key, rows);
        return o;
    }

    private static JSONObject bought(Store st, String ybid, String usestatus) {
        JSONArray rows = new JSONArray();
        for (JSONObject p : st.purchases) {
            if (s(p, "fateid").equals(ybid) && s(p, "usestatus").equals(usestatus)) rows.add(0, purchaseRow(st, p));
        }
        return list("discs", rows);
    }

    /** A purchase as a MyDiscount row, with its ticket's and store's fields. */
    static JSONObject purchaseRow(Store st, JSONObject p) {
        JSONObject t = st.byId(st.tickets, s(p, "discountid"));
        JSONObject o = t == null ? new JSONObject(true) : row(st, t, true);
        o.putAll(p);
        o.put("nickname", s(st.user(s(p, "fateid")), "nickname"));
        return o;
    }

    /** Records a sale: the member pays price, the store gets it, a cashback bag if the ticket has one. */
    static JSONObject sell(Store st, JSONObject u, JSONObject t, BigDecimal price) {
        JSONObject store = st.user(s(t, "fateid"));
        if (price.signum() > 0) {
            st.book(u, price.negate(), "购买缘份券：" + s(t, "prodname"));
            if (store != null) st.book(store, price, "缘份券售出：" + s(t, "prodname"));
        }
        JSONObject p = new JSONObject(true);
        p.put("id", st.nextId());
        p.put("discountid", s(t, "id"));
        p.put("fateid", s(u, "ybid"));
        p.put("storefateid", s(t, "fateid"));
        p.put("storeid", s(t, "fateid"));
        p.put("usestatus", "0");
        p.put("paystatus", "1");
        p.put("cashback", s(t, "cashback").isEmpty() ? "0" : s(t, "cashback"));
        p.put("lastupdate", Store.now());
        st.purchases.add(p);
        if (Store.money(s(p, "cashback")).signum() > 0 && store != null) {
            MoneyHandlers.newBag(st, store, u, "discount", s(p, "cashback"));
        }
        return p;
    }
}
