/*
 * Serves the app's back-end endpoints and the IFSC look-up from one in-memory JSON tree loaded
 * from the seed, using the JDK HttpServer on loopback with four daemon worker threads. Each
 * request is parsed by read (query string, url-encoded or multipart body, and user_token from the
 * header or a field), logged, then routed while holding the instance lock, so handlers change db
 * and the record lists one at a time. Handlers report HTTP errors by throwing HttpError, which
 * handle turns into an error envelope; any other exception becomes a 500. The synchronized
 * accessors hand back copied lists for a test to inspect while the server runs. Nothing is written
 * to disk, so every change, uploaded files included, is lost on stop.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back end and the IFSC look-up. Endpoints are served at /acquisition/&lt;name&gt;
 * (any prefix before "/acquisition/" is accepted), IFSC codes at /&lt;IFSC&gt;, received files at /uploads/.., and its own
 * files (the static/ folder beside seed.json: the scheme logo, a 7/12 extract) at /static/&lt;name&gt;; other names answer 404.
 * Answers use {"result":{"status","msg","data"}}; a request the app can correct gets status "failed" in a 200
 * answer, a malformed one HTTP 400 and an unknown user or token HTTP 401, both {"result":{"status":"error","msg"}}.
 * The user is taken from user_id / po_id, else from the user_token header (or field) that the app sends.
 */
public final class Server {

    /** A file part received in a multipart request (seeded ones carry no bytes). */
    public static final class Part {
        public final String name, filename, contentType, url;
        public final byte[] data;
        public final long size;

        Part(String name, String filename, String contentType, byte[] data, long size, String url) {
            this.name = name; this.filename = filename; this.contentType = contentType; this.data = data; this.size = size; this.url = url;
        }

        @Override public String toString() { return name + "=" + filename + " (" + size + " bytes)"; }
    }

    /** A survey upload (benef_register) with its text fields and files. */
    public static final class Submission {
        public final String endpoint, userId, time;
        public final Map<String, String> fields;
        public final List<Part> files;

        Submission(String endpoint, String userId, String time, Map<String, String> fields, List<Part> files) {
            this.endpoint = endpoint; this.userId = userId; this.time = time; this.fields = fields; this.files = files;
        }

        @Override public String toString() { return endpoint + " by " + userId + " " + fields + " " + files; }
    }

    private static final class HttpError extends RuntimeException {
        final int code;
        HttpError(int code, String msg) { super(msg); this.code = code; }
    }

    private static final class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();
        String token = "", host = "";
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final HttpServer http;
    private final Map<String, Object> db;
    private String appVersion;
    private final List<Map<String, String>> registrations = new ArrayList<>(), padaUpdates = new ArrayList<>(),
            scheduleUpdates = new ArrayList<>(), requests = new ArrayList<>(), otpsSent = new ArrayList<>();
    private final Map<String, Map<String, String>> bankDetails = new LinkedHashMap<>();
    private final List<Submission> submissions = new ArrayList<>();
    private final List<Part> uploads = new ArrayList<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final Map<String, Part> served = new HashMap<>();
    private final Random random = new Random();

    @SuppressWarnings("unchecked")
    private Server(int port, String seedText) throws IOException {
        db = GSON.fromJson(seedText, Map.class);
        appVersion = s(db, "app_version");
        for (Map<String, Object> r : list(db, "registrations")) registrations.add(strings(r));
        for (Map.Entry<String, Object> e : ((Map<String, Object>) db.getOrDefault("bank_details", new HashMap<>())).entrySet())
            bankDetails.put(e.getKey(), strings((Map<String, Object>) e.getValue()));
        for (Map<String, Object> sub : list(db, "submissions")) {
            List<Part> files = new ArrayList<>();
            for (Map<String, Object> f : list(sub, "files"))
                files.add(new Part(s(f, "name"), s(f, "filename"), s(f, "content_type"), null, ((Number) f.getOrDefault("size", 0L)).longValue(), ""));
            submissions.add(new Submission(s(sub, "endpoint"), s(sub, "user_id"), s(sub, "time"),
                    strings((Map<String, Object>) sub.get("fields")), files));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port), seeded from the class path's seed.json or -Dstubs.server.seed=file. */
    public static Server start(int port) {
        try {
            String file = System.getProperty("stubs.server.seed");
            if (file != null) return new Server(port, Files.readString(Paths.get(file)));
            try (InputStream in = Server.class.getResourceAsStream("seed.json")) {
                if (in == null) throw new IllegalStateException("stubs/server/seed.json not on the class path");
                return new Server(port, new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** Base URL, e.g. http://127.0.0.1:8089/ (the app adds "acquisition/" + endpoint). */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.url());
    }

    // ---- inspection (copies) ----
    public synchronized List<Map<String, String>> registrations() { return copy(registrations); }
    /** Bank details by user id. */
    public synchronized Map<String, Map<String, String>> bankDetails() {
        Map<String, Map<String, String>> m = new LinkedHashMap<>();
        bankDetails.forEach((k, v) -> m.put(k, new LinkedHashMap<>(v)));
        return m;
    }
    public synchronized List<Submission> submissions() { return new ArrayList<>(submissions); }
    /** Every file received (profile pictures and survey files), in order. */
    public synchronized List<Part> uploads() { return new ArrayList<>(uploads); }
    public synchronized List<Map<String, String>> padaUpdates() { return copy(padaUpdates); }
    public synchronized List<Map<String, String>> scheduleUpdates() { return copy(scheduleUpdates); }
    /** Every request: method, path, and its text fields. */
    public synchronized List<Map<String, String>> requests() { return copy(requests); }
    /** OTPs sent: user_id, mobile, otp. */
    public synchronized List<Map<String, String>> otpsSent() { return copy(otpsSent); }
    public synchronized List<String> passwordResets() { return new ArrayList<>(passwordResets); }
    /** The pending OTP of a user (id or e-mail), "" when none. */
    public synchronized String lastOtp(String user) { Map<String, Object> u = findUser(user); return u == null ? null : s(u, "otp"); }
    /** A user (id or e-mail) as stored, password and token included. */
    public synchronized Map<String, String> user(String user) { Map<String, Object> u = findUser(user); return u == null ? null : strings(u); }
    public synchronized Map<String, String> pada(String padaId) { Map<String, Object> p = find(list(db, "padas"), "pada_id", padaId); return p == null ? null : padaJson(p, null); }
    /** versionCode-forceUpdate-maintenance-logout, e.g. "2-1-0-0". */
    public synchronized void setAppVersion(String v) { appVersion = v; }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getPath();
            Req r = read(ex);
            synchronized (this) {
                Map<String, String> log = new LinkedHashMap<>();
                log.put("method", ex.getRequestMethod());
                log.put("path", path);
                log.putAll(r.p);
                requests.add(log);
            }
            int a = path.indexOf("/acquisition/");
            if (a >= 0) {
                Object res;
                synchronized (this) { res = route(path.substring(a + 13), r); }
                body = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/static/")) {
                String name = path.substring(8);
                try (InputStream in = name.matches("[A-Za-z0-9._-]+") ? Server.class.getResourceAsStream("static/" + name) : null) {
                    if (in == null) throw new HttpError(404, "File not found");
                    body = in.readAllBytes();
                }
                type = Optional.ofNullable(java.net.URLConnection.guessContentTypeFromName(name)).orElse("application/octet-stream");
            } else if (path.startsWith("/uploads/")) {
                Part f;
                synchronized (this) { f = served.get(path); }
                if (f == null) throw new HttpError(404, "File not found");
                body = f.data; type = f.contentType;
            } else {
                body = GSON.toJson(ifsc(path.substring(1))).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            code = e.code;
            body = GSON.toJson(envelope("error", e.getMessage(), null)).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = GSON.toJson(envelope("error", "Server error: " + e, null)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.host = Optional.ofNullable(ex.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1:" + port());
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, r.p);
        byte[] b = ex.getRequestBody().readAllBytes();
        String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
        if (ct.startsWith("multipart/form-data")) multipart(b, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), r);
        else if (b.length > 0) form(new String(b, StandardCharsets.UTF_8), r.p);
        String t = ex.getRequestHeaders().getFirst("user_token");
        r.token = t != null && !t.isEmpty() ? t : r.p.getOrDefault("user_token", "");
        return r;
    }

    private static void form(String s, Map<String, String> p) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8),
                    e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, d, 0);
        while (pos >= 0) {
            int start = pos + d.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2;
            int next = indexOf(b, d, start);
            if (next < 0) break;
            int h = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(b, start, h - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, h + 4, Math.max(h + 4, next - 2));
            String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=\"")) {
                String fn = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                String ctype = head.matches("(?is).*content-type:.*") ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream";
                r.files.add(new Part(name, fn, ctype, data, data.length, ""));
            } else r.p.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- endpoints ----
    private Object route(String ep, Req r) {
        Map<String, String> p = r.p;
        host = r.host;
        switch (ep) {
            case "po_login": return login(p);
            case "forgot_password": {
                String email = need(p, "email");
                if (findUser(email) == null) return fail("This e-mail is not registered");
                // No e-mail leaves the host, although the reply says a link was sent: the address
                // is only recorded here so that a test can read it through passwordResets().
                passwordResets.add(email);
                return ok("A link to reset the password has been sent to " + email, null);
            }
            case "change_password": {
                Map<String, Object> u = needUser(r);
                String old = need(p, "old_password"), nw = need(p, "new_password");
                if (!old.equals(s(u, "password"))) return fail("Old password does not match");
                u.put("password", nw);
                return ok("Password changed successfully", null);
            }
            case "edit_profile": {
                Map<String, Object> u = needUser(r);
                String name = p.getOrDefault("name", "").trim(), mobile = p.getOrDefault("contact", "").trim(), email = p.getOrDefault("email", "").trim();
                if (name.isEmpty()) return fail("Please enter name");
                if (!email.isEmpty()) u.put("email", email);
                u.put("name", name); u.put("mobile", mobile);
                if (p.containsKey("address")) u.put("address", p.get("address"));
                return ok("Profile updated successfully", null);
            }
            case "update_user_pro_pic": {
                Map<String, Object> u = needUser(r);
                Part f = r.files.stream().filter(x -> x.name.equals("profile_pic")).findFirst().orElse(null);
                if (f == null || f.size == 0) throw new HttpError(400, "Please select a profile picture");
                f = store(f, "profile/" + s(u, "id"), r);
                u.put("profile_pic", f.url);
                return ok("Profile picture updated", f.url);
            }
            case "update_user_bank_details": {
                Map<String, Object> u = needUser(r);
                need(p, "account_number");
                String ifsc = need(p, "ifsc_code").trim().toUpperCase();
                if (p.getOrDefault("account_holder_name", "").trim().isEmpty()) return fail("Please enter account holder name");
                if (!map(db, "ifsc").containsKey(ifsc)) return fail("Invalid IFSC code");
                Map<String, String> bd = new LinkedHashMap<>();
                for (String k : new String[]{"account_number", "account_holder_name", "account_type", "ifsc_code", "bank_name", "micr_code", "branch_name", "branch_city"})
                    bd.put(k, p.getOrDefault(k, ""));
                bankDetails.put(s(u, "id"), bd);
                return ok("Bank details updated successfully", null);
            }
            case "get_po_scheme": {
                Map<String, Object> u = userById(need(p, "po_id").trim());
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> sc : schemesOf(u)) out.add(schemeJson(sc));
                return ok(out.isEmpty() ? "No scheme assigned" : "Scheme list", out);
            }
            case "get_assign_location": {
                Map<String, Object> u = userById(need(p, "po_id").trim());
                Set<String> villages = new LinkedHashSet<>();
                for (Map<String, Object> sc : schemesOf(u)) villages.addAll(strList(sc, "villages"));
                Map<String, Object> wl = workLocation(villages, null);
                wl.remove("pada");
                return ok("Assigned location", wl);
            }
            case "lineman_register": return register(r);
            case "get_taluka": {
                String dist = need(p, "dist_id");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> t : list(db, "talukas"))
                    if (dist.equals(s(t, "district_id"))) out.add(obj("taluka_id", s(t, "taluka_id"), "taluka", s(t, "taluka_name")));
                return out.isEmpty() ? fail("No taluka found for this district") : ok("Taluka list", out);
            }
            case "get_village": {
                String tal = need(p, "tal_id");
                Map<String, Object> u = optUser(r);
                List<String> mine = u == null ? new ArrayList<>() : Arrays.asList(s(u, "work_villages").split(","));
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> v : list(db, "villages"))
                    if (tal.equals(s(v, "taluka_id"))) out.add(obj("village_id", s(v, "village_id"), "village", s(v, "village_name"),
                            "is_selected", mine.contains(s(v, "village_id")) ? "1" : "0", "is_watersheds", s(v, "is_watersheds")));
                return out.isEmpty() ? fail("No village found for this taluka") : ok("Village list", out);
            }
            case "get_region_list": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("region", list(db, "regions"));
                d.put("designation", list(db, "designations"));
                return ok("Region list", d);
            }
            case "get_zone_list": return children("zones", "region_id", need(p, "region_id"), "zone", "No zone found for this region");
            case "get_circle_list": return children("circles", "zone_id", need(p, "zone_id"), "circle", "No circle found for this zone");
            case "get_circle_wise_division": return children("divisions", "circle_id", need(p, "circle_id"), "division", "No division found for this circle");
            case "get_division_wise_subdiv": return children("subdivisions", "div_id", need(p, "div_id"), "subdivision", "No subdivision found for this division");
            case "get_sections": {
                String sub = p.getOrDefault("sub_div_id", ""), div = p.getOrDefault("div_id", "");
                if (sub.isEmpty() && div.isEmpty()) throw new HttpError(400, "sub_div_id is required");
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> sec : list(db, "sections")) {
                    Map<String, Object> sd = find(list(db, "subdivisions"), "id", s(sec, "sub_div_id"));
                    if (sub.isEmpty() || sub.equals("0") ? sd != null && div.equals(s(sd, "div_id")) : sub.equals(s(sec, "sub_div_id"))) out.add(sec);
                }
                return out.isEmpty() ? fail("No section found") : ok("Section list", out);
            }
            case "send_otp": {
                Map<String, Object> u = needUser(r);
                // No SMS leaves the host, although the reply names the masked mobile number as the
                // recipient: the code is only stored on the user and in otpsSent, where a test
                // reads it through lastOtp() or otpsSent().
                String otp = String.format("%06d", random.nextInt(1_000_000));
                u.put("otp", otp);
                otpsSent.add(strings(obj("user_id", s(u, "id"), "mobile", s(u, "mobile"), "otp", otp)));
                String m = s(u, "mobile");
                return ok("OTP sent to XXXXXX" + m.substring(Math.max(0, m.length() - 4)), null);
            }
            case "verify_cust_otp": {
                Map<String, Object> u = needUser(r);
                String code = need(p, "opt_code").trim();
                if (s(u, "otp").isEmpty() || !code.equals(s(u, "otp"))) return fail("Invalid OTP");
                u.put("otp", "");
                if ("1".equals(p.get("is_reg"))) u.put("mobile_verified", "1");
                return ok("OTP verified successfully", null);
            }
            case "update_lm_schedule": {
                String scheme = need(p, "scheme_id"), benf = need(p, "benf_id"), date = need(p, "date"), time = need(p, "time");
                Map<String, Object> sc = find(list(db, "schemes"), "scheme_id", scheme);
                Map<String, Object> site = sc == null ? null : find(list(sc, "site_data"), "site_id", benf);
                if (site == null) return fail("Beneficiary not found in this scheme");
                site.put("schedule_date", date + " " + time);
                Map<String, Object> u = optUser(r);
                scheduleUpdates.add(strings(obj("user_id", u == null ? "" : s(u, "id"), "scheme_id", scheme, "benf_id", benf, "date", date,
                        "time", time, "is_survey", p.getOrDefault("is_survey", ""), "language", p.getOrDefault("language", ""))));
                return ok("mr".equals(p.get("language")) ? "वेळापत्रक जतन केले" : "Schedule updated successfully", null);
            }
            case "update_pada_status": return padaStatus(p);
            case "benef_register": return submit(ep, r);
            case "get_app_version": return ok("App version", appVersion);
            default: throw new HttpError(404, "Unknown endpoint " + ep);
        }
    }

    private Object login(Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim(), pw = p.getOrDefault("password", "");
        if (email.isEmpty() || pw.isEmpty()) throw new HttpError(400, "Please enter e-mail and password");
        Map<String, Object> u = findUser(email);
        if (u == null || !pw.equals(s(u, "password"))) throw new HttpError(401, "Invalid e-mail or password");
        if (p.containsKey("fcm_token")) u.put("fcm_token", p.get("fcm_token"));
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"id", "access_token", "name", "address", "mobile", "email", "profile_pic", "district_id", "taluka_id",
                "district_name", "office_id", "field_office_id", "is_missing", "is_active"}) d.put(k, s(u, k));
        return ok("Login successful", d);
    }

    private Object register(Req r) {
        Map<String, String> p = r.p;
        Map<String, Object> u = p.containsKey("user_id") && !p.get("user_id").isEmpty() ? userById(p.get("user_id")) : needUser(r);
        String name = p.getOrDefault("full_name", "").trim(), mobile = p.getOrDefault("mobile", "").trim(), email = p.getOrDefault("email", "").trim();
        if (name.isEmpty()) return fail("Please enter full name");
        if (find(list(db, "districts"), "district_id", p.getOrDefault("dist_id", "")) == null) return fail("Please select district");
        if (p.getOrDefault("taluka_id", "").isEmpty() || p.getOrDefault("taluka_id", "").equals("0")) return fail("Please select taluka");
        if (p.getOrDefault("village_id", "").isEmpty()) return fail("Please select work villages");
        Map<String, String> reg = new LinkedHashMap<>(p);
        reg.put("user_id", s(u, "id"));
        reg.remove("password");
        registrations.add(reg);
        u.put("name", name); u.put("mobile", mobile);
        if (!email.isEmpty()) u.put("email", email);
        if (p.containsKey("address")) u.put("address", p.get("address"));
        if (p.containsKey("password") && !p.get("password").isEmpty()) u.put("password", p.get("password"));
        if (p.containsKey("emp_num")) u.put("emp_no", p.get("emp_num"));
        u.put("district_id", p.get("dist_id"));
        u.put("district_name", s(find(list(db, "districts"), "district_id", p.get("dist_id")), "district_name"));
        u.put("taluka_id", p.get("taluka_id"));
        u.put("work_villages", p.get("village_id"));
        u.put("is_missing", "0");
        u.put("is_active", "Y");
        return ok("Registration successful", null);
    }

    private Object padaStatus(Map<String, String> p) {
        Object arr;
        try { arr = GSON.fromJson(need(p, "pada_json"), Object.class); } catch (RuntimeException e) { throw new HttpError(400, "pada_json is not valid JSON"); }
        if (!(arr instanceof List)) throw new HttpError(400, "pada_json must be a JSON array");
        String scheme = p.getOrDefault("scheme_id", "");
        Map<String, Object> sc = scheme.isEmpty() ? null : find(list(db, "schemes"), "scheme_id", scheme);
        if (!scheme.isEmpty() && sc == null) return fail("Invalid scheme");
        int n = 0;
        for (Object o : (List<?>) arr) {
            if (!(o instanceof Map)) continue;
            @SuppressWarnings("unchecked") Map<String, Object> e = (Map<String, Object>) o;
            Map<String, Object> pd = find(list(db, "padas"), "pada_id", s(e, "pada_id"));
            if (pd == null || sc != null && !strList(sc, "villages").contains(s(pd, "village_id"))) continue;
            if (e.get("is_msedcl") != null) pd.put("is_msedcl", s(e, "is_msedcl"));
            if (e.get("is_scheme") != null) pd.put("is_scheme", s(e, "is_scheme"));
            padaUpdates.add(strings(obj("scheme_id", scheme, "pada_id", s(pd, "pada_id"), "is_msedcl", s(pd, "is_msedcl"), "is_scheme", s(pd, "is_scheme"))));
            n++;
        }
        return n == 0 ? fail("No matching pada found") : ok(n + " pada status updated", null);
    }

    private Object submit(String ep, Req r) {
        Map<String, String> p = r.p;
        Map<String, Object> u = optUser(r);
        Map<String, Object> sc = find(list(db, "schemes"), "scheme_id", need(p, "scheme_id"));
        if (sc == null) throw new HttpError(400, "Invalid scheme_id");
        for (Submission o : submissions)
            if (o.endpoint.equals(ep) && Objects.equals(o.fields.get("scheme_id"), p.get("scheme_id")) && Objects.equals(o.fields.get("benef_name"), p.get("benef_name"))
                    && Objects.equals(o.fields.get("acqui_date"), p.get("acqui_date")))
                return envelope("Already data has been uploaded for this beneficiary", "Already data has been uploaded for this beneficiary", null);
        for (Map<String, Object> sec : list(sc, "survey_param"))
            for (Map<String, Object> q : list(sec, "param_data"))
                if ("Y".equals(s(q, "is_validate")) && !"5".equals(s(q, "opt_type")) && p.getOrDefault(s(q, "lable_prefix"), "").isEmpty())
                    return fail(s(q, "param_title") + " is required");
        List<Part> files = new ArrayList<>();
        for (Part f : r.files) files.add(store(f, "survey/" + (submissions.size() + 1), r));
        submissions.add(new Submission(ep, u == null ? "" : s(u, "id"), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), new LinkedHashMap<>(p), files));
        for (Map.Entry<String, String> e : p.entrySet())
            if (e.getKey().contains("pada_id") && !e.getKey().endsWith("_is_disc")) {
                Map<String, Object> pd = find(list(db, "padas"), "pada_id", e.getValue());
                if (pd != null && strList(sc, "villages").contains(s(pd, "village_id")))
                    pd.put("pending_count", "" + Math.max(0, Integer.parseInt(s(pd, "pending_count")) - 1));
            }
        return ok("Data uploaded successfully", null);
    }

    private Map<String, Object> ifsc(String code) {
        Object o = map(db, "ifsc").get(code.toUpperCase());
        if (!(o instanceof Map)) throw new HttpError(404, "Invalid IFSC code");
        @SuppressWarnings("unchecked") Map<String, Object> m = (Map<String, Object>) o;
        return m;
    }

    // ---- data helpers ----
    private Map<String, Object> schemeJson(Map<String, Object> sc) {
        String id = s(sc, "scheme_id");
        Map<String, Object> out = new LinkedHashMap<>();
        sc.forEach((k, v) -> { if (!List.of("po_ids", "villages", "survey_param", "site_data").contains(k)) out.put(k, v); });
        out.put("logo", s(sc, "logo").startsWith("/") ? "http://" + host + s(sc, "logo") : s(sc, "logo"));
        List<Object> sp = new ArrayList<>();
        for (Map<String, Object> sec : list(sc, "survey_param")) {
            List<Object> pds = new ArrayList<>();
            for (Map<String, Object> q : list(sec, "param_data")) {
                Map<String, Object> pd = obj("fld_max_limit", "", "fld_min_limit", "", "fld_validate_type", "", "is_fixed", "0", "is_validate", "N",
                        "other_status", "0", "survey_comment_req", "0");
                pd.putAll(q);
                pd.put("scheme_id", id);
                pd.put("pk_head_id", s(sec, "sb_pk_id"));
                pd.put("head_title", s(sec, "head_title"));
                List<Object> opts = new ArrayList<>();
                for (Object o : (List<?>) q.getOrDefault("option_key", new ArrayList<>())) {
                    List<?> ov = (List<?>) o;
                    opts.add(obj("parm_opt_id", ov.get(0), "pk_param_id", s(q, "param_id"), "option_value", ov.get(1), "option_value_marathi", ov.get(2)));
                }
                pd.put("option_key", opts);
                pds.add(pd);
            }
            sp.add(obj("sb_pk_id", s(sec, "sb_pk_id"), "head_title", s(sec, "head_title"), "scheme_id", id, "param_data", pds));
        }
        out.put("survey_param", sp);
        out.put("work_location", workLocation(strList(sc, "villages"), id));
        List<Object> sites = new ArrayList<>();
        for (Map<String, Object> st : list(sc, "site_data")) {
            Map<String, Object> m = new LinkedHashMap<>(st);
            m.putIfAbsent("survey_data", new ArrayList<>());
            sites.add(m);
        }
        out.put("site_data", sites);
        return out;
    }

    private String host = "127.0.0.1";

    /** district/taluka/village/pada lists covering the given villages. */
    private Map<String, Object> workLocation(Collection<String> villages, String schemeId) {
        List<Object> d = new ArrayList<>(), t = new ArrayList<>(), v = new ArrayList<>(), pa = new ArrayList<>();
        Set<String> ts = new LinkedHashSet<>(), ds = new LinkedHashSet<>();
        for (Map<String, Object> vi : list(db, "villages"))
            if (villages.contains(s(vi, "village_id"))) {
                v.add(obj("village_id", s(vi, "village_id"), "village_name", s(vi, "village_name"), "taluka_id", s(vi, "taluka_id")));
                ts.add(s(vi, "taluka_id"));
            }
        for (Map<String, Object> ta : list(db, "talukas"))
            if (ts.contains(s(ta, "taluka_id"))) { t.add(new LinkedHashMap<>(ta)); ds.add(s(ta, "district_id")); }
        for (Map<String, Object> di : list(db, "districts")) if (ds.contains(s(di, "district_id"))) d.add(new LinkedHashMap<>(di));
        for (Map<String, Object> pd : list(db, "padas")) if (villages.contains(s(pd, "village_id"))) pa.add(padaJson(pd, schemeId));
        return obj("district", d, "taluka", t, "village", v, "pada", pa);
    }

    private Map<String, String> padaJson(Map<String, Object> pd, String schemeId) {
        Map<String, String> m = strings(pd);
        m.put("completed_count", "" + (Integer.parseInt(s(pd, "work_count")) - Integer.parseInt(s(pd, "pending_count"))));
        m.put("is_upload", "1");
        if (schemeId != null) m.put("scheme_id", schemeId);
        return m;
    }

    private Object children(String table, String parentKey, String parent, String what, String none) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : list(db, table)) if (parent.equals(s(m, parentKey))) out.add(m);
        return out.isEmpty() ? fail(none) : ok(Character.toUpperCase(what.charAt(0)) + what.substring(1) + " list", out);
    }

    private List<Map<String, Object>> schemesOf(Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> sc : list(db, "schemes")) if (strList(sc, "po_ids").contains(s(u, "id"))) out.add(sc);
        return out;
    }

    private Part store(Part f, String dir, Req r) {
        String path = "/uploads/" + dir + "/" + f.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        Part s = new Part(f.name, f.filename, f.contentType, f.data, f.size, "http://" + r.host + path);
        served.put(path, s);
        uploads.add(s);
        return s;
    }

    private Map<String, Object> findUser(String idOrEmail) {
        for (Map<String, Object> u : list(db, "users"))
            if (s(u, "id").equals(idOrEmail) || s(u, "email").equalsIgnoreCase(idOrEmail)) return u;
        return null;
    }

    private Map<String, Object> userById(String id) {
        Map<String, Object> u = find(list(db, "users"), "id", id);
        if (u == null) throw new HttpError(401, "Unknown user");
        return u;
    }

    /** The user named by user_id / po_id, else by the token; null when the request names none. */
    private Map<String, Object> optUser(Req r) {
        for (String k : new String[]{"user_id", "po_id"}) if (!r.p.getOrDefault(k, "").isEmpty()) return userById(r.p.get(k).trim());
        if (r.token.isEmpty()) return null;
        Map<String, Object> u = find(list(db, "users"), "access_token", r.token);
        if (u == null) throw new HttpError(401, "Session expired, please login again");
        return u;
    }

    private Map<String, Object> needUser(Req r) {
        Map<String, Object> u = optUser(r);
        if (u == null) throw new HttpError(401, "Please login again");
        return u;
    }

    private static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) throw new HttpError(400, k + " is required");
        return v;
    }

    private static Map<String, Object> envelope(String status, String msg, Object data) {
        Map<String, Object> res = obj("status", status, "msg", msg);
        if (data != null) res.put("data", data);
        return obj("result", res);
    }

    private static Map<String, Object> ok(String msg, Object data) { return envelope("success", msg, data); }

    private static Map<String, Object> fail(String msg) { return envelope("failed", msg, null); }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof Map ? (Map<String, Object>) v : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<String> strList(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof List ? (List<String>) v : new ArrayList<>();
    }

    private static Map<String, Object> find(List<Map<String, Object>> l, String k, String v) {
        for (Map<String, Object> m : l) if (v != null && v.equals(s(m, k))) return m;
        return null;
    }

    private static String s(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : v.toString();
    }

    private static Map<String, String> strings(Map<String, Object> m) {
        Map<String, String> out = new LinkedHashMap<>();
        if (m != null) m.forEach((k, v) -> { if (!(v instanceof List) && !(v instanceof Map)) out.put(k, v == null ? null : v.toString()); });
        return out;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> l) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : l) out.add(new LinkedHashMap<>(m));
        return out;
    }
}
