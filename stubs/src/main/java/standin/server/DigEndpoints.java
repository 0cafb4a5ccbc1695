package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the event collectors and the A/B flag service.
 * <ul>
 * <li>Collectors: the *.gif URLs of DigUrls and of the vr facade's config, and the slow-way
 * uploader's dig.example collectors. A dig post carries the batch JSON object in the form field d
 * (and r, the send time, in the query); a slow-way post carries a JSON array of events as its
 * body. Each post is stored with its headers; the answer counts the posts stored so far for that
 * URL, and a post without its JSON is refused with 400.</li>
 * <li>Flags: GET sample/v2/flags on the preview and production hosts answers the flags kept here
 * (putFlag) for the keys asked in exp_key (comma separated; all flags when absent), as
 * {"code":0,"message":"ok","flags":{...}}. A request that names no user (uuid, udid,
 * cydetec_device_id or the cydetec_udid cookie) gets code 1 and no flags.</li>
 * </ul>
 */
public final class DigEndpoints {

    /** One stored collector post. */
    public static final class Post {
        public final Map<String, String> query;
        public final Map<String, String> headers;
        /** The d field of a dig post, or the body of a slow-way post. */
        public final String json;

        Post(Map<String, String> query, Map<String, String> headers, String json) {
            this.query = query;
            this.headers = headers;
            this.json = json;
        }
    }

    private static final Map<String, List<Post>> posts = new ConcurrentHashMap<>();
    /** Flag key to its value as JSON text. */
    private static final Map<String, String> flags = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private DigEndpoints() {
    }

    static void register(StandInServer server) {
        for (String path : new String[]{"/t.gif", "/bigc.gif", "/alliance.gif", "/appsdk.gif"}) {
            server.route("collect.analytics.example", "POST", path, DigEndpoints::digPost);
        }
        for (String path : new String[]{"/t.gif", "/bigc.gif", "/alliance.gif"}) {
            server.route("test.collect.analytics.example", "POST", path, DigEndpoints::digPost);
        }
        server.route("app.testapi.analytics.example", "POST", "/t.gif", DigEndpoints::digPost);
        server.route("analytics.example", "POST", "/alliance.gif", DigEndpoints::digPost);
        server.route("test.analytics.example", "POST", "/t.gif", DigEndpoints::digPost);
        for (String host : new String[]{"dig.example", "test.dig.example"}) {
            server.route(host, "POST", "/pvoice.gif", DigEndpoints::slowWayPost);
            server.route(host, "POST", "/live.gif", DigEndpoints::slowWayPost);
        }
        server.route("preview-ab.abtest.example", "GET", "/sample/v2/flags", DigEndpoints::flags);
        server.route("ab.abtest.example", "GET", "/sample/v2/flags", DigEndpoints::flags);
    }

    /** The posts stored so far for a URL such as DigUrls.prodTrackUrl, oldest first. */
    public static List<Post> received(String url) {
        List<Post> list = posts.get(url);
        if (list == null) {
            return Collections.emptyList();
        }
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** Keeps a flag; value is JSON text, e.g. "\"on\"", "1" or an object. */
    public static void putFlag(String key, String jsonValue) {
        flags.put(key, jsonValue);
    }

    private static StandInServer.Response digPost(StandInServer.Request request) {
        return store(request, request.form().get("d"), "{");
    }

    private static StandInServer.Response slowWayPost(StandInServer.Request request) {
        return store(request, request.bodyText(), "[");
    }

    private static StandInServer.Response store(StandInServer.Request request, String json, String start) {
        if (json == null || !json.trim().startsWith(start)) {
            return StandInServer.Response.text(400, "no JSON object in the post");
        }
        String url = request.scheme + "://" + request.host + request.path;
        List<Post> list = posts.computeIfAbsent(url, k -> new ArrayList<Post>());
        int count;
        synchronized (list) {
            list.add(new Post(request.query, request.headers, json));
            count = list.size();
        }
        return StandInServer.Response.text(200, "{\"errno\":0,\"stored\":" + count + "}");
    }

    private static StandInServer.Response flags(StandInServer.Request request) {
        Map<String, String> query = request.query;
        String cookie = request.headers.get("cookie");
        boolean named = !isEmpty(query.get("uuid")) || !isEmpty(query.get("udid"))
                || !isEmpty(query.get("cydetec_device_id"))
                || (cookie != null && cookie.matches(".*cydetec_udid=(?!null)[^;]+.*"));
        if (!named) {
            return StandInServer.Response.json(200, "{\"code\":1,\"message\":\"no user given\",\"flags\":null}");
        }
        String asked = query.get("exp_key");
        StringBuilder body = new StringBuilder("{\"code\":0,\"message\":\"ok\",\"flags\":{");
        boolean first = true;
        synchronized (flags) {
            for (Map.Entry<String, String> flag : flags.entrySet()) {
                if (!isEmpty(asked) && !(',' + asked + ',').contains(',' + flag.getKey() + ',')) {
                    continue;
                }
                if (!first) {
                    body.append(',');
                }
                first = false;
                body.append('"').append(flag.getKey().replace("\"", "\\\"")).append("\":").append(flag.getValue());
            }
        }
        return StandInServer.Response.json(200, body.append("}}").toString());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
