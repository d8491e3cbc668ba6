// Stands in for the app's backend: a small in-process replacement server (test code only).
package fate.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * The replacement for the app's backend. Requests are POSTs, form-encoded (or multipart with
 * pictures); the route is the path from "fate/" or "v1/" on, whatever prefix stands before it
 * ("backend/core/x" is "fate/x").
 * Replies are JSON objects (lists and objects inside as JSON text), except the three multipart
 * publish calls and the picture upload (plain text).
 * Stored pictures are served back by GET on ".../upload/<name>". See README.md for what each
 * endpoint does.
 *
 * AccountHandlers  fate/resu/login, regist, resp, updatepwd, unregist, mm, getmeminfo, authdeal,
 *                  getlocmode, setlocmode, getmemstatus, setmemstatus, gsi, uploadauthpic;
 *                  fate/tools/sendsms; fate/my/getmemtip, mylevel, mf, csi, cops, checkbct
 * YuanHandlers     fate/yuan/gyf, grecom, recomup, delf; fate/concern/gmf, gfm, addc, delc;
 *                  fate/resu/getseeadvtime
 * TicketHandlers   fate/discount/getdis, getDiscountsOnly, getStoreDiscountsOnly, getStoreDiscounts,
 *                  getftbyid, pftbid, ftsend, balapaydis, adddis, updatedis, getCustDiscsDel, dealft;
 *                  fate/my/gdu, gds, soldfts, getfateticketbyid
 * AdvertHandlers   fate/my/advbycat, getadvbyid, getstoreadvs, gadvs, sendadvs, advsend,
 *                  advsendcostcheck, advsendwxpay, getredbag, vac, getseefs;
 *                  fate/recruit/grecs, recsend
 * MoneyHandlers    fate/shca/gcashes, needpayset, balancepay, memandstorepay, partnerwxpay;
 *                  fate/resu/upmembal; fate/my/sendfateredbag, recieveredbag;
 *                  fate/translink/receivetls, sendtls, receivetl, sendtl, sendtdtofs;
 *                  v1/weixin/apppay (an order nobody pays), v1/weixin/getmo (always refused)
 */
public class FateServer {

    /** One endpoint: gives a JSONObject (sent as JSON) or a String (sent as plain text). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "fate-server");
        t.setDaemon(true);
        return t;
    });

    private FateServer() throws IOException {
        store.load("fate/server/seed.json");
        AccountHandlers.add(routes, store);
        YuanHandlers.add(routes, store);
        TicketHandlers.add(routes, store);
        AdvertHandlers.add(routes, store);
        MoneyHandlers.add(routes, store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at a free port, loaded with the seed data. */
    public static FateServer start() {
        try {
            return new FateServer();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The origin, e.g. "http://127.0.0.1:41234": the value of the fate.server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public Store store() {
        return store;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int up = path.indexOf("/upload/");
        if ("GET".equals(ex.getRequestMethod()) && up >= 0) {
            byte[] pic = store.pictures.get(path.substring(up + 1));
            send(ex, pic == null ? 404 : 200, "image/jpeg", pic == null ? new byte[0] : pic);
            return;
        }
        int at = path.indexOf("/fate/");
        if (at < 0) at = path.indexOf("/v1/");
        String route = at >= 0 ? path.substring(at + 1)
                : path.contains("/core/") ? "fate/" + path.substring(path.indexOf("/core/") + 6) : "";
        Handler h = routes.get(route);
        if (h == null) {
            send(ex, 404, "application/json;charset=utf-8", "{\"res\":\"noaction\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Req req = new Req(route, url(), ex.getRequestHeaders().getFirst("Content-Type"),
                ex.getRequestBody().readAllBytes());
        Object out;
        try {
            synchronized (store) {
                out = h.handle(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (out instanceof String) {
            send(ex, 200, "text/plain;charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
        } else {
            // Lists and objects go as JSON text in a string field: the app reads every field with
            // org.json getString and parses it again with fastjson.
            JSONObject reply = new JSONObject(true);
            for (Map.Entry<String, Object> e : ((JSONObject) out).entrySet()) {
                reply.put(e.getKey(), e.getValue() instanceof JSON ? JSON.toJSONString(e.getValue()) : e.getValue());
            }
            send(ex, 200, "application/json;charset=utf-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
