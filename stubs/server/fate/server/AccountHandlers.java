// Stands in for the app's backend: accounts, profiles, certification and settings (test code only).
package fate.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Random;

import static fate.server.Store.s;

/** Register, log in, SMS codes, profile fields, certification, levels, settings and pictures. */
class AccountHandlers {

    static JSONObject res(String v) {
        JSONObject o = new JSONObject(true);
        o.put("res", v);
        return o;
    }

    static void add(Map<String, FateServer.Handler> routes, Store st) {

        routes.put("fate/tools/sendsms.action", r -> {
            JSONObject m = new JSONObject(true);
            m.put("tel", r.p("phonenum0429030"));
            m.put("code", r.p("code0429030"));
            m.put("time", System.currentTimeMillis());
            st.sms.add(m);
            return res("OK");
        });

        routes.put("fate/resu/login.action", r -> {
            JSONObject u = st.userByTel(r.p("name0429016"));
            if (u == null) return res("ybunregistuser");
            boolean ok = "y".equals(r.p("validatemode0429016"))
                    ? smsCode(st, s(u, "tel")) != null
                    : s(u, "password").equals(r.p("password0429016"));
            if (!ok) return res("ticketerror");
            JSONObject o = res("success");
            o.put("ybid", s(u, "ybid"));
            o.put("pwd", s(u, "password"));
            o.put("cpwd", s(u, "cpwd"));
            o.put("nickname", s(u, "nickname"));
            o.put("memexp", s(u, "memexp"));
            o.put("headpic", s(u, "headpic"));
            for (String k : new String[]{"sex", "location", "usertype", "indus", "tel", "status", "openid",
                    "invitecode", "bindcode", "leadid", "birthday", "addr", "intro", "lunardate", "locmode", "storeloc"}) {
                o.put(k, s(u, k));
            }
            return o;
        });

        // Register: tel, password, code (the SMS code sent to tel), optional invitecode of a referrer.
        routes.put("fate/resu/regist.action", r -> {
            if (st.userByTel(r.p("tel")) != null) return res("registeduser");
            if (!r.p("code").equals(smsCode(st, r.p("tel")))) return res("codeerror");
            JSONObject lead = st.userByInvitecode(r.p("invitecode"));
            if (!r.p("invitecode").isEmpty() && lead == null) return res("invitecodeerror");
            JSONObject u = new JSONObject(true);
            String id = st.nextId();
            u.put("ybid", id);
            u.put("tel", r.p("tel"));
            u.put("password", r.p("password"));
            u.put("cpwd", "c" + Integer.toHexString(new Random().nextInt() | 0x10000000));
            u.put("nickname", "缘友" + r.p("tel").substring(Math.max(0, r.p("tel").length() - 4)));
            u.put("usertype", "1");
            u.put("locmode", "0");
            u.put("single", "1");
            u.put("balance", "0.00");
            u.put("yuanscore", "60");
            u.put("transmit", "0");
            u.put("invitecode", inviteCode(st));
            u.put("createdate", Store.now());
            st.users.add(u);
            if (lead != null) bind(st, u, lead);
            JSONObject o = res("success");
            o.put("ybid", id);
            o.put("cpwd", s(u, "cpwd"));
            o.put("invitecode", s(u, "invitecode"));
            return o;
        });

        // Reset a forgotten password: tel, code (the SMS code sent to tel), password.
        routes.put("fate/resu/resp.action", r -> {
            JSONObject u = st.userByTel(r.p("tel"));
            if (u == null) return res("ybunregistuser");
            if (!r.p("code").equals(smsCode(st, r.p("tel")))) return res("codeerror");
            u.put("password", r.p("password"));
            return res("success");
        });

        // Change the password: ybid, oldpwd, newpwd.
        routes.put("fate/resu/updatepwd.action", r -> {
            JSONObject u = st.user(r.p("ybid"));
            if (u == null) return res("ybunregistuser");
            if (!s(u, "password").equals(r.p("oldpwd"))) return res("ticketerror");
            u.put("password", r.p("newpwd"));
            return res("success");
        });

        // Close the account: ybid. The member, its follows and fate-friend marks go.
        routes.put("fate/resu/unregist.action", r -> {
            JSONObject u = st.user(r.p("ybid"));
            if (u == null) return res("ybunregistuser");
            st.users.remove(u);
            st.follows.removeIf(f -> s(f, "fateid").equals(s(u, "ybid")) || s(f, "concernid").equals(s(u, "ybid")));
            return res("success");
        });

        // Profile fields, one or more per call (the sync services, the profile and invite-code screens).
        routes.put("fate/resu/mm.action", r -> {
            JSONObject u = st.user(r.p("ybid"));
            if (u == null) return res("ybunregistuser");
            for (String k : new String[]{"birthday", "nickname", "tel", "sex", "addr", "intro", "indus", "location", "headpic"}) {
                if (r.params.containsKey(k)) u.put(k, r.p(k));
            }
            if (r.params.containsKey("lunarbirthdate")) u.put("lunardate", r.p("lunarbirthdate"));
            if (r.params.containsKey("upbirth")) u.put("birthtime", r.p("upbirth"));
            JSONObject o = res("success");
            if (r.params.containsKey("invitecode")) {
                JSONObject lead = st.userByInvitecode(r.p("invitecode"));
                String status;
                if (!s(u, "bindcode").isEmpty()) status = "alreadybind";
                else if (lead == null) status = "nocode";
                else if (lead == u) status = "self";
                else {
                    bind(st, u, lead);
                    status = "success";
                }
                o.put("invitestatus", status);
            }
            return o;
        });

        routes.put("fate/resu/getmeminfo.action", r -> {
            JSONObject u = st.user(r.p("fateid"));
            if (u == null) return res("nouser");
            JSONObject o = res("success");
            o.put("balance", Store.money(s(u, "balance")).toPlainString());
            int feeldays = 7;
            boolean feelOver = s(u, "createdate").length() >= 10
                    && Store.addDays(s(u, "createdate").substring(0, 10), feeldays).compareTo(Store.today()) < 0;
            o.put("needmemauth", !"1".equals(s(u, "status")) && feelOver ? "y" : "n");
            o.put("feeldays", String.valueOf(feeldays));
            o.put("transmit", String.valueOf(Store.toInt(s(u, "transmit"))));
            o.put("status", s(u, "status"));
            o.put("storestatus", s(u, "storestatus"));
            o.put("parstatus", s(u, "parstatus"));
            JSONObject info = st.friendRow(u);
            for (String k : new String[]{"realname", "idcardnum", "idcardfront", "idcardback", "refusereason",
                    "partnerrefusereason", "storerefusereason", "storename", "storedesc", "onbusiness", "storeaddr",
                    "storetel", "storewx", "licence", "storepic"}) {
                info.put(k, s(u, k));
            }
            o.put("meminfo", info);
            o.put("memtip", Store.memtip(u));
            o.put("storetip", Store.storetip(u));
            o.put("partnertip", Store.partnertip(u));
            o.put("storeaddr", s(u, "storeaddr"));
            o.put("sn", s(u, "storename"));
            o.put("storelocation", s(u, "storeloc"));
            o.put("contact", !s(u, "storetel").isEmpty() ? s(u, "storetel") : s(u, "storewx"));
            o.put("fatescore", s(u, "yuanscore"));
            o.put("ob", s(u, "onbusiness"));
            // Whether the asking member (curfateid) follows this one.
            boolean concern = false;
            for (JSONObject f : st.follows) {
                if (s(f, "fateid").equals(r.p("curfateid")) && s(f, "concernid").equals(s(u, "ybid"))) concern = true;
            }
            o.put("concern", concern ? "y" : "n");
            return o;
        });

        routes.put("fate/my/getmemtip.action", r -> {
            JSONObject u = st.user(r.p("fateid"));
            if (u == null) return res("nouser");
            JSONObject o = res("success");
            o.put("memtip", Store.memtip(u));
            o.put("storetip", Store.storetip(u));
            return o;
        });

        // Member (pauth), partner (parauth) and store (sauth) certification requests.
        routes.put("fate/resu/authdeal.action", r -> {
            JSONObject u = st.user(r.p("ybid0429630"));
            if (u == null) return res("ybunregistuser");
            String type = r.p("authtype");
            String field = "pauth".equals(type) ? "status" : "parauth".equals(type) ? "parstatus" : "storestatus";
            if ("1".equals(s(u, field))) return res("noneed");
            u.put(field, "0");
            u.put("realname", r.p("realname"));
            u.put("sex", r.p("sex"));
            if ("sauth".equals(type)) {
                for (String k : new String[]{"storename", "storedesc", "storeaddr", "onbusiness", "storetel", "storewx", "storeloc"}) {
                    u.put(k, r.p(k));
                }
                u.put("indus", r.p("storeindus"));
            }
            JSONObject o = res("success");
            o.put("needpay", Store.PARTNER_FEE);
            return o;
        });

        routes.put("fate/resu/getlocmode.action", r -> {
            JSONObject o = res("success");
            o.put("locmode", s(st.user(r.p("ybid")), "locmode"));
            return o;
        });

        routes.put("fate/resu/setlocmode.action", r -> {
            JSONObject u = st.user(r.p("ybid"));
            if (u == null) return res("nouser");
            u.put("locmode", r.p("locmode"));
            return res("success");
        });

        routes.put("fate/resu/getmemstatus.action", r -> {
            JSONObject o = res("success");
            o.put("ms", s(st.user(r.p("ybidgsin808")), "single"));
            return o;
        });

        routes.put("fate/resu/setmemstatus.action", r -> {
            JSONObject u = st.user(r.p("ybidsig807"));
            if (u == null) return res("nouser");
            u.put("single", r.p("mssig807"));
            return res("success");
        });

        // Store rent paid so far: months (sfc) and the rent's expiry (exd).
        routes.put("fate/resu/gsi.action", r -> {
            JSONObject u = st.user(r.p("fateid"));
            JSONObject o = res(u == null ? "nouser" : "success");
            o.put("sfc", String.valueOf(Store.toInt(s(u, "storefeecount"))));
            o.put("exd", s(u, "storeexp"));
            return o;
        });

        routes.put("fate/my/mylevel.action", r -> {
            JSONObject u = st.user(r.p("fateid"));
            if (u == null) return res("nouser");
            List<JSONObject> inv = st.invitees(u);
            int members = 0, stores = 0, partners = 0;
            for (JSONObject i : inv) {
                if ("1".equals(s(i, "status"))) members++;
                if ("1".equals(s(i, "storestatus"))) stores++;
                if ("1".equals(s(i, "parstatus"))) partners++;
            }
            boolean partner = "1".equals(s(u, "parstatus")), store = "1".equals(s(u, "storestatus"));
            String level = partner && store ? "partner-store" : partner ? "partner" : store ? "store"
                    : !"1".equals(s(u, "status")) ? "user" : members > 0 ? "partjober" : "member";
            JSONObject o = res("success");
            o.put("level", level);
            o.put("members", String.valueOf(members));
            o.put("stores", String.valueOf(stores));
            o.put("partners", String.valueOf(partners));
            return o;
        });

        // Fate analysis from the birthday: the year's animal and the star sign.
        routes.put("fate/my/mf.action", r -> {
            JSONObject u = st.user(r.p("fateid"));
            String b = s(u, "birthday");
            if (b.length() < 10) return res("nobirthday");
            String[] animals = {"猴", "鸡", "狗", "猪", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊"};
            String[] signs = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
            int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
            int y = Integer.parseInt(b.substring(0, 4)), m = Integer.parseInt(b.substring(5, 7)), d = Integer.parseInt(b.substring(8, 10));
            String sign = signs[d >= starts[m - 1] ? m % 12 : m - 1];
            JSONObject o = res("success");
            o.put("youranalysis", "您属" + animals[y % 12] + "，" + sign + "。" + (Store.toInt(s(u, "yuanscore")) >= 80
                    ? "近期缘份旺盛，宜多结识身边的缘友。" : "近期宜静心积累，多关注身边的缘友，缘份自会到来。"));
            return o;
        });

        routes.put("fate/my/csi.action", r -> {
            JSONObject o = res("success");
            o.put("cst", s(st.config, "cstel"));
            o.put("xw", s(st.config, "cswx"));
            return o;
        });

        routes.put("fate/my/cops.action", r -> {
            JSONObject c = new JSONObject(true);
            c.putAll(r.params);
            c.put("createdate", Store.now());
            st.coops.add(c);
            return res("success");
        });

        // Whether the member may still bind a referrer's invite code (within 7 days of registering).
        routes.put("fate/my/checkbct.action", r -> {
            JSONObject u = st.user(r.p("fateid732ti"));
            String c = s(u, "createdate");
            return res(c.length() >= 10 && Store.addDays(c.substring(0, 10), 7).compareTo(Store.today()) >= 0 ? "intime" : "timeout");
        });

        // Certification picture upload (multipart): ybid, pictype (front, back, lic, store, head) and
        // one file. Answers the stored picture's absolute URL; the member's record keeps the relative path.
        routes.put("fate/resu/uploadauthpic.action", r -> {
            if (r.files.isEmpty()) return "uploaderror";
            String path = st.savePicture(r.files.get(0));
            JSONObject u = st.user(r.p("ybid"));
            String field = Map.of("front", "idcardfront", "back", "idcardback", "lic", "licence",
                    "store", "storepic", "head", "headpic").get(r.p("pictype"));
            if (u != null && field != null) u.put(field, path);
            return r.origin + "/fate-treasure/" + path;
        });
    }

    /** The code sent to tel by SMS within the last 300 s, or null. */
    static String smsCode(Store st, String tel) {
        for (int i = st.sms.size() - 1; i >= 0; i--) {
            JSONObject m = st.sms.get(i);
            if (tel.equals(s(m, "tel")) && System.currentTimeMillis() - m.getLongValue("time") <= 300_000) {
                return s(m, "code");
            }
        }
        return null;
    }

    private static String inviteCode(Store st) {
        Random rnd = new Random();
        String code;
        do {
            code = String.valueOf(100000 + rnd.nextInt(900000));
        } while (st.userByInvitecode(code) != null);
        return code;
    }

    /** Binds a referrer; the new member gets the referrer's welcome red bag (claimed once a paid member). */
    private static void bind(Store st, JSONObject u, JSONObject lead) {
        u.put("bindcode", s(lead, "invitecode"));
        u.put("leadid", s(lead, "ybid"));
        MoneyHandlers.newBag(st, lead, u, "invitegift", st.config.containsKey("invitegift") ? s(st.config, "invitegift") : "1.00");
    }
}
