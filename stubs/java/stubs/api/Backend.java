/*
 * Local stand-in for the backend API: what it answers. Everything is worked out from
 * stubs/api-data.json and from the state that the app changes, which is kept in memory only:
 * accounts (credentials, plan, flags, deleted), login tokens, messages read / opened / deleted,
 * jobs, gateway access tokens, WireGuard sessions, DNS filters and support tickets.
 * ApiServer does the HTTP part and calls one route at a time.
 */
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.api.ApiServer.Call;
import stubs.api.ApiServer.Reply;
import stubs.api.ApiServer.Route;

public final class Backend {

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long DAY = 86_400_000L;
    private static final String LANG = "([A-Za-z]{2,3}(?:[-_][A-Za-z0-9]+)?)";

    /** An account from the data file, or one that the app created, with what the app changed. */
    public static final class Account {
        public String username;
        public String password;
        public String email;
        public String planType;
        public Instant expiration;
        public final String uuid;
        public final String status;
        public final List<String> flags = new ArrayList<>();
        public final Set<String> purchaseTokens = new HashSet<>();
        public final Set<String> readMessages = new HashSet<>();
        public final Set<String> openedMessages = new HashSet<>();
        public final Set<String> deletedMessages = new HashSet<>();
        double usedMB;
        int limitMB;

        Account(JsonObject json) {
            username = str(json, "username");
            password = str(json, "password");
            email = str(json, "email") == null ? "" : str(json, "email");
            uuid = str(json, "uuid");
            status = str(json, "status") == null ? "active" : str(json, "status");
            JsonObject plan = json.getAsJsonObject("plan");
            planType = str(plan, "type");
            expiration = Instant.parse(str(plan, "expiration"));
            json.getAsJsonArray("flags").forEach(f -> flags.add(f.getAsString()));
            if (json.has("purchaseTokens")) {
                json.getAsJsonArray("purchaseTokens").forEach(t -> purchaseTokens.add(t.getAsString()));
            }
            if (json.has("bandwidth")) {
                usedMB = json.getAsJsonObject("bandwidth").get("usedMB").getAsDouble();
                limitMB = json.getAsJsonObject("bandwidth").get("limitMB").getAsInt();
            }
        }

        public boolean has(String flag) {
            return flags.contains(flag);
        }

        boolean bandwidthSpent() {
            return has("hasBwLimit") && limitMB > 0 && usedMB >= limitMB;
        }
    }

    private static final class Job {
        int pendingPolls;
        final Supplier<JsonObject> work;
        JsonObject result;

        Job(int pendingPolls, Supplier<JsonObject> work) {
            this.pendingPolls = pendingPolls;
            this.work = work;
        }
    }

    /** A WireGuard session at the gateway; multihop moves its exit. */
    private static final class Session {
        final Account account;
        final JsonObject server;

        Session(Account account, JsonObject server) {
            this.account = account;
            this.server = server;
        }
    }

    private final JsonObject data;
    private final X509Certificate certificate;
    private final int gatewayPort;
    /** Times come from Instant.now(): Robolectric swaps System.currentTimeMillis() for its fake clock. */
    private final long startMillis = Instant.now().toEpochMilli();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Account> accessTokens = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Job> jobs = new HashMap<>();
    private final Map<String, Account> deviceAccounts = new HashMap<>();
    private final Map<String, JsonObject> dnsFilters = new HashMap<>();
    private final Map<String, String> serverKeys = new HashMap<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    /** The server that the app last resolved or connected to, and the multihop exit if any. */
    private JsonObject tunnelServer;
    private JsonObject tunnelExit;
    private int sessionCount;

    Backend(JsonObject data, X509Certificate certificate, int gatewayPort) {
        this.data = data;
        this.certificate = certificate;
        this.gatewayPort = gatewayPort;
        data.getAsJsonArray("accounts").forEach(a -> accounts.add(new Account(a.getAsJsonObject())));
    }

    // ------------------------------------------------------------------ for tests

    public synchronized Account account(String username) {
        return accounts.stream().filter(a -> a.username.equals(username)).findFirst().orElse(null);
    }

    public synchronized List<JsonObject> tickets() {
        return new ArrayList<>(tickets);
    }

    public synchronized Map<String, JsonObject> dnsFilters() {
        return new HashMap<>(dnsFilters);
    }

    // ------------------------------------------------------------------ routes

    List<Route> routes() {
        List<Route> routes = new ArrayList<>(List.of(
                route("POST", "/v1/login", this::login),
                route("GET", "/v2/user", c -> user(auth(c))),
                route("DELETE", "/v2/user", c -> deleteAccount(auth(c))),
                route("GET", "/v2/user/bandwidth", c -> bandwidth(auth(c))),
                route("GET", "/v3/configuration/" + LANG, c -> configuration(auth(c))),
                route("GET", "/v3/network/lookup/" + LANG, c -> lookup(auth(c))),
                route("GET", "/v2/network/resolve/([^/]+)", c -> resolve(c.group(1))),
                route("GET", "/v1/settings/network", c -> networkSettings(auth(c))),
                route("GET", "/v1/settings/checkout", c -> Reply.ok(data.get("checkout"))),
                route("GET", "/online", c -> Reply.empty(204)),
                // the connectivity probes' hosts point here through the hosts file
                route("GET", "/ncsi\\.txt", c -> Reply.ok("Microsoft NCSI")),
                route("GET", "/hotspot-detect\\.html", c -> Reply.ok("Success")),
                route("GET", "/generate_204", c -> Reply.empty(204)),
                route("GET", "/v1/messages", c -> inbox(auth(c))),
                route("GET", "/v1/messages/([^/]+)/" + LANG, c -> messageDetails(auth(c), c.group(1), c.group(2))),
                route("PUT", "/v1/messages/([^/]+)", c -> markMessage(auth(c), c.group(1), "read")),
                route("PUT", "/v1/messages/([^/]+)/opened", c -> markMessage(auth(c), c.group(1), "opened")),
                route("DELETE", "/v1/messages/([^/]+)", c -> markMessage(auth(c), c.group(1), "deleted")),
                route("POST", "/v2/user/credentials", c -> setCredentials(auth(c), c.json())),
                route("POST", "/v2/user/migrate/" + LANG, c -> migrate(auth(c))),
                route("GET", "/v2/user/create", c -> freePlan(null)),
                route("POST", "/v2/user/create", c -> createUser(c.json())),
                route("GET", "/v2/user/extend", c -> freePlan(auth(c))),
                route("POST", "/v2/user/extend", c -> extend(auth(c))),
                route("POST", "/v2/user/purchase", c -> purchase(auth(c), c.json())),
                route("POST", "/v2/purchase/restore", c -> restore(c.json())),
                route("GET", "/v1/jobs/([0-9a-f]+)", c -> pollJob(c.group(1))),
                route("DELETE", "/v1/jobs/([0-9a-f]+)", c -> deleteJob(c.group(1))),
                route("GET", "/v1/user/email", c -> Reply.ok(obj("email", auth(c).email))),
                route("GET", "/v1/user/logout", this::logout),
                route("POST", "/api/v1/support/ticket", c -> ticket(c.json())),
                route("GET", "/" + LANG + "/software/android/faq\\.json", c -> faq(c.group(1))),
                route("GET", "/ip", c -> visitorGeo()),
                route("GET", "/geoip", c -> tunnelGeo()),
                route("GET", "/v1/update/apk", this::apkUpdate),
                route("GET", "/download/app-([0-9.]+)\\.apk", c -> apkFile(c.group(1))),
                route("POST", "/v1\\.0\\.0/accessToken", c -> accessToken(c.json())),
                route("POST", "/v1\\.0\\.0/connect", c -> connect(c.json())),
                route("POST", "/v1\\.0\\.0/disconnect", c -> disconnect(c.json())),
                route("POST", "/redirect", c -> redirect(c.json())),
                route("POST", "/filter", c -> filter(c.json())),
                route("GET", "/categorization/categories\\.json", c -> Reply.ok(data.get("dnsCategories")))));
        for (JsonElement network : data.getAsJsonArray("networks")) {
            JsonObject net = network.getAsJsonObject();
            routes.add(route("GET", "/" + Pattern.quote(str(net, "url").replaceFirst("^/", "")), c -> network(c, net)));
        }
        return routes;
    }

    /** path is a regular expression over the whole path. */
    private static Route route(String method, String path, ApiServer.Handler handler) {
        return new Route(method, Pattern.compile(path), handler);
    }

    // ------------------------------------------------------------------ login and user

    /** The account of a valid X-Token; 403 otherwise, which makes the app log out. */
    private Account auth(Call call) {
        Account account = call.header("X-Token") == null ? null : tokens.get(call.header("X-Token"));
        if (account == null) throw new Reply(403, obj("message", "missing or invalid token"));
        return account;
    }

    private Reply login(Call call) {
        JsonObject body = call.json();
        String username = str(body, "username");
        String password = str(body, "password");
        if (username == null || password == null) throw new Reply(400, obj("message", "username and password required"));
        if (!sha1Hex(username).equals(call.header("X-Auth"))) {
            throw new Reply(400, obj("message", "X-Auth must be the SHA-1 of the username"));
        }
        Account account = account(username);
        if (account == null || !account.password.equals(password)) throw new Reply(403, obj("code", 1));
        if (account.status.equals("inactive")) throw new Reply(403, obj("code", 2));
        if (account.status.equals("banned")) throw new Reply(403, obj("code", 3));
        String token = randomHex(32);
        tokens.put(token, account);
        return Reply.ok(obj("code", 0, "token", token));
    }

    private Reply logout(Call call) {
        auth(call);
        tokens.remove(call.header("X-Token"));
        return Reply.ok(new JsonObject());
    }

    private Reply user(Account account) {
        // The hash changes whenever anything the configuration shows changes.
        String state = String.join("|", account.username, account.email, account.planType,
                account.expiration.toString(), String.join(",", flags(account)));
        return Reply.ok(obj("hash", sha1Hex(state), "username", account.username, "uuid", account.uuid));
    }

    private Reply deleteAccount(Account account) {
        if (!account.has("canDelete")) throw new Reply(422, obj("message", "this account cannot be deleted here"));
        accounts.remove(account);
        tokens.values().removeIf(a -> a == account);
        accessTokens.values().removeIf(a -> a == account);
        sessions.values().removeIf(s -> s.account == account);
        return Reply.ok(new JsonObject());
    }

    private Reply bandwidth(Account account) {
        Instant reset = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).plusMonths(1).atStartOfDay(ZoneOffset.UTC).toInstant();
        return Reply.ok(obj("bw", account.usedMB, "bw_available", account.limitMB, "bw_reset_at", reset.toString()));
    }

    private List<String> flags(Account account) {
        List<String> flags = new ArrayList<>(account.flags);
        if (account.bandwidthSpent()) flags.add("bandwidthSpent");
        return flags;
    }

    private JsonObject plan(String type) {
        JsonObject plan = data.getAsJsonObject("plans").getAsJsonObject(type);
        return plan == null ? new JsonObject() : plan;
    }

    private Reply configuration(Account account) {
        JsonArray networkList = new JsonArray();
        for (JsonElement n : data.getAsJsonArray("networks")) {
            JsonObject net = n.getAsJsonObject();
            networkList.add(obj("url", str(net, "url"), "isPrivate", net.get("isPrivate").getAsBoolean()));
        }
        JsonObject plan = plan(account.planType);
        return Reply.ok(obj("flags", flags(account), "networkList", networkList,
                "plan", obj("type", account.planType, "expiration", account.expiration.toString()),
                "smartguard", plan.get("smartguard"), "upgradeAction", plan.get("upgradeAction"),
                "defaultLocation", data.get("defaultLocation")));
    }

    // ------------------------------------------------------------------ servers

    /** A network's servers as the app sees them; locked ones (not in the plan) get "upgrade". */
    private Reply network(Call call, JsonObject net) {
        boolean isPrivate = net.get("isPrivate").getAsBoolean();
        Account account = isPrivate ? auth(call) : tokens.get(String.valueOf(call.header("X-Token")));
        JsonArray list = new JsonArray();
        for (JsonElement s : net.getAsJsonArray("servers")) {
            boolean locked = account != null && !networksOf(account).contains(str(net, "name"));
            list.add(publicServer(s.getAsJsonObject(), locked ? "upgrade" : null));
        }
        String etag = "\"" + sha1Hex(list.toString()) + "\"";
        if (etag.equals(call.header("If-None-Match"))) return Reply.empty(304).header("ETag", etag);
        return Reply.ok(list).header("ETag", etag).header("Cache-Control", "no-cache");
    }

    /** The usable servers nearest to this machine (see "visitor"), tagged "recommended". */
    private Reply lookup(Account account) {
        JsonObject visitor = data.getAsJsonObject("visitor");
        double lat = visitor.get("lat").getAsDouble();
        double lon = visitor.get("lon").getAsDouble();
        List<JsonObject> usable = new ArrayList<>();
        for (JsonElement n : data.getAsJsonArray("networks")) {
            if (!networksOf(account).contains(str(n.getAsJsonObject(), "name"))) continue;
            for (JsonElement s : n.getAsJsonObject().getAsJsonArray("servers")) {
                JsonObject server = s.getAsJsonObject();
                List<String> tags = tags(server);
                if (tags.contains("maintenance") || tags.contains("disabled") || tags.contains("hidden")
                        || tags.contains("no-best")) continue;
                usable.add(server);
            }
        }
        if (account.has("skipRecommended") || usable.isEmpty()) return Reply.empty(204);
        usable.sort(Comparator.comparingDouble(s -> distance(lat, lon, s.getAsJsonObject("geo"))));
        JsonArray list = new JsonArray();
        usable.stream().limit(2).forEach(s -> list.add(publicServer(s, "recommended")));
        return Reply.ok(list);
    }

    /** host is the app's "-ds" form of a server name, e.g. nl1-ds.provider.example. */
    private Reply resolve(String host) {
        JsonObject server = serverFor(host);
        if (server == null) throw new Reply(404, obj("message", "unknown host " + host));
        tunnelServer = server;
        tunnelExit = null;
        return Reply.ok(obj("hostname", host, "ip", str(server, "ip"), "ipv6", str(server, "ipv6")));
    }

    private Reply networkSettings(Account account) {
        JsonObject settings = data.getAsJsonObject("settings");
        StringBuilder config = new StringBuilder();
        settings.getAsJsonArray("ovpnTemplate").forEach(line -> config.append(line.getAsString()).append('\n'));
        config.append("<ca>\n").append(pem()).append("</ca>\n");
        int paid = 0;
        for (JsonElement n : data.getAsJsonArray("networks")) {
            JsonObject net = n.getAsJsonObject();
            if (net.get("isPrivate").getAsBoolean()) paid += net.getAsJsonArray("servers").size();
        }
        return Reply.ok(obj(
                "ovpn", obj("config", config.toString(), "options", obj("port",
                        obj("min", settings.get("ovpnPortMin"), "max", settings.get("ovpnPortMax")))),
                "loccnt", obj("paid", paid),
                "pins", obj("public", List.of(pin())),
                "certs", obj("private", List.of(obj("leaf", pem()))),
                "ports", obj("ikev2alt", settings.get("ikev2alt"), "wg", gatewayPort)));
    }

    private Set<String> networksOf(Account account) {
        Set<String> names = new HashSet<>();
        JsonArray networks = plan(account.planType).getAsJsonArray("networks");
        if (networks != null) networks.forEach(n -> names.add(n.getAsString()));
        return names;
    }

    private JsonObject publicServer(JsonObject server, String extraTag) {
        JsonObject copy = server.deepCopy();
        copy.remove("ip");
        copy.remove("ipv6");
        copy.remove("exitIp");
        if (extraTag != null) {
            Set<String> tags = new LinkedHashSet<>(tags(server));
            tags.add(extraTag);
            copy.add("tags", GSON.toJsonTree(tags));
        }
        return copy;
    }

    /** The server named by host, ignoring the app's -ds / -v4 / -v6 suffix on the first label. */
    private JsonObject serverFor(String host) {
        if (host == null) return null;
        String wanted = bareName(host);
        for (JsonElement n : data.getAsJsonArray("networks")) {
            for (JsonElement s : n.getAsJsonObject().getAsJsonArray("servers")) {
                String name = str(s.getAsJsonObject(), "hostname");
                if (bareName(name).equalsIgnoreCase(wanted) || name.split("\\.")[0].equalsIgnoreCase(wanted)) {
                    return s.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String bareName(String host) {
        int dot = host.indexOf('.');
        String label = dot < 0 ? host : host.substring(0, dot);
        return label.replace("-ds", "").replace("-v4", "").replace("-v6", "") + (dot < 0 ? "" : host.substring(dot));
    }

    private static List<String> tags(JsonObject server) {
        List<String> tags = new ArrayList<>();
        if (server.has("tags")) server.getAsJsonArray("tags").forEach(t -> tags.add(t.getAsString()));
        return tags;
    }

    private static double distance(double lat, double lon, JsonObject geo) {
        double dLat = lat - geo.get("lat").getAsDouble();
        double dLon = (lon - geo.get("lon").getAsDouble()) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLon * dLon;
    }

    // ------------------------------------------------------------------ messages

    private boolean visible(Account account, JsonObject message) {
        if (account.deletedMessages.contains(str(message, "id"))) return false;
        if (message.has("users") && !message.getAsJsonArray("users").contains(new com.google.gson.JsonPrimitive(account.username))) {
            return false;
        }
        if (!message.has("plans")) return true;
        for (JsonElement plan : message.getAsJsonArray("plans")) {
            if (plan.getAsString().equals(account.planType)) return true;
        }
        return false;
    }

    private JsonObject message(Account account, String id) {
        for (JsonElement m : data.getAsJsonArray("messages")) {
            if (str(m.getAsJsonObject(), "id").equals(id) && visible(account, m.getAsJsonObject())) return m.getAsJsonObject();
        }
        throw new Reply(404, obj("message", "no such message"));
    }

    /** What the list shows of a message; expires counts seconds from now (0: expired). */
    private JsonObject summary(Account account, JsonObject m, String lang) {
        long expiresAt = startMillis + m.get("expiresInDays").getAsLong() * DAY;
        String id = str(m, "id");
        return obj("id", id, "type", str(m, "type"), "title", localized(m.get("title"), lang),
                "isRead", account.readMessages.contains(id), "canDelete", m.get("canDelete"),
                "canMarkRead", m.get("canMarkRead"), "autoOpen", m.get("autoOpen"),
                "expires", Math.max(0, (expiresAt - Instant.now().toEpochMilli()) / 1000));
    }

    private Reply inbox(Account account) {
        JsonArray list = new JsonArray();
        for (JsonElement m : data.getAsJsonArray("messages")) {
            if (visible(account, m.getAsJsonObject())) list.add(summary(account, m.getAsJsonObject(), "en"));
        }
        return Reply.ok(list);
    }

    private Reply messageDetails(Account account, String id, String lang) {
        JsonObject m = message(account, id);
        JsonObject details = summary(account, m, lang);
        switch (str(m, "type")) {
            case "ga1", "ga2" -> details.add("payload", obj("body", localized(m.get("body"), lang)));
            case "p1" -> details.add("payload", obj("link", str(m, "link"), "graphic_path", str(m, "graphic_path")));
            default -> details.add("payload", m.get("payload"));
        }
        return Reply.ok(details);
    }

    private Reply markMessage(Account account, String id, String what) {
        JsonObject m = message(account, id);
        switch (what) {
            case "read" -> {
                if (!m.get("canMarkRead").getAsBoolean()) throw new Reply(422, obj("message", "cannot be marked read"));
                account.readMessages.add(id);
            }
            case "opened" -> account.openedMessages.add(id);
            default -> {
                if (!m.get("canDelete").getAsBoolean()) throw new Reply(422, obj("message", "cannot be deleted"));
                account.deletedMessages.add(id);
            }
        }
        return Reply.ok(new JsonObject());
    }

    // ------------------------------------------------------------------ jobs

    /** Answers 202 with the job's Location; the work runs when the job is first polled past pending. */
    private Reply startJob(Supplier<JsonObject> work) {
        String id = randomHex(8);
        jobs.put(id, new Job(data.get("jobPendingPolls").getAsInt(), work));
        return new Reply(202, new JsonObject()).header("Location", "/v1/jobs/" + id);
    }

    private Reply pollJob(String id) {
        Job job = jobs.get(id);
        if (job == null) throw new Reply(404, obj("message", "no such job"));
        if (job.pendingPolls > 0) {
            job.pendingPolls--;
            return new Reply(202, obj("processed", false));
        }
        if (job.result == null) job.result = job.work.get();
        return Reply.ok(job.result);
    }

    private Reply deleteJob(String id) {
        if (jobs.remove(id) == null) throw new Reply(404, obj("message", "no such job"));
        return Reply.ok(new JsonObject());
    }

    private static JsonObject jobDone(Account account) {
        return obj("processed", true, "code", 200, "username", account.username, "password", account.password,
                "data", Map.of("username", account.username, "password", account.password),
                "expires_at", account.expiration.toString());
    }

    private static JsonObject jobError(int type, int code, String message) {
        return obj("processed", true, "code", 422, "error_type", type, "error_code", code, "error_message", message);
    }

    /** error_type 3 marks a field: error_code 3 username, 4 password, 5 email. */
    private Reply setCredentials(Account account, JsonObject body) {
        String username = str(body, "username");
        String password = str(body, "password");
        String email = str(body, "email") == null ? "" : str(body, "email");
        return startJob(() -> {
            if (!account.has("canSetCredentials")) return jobError(1, 1, "credentials are already set");
            if (username == null || !username.matches("[A-Za-z0-9._-]{3,32}")) {
                return jobError(3, 3, "3 to 32 letters, digits, '.', '_' or '-'");
            }
            Account other = account(username);
            if (other != null && other != account) return jobError(3, 3, "this username is taken");
            if (password == null || password.length() < 8) return jobError(3, 4, "at least 8 characters");
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return jobError(3, 5, "not an e-mail address");
            account.username = username;
            account.password = password;
            account.email = email;
            account.flags.remove("canSetCredentials");
            return jobDone(account);
        });
    }

    private Reply migrate(Account account) {
        return startJob(() -> {
            if (!account.has("doMigrate")) return jobError(1, 1, "nothing to migrate");
            account.flags.remove("doMigrate");
            return jobDone(account);
        });
    }

    private Reply freePlan(Account account) {
        int free = 0;
        int paid = 0;
        for (JsonElement n : data.getAsJsonArray("networks")) {
            int count = n.getAsJsonObject().getAsJsonArray("servers").size();
            if (n.getAsJsonObject().get("isPrivate").getAsBoolean()) paid += count; else free += count;
        }
        return Reply.ok(obj("action", account == null ? "v2/user/create" : "v2/user/extend",
                "type", account == null ? "free" : account.planType, "prompt", false,
                "locations", obj("free", free, "paid", paid)));
    }

    /** One free account per device identifier (128 hex digits); 404 for another identifier. */
    private Reply createUser(JsonObject body) {
        String identifier = str(body, "identifier");
        if (identifier == null || !identifier.matches("[0-9a-f]{128}")) throw new Reply(404, obj("message", "invalid identifier"));
        return startJob(() -> {
            Account account = deviceAccounts.get(identifier);
            if (account == null) {
                JsonObject plan = plan("free");
                JsonObject json = obj("username", "user-" + randomHex(4), "password", randomHex(6),
                        "uuid", java.util.UUID.randomUUID().toString(), "email", "",
                        "plan", obj("type", "free", "expiration", inDays(plan.get("days").getAsInt()).toString()),
                        "flags", plan.get("flags"),
                        "bandwidth", obj("usedMB", 0, "limitMB", plan.get("bandwidthLimitMB")));
                account = new Account(json);
                accounts.add(account);
                deviceAccounts.put(identifier, account);
            }
            return jobDone(account);
        });
    }

    private Reply extend(Account account) {
        return startJob(() -> {
            if (!account.planType.equals("free")) return jobError(1, 1, "only a free plan can be extended");
            Instant from = account.expiration.isAfter(Instant.now()) ? account.expiration : Instant.now();
            account.expiration = from.plusMillis(plan("free").get("days").getAsLong() * DAY);
            return jobDone(account);
        });
    }

    /** A Play purchase (purchaseState 1 = purchased) makes the account premium. */
    private Reply purchase(Account account, JsonObject body) {
        JsonObject receipt = body.getAsJsonObject("receipt-data");
        if (receipt == null) throw new Reply(400, obj("message", "receipt-data required"));
        return startJob(() -> {
            String token = str(receipt, "purchaseToken");
            String product = str(receipt, "productId");
            if (token == null || token.isEmpty() || product == null || !"1".equals(str(receipt, "purchaseState"))) {
                return jobError(1, 1, "receipt not valid");
            }
            Account owner = owner(token);
            if (owner != null && owner != account) return jobError(2, 6, "purchase belongs to another account");
            JsonObject premium = plan("premium");
            account.planType = "premium";
            boolean yearly = product.contains("yr") || product.contains("year");
            account.expiration = inDays(yearly ? 365 : premium.get("days").getAsInt());
            account.flags.clear();
            premium.getAsJsonArray("flags").forEach(f -> account.flags.add(f.getAsString()));
            account.purchaseTokens.add(token);
            return jobDone(account);
        });
    }

    /** error 3/7 asks the app for the account's password (data.username names the account). */
    private Reply restore(JsonObject body) {
        JsonObject receipt = body.getAsJsonObject("receipt-data");
        if (receipt == null) throw new Reply(400, obj("message", "receipt-data required"));
        return startJob(() -> {
            Account account = owner(str(receipt, "purchaseToken"));
            if (account == null) return jobError(1, 1, "no account holds this purchase");
            if (!account.password.equals(str(body, "password"))) {
                JsonObject error = jobError(3, 7, body.has("password") ? "wrong password" : "password required");
                error.add("data", obj("username", account.username));
                return error;
            }
            return jobDone(account);
        });
    }

    private Account owner(String purchaseToken) {
        return accounts.stream().filter(a -> a.purchaseTokens.contains(purchaseToken)).findFirst().orElse(null);
    }

    // ------------------------------------------------------------------ support, FAQ, geoip, update

    private Reply ticket(JsonObject body) {
        String email = str(body, "email");
        if (email == null || !email.contains("@") || blank(str(body, "title")) || blank(str(body, "message"))) {
            throw new Reply(422, obj("message", "email, title and message are required"));
        }
        JsonObject stored = body.deepCopy();
        JsonObject payload = body.has("payload") ? body.getAsJsonObject("payload") : new JsonObject();
        JsonObject sizes = new JsonObject();
        for (Map.Entry<String, JsonElement> file : payload.entrySet()) {
            try {
                sizes.addProperty(file.getKey(), Base64.getMimeDecoder().decode(file.getValue().getAsString()).length);
            } catch (IllegalArgumentException e) {
                throw new Reply(400, obj("message", file.getKey() + " is not base64"));
            }
        }
        stored.add("payloadBytes", sizes);
        tickets.add(stored);
        return new Reply(201, obj("id", tickets.size()));
    }

    private Reply faq(String lang) {
        JsonObject faq = data.getAsJsonObject("faq");
        return Reply.ok(faq.has(lang) ? faq.get(lang) : faq.get("en"));
    }

    private Reply visitorGeo() {
        JsonObject geo = data.getAsJsonObject("visitor").deepCopy();
        geo.addProperty("isConnected", false);
        return Reply.ok(geo);
    }

    /** Seen from inside the tunnel: the exit server's address and place. */
    private Reply tunnelGeo() {
        JsonObject server = tunnelExit != null ? tunnelExit : tunnelServer;
        if (server == null) throw new Reply(404, obj("message", "no tunnel"));
        JsonObject geo = server.getAsJsonObject("geo");
        return Reply.ok(obj("ip", str(server, "exitIp"), "cityName", str(geo, "cityName"),
                "countryCode", str(geo, "countryCode"), "countryName", str(server, "displayName"),
                "lat", geo.get("lat"), "lon", geo.get("lon"), "isConnected", true));
    }

    /** 204 unless the data offers a version newer than the one in the User-Agent ("...APK-1.2.3"). */
    private Reply apkUpdate(Call call) {
        JsonElement update = data.get("apkUpdate");
        if (update == null || update.isJsonNull()) return Reply.empty(204);
        Matcher installed = Pattern.compile("APK-(\\d+(?:\\.\\d+)*)").matcher(String.valueOf(call.header("User-Agent")));
        if (installed.find() && compareVersions(installed.group(1), str(update.getAsJsonObject(), "version")) >= 0) {
            return Reply.empty(204);
        }
        return Reply.ok(update);
    }

    /** The package file of the offered update (raw bytes, as a download host serves it); 404 for others. */
    private Reply apkFile(String version) {
        JsonElement update = data.get("apkUpdate");
        if (update == null || update.isJsonNull() || !version.equals(str(update.getAsJsonObject(), "version"))) {
            throw new Reply(404, obj("message", "no such package"));
        }
        byte[] bytes = ("PK\u0003\u0004 update package " + version).getBytes(StandardCharsets.ISO_8859_1);
        return new Reply(200, bytes).header("Content-Type", "application/vnd.android.package-archive");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) return diff;
        }
        return 0;
    }

    // ------------------------------------------------------------------ VPN gateway and in-tunnel API

    private Account byCredentials(JsonObject body) {
        Account account = account(String.valueOf(str(body, "username")));
        return account != null && account.password.equals(str(body, "password")) && account.status.equals("active")
                ? account : null;
    }

    /** A known access token is kept; otherwise the credentials buy a new one (403 if wrong). */
    private Reply accessToken(JsonObject body) {
        String old = str(body, "accessToken");
        if (old != null && accessTokens.containsKey(old)) return Reply.ok(old);
        Account account = byCredentials(body);
        if (account == null) throw new Reply(403, obj("message", "invalid credentials"));
        String token = randomHex(24);
        accessTokens.put(token, account);
        return Reply.ok(token);
    }

    /** 401: unknown access token; 403: wrong credentials; 410: WireGuard not in the plan. */
    private Reply connect(JsonObject body) {
        Account account;
        if (str(body, "accessToken") != null) {
            account = accessTokens.get(str(body, "accessToken"));
            if (account == null) throw new Reply(401, obj("message", "stale access token"));
        } else {
            account = byCredentials(body);
            if (account == null) throw new Reply(403, obj("message", "invalid credentials"));
        }
        if (!account.has("canConnect") || !account.has("canUseWireGuard")) {
            throw new Reply(410, obj("message", "WireGuard is not available"));
        }
        byte[] clientKey = decodeKey(str(body, "publicKey"));
        if (clientKey == null) throw new Reply(400, obj("message", "publicKey must be a base64 Curve25519 key"));
        JsonObject server = serverFor(str(body, "host"));
        if (server == null) throw new Reply(404, obj("message", "unknown host"));
        String sessionToken = randomHex(24);
        sessions.put(sessionToken, new Session(account, server));
        tunnelServer = server;
        tunnelExit = null;
        byte[] presharedKey = new byte[32];
        RANDOM.nextBytes(presharedKey);
        int n = ++sessionCount;
        return Reply.ok(obj("allowedIps", List.of("10.128." + (n / 250) + "." + (n % 250 + 2) + "/32"),
                "caps", str(body, "caps") == null ? 0 : body.get("caps").getAsInt(),
                "DNS", List.of("10.128.0.1"), "gateway", List.of("10.128.0.1"),
                "endpoint", obj("IP", str(server, "ip"), "Port", gatewayPort, "Zone", ""),
                "presharedKey", Base64.getEncoder().encodeToString(presharedKey),
                "publicKey", serverKey(server), "persistentKeepalive", 20,
                "sessionToken", sessionToken, "staleAccessToken", false));
    }

    private Reply disconnect(JsonObject body) {
        if (sessions.remove(String.valueOf(str(body, "sessionToken"))) == null) {
            throw new Reply(404, obj("message", "no such session"));
        }
        return Reply.empty(204);
    }

    private Account byAccessToken(String token) {
        Account account = token == null ? null : accessTokens.get(token);
        if (account == null) throw new Reply(403, obj("message", "invalid access token"));
        return account;
    }

    /** Multihop: traffic now leaves through the Gateway server. */
    private Reply redirect(JsonObject body) {
        Account account = byAccessToken(str(body, "AccessToken"));
        if (!account.has("canUseMultihop")) throw new Reply(403, obj("message", "multihop is not in the plan"));
        JsonObject exit = serverFor(str(body, "Gateway"));
        if (exit == null) throw new Reply(404, obj("message", "unknown gateway"));
        tunnelExit = exit;
        return Reply.ok(new JsonObject());
    }

    private Reply filter(JsonObject body) {
        String token = str(body, "accessToken");
        byAccessToken(token);
        dnsFilters.put(token, body);
        return Reply.ok(new JsonObject());
    }

    /** The server's WireGuard public key: a real X25519 key, made once per server. */
    private String serverKey(JsonObject server) {
        return serverKeys.computeIfAbsent(str(server, "hostname"), host -> {
            try {
                byte[] encoded = KeyPairGenerator.getInstance("X25519").generateKeyPair().getPublic().getEncoded();
                // X.509 SubjectPublicKeyInfo: the raw 32-byte key comes last.
                byte[] raw = java.util.Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);
                return Base64.getEncoder().encodeToString(raw);
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static byte[] decodeKey(String base64) {
        try {
            byte[] key = base64 == null ? null : Base64.getDecoder().decode(base64);
            return key != null && key.length == 32 ? key : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ helpers

    private String pem() {
        try {
            return "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(certificate.getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SHA-256 pin of the TLS key, as CertificatePinner wants it after "sha256/". */
    private String pin() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate.getPublicKey().getEncoded());
            return Base64.getEncoder().encodeToString(digest);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from name, value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) json.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return json;
    }

    static String str(JsonObject json, String name) {
        JsonElement value = json == null ? null : json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** A plain string, or the lang entry of a {"en": ..., "de": ...} object ("en" as fallback). */
    private static String localized(JsonElement text, String lang) {
        if (text == null || !text.isJsonObject()) return text == null ? null : text.getAsString();
        JsonObject byLang = text.getAsJsonObject();
        return str(byLang, byLang.has(lang) ? lang : "en");
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static Instant inDays(long days) {
        return Instant.now().plusSeconds(days * 86_400).truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
    }

    private static String randomHex(int bytes) {
        byte[] random = new byte[bytes];
        RANDOM.nextBytes(random);
        return hex(random);
    }

    static String sha1Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b & 0xff));
        return out.toString();
    }
}
