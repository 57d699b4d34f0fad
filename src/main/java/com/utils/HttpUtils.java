/*
 * Sends API calls as blocking POSTs through one shared OkHttpClient, with a 20-second connect
 * timeout and a 30-second read timeout. Because the calls block, on Android they have to run off
 * the main thread.
 */
package com.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Posts the body to the API and returns the reply text, or "" when no reply came.
     * The system property "quotes.server" names the server that takes the place of the given URL's.
     */
    public static String request(String url, RequestBody body) {
        if (System.getProperty("quotes.server") != null) {
            // When the property is set, the whole URL is replaced by SERVER_URL plus "api.php",
            // dropping the given path.
            url = AppConfig.SERVER_URL + "api.php";
        }
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            // Non-2xx replies still return their body text; only an exception yields "". The
            // response is closed by the try block.
            return response.body() != null ? response.body().string() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
