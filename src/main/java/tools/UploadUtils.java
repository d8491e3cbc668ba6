/*
 * Builds the multipart body by hand over HttpURLConnection: each text field is written as its own
 * part, then each file as image/jpeg, then the closing boundary. The single-file method wraps its
 * file in a one-element list and takes the same path. I/O errors propagate to the caller, unlike
 * InterfaceUtils.submitPostData, which returns an empty string.
 */
package tools;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Blocking multipart/form-data POSTs of text fields and picture files; call them from worker
 * threads only. Every file goes in a part named "file", in list order. Returns the reply body.
 */
public class UploadUtils {

    /**
     * One fixed boundary for every request; it opens each part, and with two trailing dashes it
     * ends the body.
     */
    private static final String BOUNDARY = "----FateFormBoundary7MA4YWxkTrZu0gW";

    public static String uploadParamAndFile(String url, Map<String, String> params, File file) throws IOException {
        return uploadParamAndFiles(url, params, Collections.singletonList(file));
    }

    public static String uploadParamAndFiles(String url, Map<String, String> params, List<File> files) throws IOException {
        // Goes through InterfaceUtils.serverUrl, so the fate.server property redirects uploads as
        // well.
        HttpURLConnection conn = (HttpURLConnection) new URL(InterfaceUtils.serverUrl(url)).openConnection();
        conn.setConnectTimeout(5000);
        // Read timeout twice that of InterfaceUtils, to allow for picture uploads.
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        // Closing this stream completes the request body before the reply is read.
        try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=utf-8\r\n\r\n").getBytes("utf-8"));
                // Values are sent as raw UTF-8 and are not URL-encoded.
                out.write(entry.getValue().getBytes("utf-8"));
                out.write("\r\n".getBytes("utf-8"));
            }
            for (File file : files) {
                out.write(("--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes("utf-8"));
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
                out.write("\r\n".getBytes("utf-8"));
            }
            // The closing boundary, with its two trailing dashes, marks the end of the body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("utf-8"));
        }
        return InterfaceUtils.readBody(conn.getInputStream(), "utf-8");
    }
}
