/*
 * intercept reads the level once, logs the outgoing request, times chain.proceed, logs the
 * response and returns it unchanged. Request bodies are logged by writing them into a separate
 * buffer. Response bodies are logged by buffering the whole source and decoding a clone of that
 * buffer, so the body stays unread for the caller.
 */
package com.cydetec.httpservice.logging;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs each request and its response at the chosen level: BASIC the request line and status,
 * HEADERS adds the headers, BODY adds the bodies.
 */
public class HttpLogInterceptor implements Interceptor {
    private static final String TAG = "HttpLog";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private volatile Level level = Level.NONE;

    public static HttpLogInterceptor newInstance() {
        return new HttpLogInterceptor();
    }

    public HttpLogInterceptor setLevel(Level level) {
        // A null level switches logging off rather than failing later in intercept.
        this.level = level == null ? Level.NONE : level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // A single read keeps one exchange on one level, even if setLevel runs meanwhile on
        // another thread.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = level == Level.HEADERS || level == Level.BODY;
        boolean body = level == Level.BODY;

        Log.d(TAG, "--> " + request.method() + ' ' + request.url());
        if (headers) {
            logHeaders(request.headers());
        }
        RequestBody requestBody = request.body();
        if (body && requestBody != null) {
            Buffer buffer = new Buffer();
            // The body is written here for the log and written again when the chain sends the
            // request.
            requestBody.writeTo(buffer);
            Log.d(TAG, buffer.readString(charset(requestBody.contentType())));
        }

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // The failure is logged and rethrown unchanged, so callers see the same IOException.
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // Integer division truncates, so 2,700,000 ns is logged as 2ms; the time covers the later
        // interceptors and the network.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        Log.d(TAG, "<-- " + response.code() + ' ' + response.message() + ' ' + response.request().url()
                + " (" + tookMs + "ms)");
        if (headers) {
            logHeaders(response.headers());
        }
        ResponseBody responseBody = response.body();
        if (body && responseBody != null) {
            BufferedSource source = responseBody.source();
            // Pulls the entire body into memory before logging it.
            source.request(Long.MAX_VALUE);
            // Read from a copy, so the caller still gets the whole body.
            Log.d(TAG, source.buffer().clone().readString(charset(responseBody.contentType())));
        }
        return response;
    }

    private static void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            Log.d(TAG, headers.name(i) + ": " + headers.value(i));
        }
    }

    private static Charset charset(MediaType contentType) {
        // E.g. "text/plain; charset=ISO-8859-1" gives ISO-8859-1, while a missing Content-Type or
        // charset parameter gives UTF-8.
        Charset charset = contentType != null ? contentType.charset(UTF8) : null;
        return charset != null ? charset : UTF8;
    }
}
