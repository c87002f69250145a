/*
 * Serves JSON answers over a loopback HttpServer from a changeable in-memory copy of the seed,
 * with each route a function from a Call to a Reply, keyed by its path. handle strips the leading
 * slashes from the path and decodes the query. It reads the body as a JSON object, or an empty one
 * when the body is blank or not an object, and finds the user through the WMSSESSION cookie. It
 * then takes the exact route, or else a pattern with a "*" segment. Unknown paths get 404, and
 * paths under local/ without a session get 401. Every request, answered or not, goes into the
 * action list that the userActions route filters by day, and a login reply carries a new session
 * id that handle sends back as the cookie. The constructor calls reset before registering routes
 * because some routes are built from the seeded process and device-session names, and handle and
 * reset are synchronized since both read or replace the shared state.
 */
package com.evdera.wmsstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * STAND-IN, NOT PART OF THE TOOL: a small in-memory replacement of the WMS server that the Admin
 * Tool talks to, for trying the tool and for its tests. Its state is seeded from wms-seed.json and
 * every answer is computed from that state and from the request. Each path is answered whatever
 * the HTTP method. Start it with {@code main} (port as the first argument, 8085 by default).
 */
public class WmsStub {
    private static final String SESSION_COOKIE = "WMSSESSION";
    private static final DateTimeFormatter CREATED_AT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000Z'").withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final Map<String, Function<Call, Reply>> routes = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final List<JsonObject> actions = new ArrayList<>();

    // The seeded state; reset() loads it again. Routes read these fields on each call.
    private String mode;
    private int nextPid = 10001;
    private JsonArray roles;
    private JsonArray users;
    private JsonObject processes;
    private JsonArray stations;
    private JsonArray orders;
    private JsonArray stationStatus;
    private JsonObject deviceSessions;
    private JsonArray robots;
    private JsonArray items;
    private JsonArray recallHolds;
    private JsonObject featurePaths;
    private JsonArray replenTasks;
    private JsonArray auditBatches;
    private JsonObject autoShortDelivery;

    /** One request as the routes see it. user is null when the request has no session. */
    record Call(String method, String path, Map<String, String> query, JsonObject body, JsonObject user,
                String sessionId) {
    }

    /** One answer: the HTTP status, the JSON body, and the session it opened, if any. */
    record Reply(int status, JsonObject body, String newSessionId) {
        static Reply ok(JsonObject body) {
            return new Reply(200, body, null);
        }
    }

    public static void main(String[] args) throws IOException {
        WmsStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("WMS stand-in listening on http://localhost:" + stub.port());
    }

    /** Starts a stand-in on the loopback interface; port 0 picks a free port. */
    public static WmsStub start(int port) throws IOException {
        WmsStub stub = new WmsStub(port);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private WmsStub(int port) throws IOException {
        reset();

        routes.put("authentication/login", this::login);
        routes.put("authentication/logout", call -> {
            sessions.remove(call.sessionId());
            return Reply.ok(status(1));
        });
        for (String process : processes.keySet()) {
            routes.put("local/status/" + process, call -> Reply.ok(object("PIDs", processes.get(process))));
        }
        routes.put("local/mode", call -> Reply.ok(object("mode", mode)));
        routes.put("local/maintenanceon", call -> {
            mode = "maintenance";
            return Reply.ok(object("isInMaintenance", true));
        });
        routes.put("local/maintenanceoff", call -> {
            mode = "production";
            JsonObject reply = object("isMaintenanceMode", false);
            reply.addProperty("statusMessage", "Maintenance mode is off");
            return Reply.ok(reply);
        });
        routes.put("local/wms/start", call -> switchProcess("wms", true));
        routes.put("local/wms/stop", call -> switchProcess("wms", false));
        routes.put("local/botservice/start", call -> switchProcess("botservice", true));
        routes.put("local/botservice/restart", call -> switchProcess("botservice", true));
        routes.put("local/botservice/stop", call -> running("wms") ? Reply.ok(status(0)) : switchProcess("botservice", false));
        routes.put("local/addPlatform", call -> Reply.ok(status(running("wms") || running("botservice") ? 0 : 1)));
        routes.put("local/botservice/stationoff", call -> {
            for (JsonElement station : stations) {
                station.getAsJsonObject().addProperty("isOperational", 0);
            }
            return Reply.ok(status(1));
        });
        routes.put("local/wms/checkBotConnection", call -> Reply.ok(object("isConnected",
                running("wms") && running("botservice"))));
        routes.put("local/botservice/onStations", call -> {
            JsonArray ids = new JsonArray();
            for (JsonElement station : stations) {
                if (station.getAsJsonObject().get("isOperational").getAsInt() == 1) {
                    ids.add(station.getAsJsonObject().get("stationID"));
                }
            }
            return Reply.ok(object("operationalStations", ids));
        });

        for (String onOff : new String[]{"on", "off"}) {
            routes.put("local/botservice/station" + onOff + "/*", call -> {
                List<String> ids = List.of(segment(call, 3).split("\\|"));
                for (JsonElement station : stations) {
                    if (ids.contains(station.getAsJsonObject().get("stationID").getAsString())) {
                        station.getAsJsonObject().addProperty("isOperational", onOff.equals("on") ? 1 : 0);
                    }
                }
                return Reply.ok(status(1));
            });
        }
        routes.put("local/report/stationOperationStatus", call -> {
            JsonObject reply = status(stationStatus.isEmpty() ? -1 : 1);
            reply.add("data", stationStatus);
            return Reply.ok(reply);
        });
        routes.put("local/wms/updateStationStatus", call -> {
            String field = text(call.body(), "field");
            for (JsonElement group : call.body().getAsJsonArray("stationGroupIds")) {
                JsonObject row = find(stationStatus, "stationGroupId", group.getAsString());
                if (row != null) {
                    row.addProperty(field, text(call.body(), "status"));
                    row.addProperty("updateTime", now());
                }
            }
            return Reply.ok(status(1));
        });
        routes.put("local/botservice/stations", call -> Reply.ok(object("stations", stations.toString())));
        routes.put("local/order/pick", call -> Reply.ok(object("results", orders)));
        routes.put("local/order/info", call -> {
            JsonObject order = find(orders, "requestNo", call.query().get("requestNo"));
            return Reply.ok(order == null ? status(0) : object("incompleteCount",
                    order.get("qty").getAsInt() - order.get("completedQty").getAsInt()));
        });
        routes.put("local/order/updatePriority", call -> updateOrder(call, "id", "orderId",
                order -> order.add("priority", call.body().get("priority"))));
        routes.put("local/order/changeDeliveryStation", call -> updateOrder(call, "id", "orderId",
                order -> order.add("stationGroupid", call.body().get("stationGroupId"))));
        routes.put("local/order/completeOrder", call -> updateOrder(call, "requestNo", "requestNo", order -> {
            order.add("completedQty", order.get("qty"));
            order.addProperty("status", "COMPLETE");
        }));
        routes.put("local/order/cancelAndClose", call -> updateOrder(call, "requestNo", "requestNo",
                order -> order.addProperty("status", "CANCEL")));
        routes.put("local/order/shortOrders", this::shortOrders);
        routes.put("local/autoShortDelivery/config", call -> Reply.ok(autoShortDelivery));
        routes.put("local/autoShortDelivery/toggle", call -> {
            autoShortDelivery.addProperty("enabled", !autoShortDelivery.get("enabled").getAsBoolean());
            return Reply.ok(object("enabled", autoShortDelivery.get("enabled")));
        });
        routes.put("local/autoShortDelivery/times", call -> {
            autoShortDelivery.add("times", call.body().getAsJsonArray("times"));
            return Reply.ok(status(1));
        });

        routes.put("local/report/users", call -> {
            JsonArray results = new JsonArray();
            for (JsonElement element : users) {
                JsonObject user = element.getAsJsonObject().deepCopy();
                user.remove("password");
                user.add("Role", role(user.get("RoleId").getAsInt()).get("roleKey"));
                results.add(user);
            }
            return Reply.ok(object("results", results));
        });
        routes.put("local/roles", call -> {
            JsonArray results = new JsonArray();
            for (JsonElement role : roles) {
                JsonObject option = object("id", role.getAsJsonObject().get("id"));
                option.add("roleKey", role.getAsJsonObject().get("roleKey"));
                results.add(option);
            }
            return Reply.ok(object("results", results));
        });
        routes.put("local/user/updateRole", call -> {
            JsonObject user = find(users, "UserId", text(call.body(), "userId"));
            JsonObject role = find(roles, "id", text(call.body(), "roleId"));
            if (user == null || role == null) {
                return Reply.ok(status(0));
            }
            user.add("RoleId", role.get("id"));
            return Reply.ok(status(1));
        });
        routes.put("local/createUser", this::createUser);
        for (String device : deviceSessions.keySet()) {
            routes.put("local/session/" + device, call -> Reply.ok(object("results", deviceSessions.get(device))));
            routes.put("local/session/*/" + device + "Logout", call -> {
                JsonObject session = find(deviceSessions.getAsJsonArray(device), "UserId", segment(call, 2));
                return Reply.ok(status(session != null && deviceSessions.getAsJsonArray(device).remove(session) ? 1 : 0));
            });
        }
        routes.put("local/botservice/botstatus", call -> Reply.ok(object("results", robots)));
        routes.put("local/botservice/kill", call -> {
            JsonObject robot = find(robots, "robotId", text(call.body(), "robotId"));
            return Reply.ok(status(robot != null && robots.remove(robot) ? 1 : 0));
        });
        routes.put("local/botservice/register", call -> {
            if (find(robots, "robotId", text(call.body(), "robotId")) != null) {
                return Reply.ok(status(0));
            }
            JsonObject robot = object("robotId", call.body().get("robotId"));
            robot.addProperty("taskId", 0);
            robot.addProperty("errorCode", 0);
            robots.add(robot);
            return Reply.ok(status(1));
        });

        routes.put("local/inventory/info", call -> {
            String query = call.query().getOrDefault("query", "").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement item : items) {
                if (Stream.of("sku", "barcode", "shortName")
                        .anyMatch(field -> text(item.getAsJsonObject(), field).toLowerCase().contains(query))) {
                    found.add(item);
                }
            }
            return Reply.ok(object("items", found));
        });
        routes.put("local/order/processRecallHold", this::processRecallHold);
        routes.put("local/order/recallHold", call -> Reply.ok(object("items", recallHolds)));
        routes.put("local/report/userActions", this::userActions);

        routes.put("local/order/replen", call -> Reply.ok(object("results", replenTasks)));
        routes.put("local/order/clearReplen", call -> {
            for (JsonElement requestNo : call.body().getAsJsonArray("requestNos")) {
                replenTasks.remove(find(replenTasks, "requestNo", requestNo.getAsString()));
            }
            return Reply.ok(status(1));
        });
        routes.put("local/inventory/audit", call -> Reply.ok(object("results", auditBatches)));
        routes.put("local/inventory/audit/create", call -> {
            JsonObject item = find(items, "sku", text(call.body(), "sku"));
            if (item == null) {
                JsonObject reply = status(0);
                reply.addProperty("msg", "Unknown SKU " + text(call.body(), "sku") + ".");
                return Reply.ok(reply);
            }
            JsonObject batch = object("batchId", "AUD-" + (auditBatches.size() + 1));
            batch.add("sku", item.get("sku"));
            batch.add("stationGroupId", call.body().get("stationGroupId"));
            batch.addProperty("status", "CREATED");
            batch.add("pods", item.get("pods"));
            auditBatches.add(batch);
            return Reply.ok(status(1));
        });

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Loads the seeded state again; sessions and the recorded requests stay. */
    public synchronized void reset() throws IOException {
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(
                WmsStub.class.getResourceAsStream("/wms-seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        mode = seed.get("mode").getAsString();
        roles = seed.getAsJsonArray("roles");
        users = seed.getAsJsonArray("users");
        processes = seed.getAsJsonObject("processes");
        stations = seed.getAsJsonArray("stations");
        orders = seed.getAsJsonArray("orders");
        autoShortDelivery = seed.getAsJsonObject("autoShortDelivery");
        deviceSessions = seed.getAsJsonObject("sessions");
        robots = seed.getAsJsonArray("robots");
        items = seed.getAsJsonArray("items");
        featurePaths = seed.getAsJsonObject("featurePaths");
        replenTasks = seed.getAsJsonArray("replenTasks");
        auditBatches = seed.getAsJsonArray("auditBatches");
        recallHolds = new JsonArray();
        for (JsonElement element : orders) {
            // Seeded days back from today, so the tool's default last-seven-days range shows them.
            JsonObject order = element.getAsJsonObject();
            LocalDate day = LocalDate.now().minusDays(order.remove("daysAgo").getAsInt());
            order.addProperty("orderDate", day + " " + order.remove("time").getAsString());
        }
        stationStatus = new JsonArray();
        for (JsonElement station : stations) {
            String group = station.getAsJsonObject().get("stationGroupId").getAsString();
            if (find(stationStatus, "stationGroupId", group) == null) {
                JsonObject row = object("stationGroupId", group);
                row.addProperty("status", "RUNNING");
                row.addProperty("orderStatus", "RUNNING");
                row.addProperty("updateTime", now());
                stationStatus.add(row);
            }
        }
    }

    private Reply login(Call call) {
        String username = text(call.body(), "username");
        String password = text(call.body(), "password");
        for (JsonElement element : users) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("UserName").getAsString().equals(username) && user.has("password")
                    && user.get("password").getAsString().equals(password)) {
                String sessionId = UUID.randomUUID().toString();
                sessions.put(sessionId, user);
                JsonObject features = role(user.get("RoleId").getAsInt()).getAsJsonObject("features");
                return new Reply(200, object("features", features), sessionId);
            }
        }
        return new Reply(401, object("msg", "Invalid username or password"), null);
    }

    /** A new station user gets the operator role and no password: it signs in at a station by card. */
    private Reply createUser(Call call) {
        String username = text(call.body(), "username");
        String cardId = text(call.body(), "cardId");
        JsonObject reply;
        if (find(users, "UserName", username) != null) {
            reply = status(0);
            reply.addProperty("msg", "Username " + username + " is already taken.");
        } else if (find(users, "CardId", cardId) != null) {
            reply = status(0);
            reply.addProperty("msg", "Card id " + cardId + " is already in use.");
        } else {
            JsonObject user = object("UserId", users.size() + 1);
            user.addProperty("UserName", username);
            user.addProperty("CardId", cardId);
            user.addProperty("RoleId", 2);
            users.add(user);
            reply = status(1);
            reply.addProperty("msg", "User " + username + " created.");
        }
        return Reply.ok(reply);
    }

    /** Completes the unassigned orders that hold the item's SKU and keeps the hold in the history. */
    private Reply processRecallHold(Call call) {
        JsonObject item = find(items, "barcode", call.query().get("barcode"));
        JsonObject changes = new JsonObject();
        if (item != null) {
            for (JsonElement element : orders) {
                JsonObject order = element.getAsJsonObject();
                if (order.get("status").getAsString().equals("UN_ASSIGN") && order.getAsJsonArray("skus").contains(item.get("sku"))) {
                    JsonObject station = find(stations, "stationGroupId", order.get("stationGroupid").getAsString());
                    JsonObject change = object("orderNumber", order.get("orderNumber"));
                    change.add("accountNumber", order.get("accountNumber"));
                    change.add("stationId", station == null ? new JsonPrimitive(0) : station.get("stationID"));
                    change.add("oldStatus", order.get("status"));
                    change.addProperty("newStatus", "COMPLETE");
                    order.addProperty("status", "COMPLETE");
                    changes.add(String.valueOf(changes.size() + 1), change);
                }
            }
            JsonObject hold = object("productCode", item.get("sku"));
            hold.add("barcode", item.get("barcode"));
            hold.addProperty("timestamp", now());
            recallHolds.add(hold);
        }
        JsonArray reply = new JsonArray();
        reply.add(changes);
        return Reply.ok(object("items", reply));
    }

    /** The recorded requests whose day (in this machine's zone) lies in the range, both days included. */
    private Reply userActions(Call call) {
        LocalDate start = LocalDate.parse(call.query().get("startDate"));
        LocalDate end = LocalDate.parse(call.query().get("endDate"));
        if (start.isAfter(end)) {
            JsonObject reply = status(0);
            JsonArray errors = new JsonArray();
            errors.add(object("msg", "The start date " + start + " is after the end date " + end + "."));
            reply.add("errors", errors);
            return Reply.ok(reply);
        }
        JsonArray results = new JsonArray();
        for (JsonObject action : actions) {
            LocalDate day = LocalDate.ofInstant(Instant.parse(action.get("createdAt").getAsString()), ZoneId.systemDefault());
            if (!day.isBefore(start) && !day.isAfter(end)) {
                results.add(action);
            }
        }
        JsonObject reply = status(1);
        reply.add("results", results);
        return Reply.ok(reply);
    }

    /** Applies the change to the order whose field equals the body's value: status 1, or 0 for none. */
    private Reply updateOrder(Call call, String field, String bodyKey, Consumer<JsonObject> change) {
        JsonObject order = find(orders, field, text(call.body(), bodyKey));
        if (order == null) {
            return Reply.ok(status(0));
        }
        change.accept(order);
        return Reply.ok(status(1));
    }

    /** Shorts (closes as COMPLETE with what was picked) each unassigned order; any other fails. */
    private Reply shortOrders(Call call) {
        int processed = 0;
        JsonArray failed = new JsonArray();
        for (JsonElement orderNumber : call.body().getAsJsonArray("orderNumbers")) {
            JsonObject order = find(orders, "orderNumber", orderNumber.getAsString());
            if (order != null && order.get("status").getAsString().equals("UN_ASSIGN")) {
                order.addProperty("status", "COMPLETE");
                processed++;
            } else {
                failed.add(orderNumber);
            }
        }
        if (failed.isEmpty()) {
            return Reply.ok(status(1));
        }
        JsonObject reply = status(0);
        reply.addProperty("processed", processed);
        reply.add("failed", failed);
        JsonArray errors = new JsonArray();
        errors.add(object("msg", "Only unassigned orders can be shorted: " + failed));
        reply.add("errors", errors);
        return Reply.ok(reply);
    }

    /** Answers one request; synchronized with reset(), which a test may call from its own thread. */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String sessionId = sessionId(exchange);
        Call call = new Call(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()),
                body(exchange), sessions.get(sessionId), sessionId);

        Function<Call, Reply> route = routes.get(path);
        for (Map.Entry<String, Function<Call, Reply>> entry : routes.entrySet()) {
            if (route == null && matches(entry.getKey(), path)) {
                route = entry.getValue();
            }
        }
        Reply reply;
        if (route == null) {
            reply = new Reply(404, object("msg", "Unknown path " + path), null);
        } else if (call.user() == null && path.startsWith("local/")) {
            reply = new Reply(401, object("msg", "Not logged in"), null);
        } else {
            reply = route.apply(call);
        }
        record(call, reply);

        if (reply.newSessionId() != null) {
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + reply.newSessionId() + "; Path=/");
        }
        byte[] bytes = reply.body().toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Keeps who asked for what and how it was answered; a login is kept under the user it opened. */
    private void record(Call call, Reply reply) {
        JsonObject user = reply.newSessionId() != null ? sessions.get(reply.newSessionId()) : call.user();
        JsonObject action = new JsonObject();
        action.addProperty("id", actions.size() + 1);
        action.add("userId", user == null ? null : user.get("UserId"));
        action.add("username", user == null ? null : user.get("UserName"));
        action.add("roleId", user == null ? null : user.get("RoleId"));
        action.addProperty("method", call.method());
        for (String feature : featurePaths.keySet()) {
            for (JsonElement prefix : featurePaths.getAsJsonArray(feature)) {
                if (call.path().startsWith(prefix.getAsString())) {
                    action.addProperty("featureKey", feature);
                }
            }
        }
        action.addProperty("path", call.path());
        action.addProperty("statusCode", reply.status());
        action.addProperty("createdAt", CREATED_AT.format(Instant.now()));
        actions.add(action);
    }

    /** Starting (or restarting) gives the process a new PID; stopping leaves it none. */
    private Reply switchProcess(String process, boolean start) {
        JsonArray pids = new JsonArray();
        if (start) {
            pids.add(nextPid++);
        }
        processes.add(process, pids);
        return Reply.ok(status(1));
    }

    private boolean running(String process) {
        return !processes.getAsJsonArray(process).isEmpty();
    }

    private JsonObject role(int roleId) {
        return find(roles, "id", String.valueOf(roleId));
    }

    /** A route key may hold "*" for one path segment, such as a station list or a user id. */
    private static boolean matches(String pattern, String path) {
        String[] want = pattern.split("/");
        String[] got = path.split("/");
        if (!pattern.contains("*") || want.length != got.length) {
            return false;
        }
        for (int i = 0; i < want.length; i++) {
            if (!want[i].equals("*") && !want[i].equals(got[i])) {
                return false;
            }
        }
        return true;
    }

    private static String segment(Call call, int index) {
        return call.path().split("/")[index];
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static String sessionId(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    /** Percent-decodes each parameter; a '+' stays a '+', since the tool quotes spaces as %20. */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                String[] pair = parameter.split("=", 2);
                query.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static JsonObject status(int status) {
        return object("status", status);
    }

    private static JsonObject object(String key, Object value) {
        JsonObject json = new JsonObject();
        if (value instanceof JsonElement element) {
            json.add(key, element);
        } else if (value instanceof Boolean bool) {
            json.addProperty(key, bool);
        } else if (value instanceof Number number) {
            json.addProperty(key, number);
        } else {
            json.addProperty(key, String.valueOf(value));
        }
        return json;
    }
}
