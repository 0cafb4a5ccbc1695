package standin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the data collector's servers (com.ke): the collector's *.gif endpoints, which store
 * each posted form field d; the S3 pre-upload, which hands out an upload path and a one-time
 * header, and the upload to that path, which stores the file; and the gateway's report-URL
 * lookup, which checks the LJ-HMAC-SHA256 signature against the keys added by addGatewayKey.
 */
public final class KeEndpoints {
    private static final String[] COLLECTOR_HOSTS = {"test.collector.example", "collector.example"};
    private static final String[] COLLECTOR_PATHS = {"/t.gif", "/appsdk.gif", "/apm.gif", "/poc.gif", "/pocevent.gif", "/psyslog.gif"};
    private static final String[] GATEWAY_HOSTS = {"test.gateway.example", "gateway.example"};
    private static final String FILES_HOST = "files.example";

    private static final Map<String, List<String>> POSTS = new ConcurrentHashMap<>();
    private static final Map<String, String[]> PENDING_UPLOADS = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> GATEWAY_KEYS = new ConcurrentHashMap<>();
    private static final AtomicInteger UPLOAD_IDS = new AtomicInteger();

    private KeEndpoints() {
    }

    static void register(StandInServer server) {
        for (String host : COLLECTOR_HOSTS) {
            for (String path : COLLECTOR_PATHS) {
                server.route(host, "POST", path, KeEndpoints::collect);
            }
        }
        server.route(FILES_HOST, "POST", "/web/file/uploadPath", KeEndpoints::preUpload);
        server.route(FILES_HOST, "POST", "/web/file/put/*", KeEndpoints::upload);
        for (String host : GATEWAY_HOSTS) {
            server.route(host, "GET", "/netstat/neteye/feedback/FeedbackUrl", KeEndpoints::feedbackUrl);
        }
    }

    /** The d fields posted so far to a collector path such as "/poc.gif", oldest first. */
    public static List<String> posts(String path) {
        List<String> posts = POSTS.get(path);
        return posts == null ? new ArrayList<String>() : new ArrayList<>(posts);
    }

    /** The content stored under a filePath that the pre-upload gave, or null. */
    public static byte[] file(String filePath) {
        return FILES.get(filePath);
    }

    /** Lets the gateway accept requests signed with this key pair. */
    public static void addGatewayKey(String accessKeyId, String accessKeySecret) {
        GATEWAY_KEYS.put(accessKeyId, accessKeySecret);
    }

    private static StandInServer.Response collect(StandInServer.Request request) throws IOException {
        byte[] body = request.body;
        if ("gzip".equalsIgnoreCase(request.headers.get("content-encoding"))) {
            body = gunzip(body);
        }
        String data = StandInServer.parseQuery(new String(body, StandardCharsets.UTF_8)).get("d");
        String time = request.query.get("r");
        if (data == null || data.isEmpty() || time == null || !time.matches("\\d+")) {
            return StandInServer.Response.json(400, "{\"code\":400,\"msg\":\"need form field d and query r\"}");
        }
        List<String> posts = POSTS.computeIfAbsent(request.path, k -> new ArrayList<String>());
        int count;
        synchronized (posts) {
            posts.add(data);
            count = posts.size();
        }
        return StandInServer.Response.json(200, "{\"code\":0,\"received\":" + count + "}");
    }

    private static StandInServer.Response preUpload(StandInServer.Request request) {
        Map<String, String> form = request.form();
        String fileName = form.get("fileName");
        if (!"appeal_evidence".equals(form.get("busiType")) || fileName == null || fileName.isEmpty()
                || form.get("contentType") == null) {
            return StandInServer.Response.json(200, "{\"code\":400,\"msg\":\"busiType, contentType and fileName are required\"}");
        }
        String suffix = form.get("fileSuffix");
        String id = String.valueOf(UPLOAD_IDS.incrementAndGet());
        String path = "files/" + id + "/" + fileName + (suffix == null ? "" : "." + suffix);
        String filePath = "https://" + FILES_HOST + "/" + path;
        String token = UUID.randomUUID().toString();
        PENDING_UPLOADS.put(id, new String[]{filePath, token});
        return StandInServer.Response.json(200, "{\"code\":0,\"msg\":\"success\",\"data\":{\"filePath\":\"" + filePath
                + "\",\"path\":\"" + path + "\",\"uploadPath\":\"https://" + FILES_HOST + "/web/file/put/" + id
                + "\",\"header\":{\"x-upload-token\":\"" + token + "\"}},\"trackId\":\"" + id + "\"}");
    }

    private static StandInServer.Response upload(StandInServer.Request request) {
        String id = request.path.substring("/web/file/put/".length());
        String[] pending = PENDING_UPLOADS.get(id);
        if (pending == null) {
            return StandInServer.Response.text(404, "unknown upload " + id);
        }
        if (!pending[1].equals(request.headers.get("x-upload-token"))) {
            return StandInServer.Response.text(403, "bad upload token");
        }
        PENDING_UPLOADS.remove(id);
        FILES.put(pending[0], request.body);
        return StandInServer.Response.text(200, "");
    }

    private static StandInServer.Response feedbackUrl(StandInServer.Request request) throws Exception {
        Map<String, String> auth = parseAuthorization(request.headers.get("authorization"));
        String secret = auth == null ? null : GATEWAY_KEYS.get(auth.get("accessKeyId"));
        if (secret == null) {
            return StandInServer.Response.json(401, "{\"code\":401,\"msg\":\"unknown access key\"}");
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(request.query).entrySet()) {
            query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        String toSign = "accessKeyId=" + auth.get("accessKeyId") + "&host=" + request.host + "&method=" + request.method
                + "&nonce=" + auth.get("nonce") + "&path=" + request.path
                + (query.length() == 0 ? "" : "&query=" + query) + "&timestamp=" + auth.get("timestamp");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(auth.get("signature"))) {
            return StandInServer.Response.json(401, "{\"code\":401,\"msg\":\"bad signature\"}");
        }
        String errorId = request.query.get("error_id");
        String identifier = request.query.get("identifier");
        if (errorId == null || identifier == null) {
            return StandInServer.Response.json(400, "{\"code\":400,\"msg\":\"error_id and identifier are required\"}");
        }
        return StandInServer.Response.json(200, "{\"code\":0,\"data\":{\"Url\":\"https://" + request.host
                + "/feedback/" + identifier + "/" + errorId + "\"}}");
    }

    /** "LJ-HMAC-SHA256 accessKeyId=K; nonce=N; timestamp=T; signature=S; " as a map, or null. */
    private static Map<String, String> parseAuthorization(String header) {
        if (header == null || !header.startsWith("LJ-HMAC-SHA256 ")) {
            return null;
        }
        Map<String, String> values = new TreeMap<>();
        for (String part : header.substring("LJ-HMAC-SHA256 ".length()).split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                values.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return values.containsKey("accessKeyId") && values.containsKey("signature") ? values : null;
    }

    private static byte[] gunzip(byte[] body) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
