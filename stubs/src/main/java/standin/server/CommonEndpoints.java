package standin.server;

import java.util.Map;

/**
 * Stand-in for the public IP-lookup services that LJIPConvertClient asks: each answers the
 * caller's address (StandInServer.Request.caller()) in that service's own format.
 */
final class CommonEndpoints {
    private CommonEndpoints() {
    }

    static void register(StandInServer server) {
        // {"code":0,"data":{"ip":...}}: the caller's address for ip=myip, else the asked address.
        server.route("ip.taobao.com", "GET", "/service/getIpInfo.php", CommonEndpoints::taobaoInfo);
        server.route("ip.taobao.com", "GET", "/service/getIpInfo2.php", CommonEndpoints::taobaoInfo);
        server.route("www.taobao.com", "GET", "/help/getip.php",
                r -> StandInServer.Response.text(200, "ipCallback({ip:\"" + r.caller() + "\"})"));
        // cid and cname are fixed here, where the real service fills in the caller's region code
        // and name.
        server.route("pv.sohu.com", "GET", "/cityjson", r -> StandInServer.Response.text(200,
                "var returnCitySN = {\"cip\": \"" + r.caller() + "\", \"cid\": \"00\", \"cname\": \"\"};"));
        server.route("ip.360.cn", "GET", "/IPShare/info",
                r -> StandInServer.Response.json(200, "{\"ip\":\"" + r.caller() + "\",\"location\":\"\"}"));
        server.route("httpbin.org", "GET", "/ip",
                r -> StandInServer.Response.json(200, "{\"origin\": \"" + r.caller() + "\"}"));
        server.route("ident.me", "GET", "/.json",
                r -> StandInServer.Response.json(200, "{\"address\":\"" + r.caller() + "\"}"));
        server.route("www.3322.org", "GET", "/dyndns/getip",
                r -> StandInServer.Response.text(200, r.caller() + "\n"));
        server.route("vl7.net", "GET", "/ip", r -> StandInServer.Response.text(200, r.caller() + "\n"));
    }

    private static StandInServer.Response taobaoInfo(StandInServer.Request request) {
        Map<String, String> query = request.query;
        String ip = query.get("ip");
        if (ip == null || ip.isEmpty()) {
            return StandInServer.Response.json(200, "{\"code\":1,\"msg\":\"missing ip\"}");
        }
        if ("myip".equals(ip)) {
            ip = request.caller();
        }
        // data holds only ip here; the real service also gives location and ISP fields.
        return StandInServer.Response.json(200, "{\"code\":0,\"data\":{\"ip\":\"" + ip + "\"}}");
    }
}
