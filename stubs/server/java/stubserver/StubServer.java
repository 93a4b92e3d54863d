/*
 * Stand-in for the RealLife Exp app's server: a small replacement of it for local runs and tests
 * (the real server is not available). It serves exactly what the app sends and parses, as
 * described in /work/shared/docs/server-api.md, and keeps everything in memory.
 *
 * - Encrypted endpoints (index.php/...): the query string after the first '?' is the encrypted
 *   "k=v&k=v" text (see Crypto); POST bodies are form fields holding encrypted record runs (see
 *   Records). Every reply is gzip(Base64(IV || AES-256-CBC(JSON))), HTTP 200.
 * - Not encrypted: index.php/LifePakService/images/<name> (raw image bytes from <data>/images) and
 *   pages/{about,help,privacy,terms} (HTML from <data>/pages).
 * - Paks come from <data>/paks (see LifePaks).
 *
 * Run: java stubserver.StubServer <port> [--data <dir>] [--force-update]
 * (listens on 127.0.0.1 only). Tests: StubServer.start(0, dataDir), port(), stop(), and the
 * getters below.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {

    /** A registered account. password is the MD5 hex the app sends. */
    public static final class User {
        public final int userID;
        public String userName;
        public String email;
        public String password;
        public int timeStamp;

        User(int userID) {
            this.userID = userID;
        }
    }

    /** A trigger push for getAllPreviousNotifications (server-api.md §10); fields as PushDataItem. */
    public static final class Push {
        public int PushInformationID;
        public int UserID;
        public int PakID;
        public int DownloadNo;
        public int SessionDefID;
        public int PromptID;
        public String Response;
        public int ResponseTime;
        public int ResponseTimeOffset;
        public int IsPushReceived;
    }

    private static final String IMAGES = "index.php/LifePakService/images/";
    private static final Set<String> KNOWN = Set.of("UserService/login", "UserService/registration",
            "UserService/forgotPassword", "UserService/changePassword", "UserService/changeEmail",
            "UserService/removeAccount", "LifePakService/getAllLifePak", "LifePakService/downloadLifePak",
            "LifePakService/syncLifePakInfo", "LifePakService/setResponse",
            "LifePakService/updatesSessionInstanceStatus", "LifePakService/setNISInfo",
            "LifePakService/setSessionReminderInfo", "LifePakService/uploadMediaData",
            "PushNotificationService/getAllPreviousNotifications", "PushNotificationService/userReceivedNotifications");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final LifePaks paks;
    private volatile boolean forceUpdate;
    private volatile boolean verbose;

    // All state below is guarded by this.
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, String>>> records = new HashMap<>();
    private final Map<String, byte[]> photos = new LinkedHashMap<>();
    private final List<Push> pushes = new ArrayList<>();
    private final Map<String, Integer> downloadCounts = new HashMap<>();
    private final Map<String, Integer> anonymousIDs = new HashMap<>();
    private int nextUserID = 1;
    private int nextAnonymousID = 5001;

    private StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.paks = new LifePaks(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stubserver");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on 127.0.0.1:port (0 = any free port) with the data of dataDir (null = the
     * system property server.data, else stubs/server/data).
     */
    public static StubServer start(int port, File dataDir) throws IOException {
        if (dataDir == null) {
            dataDir = new File(System.getProperty("server.data", "stubs/server/data"));
        }
        StubServer stub = new StubServer(port, dataDir);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** When on, every encrypted endpoint answers the force-update error. */
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public synchronized List<User> getUsers() {
        return new ArrayList<>(users.values());
    }

    public synchronized User getUser(int userID) {
        return users.get(userID);
    }

    /** setResponse "responseSet=" records, one map per record (key -> value as received). */
    public List<Map<String, String>> getResponses() {
        return getRecords("responses");
    }

    /** setResponse "mediaDataSet=" records. */
    public List<Map<String, String>> getMediaDataSets() {
        return getRecords("mediaData");
    }

    /** updatesSessionInstanceStatus records. */
    public List<Map<String, String>> getSessionInstances() {
        return getRecords("sessionInstances");
    }

    /** setNISInfo records. */
    public List<Map<String, String>> getNISInfos() {
        return getRecords("nisInfo");
    }

    /** setSessionReminderInfo records. */
    public List<Map<String, String>> getReminders() {
        return getRecords("reminders");
    }

    /** userReceivedNotifications records. */
    public List<Map<String, String>> getPushConfirms() {
        return getRecords("pushConfirms");
    }

    /** Uploaded photos: MediaName (as in the upload query) -> decrypted JPEG bytes. */
    public synchronized Map<String, byte[]> getPhotos() {
        return new LinkedHashMap<>(photos);
    }

    /** Trigger pushes created from stored responses. */
    public synchronized List<Push> getPushes() {
        return new ArrayList<>(pushes);
    }

    private synchronized List<Map<String, String>> getRecords(String type) {
        Map<String, Map<String, String>> stored = records.get(type);
        return stored == null ? new ArrayList<>() : new ArrayList<>(stored.values());
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: StubServer <port> [--data <dir>] [--force-update]");
            System.exit(2);
        }
        File data = null;
        boolean force = false;
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--data") && i + 1 < args.length) {
                data = new File(args[++i]);
            } else if (args[i].equals("--force-update")) {
                force = true;
            } else {
                System.err.println("unknown argument: " + args[i]);
                System.exit(2);
            }
        }
        StubServer stub = start(Integer.parseInt(args[0]), data);
        stub.verbose = true;
        stub.setForceUpdate(force);
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("StubServer listening on http://127.0.0.1:" + stub.port() + "/");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith(IMAGES)) {
                file(exchange, paks.imageDir, percentDecode(path.substring(IMAGES.length())), null);
            } else if (path.matches("pages/(about|help|privacy|terms)/?")) {
                String page = path.substring(6).replace("/", "");
                file(exchange, new File(dataDir, "pages"), page + ".html", "text/html; charset=utf-8");
            } else if (path.startsWith("index.php/")) {
                String endpoint = path.substring("index.php/".length());
                String json = api(endpoint, exchange.getRequestURI().getRawQuery(),
                        new String(body, StandardCharsets.UTF_8), exchange.getRequestHeaders().getFirst("Host"));
                if (json == null) {
                    reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    log(exchange.getRequestMethod() + " " + endpoint + " -> " + json);
                    reply(exchange, 200, "text/plain; charset=utf-8", gzip(Crypto.encryptToBase64(json)));
                }
            } else {
                reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Plain file reply (images, pages); names with a path part are refused. */
    private void file(HttpExchange exchange, File dir, String name, String contentType) throws IOException {
        File file = new File(dir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !file.isFile()) {
            reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (contentType == null) {
            String lower = name.toLowerCase();
            contentType = lower.endsWith(".png") ? "image/png"
                    : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        }
        log(exchange.getRequestMethod() + " " + dir.getName() + "/" + name);
        reply(exchange, 200, contentType, Files.readAllBytes(file.toPath()));
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON reply of an encrypted endpoint, or null for an unknown one. */
    private String api(String endpoint, String rawQuery, String body, String host) {
        if (!KNOWN.contains(endpoint)) {
            return null;
        }
        if (forceUpdate) {
            JsonObject error = new JsonObject();
            error.addProperty("code", -1);
            error.addProperty("msg", "This version of RealLife Exp is no longer supported. Please update the app to continue.");
            error.addProperty("titleText", "Update Required");
            error.addProperty("buttonText", "Update");
            error.addProperty("appURL", "https://play.google.com/store/apps/details?id=com.alrozo.reallife_exp");
            JsonObject reply = new JsonObject();
            reply.add("error", error);
            return GSON.toJson(reply);
        }
        Map<String, String> q = query(rawQuery);
        if (q == null) {
            return error(2, "The request could not be read.");
        }
        Map<String, String> form = form(body);
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
        synchronized (this) {
            switch (endpoint) {
                case "UserService/login": return login(q);
                case "UserService/registration": return registration(q);
                case "UserService/forgotPassword": return forgotPassword(q);
                case "UserService/changePassword": return changePassword(q);
                case "UserService/changeEmail": return changeEmail(q);
                case "UserService/removeAccount": return removeAccount(q);
                case "LifePakService/getAllLifePak": return ok("result", paks.list()).replace("{server}", base);
                case "LifePakService/downloadLifePak": return download(q).replace("{server}", base);
                case "LifePakService/syncLifePakInfo":
                    return ok("result", paks.sync(ints(q.get("PakIDs")), toInt(q.get("TimeOffSet"))));
                case "LifePakService/setResponse": return setResponse(q, form);
                case "LifePakService/updatesSessionInstanceStatus":
                    return upload(q, form, "responseSet=", Records.SESSION, "sessionInstances", "responseIDs", false);
                case "LifePakService/setNISInfo":
                    return upload(q, form, "nisInfoSet=", Records.NIS, "nisInfo", "nisInfoIDs", true);
                case "LifePakService/setSessionReminderInfo":
                    return upload(q, form, "reminderInfoSet=", Records.REMINDER, "reminders", "reminderInfoIDs", false);
                case "LifePakService/uploadMediaData": return uploadMedia(q, form);
                case "PushNotificationService/getAllPreviousNotifications": return previousPushes(q);
                default: return confirmPushes(q, form);
            }
        }
    }

    // ---- accounts --------------------------------------------------------------------------------

    private String login(Map<String, String> q) {
        String name = q.getOrDefault("UserName", "").trim();
        User user = byEmail(name);
        for (User candidate : users.values()) {
            if (user == null && !name.isEmpty() && candidate.userName.equals(name)) {
                user = candidate;
            }
        }
        if (user == null) {
            return error(1, "No account was found for this user name.");
        }
        if (!user.password.equalsIgnoreCase(q.getOrDefault("Password", ""))) {
            return error(1, "The password is incorrect.");
        }
        user.timeStamp = now();
        return ok("result", userJson(user));
    }

    private String registration(Map<String, String> q) {
        String email = q.getOrDefault("EmailID", "").trim();
        String password = q.getOrDefault("Password", "");
        if (!validEmail(email)) {
            return error(1, "Please enter a valid email address.");
        }
        if (password.isEmpty()) {
            return error(1, "A password is required.");
        }
        if (byEmail(email) != null) {
            return error(1, "This email address is already registered.");
        }
        User user = new User(nextUserID++);
        String userName = q.getOrDefault("UserName", "").trim();
        user.userName = userName.isEmpty() ? email : userName;
        user.email = email;
        user.password = password;
        user.timeStamp = now();
        users.put(user.userID, user);
        return ok("result", userJson(user));
    }

    private String forgotPassword(Map<String, String> q) {
        if (byEmail(q.getOrDefault("EmailID", "").trim()) == null) {
            return error(1, "No account is registered with this email address.");
        }
        return ok("result", new JsonObject());
    }

    private String changePassword(Map<String, String> q) {
        User user = users.get(toInt(q.get("UserID")));
        if (user == null) {
            return error(1, "Unknown user.");
        }
        if (!user.password.equalsIgnoreCase(q.getOrDefault("OldPassword", ""))) {
            return error(1, "The old password is not correct.");
        }
        String newPassword = q.getOrDefault("NewPassword", "");
        if (newPassword.isEmpty()) {
            return error(1, "A new password is required.");
        }
        user.password = newPassword;
        return ok("result", new JsonObject());
    }

    private String changeEmail(Map<String, String> q) {
        User user = users.get(toInt(q.get("UserID")));
        if (user == null) {
            return error(1, "Unknown user.");
        }
        if (!user.password.equalsIgnoreCase(q.getOrDefault("Password", ""))) {
            return error(1, "The password is incorrect.");
        }
        String email = q.getOrDefault("Email", "").trim();
        if (!validEmail(email)) {
            return error(1, "Please enter a valid email address.");
        }
        User owner = byEmail(email);
        if (owner != null && owner != user) {
            return error(1, "This email address is already in use.");
        }
        if (user.userName.equalsIgnoreCase(user.email)) {
            user.userName = email;
        }
        user.email = email;
        return ok("result", new JsonObject());
    }

    private String removeAccount(Map<String, String> q) {
        User user = users.get(toInt(q.get("UserID")));
        if (user == null) {
            return error(1, "Unknown user.");
        }
        if (!user.password.equalsIgnoreCase(q.getOrDefault("Password", ""))) {
            return error(1, "The password is incorrect.");
        }
        users.remove(user.userID);
        return ok(null, null);
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (!email.isEmpty() && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("UserID", user.userID);
        json.addProperty("UserName", user.userName);
        json.addProperty("UserEmail", user.email);
        json.addProperty("Password", user.password);
        json.addProperty("StayLoggedIn", 1);
        json.addProperty("LoginType", 1);
        json.addProperty("isPushRegistered", 0);
        json.addProperty("TimeStamp", user.timeStamp);
        return json;
    }

    // ---- LifePaks --------------------------------------------------------------------------------

    private String download(Map<String, String> q) {
        LifePaks.Pak pak = paks.paks.get(toInt(q.get("PakID")));
        if (pak == null) {
            return error(102, "This LifePak is not available.");
        }
        JsonObject info = pak.info();
        if ("Semi-Priv".equals(info.get("PakAvailability").getAsString())
                && !pak.secretCode.equals(q.getOrDefault("SecretCode", "").trim())) {
            return error(100, "The secret code is not correct. Please check it and try again.");
        }
        User user = users.get(toInt(q.get("UserID")));
        boolean anonymous = info.get("DataCollectionType").getAsInt() == 2;
        if (user == null && !anonymous) {
            return error(101, "Please log in to download this LifePak.");
        }
        String who = pak.pakID + "/" + (user != null ? "user " + user.userID : "device " + q.get("DeviceID"));
        int downloadNo = downloadCounts.merge(who, 1, Integer::sum);
        JsonObject result = pak.result.deepCopy();
        result.getAsJsonArray("PakVOs").get(0).getAsJsonObject().addProperty("DownloadNo", downloadNo);
        // An anonymous pak belongs to no account: it keeps working after a logout or an account deletion.
        result.addProperty("UserID", user != null && !anonymous ? user.userID : 0);
        result.addProperty("AnonymousUserID", anonymous ? anonymousIDs.computeIfAbsent(who, k -> nextAnonymousID++) : 0);
        return ok("result", result);
    }

    // ---- uploads ---------------------------------------------------------------------------------

    private String setResponse(Map<String, String> q, Map<String, String> form) {
        String field = form.get("responseSets");
        if (field == null) {
            return error(2, "No responseSets received.");
        }
        int cut = field.indexOf("mediaDataSets=");
        String responseText = decryptField(cut < 0 ? field : field.substring(0, cut));
        String mediaText = decryptField(cut < 0 ? "" : field.substring(cut + "mediaDataSets=".length()));
        if (responseText == null || mediaText == null) {
            return error(2, "The records could not be read.");
        }
        List<String> ids = new ArrayList<>();
        for (Map<String, String> response : Records.parse(responseText, "responseSet=", Records.RESPONSE)) {
            ids.add(response.get("ResponseID"));
            if (store(q, "responses", response.get("ResponseID"), response)) {
                addPush(q, response);
            }
        }
        for (Map<String, String> media : Records.parse(mediaText, "mediaDataSet=", Records.MEDIA)) {
            store(q, "mediaData", media.get("ResponseID") + "/" + media.get("MediaID"), media);
        }
        return ok("responseIDs", String.join(",", ids));
    }

    /** A stored response that fulfils a push trigger of its pak becomes a push for that user. */
    private void addPush(Map<String, String> q, Map<String, String> response) {
        int userID = toInt(response.get("UserID")) != 0 ? toInt(response.get("UserID")) : toInt(q.get("UserID"));
        if (userID == 0 || toInt(response.get("IsSkipped")) == 1) {
            return;
        }
        int pakID = toInt(response.get("PakID"));
        int promptID = toInt(response.get("PromptID"));
        int sessionDefID = paks.pushTriggeredSession(pakID, promptID, response.get("ResponseValue"));
        if (sessionDefID == 0) {
            return;
        }
        Push push = new Push();
        push.PushInformationID = pushes.size() + 1;
        push.UserID = userID;
        push.PakID = pakID;
        push.DownloadNo = toInt(response.get("DownloadNo"));
        push.SessionDefID = sessionDefID;
        push.PromptID = promptID;
        push.Response = response.get("ResponseValue");
        push.ResponseTime = (int) (Long.parseLong(response.get("TimeStamp")) / 1000);
        push.ResponseTimeOffset = toInt(response.get("GMTOffset"));
        pushes.add(push);
    }

    /** Stores the records of form field responseSets and answers their ids (first key) under idsKey. */
    private String upload(Map<String, String> q, Map<String, String> form, String prefix, String[] keys,
                          String type, String idsKey, boolean needsOne) {
        String text = form.containsKey("responseSets") ? decryptField(form.get("responseSets")) : null;
        if (text == null) {
            return error(2, "The records could not be read.");
        }
        List<String> ids = new ArrayList<>();
        for (Map<String, String> record : Records.parse(text, prefix, keys)) {
            String id = record.values().iterator().next();
            ids.add(id);
            store(q, type, id, record);
        }
        if (needsOne && ids.isEmpty()) {
            return error(2, "No records received.");
        }
        return ok(idsKey, String.join(",", ids));
    }

    private String uploadMedia(Map<String, String> q, Map<String, String> form) {
        String mediaID = q.getOrDefault("MediaID", "").trim();
        if (!Records.isInteger(mediaID)) {
            return error(2, "Invalid MediaID.");
        }
        String raw = form.get("mediaRawData");
        byte[] jpeg = raw == null ? null : Crypto.decrypt(Crypto.decodeBase64(raw.replace(' ', '+')));
        if (jpeg == null) {
            return error(3, "The media data could not be read.");
        }
        String name = q.getOrDefault("MediaName", "");
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) {
            name = "media-" + mediaID + ".jpeg";
        }
        photos.put(name, jpeg);
        return ok("mediaID", mediaID);
    }

    private String confirmPushes(Map<String, String> q, Map<String, String> form) {
        String text = form.containsKey("pushInfoSets") ? decryptField(form.get("pushInfoSets")) : null;
        if (text == null) {
            return error(2, "The records could not be read.");
        }
        List<String> ids = new ArrayList<>();
        for (Map<String, String> record : Records.parse(text, "pushInfoSet=", Records.PUSH)) {
            ids.add(record.get("PushID"));
            store(q, "pushConfirms", record.get("PushID"), record);
        }
        return ok("PushIDs", String.join(",", ids));
    }

    private String previousPushes(Map<String, String> q) {
        int userID = toInt(q.get("UserID"));
        Set<Integer> pakIDs = ints(q.get("PakIDs"));
        List<Push> list = new ArrayList<>();
        for (Push push : pushes) {
            if (userID != 0 && push.UserID == userID && pakIDs.contains(push.PakID)) {
                list.add(push);
            }
        }
        return ok("result", GSON.toJsonTree(list));
    }

    /** Keeps a record per user, device and local id; false when it was already there (a resend). */
    private boolean store(Map<String, String> q, String type, String id, Map<String, String> record) {
        String key = q.getOrDefault("UserID", "0") + "/" + q.getOrDefault("DeviceID", "") + "/" + id;
        return records.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(key, record) == null;
    }

    // ---- encoding helpers ------------------------------------------------------------------------

    /** Decrypted "k=v&k=v" of the raw query string, or null. Values are taken as they are. */
    static Map<String, String> query(String rawQuery) {
        if (rawQuery == null) {
            return null;
        }
        String plain = Crypto.decryptBase64(rawQuery.indexOf('%') >= 0 ? percentDecode(rawQuery) : rawQuery);
        if (plain == null) {
            return null;
        }
        Map<String, String> params = new LinkedHashMap<>();
        String last = null;
        for (String pair : plain.split("&", -1)) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).matches("[A-Za-z]+")) {
                last = pair.substring(0, eq);
                params.put(last, pair.substring(eq + 1));
            } else if (last != null) {
                // an '&' inside a value (values are not escaped)
                params.put(last, params.get(last) + "&" + pair);
            }
        }
        return params;
    }

    /** application/x-www-form-urlencoded body. */
    private static Map<String, String> form(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** An encrypted form value (Base64; a '+' sent unescaped arrives as ' '); "" means no records. */
    private static String decryptField(String value) {
        if (value == null) {
            return null;
        }
        value = value.trim();
        if (value.isEmpty() || value.equals("null")) {
            return "";
        }
        return Crypto.decryptBase64(value.replace(' ', '+'));
    }

    /** %XX sequences to UTF-8 text; '+' is left as it is. */
    static String percentDecode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length()
                    && Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String ok(String key, Object value) {
        JsonObject reply = new JsonObject();
        reply.add("error", null);
        if (key != null) {
            reply.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return GSON.toJson(reply);
    }

    private static String error(int code, String msg) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("msg", msg);
        JsonObject reply = new JsonObject();
        reply.add("error", error);
        return GSON.toJson(reply);
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(Records.normalise(text == null ? "" : text).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Set<Integer> ints(String list) {
        Set<Integer> set = new LinkedHashSet<>();
        for (String part : (list == null ? "" : list).split(",")) {
            if (Records.isInteger(part.trim())) {
                set.add(Integer.parseInt(part.trim()));
            }
        }
        return set;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private void log(String line) {
        if (verbose) {
            System.out.println(line.length() > 300 ? line.substring(0, 300) + "..." : line);
        }
    }
}
