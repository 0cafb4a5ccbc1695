package standin.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the VR API (client.example, test3-client.example) and for the video files the VR
 * page hands to the downloader (video.example).
 *
 * Invitations are the stored state: the first accept of an invitation wins it and opens its live
 * room, kept with the agent the form names in ucid (the agent's side opening its own room); later
 * accepts are told it is taken. A room's user status is live ("1") once its invitation is
 * accepted, and an agent's room status shows the latest room kept with that agent.
 */
final class VrEndpoints {
    private static final String[] API_HOSTS = {"client.example", "test3-client.example"};

    /** Accepted invitation id to the time it was accepted, in order. */
    private static final Map<String, Long> ACCEPTED = new LinkedHashMap<>();
    /** Agent to the latest room opened with it. */
    private static final Map<String, String> ROOMS = new LinkedHashMap<>();

    private VrEndpoints() {
    }

    static void register(StandInServer server) {
        for (String host : API_HOSTS) {
            server.route(host, "POST", "/sdk/live/invite/accept.json", VrEndpoints::accept);
            server.route(host, "GET", "/sdk/live/room/user/status.json", VrEndpoints::userStatus);
            server.route(host, "GET", "/sdk/live/room/status.json", VrEndpoints::roomStatus);
        }
        server.route("video.example", "GET", "/*", VrEndpoints::video);
    }

    private static StandInServer.Response error(String message) {
        return StandInServer.Response.json(200, "{\"errno\":1,\"errorMsg\":\"" + message + "\",\"data\":null}");
    }

    private static StandInServer.Response ok(String data) {
        return StandInServer.Response.json(200, "{\"errno\":0,\"errorMsg\":null,\"data\":" + data + "}");
    }

    private static StandInServer.Response accept(StandInServer.Request request) {
        String invitation = request.form().get("invitation_id");
        if (invitation == null || invitation.isEmpty()) {
            return error("missing invitation_id");
        }
        synchronized (ACCEPTED) {
            Long acceptedAt = ACCEPTED.get(invitation);
            boolean won = acceptedAt == null;
            if (won) {
                acceptedAt = System.currentTimeMillis();
                ACCEPTED.put(invitation, acceptedAt);
                String agent = request.form().get("ucid");
                if (agent != null && !agent.isEmpty()) {
                    ROOMS.put(agent, invitation);
                }
            }
            return ok("{\"isRead\":" + won + ",\"timestamp\":" + acceptedAt + "}");
        }
    }

    private static StandInServer.Response userStatus(StandInServer.Request request) {
        String room = request.query.get("room_id");
        if (room == null || room.isEmpty()) {
            return error("missing room_id");
        }
        boolean live;
        synchronized (ACCEPTED) {
            live = ACCEPTED.containsKey(room);
        }
        return ok("{\"flag\":\"" + (live ? "1" : "0") + "\",\"tag\":\"" + request.query.get("to_user_id") + "\"}");
    }

    private static StandInServer.Response roomStatus(StandInServer.Request request) {
        String ucid = request.query.get("to_ucid");
        if (ucid == null || ucid.isEmpty()) {
            return error("missing to_ucid");
        }
        String room;
        long openedAt;
        synchronized (ACCEPTED) {
            room = ROOMS.get(ucid);
            openedAt = room == null ? 0 : ACCEPTED.get(room);
        }
        if (room == null) {
            return ok("{\"status\":0,\"url\":null,\"title\":null,\"timestamp\":0,\"content\":\"" + ucid + "\"}");
        }
        return ok("{\"status\":1,\"url\":\"https://" + request.host + "/live/" + room + "?to_ucid=" + ucid
                + "\",\"title\":\"Live tour " + room + "\",\"timestamp\":" + openedAt + ",\"content\":\"" + ucid + "\"}");
    }

    /**
     * The file's bytes are its path repeated to ?size= bytes (64 KiB when absent); a Range header
     * gets that part with 206.
     */
    private static StandInServer.Response video(StandInServer.Request request) {
        String sizeParam = request.query.get("size");
        int size = sizeParam == null ? 64 * 1024 : Integer.parseInt(sizeParam);
        byte[] pattern = request.path.getBytes(StandardCharsets.UTF_8);
        byte[] file = new byte[size];
        for (int i = 0; i < size; i++) {
            file[i] = pattern[i % pattern.length];
        }
        String range = request.headers.get("range");
        if (range == null || !range.startsWith("bytes=")) {
            return new StandInServer.Response(200, "video/mp4", file);
        }
        String[] bounds = range.substring("bytes=".length()).split("-", -1);
        int from = Integer.parseInt(bounds[0].trim());
        int to = bounds.length > 1 && !bounds[1].trim().isEmpty() ? Math.min(Integer.parseInt(bounds[1].trim()), size - 1) : size - 1;
        byte[] part = new byte[Math.max(0, to - from + 1)];
        System.arraycopy(file, from, part, 0, part.length);
        return new StandInServer.Response(206, "video/mp4", part)
                .header("Content-Range", "bytes " + from + "-" + to + "/" + size)
                .header("Accept-Ranges", "bytes");
    }
}
