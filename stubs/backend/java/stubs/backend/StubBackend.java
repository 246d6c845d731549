// Stands in for the app's backend (the server that O2OJsonRequestManager names by a fixed address, not reachable here).
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory backend on 127.0.0.1: state loaded from seed.json, every reply {status, message, data}
 * computed from that state and the request. Status codes are those of common/ResponseStatusCode.
 */
public class StubBackend {

    static final int SUCCESS = 1;
    static final int PARAMS_ERROR = 400001;
    static final int NO_AUTHORIZATION = 400003;
    static final int NO_PERMISSION = 400004;
    static final int RESOURCE_NOT_FOUND = 400005;
    static final int NULL_PARAMETER = 400007;
    static final int NORMAL_ERROR = 400000;
    static final int PASSWORD_ERROR = 400101;
    static final int USER_NOT_EXISTS = 400102;
    static final int VERIFY_ERROR = 400104;
    static final int USER_TYPE_ERROR = 400105;
    static final int LESSON_NOT_FOUND = 400301;
    static final int LESSON_NOT_FINISHED = 400302;
    static final int LESSON_HAS_PAID = 400303;
    static final int LESSON_IS_APPEALED = 400306;
    static final int LESSON_OVER_APPEAL_TIME = 400307;
    static final int LESSON_HAS_FINISHED = 400309;
    static final int LESSON_IS_INVALID = 400310;
    static final int LESSON_NOT_START = 400311;
    static final int SERVER_INTERNAL_ERROR = 500000;

    static final int WAITING = 1, IN_CLASS = 2, FINISHED = 3, CANCELLED = 4;
    static final String[] STATUS_NAMES = {"", "待上课", "上课中", "已结束", "已取消"};
    static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE;

    private static final Pattern VERIFY = Pattern.compile("/user/verify/([^/]+)");
    private static final Pattern LESSON_ID = Pattern.compile("/lesson/(\\d{1,9})");
    private static final Pattern LESSON_ACTION = Pattern.compile("/lesson/(\\d{1,9})/(start|end|cancel|feedback)");

    private final HttpServer server;
    private final JSONObject state;
    private final SecureRandom random = new SecureRandom();

    /** A refusal: the reply carries this status and message. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubBackend(int port, JSONObject seed) throws IOException {
        state = Seed.resolve(seed, System.currentTimeMillis());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubBackend start(int port) {
        try {
            String path = System.getProperty("stubs.seed", "stubs/backend/seed.json");
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return new StubBackend(port, JSON.parseObject(text, Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stub backend: " + e, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String getVerifyCode(String phone) {
        return state.getJSONObject("verifyCodes").getString(phone);
    }

    public synchronized JSONObject getState() {
        return state;
    }

    public static void main(String[] args) {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.getBaseUrl());
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int httpStatus = 200;
        JSONObject reply;
        try {
            Map<String, String> params = new HashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            String path = exchange.getRequestURI().getPath();
            reply = path.startsWith("/1/")
                    ? route(exchange.getRequestMethod(), path.substring(2), params,
                            exchange.getRequestHeaders().getFirst("Authorization"))
                    : null;
            if (reply == null) {
                httpStatus = 404;
                reply = reply(RESOURCE_NOT_FOUND, "接口不存在", new JSONObject());
                reply.put("error", "接口不存在");
            }
        } catch (Refusal r) {
            reply = reply(r.status, r.getMessage(), new JSONObject());
        } catch (RuntimeException e) {
            e.printStackTrace();
            httpStatus = 500;
            reply = reply(SERVER_INTERNAL_ERROR, "服务器内部错误", new JSONObject());
        }
        byte[] body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns the reply, or null for an unknown route (404). */
    private JSONObject route(String method, String path, Map<String, String> q, String ticket) {
        String route = method + " " + path;
        int id = 0;
        String phone = null;
        Matcher m;
        if ((m = LESSON_ACTION.matcher(path)).matches()) {
            route = method + " /lesson/{id}/" + m.group(2);
            id = Integer.parseInt(m.group(1));
        } else if ((m = LESSON_ID.matcher(path)).matches()) {
            route = method + " /lesson/{id}";
            id = Integer.parseInt(m.group(1));
        } else if ((m = VERIFY.matcher(path)).matches()) {
            route = method + " /user/verify/{phone}";
            phone = m.group(1);
        }
        switch (route) {
            case "POST /user/login": return login(q);
            case "GET /user/verify/{phone}": return verify(phone);
            case "POST /user/register": return register(q);
            case "POST /user/logout": case "GET /user": case "GET /lesson": case "GET /lesson/{id}":
            case "POST /lesson/{id}/start": case "POST /lesson/{id}/end": case "POST /lesson/{id}/cancel":
            case "POST /lesson/{id}/feedback": case "GET /teacher/course": case "GET /teacher/time":
            case "POST /teacher/time": case "GET /teacherAccount": case "GET /teacherAccountLog":
            case "GET /lesson/options": case "GET /lesson/time": case "POST /lesson":
            case "GET /getWithdrawals": case "POST /withdrawals":
                break;
            default:
                return null;
        }
        if (ticket == null || !state.getJSONObject("tickets").containsKey(ticket)) {
            throw new Refusal(NO_AUTHORIZATION, "登录已失效，请重新登录");
        }
        switch (route) {
            case "POST /user/logout":
                state.getJSONObject("tickets").remove(ticket);
                return ok(new JSONObject());
            case "GET /user": return ok(obj("profile", teacher().getJSONObject("profile")));
            case "GET /lesson": return listLessons(q);
            case "GET /lesson/{id}": return ok(lessonDetail(lesson(id)));
            case "POST /lesson/{id}/start": return startLesson(lesson(id));
            case "POST /lesson/{id}/end": return endLesson(lesson(id));
            case "POST /lesson/{id}/cancel": return cancelLesson(lesson(id), q);
            case "POST /lesson/{id}/feedback": return feedback(lesson(id), q);
            case "GET /teacher/course": return ok(obj("courses", state.getJSONArray("courses")));
            case "GET /teacher/time": return ok(obj("results", state.getJSONArray("timeSlots")));
            case "POST /teacher/time": return updateTimeSlot(q);
            case "GET /teacherAccount": return ok(obj("results", state.getJSONObject("account")));
            case "GET /teacherAccountLog": return accountLog(q);
            case "GET /lesson/options": return lessonOptions();
            case "GET /lesson/time": return freeTime(q);
            case "POST /lesson": return createLesson(q);
            case "GET /getWithdrawals": return withdrawals();
            default: return withdraw(q);
        }
    }

    // ---- replies ----

    static JSONObject reply(int status, String message, JSONObject data) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", status);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    static JSONObject ok(JSONObject data) {
        return reply(SUCCESS, "成功", data);
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Refusal(NULL_PARAMETER, "缺少参数" + name);
        }
        return value.trim();
    }

    static long number(Map<String, String> q, String name) {
        try {
            return Long.parseLong(required(q, name));
        } catch (NumberFormatException e) {
            throw new Refusal(PARAMS_ERROR, "参数" + name + "格式不正确");
        }
    }

    static Calendar date(Map<String, String> q, String name) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            Calendar day = Calendar.getInstance();
            day.setTime(format.parse(required(q, name)));
            return day;
        } catch (ParseException e) {
            throw new Refusal(PARAMS_ERROR, "日期格式不正确");
        }
    }

    static String format(long millis) {
        return millis <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(millis);
    }

    // ---- auth ----

    private JSONObject teacher() {
        return state.getJSONObject("teacher");
    }

    private JSONObject login(Map<String, String> q) {
        String type = q.get("type");
        if (type != null && !type.isEmpty() && !"teacher".equals(type)) {
            throw new Refusal(USER_TYPE_ERROR, "该账号不是老师账号");
        }
        String phone = required(q, "phone");
        String password = required(q, "password");
        if (!phone.equals(teacher().getString("phone"))) {
            throw new Refusal(USER_NOT_EXISTS, "该手机号尚未注册");
        }
        if (!password.equals(teacher().getString("password"))) {
            throw new Refusal(PASSWORD_ERROR, "密码错误，请重新输入");
        }
        return ok(session());
    }

    private JSONObject session() {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        state.getJSONObject("tickets").put(ticket, teacher().getIntValue("userId"));
        return obj("header", ticket, "id", teacher().getIntValue("userId"),
                "messageKey", teacher().getString("messageKey"));
    }

    private JSONObject verify(String phone) {
        phone = decode(phone);
        if (!phone.matches("\\d{11}")) {
            throw new Refusal(PARAMS_ERROR, "手机号格式不正确");
        }
        int digits = 4 + random.nextInt(3);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(random.nextInt(10));
        }
        state.getJSONObject("verifyCodes").put(phone, code.toString());
        System.out.println("[stub backend] SMS to " + phone + ": " + code);
        boolean known = phone.equals(teacher().getString("phone"));
        return ok(obj("template", known ? "reset" : "register", "result", "success"));
    }

    private JSONObject register(Map<String, String> q) {
        String phone = required(q, "phone");
        String password = required(q, "password");
        String code = required(q, "code");
        JSONObject codes = state.getJSONObject("verifyCodes");
        if (!code.equals(codes.getString(phone))) {
            throw new Refusal(VERIFY_ERROR, "验证码错误");
        }
        if (!phone.equals(teacher().getString("phone"))) {
            throw new Refusal(USER_NOT_EXISTS, "该手机号尚未注册，请联系客服");
        }
        codes.remove(phone);
        teacher().put("password", password);
        return ok(session());
    }

    // ---- lessons ----

    private JSONObject lesson(int id) {
        for (Object o : state.getJSONArray("lessons")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new Refusal(LESSON_NOT_FOUND, "课程不存在");
    }

    private JSONObject studentOf(JSONObject lesson) {
        return student("teacherStudentId", lesson.getIntValue("teacherStudentId"));
    }

    private JSONObject student(String key, long id) {
        for (Object o : state.getJSONArray("students")) {
            if (((JSONObject) o).getLongValue(key) == id) {
                return (JSONObject) o;
            }
        }
        throw new Refusal(RESOURCE_NOT_FOUND, "学生不存在");
    }

    /** Scheduled start, or the actual one once the lesson has started. */
    static long startOf(JSONObject lesson) {
        long actual = lesson.getLongValue("actualStartTime");
        return actual > 0 ? actual : lesson.getLongValue("scheduledStartTime");
    }

    static int minutesOf(JSONObject lesson) {
        return (int) ((lesson.getLongValue("scheduledEndTime") - lesson.getLongValue("scheduledStartTime")) / MINUTE);
    }

    static JSONObject statusOf(JSONObject lesson) {
        int status = lesson.getIntValue("status");
        return obj("id", status, "name", STATUS_NAMES[status]);
    }

    private JSONObject listItem(JSONObject lesson) {
        String userComment = lesson.getString("userComment");
        return obj("id", lesson.getIntValue("id"),
                "startTime", startOf(lesson),
                "scheduledStartTime", lesson.getLongValue("scheduledStartTime"),
                "scheduledEndTime", lesson.getLongValue("scheduledEndTime"),
                "timeDuration", minutesOf(lesson),
                "status", statusOf(lesson),
                "type", lesson.getString("type"),
                "isTeacherCommentSet", !lesson.getString("teacherComment").isEmpty(),
                "studentName", studentOf(lesson).getString("name"),
                "isStudentCommentSet", lesson.getIntValue("userRating") > 0 || !userComment.isEmpty());
    }

    private JSONObject lessonDetail(JSONObject lesson) {
        JSONObject s = studentOf(lesson);
        JSONObject p = s.getJSONObject("parent");
        JSONObject detail = obj("id", lesson.getIntValue("id"),
                "gradeName", s.getJSONObject("grade").getString("name"),
                "courseName", s.getString("courseName"),
                "location", lesson.getString("location"),
                "startTime", startOf(lesson),
                "timeDuration", minutesOf(lesson),
                "status", statusOf(lesson),
                "type", lesson.getString("type"),
                "userRating", lesson.getIntValue("userRating"),
                "userComment", lesson.getString("userComment"),
                "teacherComment", lesson.getString("teacherComment"),
                "payment", lesson.getIntValue("payment"),
                "cancelReason", lesson.getString("cancelReason"),
                "student", obj("id", s.getIntValue("studentId"), "name", s.getString("name"),
                        "avatar", s.getString("avatar"), "phone", s.getString("phone"),
                        "characteristic", s.getString("characteristic"), "schoolName", s.getString("schoolName"),
                        "grade", s.getJSONObject("grade"), "gender", s.getString("gender"),
                        "description", s.getString("description"), "homeAddress", s.getString("homeAddress")),
                "parent", obj("phone", p.getString("phone"), "learningGoal", p.getString("learningGoal"),
                        "teacherRequirement", p.getString("teacherRequirement")));
        if (lesson.containsKey("assistant")) {
            detail.put("assistant", lesson.getJSONObject("assistant"));
        }
        return detail;
    }

    private JSONObject listLessons(Map<String, String> q) {
        long from = Seed.midnight(date(q, "startDate"), 0);
        long to = Seed.midnight(date(q, "endDate"), 1);
        JSONArray results = new JSONArray();
        for (Object o : Seed.sortedByStart(state.getJSONArray("lessons"))) {
            long start = ((JSONObject) o).getLongValue("scheduledStartTime");
            if (start >= from && start < to) {
                results.add(listItem((JSONObject) o));
            }
        }
        return ok(obj("results", results));
    }

    private JSONObject startLesson(JSONObject lesson) {
        refuseUnless(lesson, WAITING);
        lesson.put("status", IN_CLASS);
        lesson.put("actualStartTime", System.currentTimeMillis());
        return ok(new JSONObject());
    }

    private JSONObject endLesson(JSONObject lesson) {
        refuseUnless(lesson, IN_CLASS);
        lesson.put("status", FINISHED);
        lesson.put("actualEndTime", System.currentTimeMillis());
        return ok(new JSONObject());
    }

    private JSONObject cancelLesson(JSONObject lesson, Map<String, String> q) {
        refuseUnless(lesson, WAITING);
        lesson.put("status", CANCELLED);
        lesson.put("cancelReason", required(q, "reason"));
        return ok(new JSONObject());
    }

    private static void refuseUnless(JSONObject lesson, int wanted) {
        switch (lesson.getIntValue("status")) {
            case WAITING:
                if (wanted != WAITING) throw new Refusal(LESSON_NOT_START, "课程尚未开始");
                break;
            case IN_CLASS:
                if (wanted != IN_CLASS) throw new Refusal(NORMAL_ERROR, "课程已经开始");
                break;
            case FINISHED:
                throw new Refusal(LESSON_HAS_FINISHED, "课程已经结束");
            default:
                throw new Refusal(LESSON_IS_INVALID, "课程已取消");
        }
    }

    private JSONObject feedback(JSONObject lesson, Map<String, String> q) {
        if (lesson.getIntValue("status") != FINISHED) {
            throw new Refusal(LESSON_NOT_FINISHED, "课程尚未结束，不能反馈");
        }
        lesson.put("teacherComment", required(q, "teacherComment"));
        long now = System.currentTimeMillis();
        long deadline = lesson.getLongValue("actualEndTime") + rule("feedbackHours") * HOUR;
        if (lesson.getBooleanValue("appealed")) {
            return ok(obj("getPaid", false, "errorCode", LESSON_IS_APPEALED, "description", "该课程已被家长申诉，课酬暂不结算"));
        }
        if (lesson.getBooleanValue("paid")) {
            return ok(obj("getPaid", false, "errorCode", LESSON_HAS_PAID, "description", "反馈已更新，课酬此前已结算"));
        }
        if (now > deadline) {
            return ok(obj("getPaid", false, "errorCode", LESSON_OVER_APPEAL_TIME, "description", "已超过反馈时间，课酬不予结算"));
        }
        lesson.put("paid", true);
        int payment = lesson.getIntValue("payment");
        recordTrade(payment, "1", studentOf(lesson).getString("name"), now);
        return ok(obj("getPaid", true, "errorCode", 0, "description", "课酬" + payment + "元已到账"));
    }

    private long rule(String name) {
        return state.getJSONObject("rules").getLongValue(name);
    }

    // ---- teacher profile, courses, time slots ----

    private JSONObject updateTimeSlot(Map<String, String> q) {
        String operation = required(q, "operation");
        long id = number(q, "timeRangeId");
        if (!"create".equals(operation) && !"delete".equals(operation)) {
            throw new Refusal(PARAMS_ERROR, "操作类型不正确");
        }
        JSONObject slot = null;
        for (Object o : state.getJSONArray("timeSlots")) {
            if (((JSONObject) o).getLongValue("id") == id) {
                slot = (JSONObject) o;
            }
        }
        if (slot == null) {
            throw new Refusal(RESOURCE_NOT_FOUND, "时间段不存在");
        }
        boolean available = "create".equals(operation);
        if (slot.getBooleanValue("isAvailable") == available) {
            throw new Refusal(NORMAL_ERROR, available ? "该时间段已是可用时间" : "该时间段已是不可用时间");
        }
        slot.put("isAvailable", available);
        JSONObject reply = ok(new JSONObject());
        reply.put("requesterInformation", obj("receivedParams",
                obj("operation", operation, "timeRangeId", new JSONArray().fluentAdd(id))));
        return reply;
    }

    // ---- account ----

    private void recordTrade(int amount, String tradingType, String name, long at) {
        JSONObject account = state.getJSONObject("account");
        account.put("income", account.getIntValue("income") + ("1".equals(tradingType) ? amount : -amount));
        JSONArray log = state.getJSONArray("accountLog");
        int id = 0;
        for (Object o : log) {
            id = Math.max(id, ((JSONObject) o).getIntValue("id"));
        }
        log.add(obj("id", id + 1, "tradingType", tradingType, "transPrice", amount, "name", name, "createdDate", at));
    }

    private JSONObject accountLog(Map<String, String> q) {
        if (number(q, "teacherAccountId") != state.getJSONObject("account").getLongValue("id")) {
            throw new Refusal(NO_PERMISSION, "无权查看该账户");
        }
        long pageIndex = number(q, "pageIndex");
        long pageSize = number(q, "pageSize");
        if (pageIndex < 1 || pageSize <= 0) {
            throw new Refusal(PARAMS_ERROR, "分页参数不正确");
        }
        JSONArray log = state.getJSONArray("accountLog");
        JSONArray sorted = new JSONArray(new ArrayList<Object>(log));
        sorted.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("createdDate"),
                ((JSONObject) a).getLongValue("createdDate")));
        JSONArray page = new JSONArray();
        for (long i = (pageIndex - 1) * pageSize; i < sorted.size() && i < pageIndex * pageSize; i++) {
            page.add(sorted.get((int) i));
        }
        return ok(obj("total", log.size(), "results", page));
    }

    private JSONObject withdrawals() {
        long now = System.currentTimeMillis();
        JSONArray lessons = new JSONArray();
        JSONArray appeals = new JSONArray();
        for (Object o : Seed.sortedByStart(state.getJSONArray("lessons"))) {
            JSONObject l = (JSONObject) o;
            String name = studentOf(l).getString("name");
            String scheduled = format(l.getLongValue("scheduledStartTime"));
            if (l.getBooleanValue("appealed")) {
                appeals.add(obj("studentName", name, "scheduledStartTime", scheduled,
                        "createdTime", format(l.getLongValue("appealCreatedTime")), "transPrice", l.getIntValue("payment")));
            } else if (l.getIntValue("status") == FINISHED && l.getBooleanValue("paid")
                    && now < l.getLongValue("actualEndTime") + rule("appealHours") * HOUR) {
                lessons.add(obj("studentName", name, "scheduledStartTime", scheduled,
                        "actualEndTime", format(l.getLongValue("actualEndTime")), "transPrice", l.getIntValue("payment")));
            }
        }
        return ok(obj("results", obj("income", state.getJSONObject("account").getIntValue("income"),
                "lesson", lessons, "appeals", appeals)));
    }

    private JSONObject withdraw(Map<String, String> q) {
        long amount = number(q, "transPrice");
        int income = state.getJSONObject("account").getIntValue("income");
        if (amount <= 0) {
            throw new Refusal(PARAMS_ERROR, "请输入正确的提现金额");
        }
        if (amount > income) {
            throw new Refusal(NORMAL_ERROR, "超过当前可提现金额");
        }
        long now = System.currentTimeMillis();
        for (Object o : state.getJSONArray("accountLog")) {
            JSONObject row = (JSONObject) o;
            if ("3".equals(row.getString("tradingType"))
                    && row.getLongValue("createdDate") > now - rule("withdrawalIntervalHours") * HOUR) {
                return ok(obj("results", false));
            }
        }
        recordTrade((int) amount, "3", "提现", now);
        return ok(obj("results", true));
    }

    // ---- scheduling ----

    private JSONObject lessonOptions() {
        JSONArray students = new JSONArray();
        for (Object o : state.getJSONArray("students")) {
            JSONObject s = (JSONObject) o;
            students.add(obj("studentId", s.getIntValue("studentId"), "teacherStudentId", s.getIntValue("teacherStudentId"),
                    "studentName", s.getString("name"), "gradeName", s.getJSONObject("grade").getString("name"),
                    "courseName", s.getString("courseName"), "lessonPrice", s.getIntValue("lessonPrice"),
                    "balance", s.getIntValue("balance"),
                    "parentPhone", Long.parseLong(s.getJSONObject("parent").getString("phone"))));
        }
        JSONObject locations = state.getJSONObject("locations");
        return ok(obj("students", students,
                "defaultTeachingLocation", locations.getJSONObject("default"),
                "oftenUsedTeachingLocations", locations.getJSONArray("oftenUsed"),
                "availableTeachingLocations", locations.getJSONArray("available")));
    }

    /** True when a waiting or in-class lesson takes any part of [from, to). */
    private boolean booked(long from, long to) {
        for (Object o : state.getJSONArray("lessons")) {
            JSONObject l = (JSONObject) o;
            int status = l.getIntValue("status");
            if (status != WAITING && status != IN_CLASS) {
                continue;
            }
            long start = startOf(l);
            long end = Math.max(l.getLongValue("scheduledEndTime"), start + minutesOf(l) * MINUTE);
            if (start < to && from < end) {
                return true;
            }
        }
        return false;
    }

    private boolean slotAvailable(int dayOfWeek, int hour) {
        for (Object o : state.getJSONArray("timeSlots")) {
            JSONObject slot = (JSONObject) o;
            if (slot.getIntValue("dayOfWeek") == dayOfWeek && slot.getIntValue("hourOfDayStart") == hour) {
                return slot.getBooleanValue("isAvailable");
            }
        }
        return false;
    }

    private JSONObject freeTime(Map<String, String> q) {
        Calendar day = date(q, "startDate");
        Calendar last = date(q, "endDate");
        student("studentId", number(q, "studentId"));
        if (day.after(last)) {
            throw new Refusal(PARAMS_ERROR, "开始日期不能晚于结束日期");
        }
        JSONObject slots = state.getJSONObject("timeSlotHours");
        int firstHour = slots.getIntValue("firstHour");
        int lastHour = slots.getIntValue("lastHour");
        long now = System.currentTimeMillis();
        JSONArray results = new JSONArray();
        for (; !day.after(last); day.add(Calendar.DATE, 1)) {
            int dayOfWeek = day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : day.get(Calendar.DAY_OF_WEEK) - 1;
            long rangeStart = -1;
            // In half hours, so that a range may start or end where a lesson at half past ends or starts.
            for (int half = firstHour * 2; half <= lastHour * 2; half++) {
                Calendar at = (Calendar) day.clone();
                at.set(Calendar.HOUR_OF_DAY, half / 2);
                at.set(Calendar.MINUTE, half % 2 * 30);
                long from = at.getTimeInMillis();
                boolean free = half < lastHour * 2 && from >= now && slotAvailable(dayOfWeek, half / 2)
                        && !booked(from, from + HOUR / 2);
                if (free && rangeStart < 0) {
                    rangeStart = from;
                } else if (!free && rangeStart >= 0) {
                    results.add(obj("start", rangeStart, "end", from));
                    rangeStart = -1;
                }
            }
        }
        return ok(obj("results", results));
    }

    private JSONObject createLesson(Map<String, String> q) {
        long start = number(q, "startTime");
        long end = number(q, "endTime");
        long districtId = number(q, "districtId");
        JSONObject s = student("teacherStudentId", number(q, "teacherStudentId"));
        String type = q.containsKey("type") ? q.get("type") : "normal";
        if (!"normal".equals(type) && !"first".equals(type)) {
            throw new Refusal(PARAMS_ERROR, "课程类型不正确");
        }
        if (end <= start) {
            throw new Refusal(PARAMS_ERROR, "结束时间必须晚于开始时间");
        }
        if (start < System.currentTimeMillis()) {
            throw new Refusal(PARAMS_ERROR, "不能安排已经过去的时间");
        }
        String location = Seed.locationName(state.getJSONObject("locations"), districtId);
        if (location == null) {
            throw new Refusal(PARAMS_ERROR, "授课地址不存在");
        }
        int payment = (int) (s.getIntValue("lessonPrice") * (end - start) / HOUR);
        if (s.getIntValue("balance") < payment) {
            throw new Refusal(NORMAL_ERROR, "学生余额不足，请联系家长充值");
        }
        if (booked(start, end)) {
            throw new Refusal(NORMAL_ERROR, "该时间段已有课程安排");
        }
        JSONArray lessons = state.getJSONArray("lessons");
        int id = 0;
        for (Object o : lessons) {
            id = Math.max(id, ((JSONObject) o).getIntValue("id"));
        }
        JSONObject lesson = Seed.newLesson(id + 1, s.getIntValue("teacherStudentId"), WAITING, type, start, end,
                districtId, location, payment);
        lessons.add(lesson);
        return ok(obj("id", id + 1));
    }
}
