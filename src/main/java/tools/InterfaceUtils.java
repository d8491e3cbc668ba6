package tools;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking form POSTs to the backend; call them from worker threads only.
 */
public class InterfaceUtils {

    /**
     * Posts the params form-encoded in the given charset and returns the reply body, or "" on
     * any failure.
     */
    public static String submitPostData(Map<String, String> params, String encode, String url) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append("&");
                }
                body.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode));
            }
            byte[] data = body.toString().getBytes(encode);
            HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encode);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            } catch (java.io.IOException e) {
                conn.disconnect();
                throw e;
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return readBody(conn.getInputStream(), encode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses a JSON reply; an empty object when it is not JSON.
     */
    public static JSONObject parseEasyJson(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * With the system property fate.server set (e.g. http://127.0.0.1:8080), the URL's scheme,
     * host and port are replaced by it and the path is kept.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("fate.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^[A-Za-z]+://[^/]+", server);
    }

    static String readBody(InputStream in, String encode) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return new String(bytes.toByteArray(), encode);
    }
}
