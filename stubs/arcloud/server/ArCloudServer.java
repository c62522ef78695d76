/*
 * Stand-in for the AR cloud anchor server that the SDK's HttpHelper
 * (com.lanlefen.service.network) calls at HttpConfig.AR_CLOUD_URL, which can't be had: a small
 * working server on this machine's loopback (the JDK's HTTP server), written from what HttpHelper
 * sends and parses. It keeps the hosted maps and anchors in memory.
 *
 *   POST .../anchors           {"action":"new"|"override","slamMap":{"mapId" (override),"buffer",
 *                              "bufferLength","anchors":[{"tx","ty","tz","qx","qy","qz","qw"}]}}
 *                              -> 201 {"mapId","anchorId"} (the map's first anchor); "override"
 *                              replaces a hosted map and its anchors
 *   POST .../anchors/resolver  {"action":"resolve","resolveData":{"anchorId","pose","imageData"}}
 *                              -> 200 {"tx",...,"qw"}: the hosted anchor's pose, or
 *                              400 {"error":{"type":"ARCLOUD_ANCHOR_ID_NOT_FOUND"}}
 * A request whose buffer does not decode to its bufferLength, or that overrides a map never hosted,
 * gets 400. Every request must carry a known App-Key, the body's Content-MD5 and a
 * Request-Signature: Base64 of HMAC-SHA256 with the app's secret over "POST\n" + Content-MD5 +
 * "\n" + the signed headers ("Name:[value]\n" for each one named in Signature-Headers but App-Key,
 * Request-Signature, Content-MD5, User-Agent, by name) + the request URL; else 401.
 */
package arcloud.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ArCloudServer {
    private static final List<String> UNSIGNED =
            Arrays.asList("App-Key", "Request-Signature", "Content-MD5", "User-Agent");
    private static final String[] POSE = {"tx", "ty", "tz", "qx", "qy", "qz", "qw"};

    private final Map<String, String> secrets;
    private final Map<String, byte[]> maps = new HashMap<>();
    private final Map<String, String> anchorMaps = new HashMap<>();
    private final Map<String, JSONObject> anchorPoses = new HashMap<>();
    private HttpServer server;

    /** @param secrets the apps it serves: App-Key to the app's secret */
    public ArCloudServer(Map<String, String> secrets) {
        this.secrets = new HashMap<>(secrets);
    }

    /**
     * Starts listening on loopback at port (0: any free port) and returns the base URL to give
     * the SDK as arcloud.url. The hosted maps and anchors outlive stop and start.
     */
    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        InetSocketAddress at = server.getAddress();
        return "http://" + at.getAddress().getHostAddress() + ":" + at.getPort() + "/";
    }

    public synchronized void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        int status;
        JSONObject reply = new JSONObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if (!path.endsWith("/anchors") && !path.endsWith("/anchors/resolver")) {
                status = 404;
            } else if (!signed(exchange, body)) {
                status = 401;
            } else {
                JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                status = path.endsWith("/anchors") ? host(request, reply) : resolve(request, reply);
            }
        } catch (RuntimeException e) {
            status = 400;
            reply.put("error", error("ARCLOUD_BAD_REQUEST"));
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized int host(JSONObject request, JSONObject reply) {
        JSONObject slamMap = request.getJSONObject("slamMap");
        byte[] map = decode(slamMap);
        JSONArray anchors = slamMap.getJSONArray("anchors");
        boolean override = "override".equals(request.getString("action"));
        String mapId = override ? slamMap.getString("mapId") : UUID.randomUUID().toString();
        if (map == null || anchors == null || anchors.isEmpty() || (override && !maps.containsKey(mapId))) {
            reply.put("error", error("ARCLOUD_INVALID_MAP"));
            return 400;
        }
        maps.put(mapId, map);
        anchorMaps.values().removeIf(mapId::equals);
        anchorPoses.keySet().retainAll(anchorMaps.keySet());
        for (int i = 0; i < anchors.size(); i++) {
            JSONObject given = anchors.getJSONObject(i);
            JSONObject pose = new JSONObject();
            for (String key : POSE) {
                pose.put(key, given.getDoubleValue(key));
            }
            String anchorId = UUID.randomUUID().toString();
            anchorMaps.put(anchorId, mapId);
            anchorPoses.put(anchorId, pose);
            if (i == 0) {
                reply.put("mapId", mapId);
                reply.put("anchorId", anchorId);
            }
        }
        return 201;
    }

    private synchronized int resolve(JSONObject request, JSONObject reply) {
        JSONObject data = request.getJSONObject("resolveData");
        JSONObject pose = anchorPoses.get(data.getString("anchorId"));
        if (pose == null) {
            reply.put("error", error("ARCLOUD_ANCHOR_ID_NOT_FOUND"));
            return 400;
        }
        if (decode(data.getJSONObject("imageData")) == null) {
            reply.put("error", error("ARCLOUD_INVALID_IMAGE"));
            return 400;
        }
        reply.putAll(pose);
        return 200;
    }

    /** The bytes of a "buffer" field, or null when they are not "bufferLength" bytes. */
    private static byte[] decode(JSONObject holder) {
        byte[] bytes = Base64.getMimeDecoder().decode(holder.getString("buffer"));
        return bytes.length == holder.getIntValue("bufferLength") ? bytes : null;
    }

    private static JSONObject error(String type) {
        JSONObject error = new JSONObject();
        error.put("type", type);
        return error;
    }

    private boolean signed(HttpExchange exchange, byte[] body) {
        Headers headers = exchange.getRequestHeaders();
        String key = headers.getFirst("App-Key");
        String secret = key == null ? null : secrets.get(key);
        try {
            String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
            if (secret == null || !md5.equals(headers.getFirst("Content-MD5"))) {
                return false;
            }
            StringBuilder toSign = new StringBuilder("POST\n").append(md5).append('\n');
            String listed = headers.getFirst("Signature-Headers");
            if (listed != null) {
                for (String name : new TreeSet<>(Arrays.asList(listed.split(",")))) {
                    if (!UNSIGNED.contains(name)) {
                        toSign.append(name).append(':').append(headers.get(name)).append('\n');
                    }
                }
            }
            toSign.append("http://").append(headers.getFirst("Host")).append(exchange.getRequestURI());
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getEncoder().encodeToString(
                    mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
            String given = headers.getFirst("Request-Signature");
            return given != null && MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                    given.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }
}
