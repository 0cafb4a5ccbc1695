package standin.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for every server the SDK calls (placeholder *.example hosts and the public lookup
 * services), JDK only, on loopback. It is an HTTP proxy: the JVM's http(s).proxyHost/Port settings
 * point the code at it, so no URL in the code changes. Plain http arrives in absolute form
 * ("GET http://host/path HTTP/1.1"); https arrives as CONNECT, and the tunnel is terminated with
 * a certificate made at start by keytool for all registered hosts (plus *.example), which the
 * JVM trusts through javax.net.ssl.trustStore (see trustStorePath()).
 *
 * How an area adds its endpoints:
 * 1. Write standin.server.&lt;Area&gt;Endpoints in stubs/ with
 *    {@code static void register(StandInServer server)} that calls
 *    {@code server.route(host, method, path, handler)} once per endpoint. The handler computes
 *    its answer from the Request (method, host, path, query, headers, body, form, caller) and
 *    from what the Endpoints class stored before, and returns a Response.
 * 2. In registerAll() below, replace the comment line of your area with
 *    {@code <Area>Endpoints.register(this);} (one line; leave the blank lines so merges stay
 *    clean).
 * Tests start the server through testsupport.StandIn.start() (src/test/java/testsupport).
 */
public final class StandInServer {
    private static final String PASSWORD = "standin";
    private static File keyDir;

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Set<String> hosts = new LinkedHashSet<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin-server");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket serverSocket;
    private SSLContext sslContext;

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private void registerAll() {
        CommonEndpoints.register(this);

        KeEndpoints.register(this);

        DigEndpoints.register(this);

        // RouterEndpoints.register(this);

        // AnalyticsEndpoints.register(this);

        VrEndpoints.register(this);

        RtcEndpoints.register(this);

        CoreEndpoints.register(this);
    }

    /**
     * Adds an endpoint. method is "GET", "POST", ... or "*"; path is the exact path without the
     * query, or a prefix ending in "*". The https certificate is made at start for the hosts known
     * then and for *.example, so an endpoint added later by a test uses a host under .example.
     */
    public synchronized void route(String host, String method, String path, Handler handler) {
        hosts.add(host.toLowerCase(Locale.ROOT));
        routes.put(host.toLowerCase(Locale.ROOT) + " " + method.toUpperCase(Locale.ROOT) + " " + path, handler);
    }

    /** Starts on a free loopback port with every area's endpoints. */
    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer();
        server.registerAll();
        server.makeKeys();
        server.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        server.pool.execute(server::acceptLoop);
        return server;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The trust store (JKS, password "standin") holding the certificate of the https hosts. */
    public static String trustStorePath() {
        return new File(keyDir, "trust.jks").getAbsolutePath();
    }

    public static String trustStorePassword() {
        return PASSWORD;
    }

    public void stop() throws IOException {
        serverSocket.close();
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String tunnelHost = null;
            String caller = socket.getInetAddress().getHostAddress();
            while (true) {
                String line = readLine(in);
                if (line == null || line.isEmpty()) {
                    return;
                }
                String[] parts = line.split(" ");
                Map<String, String> headers = readHeaders(in);
                if (parts.length < 3) {
                    return;
                }
                if ("CONNECT".equals(parts[0]) && tunnelHost == null) {
                    tunnelHost = parts[1].substring(0, parts[1].lastIndexOf(':'));
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    SSLSocket ssl = (SSLSocket) sslContext().getSocketFactory()
                            .createSocket(socket, tunnelHost, socket.getPort(), true);
                    ssl.setUseClientMode(false);
                    ssl.startHandshake();
                    in = new BufferedInputStream(ssl.getInputStream());
                    out = ssl.getOutputStream();
                    continue;
                }
                Request request = new Request();
                request.method = parts[0];
                request.caller = caller;
                request.headers = headers;
                String target = parts[1];
                if (tunnelHost != null) {
                    request.scheme = "https";
                    request.host = tunnelHost;
                    target = "https://" + tunnelHost + target;
                } else {
                    request.scheme = "http";
                }
                URI uri = URI.create(target);
                if (request.host == null) {
                    request.host = uri.getHost();
                }
                if (request.host == null && headers.containsKey("host")) {
                    // Sent straight to the server rather than through it as a proxy.
                    request.host = headers.get("host").replaceFirst(":\\d+$", "");
                }
                request.path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
                request.query = parseQuery(uri.getRawQuery());
                request.body = readBody(in, headers);
                write(out, dispatch(request));
                // One request per connection, so no client keeps a pooled connection to an
                // earlier proxy setting.
                return;
            }
        } catch (Exception e) {
            // The client went away or spoke something else; the connection is dropped.
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Response dispatch(Request request) {
        Handler handler = find(request);
        if (handler == null) {
            return Response.text(404, "no stand-in endpoint for " + request.method + " "
                    + request.host + request.path);
        }
        try {
            Response response = handler.handle(request);
            return response != null ? response : Response.text(204, "");
        } catch (Exception e) {
            return Response.text(500, String.valueOf(e));
        }
    }

    private synchronized Handler find(Request request) {
        String host = request.host.toLowerCase(Locale.ROOT);
        for (Map.Entry<String, Handler> entry : routes.entrySet()) {
            String[] key = entry.getKey().split(" ", 3);
            if (!key[0].equals(host) || !("*".equals(key[1]) || key[1].equals(request.method))) {
                continue;
            }
            String path = key[2];
            if (path.endsWith("*") ? request.path.startsWith(path.substring(0, path.length() - 1))
                    : request.path.equals(path)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static void write(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(' ').append(reason(response.status)).append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Connection: close\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(response.body.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(response.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            default: return status < 400 ? "OK" : "Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String sizeLine = readLine(in);
                int size = Integer.parseInt(sizeLine.split(";")[0].trim(), 16);
                if (size == 0) {
                    readHeaders(in);
                    break;
                }
                copy(in, body, size);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, count));
            if (n == -1) {
                throw new IOException("body ended early");
            }
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                values.put(pair, "");
            }
        }
        return values;
    }

    /**
     * Makes (once per JVM) a key pair and self-signed certificate for the registered hosts with
     * keytool, and a trust store holding that certificate.
     */
    private void makeKeys() throws Exception {
        synchronized (StandInServer.class) {
            if (keyDir == null) {
                File dir = Files.createTempDirectory("standin-tls").toFile();
                StringBuilder san = new StringBuilder("dns:localhost,dns:*.example");
                for (String host : hosts) {
                    san.append(",dns:").append(host);
                }
                String keytool = new File(System.getProperty("java.home"), "bin/keytool").getAbsolutePath();
                String keys = new File(dir, "keys.p12").getAbsolutePath();
                String cert = new File(dir, "standin.crt").getAbsolutePath();
                run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                        "-validity", "3650", "-dname", "CN=standin", "-ext", "SAN=" + san,
                        "-storetype", "PKCS12", "-keystore", keys, "-storepass", PASSWORD, "-keypass", PASSWORD);
                run(keytool, "-exportcert", "-alias", "standin", "-keystore", keys, "-storepass", PASSWORD,
                        "-file", cert);
                run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert,
                        "-storetype", "JKS", "-keystore", new File(dir, "trust.jks").getAbsolutePath(),
                        "-storepass", PASSWORD);
                keyDir = dir;
            }
        }
    }

    private synchronized SSLContext sslContext() throws Exception {
        if (sslContext != null) {
            return sslContext;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(keyDir, "keys.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        // Under Robolectric, Conscrypt is installed ahead of the JDK's providers (by the time the
        // first tunnel opens) and the JDK's own TLS classes fail to initialize there, so Conscrypt
        // serves TLS when present.
        SSLContext context = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        sslContext = context;
        return context;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] output = readAll(process.getInputStream());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One request as the endpoint sees it; header names are lower case. */
    public static final class Request {
        public String method;
        public String scheme;
        public String host;
        public String path;
        public Map<String, String> query;
        public Map<String, String> headers;
        public byte[] body;
        /** The address the request came from, or the first X-Forwarded-For entry. */
        String caller;

        public String caller() {
            String forwarded = headers.get("x-forwarded-for");
            return forwarded != null && !forwarded.isEmpty() ? forwarded.split(",")[0].trim() : caller;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as an application/x-www-form-urlencoded form. */
        public Map<String, String> form() {
            return parseQuery(bodyText());
        }
    }

    /** An answer: status, content type, extra headers and body. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
