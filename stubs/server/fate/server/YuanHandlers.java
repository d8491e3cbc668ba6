// Stands in for the app's backend: fate friends, recommendations and follows (test code only).
package fate.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static fate.server.AccountHandlers.res;
import static fate.server.Store.s;

/**
 * Fate friends are the members near one's position (Store.NEAR_KM, from the stored "lng,lat"
 * positions), plus those one added from the recommendations, less those one deleted.
 */
class YuanHandlers {

    static void add(Map<String, FateServer.Handler> routes, Store st) {

        routes.put("fate/yuan/gyf.action", r -> {
            JSONObject me = st.user(r.p("ybid0429039"));
            List<JSONObject> list = new ArrayList<>();
            if (me != null) {
                for (JSONObject u : friends(st, me)) {
                    if (matches(u, r.p("indus0429039"), r.p("usertype0429039"), r.p("sex0429039"), r.p("storefate0429039"))) list.add(u);
                }
                list.sort(Comparator.comparingDouble(u -> Store.distanceKm(Store.place(me), Store.place(u))));
            }
            JSONObject o = res(me == null ? "nouser" : "success");
            o.put("yfs", rows(st, list));
            return o;
        });

        // Daily recommendations: members who are not yet fate friends, best fate score first;
        // usertype "1" people, "s" stores, none both.
        routes.put("fate/yuan/grecom.action", r -> {
            JSONObject me = st.user(r.p("ybid745ru"));
            List<JSONObject> list = new ArrayList<>();
            if (me != null) {
                List<JSONObject> friends = friends(st, me);
                for (JSONObject u : st.users) {
                    if (u == me || friends.contains(u) || ids(me, "yfdel").contains(s(u, "ybid"))) continue;
                    boolean store = "1".equals(s(u, "storestatus"));
                    if ("s".equals(r.p("usertype")) && !store || "1".equals(r.p("usertype")) && store) continue;
                    list.add(u);
                }
                list.sort(Comparator.comparingInt(u -> -Store.toInt(s(u, "yuanscore"))));
            }
            JSONArray rows = rows(st, list.subList(0, Math.min(10, list.size())));
            for (int i = 0; i < rows.size(); i++) rows.getJSONObject(i).put("createdate", Store.now());
            JSONObject o = res(me == null ? "nouser" : "success");
            o.put("yfs", rows);
            return o;
        });

        // Add a recommended member to one's fate friends.
        routes.put("fate/yuan/recomup.action", r -> {
            JSONObject me = st.user(r.p("ybidrc749"));
            JSONObject u = st.user(r.p("fateidrc749"));
            if (me == null || u == null) return res("nouser");
            boolean already = friends(st, me).contains(u);
            if (!already) {
                ids(me, "yfdel").remove(s(u, "ybid"));
                ids(me, "yfadd").add(s(u, "ybid"));
            }
            JSONObject o = res(already ? "already" : "success");
            o.put("yfcount", String.valueOf(friends(st, me).size()));
            return o;
        });

        routes.put("fate/yuan/delf.action", r -> {
            JSONObject me = st.user(r.p("ybid751429lt"));
            JSONObject u = st.user(r.p("fateid751429lt"));
            if (me == null || u == null || !friends(st, me).contains(u)) return res("notfriend");
            ids(me, "yfadd").remove(s(u, "ybid"));
            ids(me, "yfdel").add(s(u, "ybid"));
            return res("success");
        });

        routes.put("fate/concern/gmf.action", r -> follows(st, r, true));
        routes.put("fate/concern/gfm.action", r -> follows(st, r, false));

        // Follow a member: ybid (me), fateid (whom), ct (the area: local, store, x ...; default local).
        routes.put("fate/concern/addc.action", r -> {
            JSONObject me = st.user(r.p("ybid"));
            JSONObject u = st.user(r.p("fateid"));
            if (me == null || u == null || me == u) return res("nouser");
            String ct = r.p("ct").isEmpty() ? "local" : r.p("ct");
            for (JSONObject f : st.follows) {
                if (s(f, "fateid").equals(s(me, "ybid")) && s(f, "concernid").equals(s(u, "ybid")) && ct.equals(s(f, "ct"))) {
                    return res("already");
                }
            }
            JSONObject f = new JSONObject(true);
            f.put("id", st.nextId());
            f.put("fateid", s(me, "ybid"));
            f.put("concernid", s(u, "ybid"));
            f.put("ct", ct);
            f.put("concerndate", Store.now());
            f.put("concernstatus", "1");
            st.follows.add(f);
            return res("success");
        });

        // Unfollow: ybid, fateid, optional ct (none: in every area).
        routes.put("fate/concern/delc.action", r -> {
            boolean removed = st.follows.removeIf(f -> s(f, "fateid").equals(r.p("ybid"))
                    && s(f, "concernid").equals(r.p("fateid")) && (r.p("ct").isEmpty() || r.p("ct").equals(s(f, "ct"))));
            return res(removed ? "success" : "notconcern");
        });

        // When a member (fateid) watched the adverts of a store (ownerid), optionally of one advert.
        routes.put("fate/resu/getseeadvtime.action", r -> {
            StringBuilder times = new StringBuilder();
            for (JSONObject v : st.views) {
                if (s(v, "fateid").equals(r.p("fateid")) && s(v, "ownerid").equals(r.p("ownerid"))
                        && (r.p("advid").isEmpty() || r.p("advid").equals(s(v, "advid")))) {
                    if (times.length() > 0) times.append(',');
                    times.append(s(v, "createdate"));
                }
            }
            JSONObject o = res("success");
            o.put("seeadvtimes", times.toString());
            return o;
        });
    }

    /** The member's fate friends: near ones and added ones, without deleted ones. */
    static List<JSONObject> friends(Store st, JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        List<Object> del = ids(me, "yfdel"), add = ids(me, "yfadd");
        for (JSONObject u : st.users) {
            if (u == me || del.contains(s(u, "ybid"))) continue;
            double d = Store.distanceKm(Store.place(me), Store.place(u));
            if (d >= 0 && d <= Store.NEAR_KM || add.contains(s(u, "ybid"))) out.add(u);
        }
        return out;
    }

    /** The filters the lists send: industry, stores only, the other sex (of the given own sex). */
    static boolean matches(JSONObject u, String indus, String usertype, String sex, String storefate) {
        if (!indus.isEmpty() && !indus.equals(s(u, "indus"))) return false;
        boolean storesOnly = "s".equals(usertype) || "store".equals(usertype) || "y".equals(storefate);
        if (storesOnly && !"1".equals(s(u, "storestatus"))) return false;
        if (!sex.isEmpty() && !"notset".equals(sex) && (s(u, "sex").isEmpty() || sex.equals(s(u, "sex")))) return false;
        return true;
    }

    static List<Object> ids(JSONObject u, String key) {
        JSONArray a = u.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            u.put(key, a);
        }
        return a;
    }

    static JSONArray rows(Store st, List<JSONObject> users) {
        JSONArray a = new JSONArray();
        for (JSONObject u : users) a.add(st.friendRow(u));
        return a;
    }

    /** Follows as MyFocus rows: mine (whom I follow) or those following me. */
    private static JSONObject follows(Store st, Req r, boolean mine) {
        String me = r.p("ybid");
        String ct = r.p("ct").isEmpty() ? "local" : r.p("ct");
        JSONArray rows = new JSONArray();
        for (JSONObject f : st.follows) {
            if (!ct.equals(s(f, "ct")) || !me.equals(s(f, mine ? "fateid" : "concernid"))) continue;
            JSONObject followed = st.user(s(f, "concernid")), follower = st.user(s(f, "fateid"));
            JSONObject other = mine ? followed : follower;
            if (other == null || !matches(other, r.p("indus"), r.p("usertype"), r.p("sex"), r.p("storefate"))) continue;
            JSONObject row = new JSONObject(true);
            row.put("id", s(f, "id"));
            row.put("fateid", s(f, "fateid"));
            row.put("concernid", s(f, "concernid"));
            row.put("concerndate", s(f, "concerndate"));
            row.put("concernstatus", s(f, "concernstatus"));
            row.put("headpic", s(followed, "headpic"));
            row.put("nickname", s(followed, "nickname"));
            row.put("sendmoney", st.sendmoney(followed));
            row.put("selfpic", s(follower, "headpic"));
            row.put("selfname", s(follower, "nickname"));
            row.put("selfscore", s(follower, "yuanscore"));
            row.put("selfsendmoney", st.sendmoney(follower));
            row.put("yuanscore", s(other, "yuanscore"));
            row.put("age", Store.age(other));
            row.put("sex", s(other, "sex"));
            row.put("indus", s(other, "indus"));
            row.put("createdate", s(f, "concerndate"));
            rows.add(row);
        }
        JSONObject o = res("success");
        o.put("yfs", rows);
        return o;
    }
}
