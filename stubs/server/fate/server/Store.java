// Stands in for the app's backend: the in-memory data of the replacement server (test code only).
package fate.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All the data the server keeps. Every record is a JSONObject of string fields, so the seed file,
 * the replies and the tests use the same field names as the app's model classes.
 * Tests may read and change any of the lists, or call {@link #load(String)} with their own data.
 */
public class Store {

    public static final String MEMBER_FEE = "5.00";      // a month of membership
    public static final String STORE_FEE = "200.00";     // a month of store rent
    public static final String PARTNER_FEE = "100.00";   // partner consultation fee
    public static final String TRANS_BAG = "0.50";       // value of one transfer red bag
    public static final double NEAR_KM = 50;             // fate friends: members within this distance
    public static final int ADV_BAGS_PER_DAY = 5;        // advert red bags one member may claim a day
    public static final int TICKET_BUY_LIMIT = 3;        // times one member may buy the same ticket

    public JSONObject config = new JSONObject();
    public List<JSONObject> users = new ArrayList<>();
    public List<JSONObject> follows = new ArrayList<>();
    public List<JSONObject> tickets = new ArrayList<>();
    public List<JSONObject> purchases = new ArrayList<>();
    public List<JSONObject> adverts = new ArrayList<>();
    public List<JSONObject> views = new ArrayList<>();
    public List<JSONObject> bags = new ArrayList<>();
    public List<JSONObject> fatebags = new ArrayList<>();
    public List<JSONObject> recruits = new ArrayList<>();
    public List<JSONObject> cashes = new ArrayList<>();
    public List<JSONObject> orders = new ArrayList<>();
    public List<JSONObject> sms = new ArrayList<>();
    public List<JSONObject> coops = new ArrayList<>();
    public Map<String, byte[]> pictures = new HashMap<>();
    private int seq = 100000;

    /** Seeds read so far, by resource: each is read from the classpath once. */
    private static final Map<String, String> SEEDS = new HashMap<>();

    /** Loads a seed from the classpath (e.g. "fate/server/seed.json"), replacing all data. */
    public synchronized void load(String resource) {
        String json;
        synchronized (SEEDS) {
            json = SEEDS.get(resource);
            if (json == null) {
                try (InputStream in = Store.class.getClassLoader().getResourceAsStream(resource)) {
                    json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    throw new RuntimeException("cannot load " + resource, e);
                }
                SEEDS.put(resource, json);
            }
        }
        loadJson(json);
    }

    /**
     * Replaces all data with the given JSON. String values "@today+N" and "@now+N" (N days, may be
     * negative) become dates, so the seed stays current.
     */
    public synchronized void loadJson(String json) {
        JSONObject root = JSON.parseObject(json);
        config = root.containsKey("config") ? root.getJSONObject("config") : new JSONObject();
        users = list(root, "users");
        follows = list(root, "follows");
        tickets = list(root, "tickets");
        purchases = list(root, "purchases");
        adverts = list(root, "adverts");
        views = list(root, "views");
        bags = list(root, "bags");
        fatebags = list(root, "fatebags");
        recruits = list(root, "recruits");
        cashes = list(root, "cashes");
        orders = new ArrayList<>();
        sms = new ArrayList<>();
        coops = new ArrayList<>();
        pictures = new HashMap<>();
    }

    private List<JSONObject> list(JSONObject root, String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray arr = root.getJSONArray(key);
        if (arr == null) return out;
        for (int i = 0; i < arr.size(); i++) {
            JSONObject o = arr.getJSONObject(i);
            for (String k : o.keySet()) {
                Object v = o.get(k);
                if (v instanceof String && ((String) v).startsWith("@")) o.put(k, relDate((String) v));
            }
            out.add(o);
        }
        return out;
    }

    private static String relDate(String v) {
        boolean now = v.startsWith("@now");
        String n = v.substring(now ? 4 : 6);
        int days = n.isEmpty() ? 0 : Integer.parseInt(n.replace("+", ""));
        return now ? addDays(now(), days) : addDays(today(), days);
    }

    // ---- ids and dates ----

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Adds days to "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss", keeping the format. */
    public static String addDays(String date, int days) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(date));
            c.add(Calendar.DATE, days);
            return f.format(c.getTime());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String addMonth(String date) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(date));
            c.add(Calendar.MONTH, 1);
            return f.format(c.getTime());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- users ----

    public synchronized JSONObject user(String ybid) {
        if (ybid == null) return null;
        for (JSONObject u : users) if (ybid.equals(u.getString("ybid"))) return u;
        return null;
    }

    public synchronized JSONObject userByTel(String tel) {
        if (tel == null) return null;
        for (JSONObject u : users) if (tel.equals(u.getString("tel"))) return u;
        return null;
    }

    public synchronized JSONObject userByInvitecode(String code) {
        if (code == null || code.isEmpty()) return null;
        for (JSONObject u : users) if (code.equals(u.getString("invitecode"))) return u;
        return null;
    }

    /** Members who bound this user's invite code. */
    public synchronized List<JSONObject> invitees(JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : users) {
            if (!s(u, "invitecode").isEmpty() && s(u, "invitecode").equals(s(o, "bindcode"))) out.add(o);
        }
        return out;
    }

    public static String s(JSONObject o, String key) {
        String v = o == null ? null : o.getString(key);
        return v == null ? "" : v;
    }

    /** "notexpire", "todayexpire", "expired" or "nocharge" from a "yyyy-MM-dd" expiry. */
    public static String tip(String exp) {
        if (exp == null || exp.isEmpty()) return "nocharge";
        int c = exp.substring(0, 10).compareTo(today());
        return c > 0 ? "notexpire" : c == 0 ? "todayexpire" : "expired";
    }

    public static String memtip(JSONObject u) {
        return tip(s(u, "memexp"));
    }

    public static String storetip(JSONObject u) {
        return "store" + tip(s(u, "storeexp"));
    }

    public static String partnertip(JSONObject u) {
        return "partner" + tip(s(u, "partnerexp"));
    }

    /** A certified member whose membership is paid up. */
    public static boolean isPaidMember(JSONObject u) {
        String t = memtip(u);
        return "1".equals(s(u, "status")) && (t.equals("notexpire") || t.equals("todayexpire"));
    }

    public static String age(JSONObject u) {
        String b = s(u, "birthday");
        if (b.length() < 4) return "";
        try {
            int y = Integer.parseInt(b.substring(0, 4));
            int age = Integer.parseInt(today().substring(0, 4)) - y;
            if (b.length() >= 10 && b.substring(5, 10).compareTo(today().substring(5, 10)) > 0) age--;
            return String.valueOf(age);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** Left red bags of a store's published adverts, the "gift" the lists mark. */
    public synchronized String sendmoney(JSONObject u) {
        int left = 0;
        for (JSONObject a : adverts) {
            if (s(a, "fateid").equals(s(u, "ybid")) && "3".equals(s(a, "advstatus"))
                    && s(a, "enddate").compareTo(now()) > 0) left += toInt(s(a, "leftgift"));
        }
        return String.valueOf(left);
    }

    /** A member as a YuanFriend row (the fields the lists, maps and profiles read). */
    public synchronized JSONObject friendRow(JSONObject u) {
        JSONObject r = new JSONObject(true);
        r.put("id", s(u, "ybid"));
        r.put("fateid", s(u, "ybid"));
        r.put("nickname", s(u, "nickname"));
        r.put("headpic", s(u, "headpic"));
        r.put("pic", s(u, "headpic"));
        r.put("age", age(u));
        r.put("sex", s(u, "sex"));
        r.put("yuanscore", s(u, "yuanscore"));
        r.put("usertype", s(u, "usertype"));
        r.put("sendmoney", sendmoney(u));
        r.put("indus", s(u, "indus"));
        r.put("location", s(u, "location"));
        r.put("locmode", s(u, "locmode"));
        r.put("single", s(u, "single"));
        r.put("intro", s(u, "intro"));
        r.put("createdate", s(u, "createdate"));
        r.put("lastupdate", s(u, "createdate"));
        boolean store = "1".equals(s(u, "storestatus"));
        r.put("storename", store ? s(u, "storename") : "");
        r.put("storepic", store ? s(u, "storepic") : "");
        r.put("storelocation", store ? s(u, "storeloc") : "");
        return r;
    }

    // ---- positions ----

    /** Distance in km between two "lng,lat" positions; -1 when either is missing. */
    public static double distanceKm(String a, String b) {
        double[] p = pos(a), q = pos(b);
        if (p == null || q == null) return -1;
        double lat1 = Math.toRadians(p[1]), lat2 = Math.toRadians(q[1]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(q[0] - p[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(h));
    }

    private static double[] pos(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        if (p.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Where a member is: the store's position for a certified store, else the member's. */
    public static String place(JSONObject u) {
        String loc = s(u, "location");
        return loc.isEmpty() ? s(u, "storeloc") : loc;
    }

    // ---- money ----

    public static BigDecimal money(String v) {
        try {
            return new BigDecimal(v.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (Exception e) {
            return BigDecimal.ZERO.setScale(2);
        }
    }

    public static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Adds (or with a negative amount takes) money from a balance and writes the cash record. */
    public synchronized void book(JSONObject u, BigDecimal amount, String busitype) {
        u.put("balance", money(s(u, "balance")).add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
        JSONObject c = new JSONObject(true);
        c.put("id", nextId());
        c.put("fateid", s(u, "ybid"));
        c.put("busitype", busitype);
        c.put("amount", (amount.signum() >= 0 ? "+" : "") + amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        c.put("createdate", now());
        cashes.add(c);
    }

    public boolean canPay(JSONObject u, BigDecimal amount) {
        return money(s(u, "balance")).compareTo(amount) >= 0;
    }

    // ---- lookups ----

    public synchronized JSONObject byId(List<JSONObject> list, String id) {
        if (id == null) return null;
        for (JSONObject o : list) if (id.equals(o.getString("id"))) return o;
        return null;
    }

    /** The ticket categories: the app sends the code or the name. */
    public static final String[][] CATEGORIES = {
            {"msbp", "美食爆品"}, {"xxyl", "休闲娱乐"}, {"wcly", "外出旅游"}, {"shfw", "生活服务"}, {"yfzp", "缘份招聘"}};

    public static String categoryCode(String v) {
        for (String[] c : CATEGORIES) if (c[1].equals(v)) return c[0];
        return v == null ? "" : v;
    }

    /** Stores a picture and gives its path relative to the app's picture root. */
    public synchronized String savePicture(byte[] data) {
        String name = "upload/p" + nextId() + ".jpg";
        pictures.put(name, data);
        return name;
    }
}
