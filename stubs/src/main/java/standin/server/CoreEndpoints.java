package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the servers of the VR core. The live-room service (client.example and
 * test3-client.example) answers the room and invitation state from the rooms opened with
 * openRoom (what the agent's side does when it starts a live tour and invites): room status by
 * agent, room flag by room and agent, and invitation acceptance, which only the first accept of
 * an open room's invitation wins. The VR page host (vr.example) serves pages and page resources
 * made from the asked path and counts how often each path was fetched.
 */
public final class CoreEndpoints {
    private static final Map<String, Room> ROOMS = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> FETCHES = new ConcurrentHashMap<>();

    private CoreEndpoints() {
    }

    private static final class Room {
        final String id;
        final String agentUcid;
        final String title;
        final String invitationId;
        long acceptedAt;

        Room(String id, String agentUcid, String title, String invitationId) {
            this.id = id;
            this.agentUcid = agentUcid;
            this.title = title;
            this.invitationId = invitationId;
        }
    }

    /** The agent opens a live room and sends the invitation with the given id. */
    public static void openRoom(String roomId, String agentUcid, String title, String invitationId) {
        ROOMS.put(roomId, new Room(roomId, agentUcid, title, invitationId));
    }

    public static void closeRoom(String roomId) {
        ROOMS.remove(roomId);
    }

    /** How many times the VR page host served a path. */
    public static int fetches(String path) {
        AtomicInteger count = FETCHES.get(path);
        return count == null ? 0 : count.get();
    }

    static void register(StandInServer server) {
        for (String host : new String[]{"client.example", "test3-client.example"}) {
            server.route(host, "GET", "/sdk/live/room/status.json", CoreEndpoints::roomStatus);
            server.route(host, "GET", "/sdk/live/room/user/status.json", CoreEndpoints::roomFlag);
            server.route(host, "POST", "/sdk/live/invite/accept.json", CoreEndpoints::accept);
        }
        server.route("vr.example", "GET", "/*", CoreEndpoints::page);
    }

    private static StandInServer.Response roomStatus(StandInServer.Request request) {
        String agent = request.query.get("to_ucid");
        if (agent == null || agent.isEmpty()) {
            return error("to_ucid is missing");
        }
        for (Room room : ROOMS.values()) {
            if (agent.equals(room.agentUcid)) {
                return ok("{\"status\":1,\"title\":" + quote(room.title) + ",\"url\":"
                        + quote("https://vr.example/live/" + room.id) + ",\"timestamp\":" + System.currentTimeMillis() + "}");
            }
        }
        return ok("{\"status\":0,\"timestamp\":" + System.currentTimeMillis() + "}");
    }

    private static StandInServer.Response roomFlag(StandInServer.Request request) {
        String roomId = request.query.get("room_id");
        String agent = request.query.get("to_user_id");
        if (roomId == null || agent == null) {
            return error("room_id and to_user_id are required");
        }
        Room room = ROOMS.get(roomId);
        boolean live = room != null && agent.equals(room.agentUcid);
        return ok("{\"flag\":\"" + (live ? "1" : "0") + "\",\"tag\":" + quote(roomId) + "}");
    }

    private static StandInServer.Response accept(StandInServer.Request request) {
        String invitationId = request.form().get("invitation_id");
        if (invitationId == null || invitationId.isEmpty()) {
            return error("invitation_id is missing");
        }
        for (Room room : ROOMS.values()) {
            if (invitationId.equals(room.invitationId)) {
                synchronized (room) {
                    boolean won = room.acceptedAt == 0;
                    if (won) {
                        room.acceptedAt = System.currentTimeMillis();
                    }
                    return ok("{\"isRead\":" + won + ",\"timestamp\":" + room.acceptedAt + "}");
                }
            }
        }
        return ok("{\"isRead\":false,\"timestamp\":0}");
    }

    private static StandInServer.Response page(StandInServer.Request request) {
        FETCHES.computeIfAbsent(request.path, k -> new AtomicInteger()).incrementAndGet();
        String path = request.path;
        if (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".js") || path.endsWith(".css")
                || path.endsWith(".obj") || path.endsWith(".at3d")) {
            byte[] body = ("resource " + path).getBytes(StandardCharsets.UTF_8);
            String type = path.endsWith(".js") ? "application/javascript" : path.endsWith(".css") ? "text/css"
                    : path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            return new StandInServer.Response(200, type, body);
        }
        String html = "<html><head><title>" + path + "</title></head><body data-path=\"" + path + "\"></body></html>";
        return new StandInServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static StandInServer.Response ok(String data) {
        return StandInServer.Response.json(200, "{\"errno\":0,\"error\":\"\",\"data\":" + data + "}");
    }

    private static StandInServer.Response error(String message) {
        return StandInServer.Response.json(200, "{\"errno\":1,\"error\":" + quote(message) + ",\"data\":null}");
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
