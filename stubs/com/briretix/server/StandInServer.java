/*
 * Stand-in for the app's server, which cannot be had here: a small HTTP server on 127.0.0.1
 * (plain Java, com.sun.net.httpserver) that the tests and the start command run. It does the
 * work of each call the app makes: it checks the token and the required fields, keeps what it
 * receives under dataDir and answers from what it keeps, {"code":0,"obj":…} or {"code":n,"msg":…}.
 */
package com.briretix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {

    /** A call's work: returns the JSON answer. */
    interface Call {
        String answer(Request request) throws Exception;
    }

    /** One request: its form fields and the files uploaded with it (kept under dataDir). */
    public static class Request {
        public final String call;
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, File> files = new HashMap<>();
        public int userId;

        Request(String call) {
            this.call = call;
        }

        /** The field, or a BadRequest when it is missing or empty. */
        public String need(String name) throws BadRequest {
            String value = fields.get(name);
            if (value == null || value.isEmpty()) throw new BadRequest(400, "missing " + name);
            return value;
        }
    }

    static class BadRequest extends Exception {
        final int code;

        BadRequest(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Where uploads and records are kept. */
    public final File dataDir;
    private final HttpServer http;
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, Integer> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger uploads = new AtomicInteger();

    private StandInServer(int port) throws IOException {
        dataDir = Files.createTempDirectory("standin-server").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::handle);
        // The calls the app makes, by name (DataService posts to <server>/api/<name>).
        calls.put("punch_clock_request", this::punch_clock_request);
        calls.put("submitHomeWork", this::submitHomeWork);
        calls.put("uploadLog", this::uploadLog);
        calls.put("ai_pigai", this::ai_pigai);
        calls.put("sendRefelect", this::sendRefelect);
        calls.put("checkHomeWork", this::checkHomeWork);
        calls.put("revisionHomeWork", this::revisionHomeWork);
    }

    /** Starts a server on the port of the given base address (e.g. http://127.0.0.1:18080/). */
    public static StandInServer start(String baseUrl) throws IOException {
        StandInServer server = new StandInServer(URI.create(baseUrl).getPort());
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** A signed-in user: the sign-in that issued this token. */
    public void addSession(String token, int userId) {
        sessions.put(token, userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            Request request = new Request(exchange.getRequestURI().getPath().substring("/api/".length()));
            Call call = calls.get(request.call);
            if (call == null) throw new BadRequest(404, "no call " + request.call);
            readBody(exchange, request);
            Integer user = sessions.get(String.valueOf(request.fields.get("token")));
            if (user == null) throw new BadRequest(401, "token error");
            request.userId = user;
            answer = call.answer(request);
        } catch (BadRequest e) {
            answer = error(e.code, e.getMessage());
        } catch (Exception e) {
            answer = error(500, String.valueOf(e));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The AI check. Recognising handwriting is a service nothing here can do, so this answers
     * plainly: for a page image the server keeps (a file at imagePath under dataDir, where the
     * homework's pages are kept) it finds no regions; for an image it lacks it answers an error.
     */
    String ai_pigai(Request request) throws Exception {
        String imagePath = request.need("imagePath");
        Integer.parseInt(request.need("angle"));
        if (!new File(dataDir, imagePath).isFile()) throw new BadRequest(404, "no image " + imagePath);
        JsonObject obj = new JsonObject();
        obj.add("regions", new JsonArray());
        return ok(obj);
    }

    /** Feedback on an AI answer: kept as feedback/<n>.json under dataDir, answered as kept. */
    String sendRefelect(Request request) throws Exception {
        JsonObject feedback = new JsonObject();
        feedback.addProperty("userId", request.userId);
        feedback.addProperty("question", request.need("question"));
        feedback.addProperty("reasons", request.need("reasons"));
        File dir = new File(dataDir, "feedback");
        dir.mkdirs();
        File file = new File(dir, (dir.list().length + 1) + ".json");
        Files.write(file.toPath(), feedback.toString().getBytes(StandardCharsets.UTF_8));
        return ok(JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** Punch-clock hand-ins by "user/tankeId", and homework hand-ins by "user/homeworkId", oldest first. */
    private final Map<String, List<JsonObject>> punches = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> homework = new ConcurrentHashMap<>();
    private final AtomicInteger handIns = new AtomicInteger();

    /** A punch-clock hand-in: tankeId, optionally its folder zipped as "folder". */
    String punch_clock_request(Request request) throws Exception {
        String tankeId = request.need("tankeId");
        JsonObject punch = handIn(punches, request.userId + "/" + tankeId, request.files.get("folder"));
        punch.addProperty("tankeId", tankeId);
        punch.addProperty("scorePageUrl", request.fields.get("scorePageUrl"));
        return ok(punch);
    }

    /** A homework hand-in: homeworkId and the zip ("file") of its folder, which holds info.plist. */
    String submitHomeWork(Request request) throws Exception {
        String homeworkId = request.need("homeworkId");
        File zip = request.files.get("file");
        if (zip == null) throw new BadRequest(400, "missing file");
        if (!entries(zip).contains("info.plist")) throw new BadRequest(400, "no info.plist in " + zip.getName());
        JsonObject handIn = handIn(homework, request.userId + "/" + homeworkId, zip);
        handIn.addProperty("homeworkId", homeworkId);
        return ok(handIn);
    }

    /** The app's log files ("log0", "log1"…) of userId, who must be the signed-in user. */
    String uploadLog(Request request) throws Exception {
        if (!String.valueOf(request.userId).equals(request.need("userId"))) throw new BadRequest(403, "not your log");
        if (request.files.isEmpty()) throw new BadRequest(400, "missing log");
        JsonObject logs = new JsonObject();
        long bytes = 0;
        for (File file : request.files.values()) bytes += file.length();
        logs.addProperty("files", request.files.size());
        logs.addProperty("bytes", bytes);
        return ok(logs);
    }

    /** Keeps a hand-in (with its zip's entries) after the earlier ones under key. */
    private JsonObject handIn(Map<String, List<JsonObject>> store, String key, File zip) throws Exception {
        JsonObject handIn = new JsonObject();
        handIn.addProperty("_id", String.valueOf(handIns.incrementAndGet()));
        if (zip != null) {
            com.google.gson.JsonArray files = new com.google.gson.JsonArray();
            for (String entry : entries(zip)) files.add(entry);
            handIn.add("files", files);
        }
        List<JsonObject> list = store.computeIfAbsent(key, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        list.add(handIn);
        handIn.addProperty("times", list.size());
        return handIn;
    }

    /** The names in an uploaded zip; a BadRequest when it is none. */
    private static List<String> entries(File zip) throws BadRequest {
        List<String> names = new java.util.ArrayList<>();
        try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(zip)) {
            for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                names.add(e.nextElement().getName());
            }
        } catch (IOException e) {
            throw new BadRequest(400, "not a zip: " + zip.getName());
        }
        return names;
    }

    /** A grading of a homework not graded yet; a second one answers 2207. */
    private String checkHomeWork(Request request) throws Exception {
        if (gradedRecord(request.need("zyId")).exists()) throw new BadRequest(2207, "already graded");
        return grade(request);
    }

    /** A new grading of a homework, graded before or not. */
    private String revisionHomeWork(Request request) throws Exception {
        return grade(request);
    }

    private static final String[] GRADING_NUMBERS = {"grade", "wrongNum", "rightNum", "bitStatus", "pgSeconds",
            "duration", "score"};

    /** Where a homework's grading is kept: its fields and where its zip is. */
    public File gradedRecord(String zyId) {
        return new File(dataDir, "graded/" + zyId + ".json");
    }

    /** Keeps the uploaded zip (already under dataDir) and the fields as the homework's record; answers it. */
    private String grade(Request request) throws Exception {
        String zyId = request.need("zyId");
        File zip = request.files.get("zip");
        if (zip == null) throw new BadRequest(400, "missing zip");
        if (!entries(zip).contains("info.plist")) throw new BadRequest(400, "no info.plist in " + zip.getName());
        JsonObject record = new JsonObject();
        record.addProperty("zyId", zyId);
        for (String name : GRADING_NUMBERS) record.addProperty(name, Long.parseLong(request.need(name)));
        if (request.call.equals("revisionHomeWork")) {
            record.addProperty("evaluateLabel", Long.parseLong(request.need("evaluateLabel")));
        }
        for (String name : new String[]{"pizhuFileId", "pizhuUrl", "refFileIds", "imagePath", "comment"}) {
            record.addProperty(name, request.fields.get(name));
        }
        record.addProperty("isZyj", Boolean.parseBoolean(request.fields.get("isZyj")));
        record.addProperty("teacherId", request.userId);
        record.addProperty("zip", dataDir.toPath().relativize(zip.toPath()).toString());
        File file = gradedRecord(zyId);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
        return ok(record);
    }

    static String ok(JsonObject obj) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.add("obj", obj);
        return answer.toString();
    }

    static String error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", message);
        return answer.toString();
    }

    /** Reads a multipart/form-data or url-encoded body; uploaded files go to a folder of their own. */
    private void readBody(HttpExchange exchange, Request request) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = readAll(in);
        }
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) request.fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            return;
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        File folder = new File(dataDir, request.call + "/" + uploads.incrementAndGet());
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int headStart = pos + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            int start = headEnd + 4, end = next - 2;
            if (fileName == null) {
                request.fields.put(name, new String(body, start, end - start, StandardCharsets.UTF_8));
            } else {
                folder.mkdirs();
                File file = new File(folder, new File(fileName).getName());
                Files.write(file.toPath(), java.util.Arrays.copyOfRange(body, start, end));
                request.files.put(name, file);
            }
            pos = next;
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int start = i + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
