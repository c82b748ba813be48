/*
 * get appends the params to the URL, and both post forms wrap their payload as a Body. execute
 * opens an HttpURLConnection with fixed timeouts and writes any Body as a POST. It then reads the
 * status and the body as UTF-8 text. An IOException becomes status 0 with the error text, and the
 * connection is disconnected in every case. One lazily made instance is shared.
 */
package com.ralrorix.wandamovie.net;

import com.ralrorix.wandamovie.utils.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * The app's HTTP client. Every call gives a Response, never null: the status and the body, or,
 * when no answer came, status 0, an empty body and the error.
 */
public class HttpClientHelper {

    /**
     * In milliseconds: 15 s to connect, 30 s between reads.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static HttpClientHelper instance;

    private HttpClientHelper() {
    }

    /**
     * synchronized so two threads asking at once cannot make two instances.
     */
    public static synchronized HttpClientHelper getInstance() {
        if (instance == null) {
            instance = new HttpClientHelper();
        }
        return instance;
    }

    public Response get(String url, HashMap<String, String> params) {
        return execute(URLUtil.createGetUrlWithParams(url, params), null, null);
    }

    public Response post(String url, HashMap<String, String> params) {
        return execute(url, "application/x-www-form-urlencoded; charset=UTF-8", new Body() {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                // Sent as UTF-8, matching the charset named in the Content-Type.
                out.write(URLUtil.encodeParams(params).getBytes("UTF-8"));
            }
        });
    }

    public Response post(String url, final MultipartEntity entity) {
        // The Content-Type comes from the entity, so its multipart boundary matches the bytes it
        // writes.
        return execute(url, entity.getContentType().getValue(), new Body() {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                entity.writeTo(out);
            }
        });
    }

    private interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    private Response execute(String url, String contentType, Body body) {
        Response response = new Response();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // A null Body means a GET; only a body switches the method to POST.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                body.writeTo(out);
                // The body must be fully written and closed before getResponseCode completes the
                // request and waits for the answer.
                out.close();
            }
            response.setStatusCode(conn.getResponseCode());
            // Codes of 400 and up carry their body on the error stream, and getInputStream throws
            // for them.
            InputStream in = response.getStatusCode() < 400 ? conn.getInputStream()
                    : conn.getErrorStream();
            // getErrorStream can be null when the server sent no body; that gives an empty string.
            response.setResponseStr(in == null ? "" : read(in));
        } catch (IOException e) {
            response.setStatusCode(0);
            response.setResponseStr("");
            response.setError(e.toString());
        } finally {
            if (conn != null) {
                // Runs after both success and failure.
                conn.disconnect();
            }
        }
        return response;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            data.write(buffer, 0, len);
        }
        in.close();
        // Bytes are joined before decoding, so a multi-byte UTF-8 character split across two reads
        // stays whole.
        return data.toString("UTF-8");
    }
}
