package com.zendedor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend (the /client/* JSON endpoints), which can't be had here: a small
 * HTTP server on this machine that keeps accounts, SMS codes, tasks, tomatoes, timelines, time
 * tables, reward plans and redeems in memory and computes each reply from what it was sent. There
 * is no real SMS: it keeps the code it issued and prints it. Basic data (places, grades, the
 * activity catalogue, student levels, schools) comes from basic_data.json beside this file.
 * The app is pointed at it with the system property "promodoro.server".
 */
public class StubServer {

    interface Endpoint {
        JSONObject handle(JSONObject request) throws JSONException;
    }

    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** Seconds of tomato time in a day that earn one point. */
    private static final int SECONDS_PER_POINT = 25 * 60;

    /** The version the server offers; above the app's 53 it prompts an update. */
    public int latestVersion = 53;

    private final HttpServer http;
    private final JSONObject basicData;
    private final JSONObject schools;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> lastRequests = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    public StubServer(int port) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(
                new File("stubs/server/basic_data.json").toPath()), StandardCharsets.UTF_8));
        basicData = data.getJSONObject("basic_data");
        schools = data.getJSONObject("school");
        register();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/client/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code issued to a phone, as the SMS would carry it. */
    public synchronized String lastCode(String phone, boolean isParent) {
        return codes.get(phone + "|" + isParent);
    }

    /** The last request body an endpoint received, or null. */
    public synchronized JSONObject lastRequest(String endpoint) {
        return lastRequests.get(endpoint);
    }

    /** The stored rows of a table: student, parent, link, task, tomato, time_line, time_table, reward_plan, redeem, activity. */
    public synchronized Map<String, JSONObject> table(String name) {
        return tables.computeIfAbsent(name, key -> new LinkedHashMap<>());
    }

    private void serve(HttpExchange exchange) {
        try {
            String name = exchange.getRequestURI().getPath().substring("/client/".length());
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            String text = body.toString("UTF-8");
            JSONObject request = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            Endpoint endpoint = endpoints.get(name);
            JSONObject reply;
            int code = 200;
            synchronized (this) {
                lastRequests.put(name, request);
                if (endpoint == null) {
                    code = 404;
                    reply = status(1, "no such endpoint: " + name);
                } else {
                    try {
                        reply = endpoint.handle(request);
                    } catch (JSONException e) {
                        reply = status(1, "bad request: " + e.getMessage());
                    }
                }
            }
            byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(code, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private void register() {
        endpoints.put("request_sms", this::requestSms);
        endpoints.put("login", this::login);
        endpoints.put("version", req -> status(0, "").put("version", latestVersion)
                .put("name", "1." + latestVersion).put("url", url() + "/download/promodoro.apk"));
        endpoints.put("get_all_data_1", this::getAllData);
        endpoints.put("get_student_data", req -> status(0, "")
                .put("student_data", studentDataOf(req, false)).put("last_update_time", now()));
        endpoints.put("sync_all", this::syncAll);
        endpoints.put("sync_task", req -> ok(syncTask(req, req.getString("student_id"))
                .put("student", pointAndGold(req.getString("student_id")))));
        endpoints.put("delete_task", req -> ok(syncTask(req, req.getString("student_id"))));
        endpoints.put("sync_time_line", req -> ok(new JSONObject().put("time_line",
                syncTimeLines(req.getJSONArray("time_line"), req.getString("student_id")))));
        endpoints.put("sync_time_table", req -> ok(syncTimeTable(req, req.getString("student_id"))));
        endpoints.put("sync_reward_plan", req -> ok(syncRewardPlan(req)));
        endpoints.put("sync_redeem", req -> ok(syncRedeem(req, req.getString("student_id"))));
        endpoints.put("sync_student_point", req -> ok(pointAndGold(req.getString("student_id"))));
        endpoints.put("sync_activity", req -> ok(syncActivity(req, req.getString("student_id"))));
        endpoints.put("add_parent", this::addParent);
        endpoints.put("get_school_in_district", req -> status(0, "").put("school",
                schools.optJSONArray(req.getString("district_id")) == null ? new JSONArray()
                        : schools.getJSONArray(req.getString("district_id"))));
        endpoints.put("update_student_info", this::updateStudentInfo);
        endpoints.put("update_parent_info", this::updateParentInfo);
    }

    // ---- account ----

    private JSONObject requestSms(JSONObject req) throws JSONException {
        String phone = req.getString("phone");
        boolean isParent = req.optInt("is_parent", 0) == 1 || req.optBoolean("is_parent", false);
        if (!phone.matches("\\d{11}")) {
            return status(1, "手机号码不正确");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone + "|" + isParent, code);
        System.out.println("[stub server] SMS code for " + phone + (isParent ? " (parent)" : " (student)") + ": " + code);
        return status(0, "");
    }

    private JSONObject login(JSONObject req) throws JSONException {
        String phone = req.getString("phone");
        boolean isParent = req.getBoolean("is_parent");
        String code = codes.get(phone + "|" + isParent);
        if (code == null || !sha1(code).equalsIgnoreCase(req.getString("password"))) {
            return status(3, "验证码错误");
        }
        JSONObject account = findBy(isParent ? "parent" : "student", "phone", phone);
        if (account == null) {
            account = new JSONObject().put("id", newId()).put("phone", phone);
            table(isParent ? "parent" : "student").put(account.getString("id"), account);
        }
        account.put("token", sha1(phone + random.nextLong())).put("token_expire", "2099-12-31 00:00:00");
        JSONObject data = new JSONObject();
        if (isParent) {
            JSONArray students = new JSONArray();
            for (String studentId : linked(account.getString("id"), true)) {
                students.put(studentJson(studentId));
            }
            data.put("parent", account).put("student", students);
        } else {
            JSONArray parents = new JSONArray();
            for (String parentId : linked(account.getString("id"), false)) {
                parents.put(table("parent").get(parentId));
            }
            data.put("student", studentJson(account.getString("id"))).put("parent", parents);
        }
        return ok(data);
    }

    private JSONObject addParent(JSONObject req) throws JSONException {
        String phone = req.optString("parent_phone");
        if (!phone.matches("\\d{11}")) {
            return status(1, "手机号码不正确");
        }
        JSONObject parent = findBy("parent", "phone", phone);
        if (parent == null) {
            parent = new JSONObject().put("id", newId()).put("phone", phone).put("avatar", "")
                    .put("token", "").put("token_expire", "");
            table("parent").put(parent.getString("id"), parent);
        }
        String studentId = req.getString("student_id");
        table("link").put(parent.getString("id") + "|" + studentId,
                new JSONObject().put("parent_id", parent.getString("id")).put("student_id", studentId));
        return status(0, "").put("parent", parent);
    }

    private JSONObject updateStudentInfo(JSONObject req) throws JSONException {
        JSONObject student = table("student").get(req.getString("id"));
        if (student == null) {
            return status(1, "no such student");
        }
        copy(req, student, "name", "nick_name", "avatar", "agender");
        for (String key : new String[]{"district", "grade", "school"}) {
            if (req.optJSONObject(key) != null) {
                student.put(key + "_id", req.getJSONObject(key).getString("id"));
            }
        }
        return ok(new JSONObject());
    }

    private JSONObject updateParentInfo(JSONObject req) throws JSONException {
        JSONObject parent = table("parent").get(req.getString("id"));
        if (parent == null) {
            return status(1, "no such parent");
        }
        copy(req, parent, "name", "avatar");
        return ok(new JSONObject());
    }

    // ---- data ----

    private JSONObject getAllData(JSONObject req) throws JSONException {
        JSONArray studentData = studentDataOf(req, true);
        JSONObject basic = new JSONObject(basicData.toString());
        // Activities that the students made themselves join the catalogue under their sub-category.
        for (int i = 0; i < studentData.length(); i++) {
            String studentId = studentData.getJSONObject(i).getJSONObject("student").getString("id");
            for (JSONObject activity : table("activity").values()) {
                if (studentId.equals(activity.optString("student_id"))) {
                    JSONObject subCategory = findSubCategory(basic, activity.optString("activity_sub_category_id"));
                    if (subCategory != null) {
                        subCategory.getJSONArray("activity").put(activity);
                    }
                }
            }
        }
        return status(0, "").put("basic_data", basic).put("student_data", studentData)
                .put("last_update_time", now());
    }

    private JSONArray studentDataOf(JSONObject req, boolean withTimeTable) throws JSONException {
        List<String> studentIds = new ArrayList<>();
        String parentId = req.optString("parent_id", "");
        if (!parentId.isEmpty()) {
            studentIds.addAll(linked(parentId, true));
        } else {
            studentIds.add(req.getString("student_id"));
        }
        JSONArray result = new JSONArray();
        for (String studentId : studentIds) {
            JSONObject entry = new JSONObject().put("student", studentJson(studentId));
            entry.put("student_has_activity", new JSONArray(rowsOf("task", studentId)));
            entry.put("tomato", new JSONArray(rowsOf("tomato", studentId)));
            entry.put("time_line", new JSONArray(rowsOf("time_line", studentId)));
            if (withTimeTable) {
                entry.put("time_table", new JSONArray(rowsOf("time_table", studentId)));
            }
            JSONArray plans = new JSONArray();
            List<String> parentIds = linked(studentId, false);
            for (JSONObject plan : table("reward_plan").values()) {
                if (parentIds.contains(plan.optString("parent_id"))) {
                    JSONArray redeems = new JSONArray();
                    for (JSONObject redeem : rowsOf("redeem", studentId)) {
                        if (plan.getString("id").equals(redeem.getString("reward_plan_id"))) {
                            redeems.put(redeem);
                        }
                    }
                    plans.put(new JSONObject(plan.toString()).put("redeem", redeems));
                }
            }
            entry.put("reward_plan", plans);
            result.put(entry);
        }
        return result;
    }

    private JSONObject syncAll(JSONObject req) throws JSONException {
        String studentId = req.getString("student_id");
        JSONObject data = new JSONObject();
        data.put("student_has_activity", each(req.optJSONArray("student_has_activity"), item -> syncTask(item, studentId)));
        data.put("time_line", syncTimeLines(req.optJSONArray("time_line"), studentId));
        data.put("time_table", each(req.optJSONArray("time_table"), item -> syncTimeTable(item, studentId)));
        data.put("reward_plan", each(req.optJSONArray("reward_plan"), this::syncRewardPlan));
        data.put("redeem", each(req.optJSONArray("redeem"), item -> syncRedeem(item, studentId)));
        data.put("student", pointAndGold(studentId));
        return ok(data);
    }

    /** Stores a task (new, or by its id) and its new tomatoes; answers their ids. */
    private JSONObject syncTask(JSONObject req, String studentId) throws JSONException {
        JSONObject task = upsert("task", req.optString("id", ""), studentId);
        JSONObject activity = req.optJSONObject("activity");
        if (activity != null) {
            task.put("activity_id", syncActivity(activity, studentId).getString("id"));
        }
        copy(req, task, "status", "create_time", "today_date");
        JSONObject reply = new JSONObject().put("id", task.getString("id"))
                .put("activity_id", task.optString("activity_id"));
        if (req.has("local_id")) {
            reply.put("local_id", req.get("local_id"));
        }
        JSONArray tomatoes = new JSONArray();
        JSONArray items = req.optJSONArray("tomatos");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject tomato = upsert("tomato", item.optString("id", ""), studentId);
            tomato.put("start_time", item.getString("start_time")).put("end_time", item.getString("end_time"))
                    .put("student_has_activity_id", task.getString("id"));
            tomatoes.put(new JSONObject().put("local_id", item.get("local_id")).put("id", tomato.getString("id")));
        }
        return reply.put("tomato", tomatoes);
    }

    /** A catalogue activity keeps its id; one the student made (no id yet) is stored and gets one. */
    private JSONObject syncActivity(JSONObject req, String studentId) throws JSONException {
        String id = req.optString("id", "");
        boolean inCatalogue = !id.isEmpty() && findActivity(id) != null;
        JSONObject reply = new JSONObject();
        if (req.has("local_id")) {
            reply.put("local_id", req.get("local_id"));
        }
        if (inCatalogue) {
            return reply.put("id", id);
        }
        JSONObject activity = upsert("activity", id, studentId);
        copy(req, activity, "name", "state", "description");
        activity.put("is_reserved", 0);
        JSONObject subCategory = req.optJSONObject("activity_sub_category");
        if (subCategory != null) {
            activity.put("activity_sub_category_id", subCategory.getString("id"));
        }
        return reply.put("id", activity.getString("id"));
    }

    private JSONArray syncTimeLines(JSONArray items, String studentId) throws JSONException {
        JSONArray reply = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject row = upsert("time_line", item.optString("id", ""), studentId);
            copy(item, row, "detail", "time", "type", "extra");
            if (item.has("local_id")) {
                reply.put(new JSONObject().put("local_id", item.get("local_id")).put("id", row.getString("id")));
            }
        }
        return reply;
    }

    private JSONObject syncTimeTable(JSONObject req, String studentId) throws JSONException {
        JSONObject row = upsert("time_table", req.optString("id", ""), studentId);
        copy(req, row, "name", "time_line", "type", "state", "time_line_type");
        row.put("is_reserved", req.optInt("is_reserved", 0));
        return new JSONObject().put("local_id", req.get("local_id")).put("id", row.getString("id"));
    }

    private JSONObject syncRewardPlan(JSONObject req) throws JSONException {
        JSONObject row = upsert("reward_plan", req.optString("id", ""), null);
        row.remove("student_id");
        copy(req, row, "name", "detail", "gold", "state", "start_time", "end_time", "is_reserved", "parent_id");
        // A plan with no end yet (the app leaves it out) still carries the key, as null.
        if (!row.has("end_time")) {
            row.put("end_time", JSONObject.NULL);
        }
        return new JSONObject().put("local_id", req.get("local_id")).put("id", row.getString("id"));
    }

    /** Status 0 or 1 holds the plan's gold; 2 (cancelled) gives it back, through pointAndGold. */
    private JSONObject syncRedeem(JSONObject req, String studentId) throws JSONException {
        JSONObject row = upsert("redeem", req.optString("id", ""), studentId);
        row.put("reward_plan_id", req.getJSONObject("reward_plan").getString("id"));
        row.put("status", req.getInt("status"));
        row.put("create_time", req.optString("create_time"));
        row.put("close_time", req.isNull("close_time") ? JSONObject.NULL : req.get("close_time"));
        return new JSONObject().put("local_id", req.get("local_id")).put("id", row.getString("id"));
    }

    // ---- points and gold ----

    /** One point per whole 25 minutes of tomato time in a day, added to gold too; redeems take gold. */
    JSONObject pointAndGold(String studentId) throws JSONException {
        Map<String, Long> secondsPerDay = new HashMap<>();
        for (JSONObject tomato : rowsOf("tomato", studentId)) {
            String day = tomato.getString("start_time").substring(0, 10);
            long seconds = (parse(tomato.getString("end_time")) - parse(tomato.getString("start_time"))) / 1000;
            secondsPerDay.put(day, secondsPerDay.getOrDefault(day, 0L) + seconds);
        }
        long point = 0;
        for (long seconds : secondsPerDay.values()) {
            point += seconds / SECONDS_PER_POINT;
        }
        long gold = point;
        for (JSONObject redeem : rowsOf("redeem", studentId)) {
            JSONObject plan = table("reward_plan").get(redeem.getString("reward_plan_id"));
            if (plan != null && redeem.getInt("status") != 2) {
                gold -= plan.getLong("gold");
            }
        }
        return new JSONObject().put("point", point).put("gold", gold);
    }

    private JSONObject studentJson(String studentId) throws JSONException {
        JSONObject student = new JSONObject(table("student").get(studentId).toString());
        JSONObject points = pointAndGold(studentId);
        return student.put("point", points.getLong("point")).put("gold", points.getLong("gold"));
    }

    // ---- helpers ----

    private JSONObject upsert(String tableName, String id, String studentId) throws JSONException {
        JSONObject row = id.isEmpty() ? null : table(tableName).get(id);
        if (row == null) {
            row = new JSONObject().put("id", id.isEmpty() ? newId() : id);
            table(tableName).put(row.getString("id"), row);
        }
        if (studentId != null) {
            row.put("student_id", studentId);
        }
        return row;
    }

    private List<JSONObject> rowsOf(String tableName, String studentId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(tableName).values()) {
            if (studentId.equals(row.optString("student_id"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The replies of one sync step for each item of a request's array (none when it is absent). */
    private static JSONArray each(JSONArray items, Endpoint step) throws JSONException {
        JSONArray replies = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            replies.put(step.handle(items.getJSONObject(i)));
        }
        return replies;
    }

    /** Puts each of the keys that `from` has into `to`. */
    private static void copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys) {
            if (from.has(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    private List<String> linked(String id, boolean fromParent) {
        List<String> ids = new ArrayList<>();
        for (JSONObject link : table("link").values()) {
            if (id.equals(link.optString(fromParent ? "parent_id" : "student_id"))) {
                ids.add(link.optString(fromParent ? "student_id" : "parent_id"));
            }
        }
        return ids;
    }

    private JSONObject findBy(String tableName, String key, String value) {
        for (JSONObject row : table(tableName).values()) {
            if (value.equals(row.optString(key))) {
                return row;
            }
        }
        return null;
    }

    private JSONObject findActivity(String id) throws JSONException {
        for (JSONObject subCategory : subCategories(basicData)) {
            JSONArray activities = subCategory.getJSONArray("activity");
            for (int k = 0; k < activities.length(); k++) {
                if (id.equals(activities.getJSONObject(k).getString("id"))) {
                    return activities.getJSONObject(k);
                }
            }
        }
        return null;
    }

    private static JSONObject findSubCategory(JSONObject basic, String id) throws JSONException {
        for (JSONObject subCategory : subCategories(basic)) {
            if (id.equals(subCategory.getString("id"))) {
                return subCategory;
            }
        }
        return null;
    }

    /** Every sub-category of the basic data's activity catalogue. */
    private static List<JSONObject> subCategories(JSONObject basic) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        JSONArray categories = basic.getJSONArray("activity_category");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray subs = categories.getJSONObject(i).getJSONArray("activity_sub_category");
            for (int j = 0; j < subs.length(); j++) {
                found.add(subs.getJSONObject(j));
            }
        }
        return found;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static JSONObject status(int code, String message) throws JSONException {
        return new JSONObject().put("status", new JSONObject().put("code", code).put("message", message));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return status(0, "").put("data", data);
    }

    private static String now() {
        synchronized (TIME) {
            return TIME.format(new Date());
        }
    }

    private static long parse(String time) {
        try {
            synchronized (TIME) {
                return TIME.parse(time).getTime();
            }
        } catch (ParseException e) {
            return 0;
        }
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the server alone: java StubServer [port]. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[stub server] listening on " + server.url());
    }
}
