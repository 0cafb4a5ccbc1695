package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the host of the VR pages (vr.example): serves each page and page resource made from
 * the asked path, and counts how often each path was fetched.
 */
public final class CoreEndpoints {
    private static final Map<String, AtomicInteger> FETCHES = new ConcurrentHashMap<>();

    private CoreEndpoints() {
    }

    /** How many times the VR page host served a path. */
    public static int fetches(String path) {
        AtomicInteger count = FETCHES.get(path);
        return count == null ? 0 : count.get();
    }

    static void register(StandInServer server) {
        server.route("vr.example", "GET", "/*", CoreEndpoints::page);
    }

    private static StandInServer.Response page(StandInServer.Request request) {
        String path = request.path;
        FETCHES.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot + 1);
        switch (ext) {
            case "jpg":
            case "png":
            case "js":
            case "css":
            case "obj":
            case "at3d":
                String type = "js".equals(ext) ? "application/javascript" : "css".equals(ext) ? "text/css"
                        : "png".equals(ext) ? "image/png" : "jpg".equals(ext) ? "image/jpeg" : "application/octet-stream";
                return new StandInServer.Response(200, type, ("resource " + path).getBytes(StandardCharsets.UTF_8));
            default:
                String html = "<html><head><title>" + path + "</title></head><body data-path=\"" + path + "\"></body></html>";
                return new StandInServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }
}
