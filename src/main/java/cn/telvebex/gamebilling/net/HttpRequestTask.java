/*
 * Runs one HTTP request on a separate thread: the setters fill in the URL, method, headers, body
 * and handler before start(), and run() reads them on the new thread. run() opens the connection
 * with 15-second connect and read timeouts, sends the headers in the order they were set, and
 * writes the body if there is one. It then reads only the status code, closes the response stream,
 * disconnects, and posts a single result code to the handler.
 */
package cn.telvebex.gamebilling.net;

import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request on its own thread. A Handler, when set, gets SUCCESS after a 2xx answer,
 * HTTP_ERROR after any other answer and NETWORK_ERROR when no answer came.
 */
public final class HttpRequestTask extends Thread {

    /**
     * These are the what codes of the empty message posted to the handler; the message carries no
     * other data.
     */
    public static final int SUCCESS = 4100;
    public static final int HTTP_ERROR = 4112;
    public static final int NETWORK_ERROR = 4113;

    private final String url;
    private String method = "GET";
    private byte[] body;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private Handler handler;

    public HttpRequestTask(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        int what;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                // Turning output on is what makes the connection send a body; with no body set,
                // the request goes out without one.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // For codes of 400 and above, getInputStream throws, so the error stream is used
            // instead; it can be null, and the body is closed unread.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            // For example, 200 and 204 give SUCCESS, while 404 or 500 give HTTP_ERROR.
            what = code >= 200 && code < 300 ? SUCCESS : HTTP_ERROR;
            Log.i("HttpRequestTask", url + " answered " + code);
        } catch (Exception e) {
            Log.w("HttpRequestTask", url + " failed: " + e);
            // Any exception thrown before a status code was read ends up here, including a bad
            // URL, a timeout or a refused connection.
            what = NETWORK_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // The handler is told only after the finally block, so the connection has already been
        // disconnected when the message arrives.
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

}
