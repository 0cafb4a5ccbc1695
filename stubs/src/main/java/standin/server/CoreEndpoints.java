package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the host of the VR pages (vr.example): serves each page and page resource made from
 * the asked path, and counts how often each path was fetched. Image paths there, and every path of
 * the image host (img.example) that covers, logos, avatars and house images come from, get a real
 * image (see image()).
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
        server.route("img.example", "GET", "/*", CoreEndpoints::image);
    }

    private static StandInServer.Response page(StandInServer.Request request) throws IOException {
        String path = request.path;
        FETCHES.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        int dot = path.lastIndexOf('.');
        String ext = dot < 0 ? "" : path.substring(dot + 1);
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "webp":
                return image(request);
            case "js":
            case "css":
            case "obj":
            case "at3d":
                String type = "js".equals(ext) ? "application/javascript" : "css".equals(ext) ? "text/css"
                        : "application/octet-stream";
                return new StandInServer.Response(200, type, ("resource " + path).getBytes(StandardCharsets.UTF_8));
            default:
                String html = "<html><head><title>" + path + "</title></head><body data-path=\"" + path + "\"></body></html>";
                return new StandInServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A solid image in a colour made from the path, ?size=WxH pixels (64x64 when absent): JPEG for
     * .jpg/.jpeg paths, else PNG (the JDK writes no WebP, and decoders read the format from the bytes).
     */
    private static StandInServer.Response image(StandInServer.Request request) throws IOException {
        String[] size = request.query.getOrDefault("size", "64x64").split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]), BufferedImage.TYPE_INT_RGB);
        int colour = request.path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, colour);
            }
        }
        boolean jpeg = request.path.endsWith(".jpg") || request.path.endsWith(".jpeg");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, jpeg ? "jpg" : "png", out);
        return new StandInServer.Response(200, jpeg ? "image/jpeg" : "image/png", out.toByteArray());
    }
}
