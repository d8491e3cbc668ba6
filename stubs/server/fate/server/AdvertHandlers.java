// Stands in for the app's backend: red-bag adverts and recruitment posts (test code only).
package fate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import static fate.server.AccountHandlers.res;
import static fate.server.Store.s;
import static fate.server.TicketHandlers.list;

/**
 * Adverts (advstatus "0" in review, "1" approved, "2" refused, "3" published and paid). A published
 * advert hands out leftgift red bags of costone x 0.5 to members who watch it, until its enddate.
 */
class AdvertHandlers {

    static void add(Map<String, FateServer.Handler> routes, Store st) {

        // Published adverts of a category (and of one store, if given) aimed at the member.
        routes.put("fate/my/advbycat.action", r -> {
            JSONObject me = st.user(r.p("memybid728dp"));
            String cat = Store.categoryCode(r.p("prodtype"));
            JSONArray rows = new JSONArray();
            for (JSONObject a : st.adverts) {
                if (!live(a) || !cat.isEmpty() && !cat.equals(Store.categoryCode(s(a, "indus")))) continue;
                if (!r.p("ybid728dp").isEmpty() && !r.p("ybid728dp").equals(s(a, "fateid"))) continue;
                if (me != null && !aimsAt(st, a, me)) continue;
                rows.add(row(st, a));
            }
            return list("advs", rows);
        });

        routes.put("fate/my/getadvbyid.action", r -> {
            JSONObject a = st.byId(st.adverts, r.p("verid702"));
            if (a == null) return res("noadv");
            JSONObject o = res("success");
            o.put("adv", row(st, a));
            return o;
        });

        routes.put("fate/my/getstoreadvs.action", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject a : st.adverts) if (live(a) && s(a, "fateid").equals(r.p("ybid659ip"))) rows.add(row(st, a));
            return list("advs", rows);
        });

        // The adverts whose red bag the member got, with the amount and the date.
        routes.put("fate/my/gadvs.action", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject b : st.bags) {
                JSONObject a = st.byId(st.adverts, s(b, "advid"));
                if (a == null || !"redadv".equals(s(b, "bagtype")) || !s(b, "receiveid").equals(r.p("ybid"))) continue;
                JSONObject row = row(st, a);
                row.put("amount", s(b, "amount"));
                row.put("getdate", s(b, "senddate"));
                rows.add(0, row);
            }
            return list("advs", rows);
        });

        // A store's own adverts; ast "3": only the published ones.
        routes.put("fate/my/sendadvs.action", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject a : st.adverts) {
                if (s(a, "fateid").equals(r.p("ybid0429621")) && (r.p("ast").isEmpty() || r.p("ast").equals(s(a, "advstatus")))) {
                    rows.add(0, row(st, a));
                }
            }
            return list("advs", rows);
        });

        // A store submits an advert (multipart, up to 8 pictures); it waits for review and is paid
        // when published. Refused up front when the balance can't cover it.
        routes.put("fate/my/advsend.action", r -> {
            JSONObject u = st.user(r.p("fateid0429623"));
            if (r.files.isEmpty()) return "uploaderror";
            if (u == null || !"1".equals(s(u, "storestatus"))) return "notstore";
            BigDecimal cost = Store.money(r.p("costone")).multiply(new BigDecimal(Store.toInt(r.p("totalgift"))));
            if (!st.canPay(u, cost)) return "notenough";
            JSONObject a = newPost(st, r, s(u, "ybid"), cost);
            a.put("indus", r.p("indus"));
            a.put("expiredate", r.p("expiredate").isEmpty() ? "30" : r.p("expiredate"));
            a.put("validperiod", s(a, "expiredate"));
            a.put("area", "");
            for (int i = 0; i < r.files.size() && i < 8; i++) {
                a.put(i == 0 ? "advpic" : "advpic" + (i + 1), st.savePicture(r.files.get(i)));
            }
            st.adverts.add(a);
            return "success";
        });

        // Publish an approved advert, paying its red bags from the balance.
        routes.put("fate/my/advsendcostcheck.action", r -> {
            JSONObject u = st.user(r.p("fateid"));
            JSONObject a = st.byId(st.adverts, r.p("advid"));
            if (u == null || a == null || !s(a, "fateid").equals(s(u, "ybid")) || !"1".equals(s(a, "advstatus"))) return res("notapproved");
            BigDecimal cost = Store.money(s(a, "totalcost"));
            if (!st.canPay(u, cost)) return res("notenough");
            st.book(u, cost.negate(), "发布红包广告：" + s(a, "advtitle"));
            publish(a);
            return res("success");
        });

        // The WeChat result screen confirms an advert paid by WeChat: only a paid order counts.
        routes.put("fate/my/advsendwxpay.action", r -> {
            JSONObject a = st.byId(st.adverts, r.p("advid"));
            if (a == null || !"1".equals(s(a, "advstatus")) || MoneyHandlers.paidOrder(st, r.p("fateid"), "advpay") == null) {
                return res("notpaid");
            }
            publish(a);
            return res("success");
        });

        // Claim an advert's red bag after watching it: one per advert and day, Store.ADV_BAGS_PER_DAY
        // a day. The bag waits under "my red bags"; the member also gets one transfer bag to pass on.
        routes.put("fate/my/getredbag.action", r -> {
            JSONObject u = st.user(r.p("fateid705pm"));
            JSONObject a = st.byId(st.adverts, r.p("advid0429ram"));
            if (u == null || a == null || !"3".equals(s(a, "advstatus"))) return bag("noadv", u);
            JSONObject v = new JSONObject(true);
            v.put("id", st.nextId());
            v.put("advid", s(a, "id"));
            v.put("fateid", s(u, "ybid"));
            v.put("ownerid", s(a, "fateid"));
            v.put("createdate", Store.now());
            st.views.add(v);
            boolean gotToday = false, gotEver = false;
            int today = 0;
            for (JSONObject b : st.bags) {
                if (!"redadv".equals(s(b, "bagtype")) || !s(b, "receiveid").equals(s(u, "ybid"))) continue;
                boolean isToday = s(b, "senddate").startsWith(Store.today());
                if (isToday) today++;
                if (s(b, "advid").equals(s(a, "id"))) {
                    gotEver = true;
                    gotToday |= isToday;
                }
            }
            if (!live(a) || Store.toInt(s(a, "leftgift")) <= 0) return bag(gotEver ? "alreadyget-noleft" : "noleft", u);
            if (gotToday) return bag("alreadyget", u);
            if (today >= Store.ADV_BAGS_PER_DAY) return bag("todayall", u);
            a.put("leftgift", String.valueOf(Store.toInt(s(a, "leftgift")) - 1));
            JSONObject b = MoneyHandlers.newBag(st, st.user(s(a, "fateid")), u, "redadv",
                    Store.money(s(a, "costone")).multiply(new BigDecimal("0.5")).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
            b.put("advid", s(a, "id"));
            u.put("transmit", String.valueOf(Store.toInt(s(u, "transmit")) + 1));
            return bag("success", u);
        });

        // The members an advert's targeting reaches around the asking store.
        routes.put("fate/my/vac.action", r -> {
            JSONObject me = st.user(r.p("fateid"));
            JSONObject aim = new JSONObject();
            aim.put("fateid", r.p("fateid"));
            aim.put("distance", r.p("distance"));
            aim.put("sex", r.p("gender"));
            aim.put("age", r.p("age"));
            JSONArray rows = new JSONArray();
            for (JSONObject u : st.users) if (u != me && aimsAt(st, aim, u)) rows.add(st.friendRow(u));
            return list("advcus", rows);
        });

        // Who watched a store's adverts (or one advert) and how often (the count in "id").
        routes.put("fate/my/getseefs.action", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JSONObject v : st.views) {
                if (s(v, "ownerid").equals(r.p("ybid")) && (r.p("advid").isEmpty() || r.p("advid").equals(s(v, "advid")))) {
                    counts.merge(s(v, "fateid"), 1, Integer::sum);
                }
            }
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                JSONObject u = st.user(e.getKey());
                if (u == null) continue;
                JSONObject row = st.friendRow(u);
                row.put("id", String.valueOf(e.getValue()));
                row.put("ownerid", r.p("ybid"));
                rows.add(row);
            }
            return list("seefs", rows);
        });

        routes.put("fate/recruit/grecs.action", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject a : st.recruits) {
                if ("2".equals(s(a, "advstatus"))) continue;
                JSONObject row = new JSONObject(true);
                row.putAll(a);
                row.put("nickname", s(st.user(s(a, "fateid")), "nickname"));
                row.put("headpic", s(st.user(s(a, "fateid")), "headpic"));
                rows.add(0, row);
            }
            return list("recs", rows);
        });

        // A store posts a job with red bags (multipart, one picture), paid at once from the balance.
        routes.put("fate/recruit/recsend.action", r -> {
            JSONObject u = st.user(r.p("fateid0429625"));
            if (r.files.isEmpty()) return "uploaderror";
            if (u == null || !"1".equals(s(u, "storestatus"))) return "notstore";
            BigDecimal cost = Store.money(r.p("costone")).multiply(new BigDecimal(Store.toInt(r.p("totalgift"))));
            if (!st.canPay(u, cost)) return "notenough";
            st.book(u, cost.negate(), "发布缘份招聘：" + r.p("advtitle"));
            JSONObject a = newPost(st, r, s(u, "ybid"), cost);
            a.put("advpic", st.savePicture(r.files.get(0)));
            st.recruits.add(a);
            return "success";
        });
    }

    private static JSONObject newPost(Store st, Req r, String owner, BigDecimal cost) {
        JSONObject a = new JSONObject(true);
        String id = st.nextId();
        a.put("id", id);
        a.put("advid", id);
        a.put("fateid", owner);
        for (String k : new String[]{"advtitle", "advdetail", "costone", "totalgift", "distance", "sex", "age", "validperiod"}) {
            a.put(k, r.p(k));
        }
        a.put("totalcost", cost.toPlainString());
        a.put("leftgift", r.p("totalgift"));
        a.put("advstatus", "0");
        a.put("refusereason", "");
        a.put("begindate", "");
        a.put("enddate", "");
        a.put("createdate", Store.now());
        a.put("lastupdate", Store.now());
        return a;
    }

    private static void publish(JSONObject a) {
        a.put("advstatus", "3");
        a.put("begindate", Store.now());
        a.put("enddate", Store.addDays(Store.now(), Store.toInt(s(a, "expiredate")) > 0 ? Store.toInt(s(a, "expiredate")) : 30));
        a.put("leftgift", s(a, "totalgift"));
        a.put("lastupdate", Store.now());
    }

    private static JSONObject bag(String res, JSONObject u) {
        JSONObject o = res(res);
        o.put("needsendreds", String.valueOf(Store.toInt(s(u, "transmit"))));
        return o;
    }

    /** Published and not past its end. */
    static boolean live(JSONObject a) {
        return "3".equals(s(a, "advstatus")) && s(a, "enddate").compareTo(Store.now()) > 0;
    }

    static JSONObject row(Store st, JSONObject a) {
        JSONObject o = new JSONObject(true);
        o.putAll(a);
        JSONObject u = st.user(s(a, "fateid"));
        o.put("storename", s(u, "storename"));
        o.put("nickname", s(u, "nickname"));
        o.put("headpic", s(u, "headpic"));
        o.put("ownerid", s(a, "fateid"));
        return o;
    }

    /**
     * Whether an advert's targeting (fateid: the store, distance km or "666" for any, sex "1", "2"
     * or "12", age groups "23,34,45,56,6+" or "all") takes in a member.
     */
    static boolean aimsAt(Store st, JSONObject a, JSONObject u) {
        String sex = s(a, "sex");
        if (("1".equals(sex) || "2".equals(sex)) && !sex.equals(s(u, "sex"))) return false;
        String age = s(a, "age"), ua = Store.age(u);
        if (!age.isEmpty() && !age.contains("all") && !ua.isEmpty()) {
            int y = Integer.parseInt(ua);
            String group = y >= 60 ? "6+" : y >= 20 ? (y / 10) + "" + (y / 10 + 1) : "";
            if (!age.contains(group) || group.isEmpty()) return false;
        }
        double km = km(s(a, "distance"));
        if (km > 0) {
            double d = Store.distanceKm(Store.place(st.user(s(a, "fateid"))), Store.place(u));
            if (d < 0 || d > km) return false;
        }
        return true;
    }

    /** "3公里", "500米", "5" (km); "666" or "距离不限" mean any distance (0). */
    private static double km(String v) {
        String n = v.replaceAll("[^0-9.]", "");
        if (n.isEmpty() || "666".equals(v)) return 0;
        double d = Double.parseDouble(n);
        return v.contains("米") && !v.contains("公里") && !v.contains("千米") ? d / 1000 : d;
    }
}
