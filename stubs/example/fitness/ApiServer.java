/*
 * A stand-in for the fitness API server (https://api.fitness.example/api/v1/...), which can't be had
 * here. It really keeps in memory what it is sent and serves it back, over HTTPS on 127.0.0.1:443:
 * consumers, access tokens, workout plans (canonical, mine, one, created with nested allocations,
 * password authorization), workouts with nested runs, bookmarks, drills and runs, in pages of
 * perPage items. Sign-in is a plain stand-in: it knows the users that addUser gives it and hands
 * out tokens for them. A request signed for an unknown consumer, or without a known access token
 * where a user is needed, gets 401. The certificate comes from javax.net.ssl.keyStore; the build
 * makes it and points api.fitness.example at 127.0.0.1 (see pom.xml).
 */
package example.fitness;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    private static final String PREFIX = "/api/v1/";
    private static final Pattern NESTED = Pattern.compile("(\\w+)_attributes\\[(\\d+)\\]\\[(\\w+)\\]");

    private final SSLContext mSsl;
    private final int mPerPage;
    private HttpsServer mServer;
    private int mNextId;

    private final Map<String, String> mConsumers = new HashMap<String, String>();
    private final Map<String, Map<String, Object>> mUsers = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Map<String, Map<String, Object>> mPlans = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> mDrills = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> mWorkouts = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> mRuns = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> mBookmarks = new LinkedHashMap<String, Map<String, Object>>();

    public ApiServer(int perPage) throws Exception {
        mPerPage = perPage;
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        mSsl = SSLContext.getInstance("TLS");
        mSsl.init(keyManagers.getKeyManagers(), null, null);
    }

    /** Starts serving; after a stop it serves again what it kept. */
    public void start() throws Exception {
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        mServer.setHttpsConfigurator(new HttpsConfigurator(mSsl));
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** Gives the sign-in stand-in a user; returns the user's id. */
    public synchronized String addUser(String email, String password) {
        Map<String, Object> user = record("user");
        user.put("email", email);
        user.put("password", password);
        mUsers.put((String) user.get("id"), user);
        return (String) user.get("id");
    }

    /** Adds a drill to the catalogue; returns its id. */
    public synchronized String addDrill(String name, String category, String datatype) {
        Map<String, Object> drill = record("drill");
        drill.put("name", name);
        drill.put("category", category);
        drill.put("datatype", datatype);
        mDrills.put((String) drill.get("id"), drill);
        return (String) drill.get("id");
    }

    /**
     * Adds a plan with the given drills allocated in order; without a user it is canonical, and a
     * password makes it private. Returns its id.
     */
    public synchronized String addPlan(String userId, String name, String age, String category, String subcategory,
                                       String password, String... drillIds) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", name);
        params.put("age", age);
        params.put("category", category);
        params.put("subcategory", subcategory);
        params.put("password", password);
        params.put("publicity", password == null ? "public" : "private");
        for (int i = 0; i < drillIds.length; i++) {
            params.put("allocations_attributes[" + i + "][drill_id]", drillIds[i]);
            params.put("allocations_attributes[" + i + "][pos]", String.valueOf(i));
        }
        return (String) createPlan(userId, params).get("id");
    }

    /** Adds the user's finished workout of a plan with a run of ten reps of each drill; returns its id. */
    public synchronized String addWorkout(String userId, String planId, String... drillIds) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < drillIds.length; i++) {
            params.put("runs_attributes[" + i + "][identifier]", newId("run"));
            params.put("runs_attributes[" + i + "][drill_id]", drillIds[i]);
            params.put("runs_attributes[" + i + "][reps]", "10");
        }
        return (String) createWorkout(userId, mPlans.get(planId), params).get("id");
    }

    /** Adds the user's bookmark of a plan; returns its id. */
    public synchronized String addBookmark(String userId, String planId) {
        Map<String, Object> bookmark = create(mBookmarks, "bookmark", Map.of());
        bookmark.put("user_id", userId);
        bookmark.put("workout_plan_id", planId);
        return (String) bookmark.get("id");
    }

    public synchronized boolean hasConsumer(String key) {
        return mConsumers.containsKey(key);
    }

    public synchronized Map<String, Object> drill(String id) {
        return mDrills.get(id);
    }

    public synchronized Map<String, Object> plan(String id) {
        return mPlans.get(id);
    }

    public synchronized Map<String, Object> workout(String id) {
        return mWorkouts.get(id);
    }

    public synchronized Map<String, Object> bookmark(String id) {
        return mBookmarks.get(id);
    }

    private synchronized void handle(HttpExchange exchange) {
        int status;
        Object body;
        try {
            Map<String, String> params = new HashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String path = exchange.getRequestURI().getPath();
            String route = exchange.getRequestMethod() + " " + path.substring(PREFIX.length(), path.length() - ".json".length());

            String consumerKey = oauthConsumerKey(exchange.getRequestHeaders().getFirst("Authorization"));
            if (consumerKey != null && !mConsumers.containsKey(consumerKey)) {
                throw new Failure(401, "Unknown consumer");
            }
            Object[] reply = route(route.split("/"), params, mTokens.get(params.get("access_token")));
            status = (Integer) reply[0];
            body = reply[1];
        } catch (Failure failure) {
            status = failure.mStatus;
            body = failure.mBody;
        } catch (Exception e) {
            status = 500;
            body = new JSONObject(Map.of("error", String.valueOf(e)));
        }
        try {
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    /** route: the method, then the path below /api/v1/ without ".json", split at "/". */
    private Object[] route(String[] route, Map<String, String> params, String userId) throws Failure {
        String head = route[0];
        if (head.equals("POST consumers")) {
            Map<String, Object> consumer = record("consumer");
            consumer.put("key", UUID.randomUUID().toString());
            consumer.put("secret", UUID.randomUUID().toString());
            consumer.put("name", params.get("name"));
            consumer.put("os", params.get("os"));
            mConsumers.put((String) consumer.get("key"), (String) consumer.get("secret"));
            return reply(201, consumer);
        }
        if (head.equals("POST access_tokens")) {
            for (Map<String, Object> user : mUsers.values()) {
                if (user.get("email").equals(params.get("email")) && user.get("password").equals(params.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    mTokens.put(token, (String) user.get("id"));
                    return reply(201, Map.of("access_token", token, "user_id", user.get("id")));
                }
            }
            throw new Failure(401, "Invalid email or password");
        }
        if (head.equals("GET drills")) {
            return page(new ArrayList<Object>(mDrills.values()), params);
        }
        if (head.equals("GET workout_plans") && route.length == 2) {
            if (route[1].equals("canonical")) {
                List<Object> plans = new ArrayList<Object>();
                for (Map<String, Object> plan : mPlans.values()) {
                    if (plan.get("user_id") == null && Objects.equals(plan.get("age"), params.get("age"))
                            && Objects.equals(plan.get("category"), params.get("category"))
                            && Objects.equals(plan.get("subcategory"), params.get("subcategory"))) {
                        plans.add(planView(plan));
                    }
                }
                return page(plans, params);
            }
            if (route[1].equals("mine")) {
                String user = user(userId);
                List<Object> plans = new ArrayList<Object>();
                for (Map<String, Object> plan : mPlans.values()) {
                    if (user.equals(plan.get("user_id"))) {
                        plans.add(planView(plan));
                    }
                }
                return page(plans, params);
            }
            return reply(200, planView(find(mPlans, route[1])));
        }
        if (head.equals("POST workout_plans") && route.length == 1) {
            user(userId);
            if (params.get("name") == null || params.get("name").isEmpty()) {
                JSONObject errors = new JSONObject(Map.of("name", List.of("can't be blank")));
                throw new Failure(400, new JSONObject(Map.of("errors", errors)));
            }
            return reply(201, planView(createPlan(user(userId), params)));
        }
        if (head.equals("POST workout_plans") && route[2].equals("authorization")) {
            Map<String, Object> plan = find(mPlans, route[1]);
            if (!String.valueOf(plan.get("password")).equals(params.get("password"))) {
                throw new Failure(403, "Invalid password");
            }
            return reply(201, planView(plan));
        }
        if (head.equals("POST workout_plans") && route[2].equals("workouts")) {
            return reply(201, createWorkout(user(userId), find(mPlans, route[1]), params));
        }
        if (head.equals("POST workout_plans") && route[2].equals("bookmarks")) {
            user(userId);
            Map<String, Object> plan = find(mPlans, route[1]);
            Map<String, Object> bookmark = create(mBookmarks, "bookmark", params);
            bookmark.put("user_id", user(userId));
            bookmark.put("workout_plan_id", plan.get("id"));
            return reply(201, bookmarkView(bookmark));
        }
        if (head.equals("GET bookmarks")) {
            String user = user(userId);
            List<Object> bookmarks = new ArrayList<Object>();
            for (Map<String, Object> bookmark : mBookmarks.values()) {
                if (user.equals(bookmark.get("user_id"))) {
                    bookmarks.add(bookmarkView(bookmark));
                }
            }
            return page(bookmarks, params);
        }
        if (head.equals("DELETE bookmarks")) {
            Map<String, Object> bookmark = find(mBookmarks, route[1]);
            if (!user(userId).equals(bookmark.get("user_id"))) {
                throw new Failure(403, "Not your bookmark");
            }
            mBookmarks.remove(route[1]);
            return reply(200, bookmarkView(bookmark));
        }
        if (head.equals("GET runs")) {
            String user = user(userId);
            List<Object> runs = new ArrayList<Object>();
            for (Map<String, Object> run : mRuns.values()) {
                if (user.equals(mWorkouts.get(run.get("workout_id")).get("user_id"))) {
                    Map<String, Object> view = new LinkedHashMap<String, Object>(run);
                    view.put("drill", mDrills.get(run.get("drill_id")));
                    runs.add(view);
                }
            }
            return page(runs, params);
        }
        throw new Failure(404, "No route for " + String.join("/", route));
    }

    private Map<String, Object> createPlan(String userId, Map<String, String> params) {
        Map<String, Object> plan = create(mPlans, "plan", params);
        for (String key : new String[] {"name", "publicity", "password", "age", "category", "subcategory"}) {
            plan.put(key, params.get(key));
        }
        plan.put("user_id", userId);
        List<Object> allocations = new ArrayList<Object>();
        for (Map<String, Object> allocation : nested(params, "allocations")) {
            if (allocation.get("id") == null) {
                allocation.put("id", newId("allocation"));
            }
            allocation.put("workout_plan_id", plan.get("id"));
            allocations.add(allocation);
        }
        plan.put("allocations", allocations);
        return plan;
    }

    private Map<String, Object> createWorkout(String userId, Map<String, Object> plan, Map<String, String> params) {
        Map<String, Object> workout = create(mWorkouts, "workout", params);
        workout.put("user_id", userId);
        workout.put("workout_plan_id", plan.get("id"));
        workout.put("started_at", params.get("started_at"));
        workout.put("finished_at", params.get("finished_at"));
        List<Object> runs = new ArrayList<Object>();
        for (Map<String, Object> run : nested(params, "runs")) {
            run.put("id", run.remove("identifier"));
            run.put("workout_id", workout.get("id"));
            mRuns.put((String) run.get("id"), run);
            runs.add(run);
        }
        workout.put("runs", runs);
        return workout;
    }

    /** A plan as the API shows it: no password, and each allocation with its drill. */
    private Map<String, Object> planView(Map<String, Object> plan) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(plan);
        view.remove("password");
        List<Object> allocations = new ArrayList<Object>();
        for (Object allocation : (List<?>) plan.get("allocations")) {
            Map<String, Object> allocationView = new LinkedHashMap<String, Object>((Map<String, Object>) allocation);
            allocationView.put("drill", mDrills.get(allocationView.get("drill_id")));
            allocations.add(allocationView);
        }
        view.put("allocations", allocations);
        return view;
    }

    private Map<String, Object> bookmarkView(Map<String, Object> bookmark) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(bookmark);
        view.put("workout_plan", planView(mPlans.get(bookmark.get("workout_plan_id"))));
        return view;
    }

    /** A new record under the id that the client sent, or a new one. */
    private Map<String, Object> create(Map<String, Map<String, Object>> table, String type, Map<String, String> params) {
        Map<String, Object> record = record(type);
        if (params.get("id") != null) {
            record.put("id", params.get("id"));
        }
        table.put((String) record.get("id"), record);
        return record;
    }

    private Map<String, Object> record(String type) {
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("id", newId(type));
        return record;
    }

    private String newId(String type) {
        return type + "-" + (++mNextId);
    }

    private Object[] page(List<Object> items, Map<String, String> params) {
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        int from = Math.min(items.size(), (page - 1) * mPerPage);
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("total_pages", Math.max(1, (items.size() + mPerPage - 1) / mPerPage));
            json.put("items", new JSONArray(items.subList(from, Math.min(items.size(), from + mPerPage))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new Object[] {200, json};
    }

    private static Object[] reply(int status, Map<String, Object> body) {
        return new Object[] {status, new JSONObject(body)};
    }

    private static String user(String userId) throws Failure {
        if (userId == null) {
            throw new Failure(401, "Missing or unknown access token");
        }
        return userId;
    }

    private static Map<String, Object> find(Map<String, Map<String, Object>> table, String id) throws Failure {
        if (!table.containsKey(id)) {
            throw new Failure(404, "Not found: " + id);
        }
        return table.get(id);
    }

    /** The records nested as name_attributes[i][field], in index order. */
    private static List<Map<String, Object>> nested(Map<String, String> params, String name) {
        TreeMap<Integer, Map<String, Object>> records = new TreeMap<Integer, Map<String, Object>>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            Matcher matcher = NESTED.matcher(param.getKey());
            if (matcher.matches() && matcher.group(1).equals(name)) {
                records.computeIfAbsent(Integer.valueOf(matcher.group(2)), i -> new LinkedHashMap<String, Object>())
                        .put(matcher.group(3), param.getValue());
            }
        }
        return new ArrayList<Map<String, Object>>(records.values());
    }

    /** Form or query parameters; one without a value is left out. */
    private static void parse(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String oauthConsumerKey(String authorization) {
        Matcher matcher = Pattern.compile("oauth_consumer_key=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
        return matcher.find() ? URLDecoder.decode(matcher.group(1), StandardCharsets.UTF_8) : null;
    }

    private static class Failure extends Exception {
        final int mStatus;
        final JSONObject mBody;

        Failure(int status, String error) {
            this(status, new JSONObject(Map.of("error", error)));
        }

        Failure(int status, JSONObject body) {
            mStatus = status;
            mBody = body;
        }
    }
}
