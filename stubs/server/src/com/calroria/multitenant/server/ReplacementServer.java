/*
 * Stand-in for the app's backend server (a replacement, not the original service): a small HTTP
 * server that answers every call of the app's API client (api.MultitenantApi through
 * api.SystemHttpRequest, and http.custom.RequestManager) with the reply shapes the app parses,
 * computed from the accounts, report states, surveys and agents of a JSON data file. State lives
 * in memory only; the data file is read once and never written.
 *
 * Start:  java -cp <classes>:gson.jar com.calroria.multitenant.server.ReplacementServer <port> <data.json>
 *         e.g. ... ReplacementServer 8090 stubs/server/sample-data.json  (listens on 127.0.0.1 only)
 * Tests:  ReplacementServer s = ReplacementServer.start(0, file); s.port(); ... s.stop();
 *
 * Every call is a JSON POST to /<method name> and answers HTTP 200 with the envelope
 *   {"statusCode":200,"response":<object|array|string>[,"message":<object>]}  or
 *   {"statusCode":500,"error":{"errorInfo":"<text>","errorCode":<int>}}.
 * Photos are served back with GET /pics/<id>/original and /pics/<id>/thumbnail. POST /agent/take
 * (body {"loginName":"<agent>"}, optional) stands for the agent's console: the agent takes the
 * oldest waiting video request.
 */
package com.calroria.multitenant.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The replacement backend. One instance serves one data file on one port.
 */
public class ReplacementServer {

    /** A province character, a letter, then 5 or 6 letters, digits or a final character like 挂/学. */
    private static final Pattern PLATE = Pattern.compile("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{4,5}[A-Z0-9\\u4e00-\\u9fa5]$");

    /** A business failure: answered as statusCode 500 with this code. */
    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One stored photo of a flow. */
    static class Photo {
        String id;
        String picType;
        byte[] bytes;
        byte[] thumbnail;
    }

    /** One video-service request in the queue. */
    static class ServiceRequest {
        String requestId;
        String userAccessToken;
        JsonObject body;
        /** waiting, answered, ended or cancelled. */
        String status = "waiting";
        JsonObject agent;
        String token;
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonArray accounts;
    private final JsonArray reportStates;
    private final JsonArray surveys;
    private final JsonArray agents;
    private final Map<String, List<Photo>> photos = new HashMap<>();
    private final Map<String, List<JsonObject>> messages = new HashMap<>();
    private final Map<String, List<String>> mixedStreams = new HashMap<>();
    private final List<ServiceRequest> requests = new ArrayList<>();
    private final List<byte[]> logFiles = new ArrayList<>();
    private int nextId = 1;

    private ReplacementServer(int port, File data) throws IOException {
        JsonObject root;
        try (Reader reader = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        accounts = array(root, "accounts");
        reportStates = array(root, "reportStates");
        surveys = array(root, "surveys");
        agents = array(root, "agents");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the port (0 = any free port) with the data file. */
    public static ReplacementServer start(int port, File data) throws IOException {
        return new ReplacementServer(port, data);
    }

    /** The port the server listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops listening at once. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ReplacementServer <port> <data.json>");
            System.exit(2);
        }
        ReplacementServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ReplacementServer listening on 127.0.0.1:" + server.port());
    }

    /**
     * The agent's console: the agent (by loginName; null = the first agent of the data) takes the
     * oldest waiting request. Returns its requestId, or null when no request waits.
     */
    public synchronized String takeOldestRequest(String agentLoginName) {
        JsonObject agent = null;
        for (JsonElement e : agents) {
            if (agentLoginName == null || agentLoginName.equals(str(e.getAsJsonObject(), "loginName"))) {
                agent = e.getAsJsonObject();
                break;
            }
        }
        if (agent == null) {
            return null;
        }
        for (ServiceRequest r : requests) {
            if (r.status.equals("waiting")) {
                r.status = "answered";
                r.agent = agent;
                r.token = UUID.randomUUID().toString().replace("-", "");
                return r.requestId;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/pics/")) {
                servePicture(ex, path);
                return;
            }
            byte[] body = read(ex.getRequestBody());
            String reply = answer(path.substring(1), body, ex);
            send(ex, 200, "application/json; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The reply envelope of one call, built under the lock so that no other call changes what it holds. */
    private synchronized String answer(String method, byte[] body, HttpExchange ex) {
        JsonObject reply = new JsonObject();
        try {
            Object payload = call(method, body, ex);
            reply.addProperty("statusCode", 200);
            if (payload instanceof Object[]) {
                // getNumberInWaitingQueue: response plus message
                reply.add("response", (JsonElement) ((Object[]) payload)[0]);
                reply.add("message", (JsonElement) ((Object[]) payload)[1]);
            } else {
                reply.add("response", (JsonElement) payload);
            }
        } catch (Failure f) {
            reply = error(f.getMessage(), f.code);
        } catch (RuntimeException e) {
            // an unreadable body or a field of the wrong kind
            reply = error("请求格式错误: " + e, 400);
        }
        return reply.toString();
    }

    private static JsonObject error(String info, int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("statusCode", 500);
        JsonObject error = new JsonObject();
        error.addProperty("errorInfo", info);
        error.addProperty("errorCode", code);
        reply.add("error", error);
        return reply;
    }

    private Object call(String method, byte[] raw, HttpExchange ex) throws Failure {
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (method.equals("uploadLogFile")) {
            logFiles.add(raw);
            JsonObject o = new JsonObject();
            o.addProperty("size", raw.length);
            return o;
        }
        JsonObject in = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        switch (method) {
            case "loginBusinessAccount":
                return login(in);
            case "getReportStateForBusiness":
                return reportStates;
            case "getBusinessReports":
                return page(in, str(in, "state"), null);
            case "searchBusinessReports":
                return page(in, null, str(in, "keyword"));
            case "submitBusinessReport":
                return submit(in);
            case "recognizeCarNumber":
                return new JsonPrimitive(recognize(str(in, "image")));
            case "uploadShotPics":
                return upload(in, ex);
            case "getReportPics":
                return pictures(flow(str(in, "flowId")), ex);
            case "removeReportPics":
                return remove(in);
            case "uploadPicFinish":
                return finish(in);
            case "leaveMessage":
                return leaveMessage(in);
            case "postServiceRequest":
                return postServiceRequest(in);
            case "getNumberInWaitingQueue":
                return waitingQueue(in);
            case "endSession":
                return endSession(in);
            case "customer/createMtoken":
                return createMtoken(in);
            case "customer/mixedStream":
                return mixedStream(in);
            case "agent/take":
                return agentTake(in);
            default:
                throw new Failure(404, "未知接口: " + method);
        }
    }

    // ------------------------------------------------------------------------------- the calls

    private JsonObject login(JsonObject in) throws Failure {
        String loginName = str(in, "loginName");
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("loginName") && str(a, "loginName").equals(loginName)) {
                if (!str(a, "password").equals(str(in, "password"))) {
                    break;
                }
                JsonObject user = new JsonObject();
                user.addProperty("accountId", str(a, "accountId"));
                user.addProperty("orgName", str(a, "orgName"));
                user.addProperty("address", str(a, "address"));
                user.addProperty("kandyUser", str(a, "kandyUser"));
                // the watermark is the server's time of sign-in
                user.addProperty("watermark", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                return user;
            }
        }
        throw new Failure(401, "用户名或密码错误");
    }

    /** The account's surveys of a state, or whose plate contains the keyword; one page of them. */
    private JsonArray page(JsonObject in, String state, String keyword) {
        String accountId = str(in, "accountId");
        int pageSize = in.has("pageSize") ? in.get("pageSize").getAsInt() : 10;
        int pageIndex = in.has("pageIndex") ? in.get("pageIndex").getAsInt() : 1;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : surveys) {
            JsonObject s = e.getAsJsonObject();
            if (!str(s, "accountId").equals(accountId)) {
                continue;
            }
            if (state != null && !str(s, "state").equals(state)) {
                continue;
            }
            if (keyword != null && !str(s, "carNumber").toUpperCase(Locale.ROOT).contains(keyword.toUpperCase(Locale.ROOT))) {
                continue;
            }
            found.add(s);
        }
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, (pageIndex - 1) * pageSize); i < found.size() && i < pageIndex * pageSize; i++) {
            out.add(found.get(i));
        }
        return out;
    }

    private JsonObject submit(JsonObject in) throws Failure {
        String carNumber = str(in, "carNumber").trim().toUpperCase(Locale.ROOT);
        String reportId = str(in, "reportId");
        String accountId = str(in, "accountId");
        if (!PLATE.matcher(carNumber).matches()) {
            throw new Failure(-3, "车牌号不正确: " + carNumber);
        }
        JsonObject report = null;
        boolean reportIdKnown = false;
        for (JsonElement e : surveys) {
            JsonObject s = e.getAsJsonObject();
            if (!str(s, "accountId").equals(accountId)) {
                continue;
            }
            if (!reportId.isEmpty()) {
                if (!str(s, "reportId").equals(reportId)) {
                    continue;
                }
                reportIdKnown = true;
            }
            if (str(s, "carNumber").equals(carNumber)) {
                report = s;
                break;
            }
        }
        if (!reportId.isEmpty() && !reportIdKnown) {
            throw new Failure(-1, "报案单号不存在: " + reportId);
        }
        if (report == null) {
            throw new Failure(-2, "没有查询到车牌 " + carNumber + " 的报案信息");
        }
        String state = str(report, "state");
        JsonObject dialog = new JsonObject();
        boolean underWay = !state.equals("untreated");
        dialog.addProperty("show", underWay);
        dialog.addProperty("title", underWay ? "定损已在进行中" : "");
        dialog.addProperty("content", underWay ? "车牌 " + carNumber + " 的定损已在进行中（" + stateName(state) + "），是否继续？" : "");
        JsonObject fields = new JsonObject();
        for (String key : new String[]{"state", "reporterCellPhone", "flowId", "agentId", "carNumber", "reportId"}) {
            if (report.has(key)) {
                fields.add(key, report.get(key));
            }
        }
        JsonObject out = fields.deepCopy();
        out.add("dialog", dialog);
        out.add("report", fields);
        return out;
    }

    /** Reads the plate from the JPEG comment segment (marker 0xFFFE) of a base64 image. */
    static String recognize(String image) throws Failure {
        String b64 = image.substring(image.indexOf("base64,") < 0 ? 0 : image.indexOf("base64,") + 7);
        byte[] jpeg = Base64.getMimeDecoder().decode(b64);
        int i = 2;
        if (jpeg.length > 3 && (jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8) {
            // The plate is taken only from a JPEG comment segment that comes before the
            // start-of-scan marker, and the picture's pixels are never examined. A photo without
            // such a comment therefore always ends in the 404 failure below, whereas a
            // plate-recognition service reads the plate from the image itself.
            while (i + 3 < jpeg.length && (jpeg[i] & 0xff) == 0xFF) {
                int marker = jpeg[i + 1] & 0xff;
                int length = ((jpeg[i + 2] & 0xff) << 8) | (jpeg[i + 3] & 0xff);
                if (marker == 0xDA) {
                    break; // image data starts: no comment before it
                }
                if (marker == 0xFE && length > 2 && i + 2 + length <= jpeg.length) {
                    String plate = new String(jpeg, i + 4, length - 2, StandardCharsets.UTF_8).trim();
                    if (!plate.isEmpty()) {
                        return plate.toUpperCase(Locale.ROOT);
                    }
                }
                i += 2 + length;
            }
        }
        throw new Failure(404, "未能识别车牌");
    }

    private JsonObject upload(JsonObject in, HttpExchange ex) throws Failure {
        List<Photo> list = flow(str(in, "flowId"));
        String image = str(in, "image");
        Photo p = new Photo();
        p.id = "P" + nextId++;
        p.picType = str(in, "picType");
        p.bytes = Base64.getMimeDecoder().decode(image.substring(image.indexOf("base64,") < 0 ? 0 : image.indexOf("base64,") + 7));
        p.thumbnail = thumbnail(p.bytes);
        list.add(p);
        return picture(p, ex);
    }

    private JsonArray pictures(List<Photo> list, HttpExchange ex) {
        JsonArray out = new JsonArray();
        for (Photo p : list) {
            out.add(picture(p, ex));
        }
        return out;
    }

    private JsonObject picture(Photo p, HttpExchange ex) {
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/pics/" + p.id;
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("picType", p.picType);
        o.addProperty("thumbnail_url", base + "/thumbnail");
        o.addProperty("original_url", base + "/original");
        return o;
    }

    private JsonObject remove(JsonObject in) throws Failure {
        List<Photo> list = flow(str(in, "flowId"));
        int removed = 0;
        for (JsonElement id : in.getAsJsonArray("Pics")) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).id.equals(id.getAsString())) {
                    list.remove(i);
                    removed++;
                }
            }
        }
        if (removed == 0) {
            throw new Failure(404, "照片不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("removed", removed);
        return o;
    }

    /** Submitting the photos moves a survey not yet evidenced on to "evidenced". */
    private JsonObject finish(JsonObject in) throws Failure {
        JsonObject survey = survey(str(in, "flowId"));
        String state = str(survey, "state");
        if (state.equals("untreated") || state.equals("uncomplete") || state.equals("offline")) {
            survey.addProperty("state", "evidenced");
        }
        return survey;
    }

    private JsonObject leaveMessage(JsonObject in) throws Failure {
        String flowId = str(in, "flowId");
        survey(flowId);
        JsonObject m = new JsonObject();
        m.addProperty("message", str(in, "message"));
        m.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        if (!messages.containsKey(flowId)) {
            messages.put(flowId, new ArrayList<JsonObject>());
        }
        messages.get(flowId).add(m);
        JsonObject o = new JsonObject();
        o.addProperty("flowId", flowId);
        o.addProperty("count", messages.get(flowId).size());
        return o;
    }

    private JsonObject postServiceRequest(JsonObject in) throws Failure {
        JsonObject info = in.has("userInfo") ? in.getAsJsonObject("userInfo") : new JsonObject();
        if (agents.size() == 0) {
            throw new Failure(20200, "当前没有坐席在线");
        }
        survey(str(info, "flowId"), -1);
        ServiceRequest r = new ServiceRequest();
        r.requestId = "R" + nextId++;
        r.userAccessToken = UUID.randomUUID().toString();
        r.body = in;
        requests.add(r);
        JsonObject o = new JsonObject();
        o.addProperty("requestId", r.requestId);
        o.addProperty("userAccessToken", r.userAccessToken);
        return o;
    }

    /** response: how many waiting requests are ahead ("-1" for none); message: the agent once answered. */
    private Object[] waitingQueue(JsonObject in) throws Failure {
        ServiceRequest r = request(str(in, "requestId"));
        JsonObject agent = new JsonObject();
        int ahead = 0;
        if (r.status.equals("answered")) {
            agent.addProperty("token", r.token);
            agent.addProperty("fullName", str(r.agent, "fullName"));
            agent.addProperty("loginName", str(r.agent, "loginName"));
        } else {
            for (ServiceRequest other : requests) {
                if (other == r) {
                    break;
                }
                if (other.status.equals("waiting")) {
                    ahead++;
                }
            }
        }
        return new Object[]{new JsonPrimitive(ahead == 0 ? "-1" : String.valueOf(ahead)), agent};
    }

    /** Cancels a waiting request or ends an answered one; an ended video survey awaits submission. */
    private JsonObject endSession(JsonObject in) throws Failure {
        ServiceRequest r = request(str(in, "requestId"));
        JsonObject survey = survey(str(r.body.has("userInfo") ? r.body.getAsJsonObject("userInfo") : new JsonObject(), "flowId"));
        if (r.status.equals("answered")) {
            r.status = "ended";
            if (str(survey, "state").equals("untreated")) {
                survey.addProperty("state", "uncomplete");
            }
        } else {
            r.status = "cancelled";
        }
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("flowId", str(survey, "flowId"));
        userInfo.addProperty("reportState", str(survey, "state"));
        JsonObject o = new JsonObject();
        o.addProperty("requestId", r.requestId);
        o.addProperty("status", r.status);
        o.add("userInfo", userInfo);
        return o;
    }

    /** The conference token of the session sid (a request an agent has answered). */
    private JsonObject createMtoken(JsonObject in) throws Failure {
        ServiceRequest r = request(str(in, "sid"));
        if (r.token == null) {
            throw new Failure(500, "坐席尚未接听");
        }
        JsonObject o = new JsonObject();
        o.addProperty("cid", in.has("cid") ? in.get("cid").getAsInt() : 0);
        o.addProperty("sid", r.requestId);
        o.addProperty("token", r.token);
        return o;
    }

    /** Adds the stream to the room's mixed streams. */
    private JsonObject mixedStream(JsonObject in) throws Failure {
        String roomId = str(in, "roomId");
        String streamId = str(in, "streamId");
        if (roomId.isEmpty() || streamId.isEmpty()) {
            throw new Failure(400, "缺少 roomId 或 streamId");
        }
        if (!mixedStreams.containsKey(roomId)) {
            mixedStreams.put(roomId, new ArrayList<String>());
        }
        if (!mixedStreams.get(roomId).contains(streamId)) {
            mixedStreams.get(roomId).add(streamId);
        }
        JsonObject o = new JsonObject();
        o.addProperty("roomId", roomId);
        JsonArray streams = new JsonArray();
        for (String s : mixedStreams.get(roomId)) {
            streams.add(s);
        }
        o.add("streams", streams);
        return o;
    }

    private JsonObject agentTake(JsonObject in) throws Failure {
        String requestId = takeOldestRequest(in.has("loginName") ? str(in, "loginName") : null);
        if (requestId == null) {
            throw new Failure(404, "没有等待中的请求");
        }
        ServiceRequest r = request(requestId);
        JsonObject o = new JsonObject();
        o.addProperty("requestId", r.requestId);
        o.addProperty("loginName", str(r.agent, "loginName"));
        o.addProperty("token", r.token);
        o.add("userInfo", r.body.get("userInfo"));
        return o;
    }

    // ---------------------------------------------------------------------------------- helpers

    private void servePicture(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/"); // "", "pics", id, kind
        byte[] bytes = null;
        synchronized (this) {
            for (List<Photo> list : photos.values()) {
                for (Photo p : list) {
                    if (parts.length == 4 && p.id.equals(parts[2])) {
                        bytes = parts[3].equals("thumbnail") ? p.thumbnail : p.bytes;
                    }
                }
            }
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, bytes.length > 1 && (bytes[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg", bytes);
        }
    }

    /** A copy at most 200 pixels wide, as JPEG; the bytes themselves when they are no image ImageIO reads. */
    private static byte[] thumbnail(byte[] bytes) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null || img.getWidth() <= 200) {
                return bytes;
            }
            int h = Math.max(1, img.getHeight() * 200 / img.getWidth());
            BufferedImage small = new BufferedImage(200, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.drawImage(img, 0, 0, 200, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            return bytes;
        }
    }

    /** The photos of a known flow. */
    private List<Photo> flow(String flowId) throws Failure {
        survey(flowId);
        if (!photos.containsKey(flowId)) {
            photos.put(flowId, new ArrayList<Photo>());
        }
        return photos.get(flowId);
    }

    private JsonObject survey(String flowId) throws Failure {
        return survey(flowId, 404);
    }

    private JsonObject survey(String flowId, int code) throws Failure {
        for (JsonElement e : surveys) {
            if (str(e.getAsJsonObject(), "flowId").equals(flowId)) {
                return e.getAsJsonObject();
            }
        }
        throw new Failure(code, "流程不存在: " + flowId);
    }

    /** A request still open; ended, cancelled and unknown ones answer -1. */
    private ServiceRequest request(String requestId) throws Failure {
        for (ServiceRequest r : requests) {
            if (r.requestId.equals(requestId)) {
                if (r.status.equals("ended") || r.status.equals("cancelled")) {
                    break;
                }
                return r;
            }
        }
        throw new Failure(-1, "当前请求已取消");
    }

    private String stateName(String code) {
        for (JsonElement e : reportStates) {
            if (str(e.getAsJsonObject(), "code").equals(code)) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return code;
    }

    private static JsonArray array(JsonObject root, String key) {
        return root.has(key) ? root.getAsJsonArray(key) : new JsonArray();
    }

    /** The string value of a key, "" when missing or null. */
    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
