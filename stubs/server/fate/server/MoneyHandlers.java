// Stands in for the app's backend: balances, fees, red bags and WeChat billing (test code only).
package fate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;

import static fate.server.AccountHandlers.res;
import static fate.server.Store.s;
import static fate.server.TicketHandlers.list;

/**
 * Money moves only between balances here. WeChat is billing: apppay makes an order that nothing
 * ever pays, so every WeChat confirmation finds no paid order and refuses; getmo (payout to
 * WeChat) always refuses.
 */
class MoneyHandlers {

    static void add(Map<String, FateServer.Handler> routes, Store st) {

        routes.put("fate/shca/gcashes.action", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject c : st.cashes) if (s(c, "fateid").equals(r.p("fateid"))) rows.add(0, c);
            return list("cashes", rows);
        });

        // What a fee costs and whether the member may pay it (mempay sends plain keys).
        routes.put("fate/shca/needpayset.action", r -> {
            JSONObject u = st.user(r.params.containsKey("fateid") ? r.p("fateid") : r.p("fateid0429arp"));
            if (u == null) return res("nouser");
            String type = r.params.containsKey("paytype") ? r.p("paytype") : r.p("paytypeamp651");
            JSONObject o = res("success");
            o.put("needpay", fee(type));
            o.put("isstore", "1".equals(s(u, "storestatus")) ? "1" : "0");
            o.put("ispartner", "1".equals(s(u, "parstatus")) ? "1" : "0");
            o.put("havebirthday", s(u, "birthday").isEmpty() ? "n" : "y");
            o.put("ismember", Store.isPaidMember(u) ? "y" : "1".equals(s(u, "status")) && "expired".equals(Store.memtip(u)) ? "expire" : "n");
            o.put("tcadesc", "");
            o.put("norf", Store.STORE_FEE);
            o.put("tcaypa", "nor");
            return o;
        });

        // Pay the membership (a month), the store rent (a month) or the partner fee from the balance.
        // The price is the server's, whatever amount the app sends.
        routes.put("fate/shca/balancepay.action", r -> {
            JSONObject u = st.user(r.p("fateidpam645"));
            String type = r.p("paytypep645m");
            if (u == null) return unpaid("nouser");
            if ("storepay".equals(type) && !"1".equals(s(u, "storestatus"))) return unpaid("notstore");
            if ("partnerpay".equals(type) && !"1".equals(s(u, "parstatus"))) return unpaid("notpartner");
            if (s(u, "birthday").isEmpty()) return unpaid("nobirthday");
            BigDecimal fee = Store.money(fee(type));
            if (!st.canPay(u, fee)) return unpaid("balnotenough");
            st.book(u, fee.negate(), "mempay".equals(type) ? "会员充值" : "storepay".equals(type) ? "店铺租金" : "东家咨询费");
            JSONObject o = res("success");
            o.put("expd", extend(u, type));
            return o;
        });

        // WeChat result confirmations: they need a paid order, and none is ever paid.
        routes.put("fate/shca/memandstorepay.action", r -> {
            String type = r.p("paytype656p");
            JSONObject u = st.user(r.p("fateid656st"));
            if (u == null || paidOrder(st, r.p("fateid656st"), "storepay".equals(type) ? "store" : "member") == null) {
                JSONObject o = res("notpaid");
                o.put("expd", "");
                return o;
            }
            JSONObject o = res("success");
            o.put("expd", extend(u, type));
            return o;
        });

        routes.put("fate/shca/partnerwxpay.action", r -> {
            JSONObject u = st.user(r.p("fateid650arp"));
            if (u == null || paidOrder(st, r.p("fateid650arp"), "partner") == null) return res("notpaid");
            extend(u, "partnerpay");
            return res("success");
        });

        // Balance update after a WeChat step: "getcash" takes a withdrawal from the balance,
        // "pay" (a top-up) needs a paid order.
        routes.put("fate/resu/upmembal.action", r -> {
            JSONObject u = st.user(r.p("fateid639par"));
            BigDecimal amount = Store.money(r.p("amount639pm"));
            JSONObject o;
            if (u == null) {
                o = res("nouser");
            } else if ("getcash".equals(r.p("utypepam639"))) {
                if (amount.signum() <= 0 || !st.canPay(u, amount)) {
                    o = res("balnotenough");
                } else {
                    st.book(u, amount.negate(), "提现到微信零钱");
                    o = res("success");
                }
            } else if (paidOrder(st, s(u, "ybid"), "incomepay") == null) {
                o = res("notpaid");
                amount = BigDecimal.ZERO.setScale(2);
            } else {
                st.book(u, amount, "小金库充值");
                o = res("success");
            }
            o.put("amount", amount.toPlainString());
            return o;
        });

        // WeChat prepay: records an order for the app. Nothing ever pays it.
        routes.put("v1/weixin/apppay.action", r -> {
            JSONObject o = new JSONObject(true);
            int fen = Store.toInt(r.p("totalFee0429003"));
            if (r.p("userId0429003").isEmpty() || fen <= 0 || st.user(r.p("ftid05152336")) == null) {
                o.put("code", 1);
                o.put("msg", "invalid order");
                return o;
            }
            JSONObject order = new JSONObject(true);
            String id = st.nextId();
            order.put("id", id);
            order.put("openid", r.p("userId0429003"));
            order.put("ybid", r.p("ftid05152336"));
            order.put("ptype", r.p("ptype05152351"));
            order.put("totalfee", String.valueOf(fen));
            order.put("status", "NOTPAY");
            order.put("createdate", Store.now());
            st.orders.add(order);
            String nonce = UUID.randomUUID().toString().replace("-", "");
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            o.put("code", 0);
            o.put("appid", st.config.containsKey("wxappid") ? s(st.config, "wxappid") : "YOUR_WECHAT_APP_ID");
            o.put("partnerid", "1900000109");
            // The prepay id is made up here from the current time and the local order id; in
            // WeChat Pay's app payment, the prepay id comes from WeChat's own order call.
            o.put("prepayid", "wx" + ts + id);
            o.put("package", "Sign=WXPay");
            o.put("noncestr", nonce);
            o.put("timestamp", ts);
            o.put("extdata", r.p("ptype05152351"));
            // This sign is only the upper-case hex hash code of the order id, nonce and timestamp.
            // WeChat Pay instead checks a signature made over the sent payment fields with the
            // merchant's API key, so this value does not match what WeChat would verify.
            o.put("sign", Integer.toHexString((id + nonce + ts).hashCode()).toUpperCase());
            return o;
        });

        // Payout to WeChat change: always refused.
        routes.put("v1/weixin/getmo.action", r -> {
            JSONObject o = new JSONObject(true);
            o.put("pay_status", "false");
            o.put("res_msg", "提现到微信零钱暂不可用");
            return o;
        });

        // Send a fate friend money from the balance; it reaches the friend's balance when the
        // friend next opens a fate list (recieveredbag).
        routes.put("fate/my/sendfateredbag.action", r -> {
            JSONObject u = st.user(r.p("fateid708am"));
            JSONObject f = st.user(r.p("fatefriendidpm708"));
            BigDecimal amount = Store.money(r.p("amount708ram"));
            if (u == null || f == null || amount.signum() <= 0) return res("nouser");
            if (!st.canPay(u, amount)) return res("notenough");
            st.book(u, amount.negate(), "缘友红包：发给" + s(f, "nickname"));
            JSONObject b = new JSONObject(true);
            b.put("id", st.nextId());
            b.put("senderid", s(u, "ybid"));
            b.put("receiveid", s(f, "ybid"));
            b.put("amount", amount.toPlainString());
            b.put("status", "0");
            b.put("senddate", Store.now());
            st.fatebags.add(b);
            return res("success");
        });

        routes.put("fate/my/recieveredbag.action", r -> {
            JSONObject u = st.user(r.p("fateidr710m"));
            StringBuilder senders = new StringBuilder();
            for (JSONObject b : st.fatebags) {
                if (u == null || !"0".equals(s(b, "status")) || !s(b, "receiveid").equals(s(u, "ybid"))) continue;
                String name = s(st.user(s(b, "senderid")), "nickname");
                b.put("status", "1");
                st.book(u, Store.money(s(b, "amount")), "缘友红包：来自" + name);
                if (senders.indexOf(name) < 0) senders.append(senders.length() > 0 ? "、" : "").append(name);
            }
            JSONObject o = res(senders.length() > 0 ? "success" : "nobag");
            o.put("sender", senders.toString());
            return o;
        });

        routes.put("fate/translink/receivetls.action", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject b : st.bags) {
                if (s(b, "receiveid").equals(r.p("ybid719tl")) && s(b, "receivestatus").equals(r.p("receivestatus719tl"))) rows.add(0, b);
            }
            return list("receivetls", rows);
        });

        routes.put("fate/translink/sendtls.action", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject b : st.bags) {
                if (s(b, "senderid").equals(r.p("ybid715fri")) && ("trans".equals(s(b, "bagtype")) || "linkdisc".equals(s(b, "bagtype")))) {
                    rows.add(0, b);
                }
            }
            return list("sendtls", rows);
        });

        // Claim a red bag into the balance. Transfer bags need one invited certified member,
        // link-coupon bags two invited members, the welcome bag a paid membership; 7 days to claim.
        routes.put("fate/translink/receivetl.action", r -> {
            JSONObject b = st.byId(st.bags, r.p("id718sp"));
            JSONObject u = st.user(r.p("receiveid718sp"));
            if (b == null || u == null || !s(b, "receiveid").equals(s(u, "ybid")) || !"0".equals(s(b, "receivestatus"))) {
                return res("alreadyget");
            }
            if (Store.addDays(s(b, "senddate"), 7).compareTo(Store.now()) < 0) return res("expiredbag");
            int members = 0;
            for (JSONObject i : st.invitees(u)) if ("1".equals(s(i, "status"))) members++;
            String type = s(b, "bagtype");
            if ("trans".equals(type) && members < 1) return res("notleader");
            if ("linkdisc".equals(type) && st.invitees(u).size() < 2) return res("less2leader");
            if ("invitegift".equals(type) && !Store.isPaidMember(u)) return res("nopaymem");
            b.put("receivestatus", "1");
            st.book(u, Store.money(s(b, "amount")), "领取红包：" + s(b, "sendername"));
            JSONObject o = res("success");
            o.put("bagtype", type);
            o.put("bgm", s(b, "amount"));
            o.put("sn", s(b, "sendername"));
            return o;
        });

        // Pass one transfer (or link-coupon) bag to a fate friend.
        routes.put("fate/translink/sendtl.action", r -> {
            JSONObject u = st.user(r.p("senderid715sf"));
            JSONObject f = st.user(r.p("receiveid715sf"));
            if (u == null || f == null) return res("noreceiver");
            String count = "linkdisc".equals(r.p("bagtype715sf")) ? "linkdisc" : "transmit";
            if (Store.toInt(s(u, count)) < 1) return res("notenough");
            u.put(count, String.valueOf(Store.toInt(s(u, count)) - 1));
            newBag(st, u, f, "linkdisc".equals(count) ? "linkdisc" : "trans", Store.TRANS_BAG);
            return res("success");
        });

        // Pass transfer bags to several fate friends ("id1,id2,").
        routes.put("fate/translink/sendtdtofs.action", r -> {
            JSONObject u = st.user(r.p("senderid726sd"));
            JSONArray to = new JSONArray();
            for (String id : r.p("receiverids726sd").split(",")) if (st.user(id) != null && !id.equals(r.p("senderid726sd"))) to.add(st.user(id));
            if (u == null || to.isEmpty()) return res("noreceiver");
            String type = "linkdisc".equals(r.p("sendtype726sd")) ? "linkdisc" : "trans";
            String count = "linkdisc".equals(type) ? "linkdisc" : "transmit";
            if (Store.toInt(s(u, count)) < to.size()) return res("notenough");
            u.put(count, String.valueOf(Store.toInt(s(u, count)) - to.size()));
            for (int i = 0; i < to.size(); i++) newBag(st, u, to.getJSONObject(i), type, Store.TRANS_BAG);
            return res("success");
        });
    }

    /** A refused balance payment; the app reads expd from every reply. */
    static JSONObject unpaid(String res) {
        JSONObject o = res(res);
        o.put("expd", "");
        return o;
    }

    static String fee(String type) {
        return "storepay".equals(type) ? Store.STORE_FEE : "partnerpay".equals(type) ? Store.PARTNER_FEE : Store.MEMBER_FEE;
    }

    /** Extends the paid period by a month from today or from the current expiry; gives the new expiry. */
    static String extend(JSONObject u, String type) {
        String field = "storepay".equals(type) ? "storeexp" : "partnerpay".equals(type) ? "partnerexp" : "memexp";
        String from = s(u, field).compareTo(Store.today()) > 0 ? s(u, field) : Store.today();
        String exp = Store.addMonth(from);
        u.put(field, exp);
        if ("storepay".equals(type)) {
            u.put("usertype", "s");
            u.put("storefeecount", String.valueOf(Store.toInt(s(u, "storefeecount")) + 1));
        }
        return exp;
    }

    /** A pending red bag (sender null: the platform). */
    static JSONObject newBag(Store st, JSONObject from, JSONObject to, String type, String amount) {
        JSONObject b = new JSONObject(true);
        b.put("id", st.nextId());
        b.put("senderid", s(from, "ybid"));
        b.put("sendername", from == null ? "缘宝君" : !s(from, "storename").isEmpty() && "1".equals(s(from, "storestatus"))
                ? s(from, "storename") : s(from, "nickname"));
        b.put("receiveid", s(to, "ybid"));
        b.put("receivername", s(to, "nickname"));
        b.put("receiverpic", s(to, "headpic"));
        b.put("bagtype", type);
        b.put("amount", Store.money(amount).toPlainString());
        b.put("receivestatus", "0");
        b.put("senddate", Store.now());
        st.bags.add(b);
        return b;
    }

    static JSONObject lastOrder(Store st, String ybid, String ptype) {
        for (int i = st.orders.size() - 1; i >= 0; i--) {
            JSONObject o = st.orders.get(i);
            if (s(o, "ybid").equals(ybid) && s(o, "ptype").equals(ptype)) return o;
        }
        return null;
    }

    /** A paid, not yet used WeChat order; marks it used. WeChat never pays, so this finds none. */
    static JSONObject paidOrder(Store st, String ybid, String ptype) {
        for (JSONObject o : st.orders) {
            if (s(o, "ybid").equals(ybid) && s(o, "ptype").equals(ptype) && "SUCCESS".equals(s(o, "status"))) {
                o.put("status", "USED");
                return o;
            }
        }
        return null;
    }
}
