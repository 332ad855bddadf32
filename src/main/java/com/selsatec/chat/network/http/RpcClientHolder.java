/*
 * Provides one process-wide RpcClient through an eagerly built singleton, so all REST calls share
 * one cookie store and therefore one server session. Each request opens a new HttpURLConnection,
 * attaches the stored cookies and posts the request as JSON. It then stores any cookies the answer
 * sets, and it maps every failure to a default failed DataFromServer.
 */
package com.selsatec.chat.network.http;

import com.evaserver.framework.dto.DataFromClient;
import com.evaserver.framework.dto.DataFromServer;
import com.google.gson.Gson;

import config.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 持有应用唯一的RPC客户端（与聊天服务器的REST通信）。
 */
public class RpcClientHolder {
    /**
     * Created at class load, so getInstance needs no locking and always returns the same holder.
     */
    private static final RpcClientHolder instance = new RpcClientHolder();

    private final RpcClient rpc = new RpcClient();

    public static RpcClientHolder getInstance() {
        return instance;
    }

    public RpcClient getRpc() {
        return rpc;
    }

    /**
     * Sends each DataFromClient as a Gson JSON POST to AppConstants.REST_URL and reads the
     * DataFromServer JSON back. It keeps the server's cookies (the session) in its own
     * CookieManager. Blocking: call it off the UI thread.
     */
    public static class RpcClient {
        /**
         * Used for both connecting and reading. Each blocking step waits at most 10 seconds before
         * the call fails.
         */
        private static final int TIMEOUT_MS = 10000;

        private final Gson gson = new Gson();
        /**
         * A null store makes CookieManager use its in-memory default, so cookies last only as long
         * as the process. ACCEPT_ALL keeps every cookie the server sends.
         */
        private final CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

        /**
         * Never null: an I/O failure, an HTTP status other than 200 or an unreadable answer give
         * DataFromServer.createDefaultFailed(). With doInput false the body is not read, and an
         * HTTP 200 gives a success with a null return value.
         */
        public DataFromServer request(DataFromClient dataFromClient) {
            HttpURLConnection conn = null;
            try {
                URI uri = URI.create(AppConstants.REST_URL);
                conn = (HttpURLConnection) uri.toURL().openConnection();
                conn.setRequestMethod("POST");
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setUseCaches(false);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                // 带上保存的cookie（会话）
                List<String> cookies = cookieManager.get(uri, conn.getRequestProperties()).get("Cookie");
                if (cookies != null && !cookies.isEmpty()) {
                    conn.setRequestProperty("Cookie", String.join("; ", cookies));
                }

                // Read before sending; this flag decides below whether the answer body is parsed.
                boolean doInput = dataFromClient.isDoInput();
                // The whole DataFromClient, including this flag, is serialized and encoded as
                // UTF-8 to match the Content-Type header.
                byte[] body = gson.toJson(dataFromClient).getBytes(StandardCharsets.UTF_8);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }

                // getResponseCode blocks until the answer arrives. Cookies are saved before the
                // status check, so a session cookie set on an error answer is still kept.
                int status = conn.getResponseCode();
                // 保存服务端设置的cookie
                cookieManager.put(uri, conn.getHeaderFields());
                // Only 200 counts as success; any other code, including another 2xx, is a failure.
                if (status != HttpURLConnection.HTTP_OK) {
                    return DataFromServer.createDefaultFailed();
                }
                if (!doInput) {
                    DataFromServer ok = new DataFromServer();
                    ok.setSuccess(true);
                    return ok;
                }

                DataFromServer ret;
                try (InputStream in = conn.getInputStream()) {
                    ret = gson.fromJson(readAll(in), DataFromServer.class);
                }
                // Gson returns null for an empty body. That null is turned into a failure, so
                // request never returns null.
                return ret != null ? ret : DataFromServer.createDefaultFailed();
            } catch (Exception e) {
                return DataFromServer.createDefaultFailed();
            } finally {
                if (conn != null) {
                    // Runs on every path, success or failure, to release the connection.
                    conn.disconnect();
                }
            }
        }

        private static String readAll(InputStream in) throws java.io.IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until end of stream and then decodes once, so a multibyte UTF-8
            // character split across two chunks stays intact.
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
