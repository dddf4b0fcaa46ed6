/*
 * Holds the whole backend's data in memory: the constructor loads seed.json and the files folder
 * once, then maps each endpoint path to a method in routes. handle expects a path for which isApi
 * is true; it runs that method and turns a returned Reply into status "1", or a thrown Fail into
 * status "0" with null data. All endpoints share the users, doctors, orders, comments, books and
 * notices lists and the seq counters behind nextId, and User.money is kept in fen. An order starts
 * at status 6 and moves to 7 and then 8 through /order_sure and /order_comment; it goes to 2
 * instead through /order_cancel, or through /order_sure when no minute was used. /callBack hands
 * minute accounting to CallBackService, and notice both stores a Notice and passes its payload to
 * PushSender.
 */
package com.norravia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The stand-in backend's data and rules: everything lives in memory, seeded from seed.json and
 * files/ at each start. Each endpoint method reads the request's fields and returns the reply's msg
 * and data, or throws Fail with the msg of a "0" reply.
 */
class Store {
    /** What a user submits to join, kept on the user and copied to the doctor on approval. */
    static final String[] PROFILE = {"name", "sex", "birthday", "province", "city", "hospital_name", "keshi",
            "zhiwu", "shan_chang", "introduce", "price", "live_pic"};
    static final String[] STATUS = {"", "待支付", "已取消", "支付失败", "通话中", "待接单", "待确认", "待评价", "已评价完结"};

    static class User {
        String id, username, password, nic = "", thumb = "", token = "", session = "", sh = "3", failReason = "",
                alipay = "";
        long money;
        Map<String, String> profile = new HashMap<>();
        Doctor doctor;
        List<Doctor> follows = new ArrayList<>(); // latest first
    }

    static class Doctor {
        String id, consult = "1";
        User user;
        Map<String, String> profile = new HashMap<>();
        int responses;
        boolean recommend;
    }

    static class Order {
        String num, describe = "", created, cancelReason = "";
        User patient;
        Doctor doctor;
        long price; // fen per minute
        int bought, used, status;
        boolean called;
        List<String> imgs = new ArrayList<>();
        Comment comment;
    }

    static class Comment {
        String id, score, content, created;
        User author;
        Doctor doctor;
    }

    static class Book {
        String id, created;
        Order order;
        List<Note> notes = new ArrayList<>();
    }

    static class Note {
        String id, content, created;
        Book book;
        List<String> images = new ArrayList<>();
    }

    static class Notice {
        String id, type, text, created, orderNum = "", checkType = "", image = "";
        User user;
        boolean read;
    }

    /** A request: its text fields, its file parts as {part name, stored file name}, the user-token header. */
    static class Req {
        final Map<String, String> fields = new HashMap<>();
        final List<String[]> files = new ArrayList<>();
        final String userToken;

        Req(String userToken) {
            this.userToken = userToken;
        }

        String f(String key) {
            return fields.getOrDefault(key, "");
        }
    }

    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    static class Reply {
        final String msg;
        final Object data;

        Reply(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    final SmsGateway sms = new SmsGateway();
    final CallBackService calls = new CallBackService();
    final PaymentChannel payments = new PaymentChannel();
    final ReviewOffice review = new ReviewOffice();
    final PushSender push = new PushSender();

    final Map<String, byte[]> files = new HashMap<>();
    final List<User> users = new ArrayList<>();
    final List<Doctor> doctors = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Book> books = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Map<String, Object>> withdrawals = new ArrayList<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<String[]> banners = new ArrayList<>(), topics = new ArrayList<>();
    private final Map<String, Integer> seq = new HashMap<>();
    private final Map<String, Function<Req, Reply>> routes = new HashMap<>();
    private int orderSeq, uploadSeq, versionCode, callMinutes;
    private String versionFile;
    String base = "";

    Store(File dir) {
        try {
            load(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        routes.put("/login", this::login);
        routes.put("/register", this::register);
        routes.put("/user_info", this::userInfo);
        routes.put("/logout", this::logout);
        routes.put("/sendTelMsValCode", this::sendTelCode);
        routes.put("/sendForPwd", this::sendForPwd);
        routes.put("/checkCode", this::checkCode);
        routes.put("/updatepwd", this::resetPwd);
        routes.put("/index_data", this::indexData);
        routes.put("/getNoticeNum", this::noticeNum);
        routes.put("/search", this::search);
        routes.put("/search_click", this::searchClick);
        routes.put("/doctorList", this::doctorList);
        routes.put("/comment_list", this::commentList);
        routes.put("/doctor_book_first", this::doctorBookFirst);
        routes.put("/follow_doctor", this::followDoctor);
        routes.put("/follow_list", this::followList);
        routes.put("/updatePassWord", this::updatePassword);
        routes.put("/updateDoctorNicName", this::updateNicName);
        routes.put("/upUserThumb", this::upUserThumb);
        routes.put("/changeTel", this::changeTel);
        routes.put("/openCloseConsul", this::openCloseConsult);
        routes.put("/userView", this::userView);
        routes.put("/cash", this::cash);
        routes.put("/android_version", this::androidVersion);
        routes.put("/joinDoctor", this::apply);
        routes.put("/update_doctor", this::apply);
        routes.put("/admin_review", this::adminReview);
        routes.put("/orderCreate", this::orderCreate);
        routes.put("/order_list", this::orderList);
        routes.put("/orderInfo", this::orderInfo);
        routes.put("/callBack", this::callBack);
        routes.put("/buy_order_time", this::buyOrderTime);
        routes.put("/order_one_minute", this::orderOneMinute);
        routes.put("/order_sure", this::orderSure);
        routes.put("/order_comment", this::orderComment);
        routes.put("/order_cancel", this::orderCancel);
        routes.put("/order_note", this::orderNote);
        routes.put("/note_book_list", this::noteBookList);
        routes.put("/note_list", this::noteList);
        routes.put("/doctor_note_list", this::doctorNoteList);
        routes.put("/user_notice", this::userNotice);
        routes.put("/set_notice", this::setNotice);
        routes.put("/setPendingNotice", this::setPendingNotice);
        routes.put("/deleteNotice", this::deleteNotice);
        routes.put("/pay_charge", this::payCharge);
    }

    boolean isApi(String path) {
        return routes.containsKey(path);
    }

    /** Runs an endpoint and wraps its outcome as {"status","msg","data"}. */
    Map<String, Object> handle(String path, Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            Reply reply = routes.get(path).apply(r);
            m.put("status", "1");
            m.put("msg", reply.msg);
            m.put("data", reply.data);
        } catch (Fail f) {
            m.put("status", "0");
            m.put("msg", f.getMessage());
            m.put("data", null);
        }
        return m;
    }

    /** Keeps an uploaded file in memory under a new name and returns that name. */
    String saveUpload(String filename, byte[] data) {
        int dot = filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase(Locale.ROOT);
        String name = "up_" + (++uploadSeq) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
        files.put(name, data);
        return name;
    }

    // ---- seed ----

    private void load(File dir) throws IOException {
        File[] seedFiles = new File(dir, "files").listFiles();
        if (seedFiles != null) {
            for (File f : seedFiles) files.put(f.getName(), Files.readAllBytes(f.toPath()));
        }
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject version = seed.getAsJsonObject("version");
        versionCode = Integer.parseInt(s(version, "code"));
        versionFile = s(version, "file");
        callMinutes = seed.get("call_minutes").getAsInt();
        for (JsonObject b : each(seed, "banners")) banners.add(new String[]{s(b, "image"), s(b, "url")});
        for (JsonObject b : each(seed, "topics")) topics.add(new String[]{s(b, "image"), s(b, "url")});
        for (JsonObject e : each(seed, "doctors")) {
            User u = seedUser(e.getAsJsonObject("user"));
            Doctor d = new Doctor();
            d.id = s(e, "d_id");
            d.user = u;
            d.recommend = e.has("recommend") && e.get("recommend").getAsBoolean();
            d.consult = s(e, "is_consult");
            d.responses = toInt(s(e, "response_times"), 0);
            for (String k : PROFILE) u.profile.put(k, s(e, k));
            d.profile.putAll(u.profile);
            u.doctor = d;
            u.sh = "1";
            doctors.add(d);
        }
        for (JsonObject e : each(seed, "users")) seedUser(e);
        for (JsonObject e : each(seed, "orders")) {
            Order o = new Order();
            o.num = s(e, "order_num");
            o.patient = findUser(s(e, "u_id"));
            o.doctor = findDoctor(s(e, "d_id"));
            o.price = Long.parseLong(s(e, "price"));
            o.bought = toInt(s(e, "minute"), 0);
            o.used = toInt(s(e, "used"), 0);
            o.called = o.used > 0;
            o.status = toInt(s(e, "status"), 6);
            o.describe = s(e, "describe");
            o.imgs = strings(e.getAsJsonArray("describe_imgs"));
            o.created = s(e, "create_time");
            o.cancelReason = s(e, "cancel_reason");
            if (e.has("comment")) o.comment = seedComment(e.getAsJsonObject("comment"), o.doctor, o.patient);
            orders.add(o);
        }
        for (JsonObject e : each(seed, "comments")) seedComment(e, findDoctor(s(e, "d_id")), findUser(s(e, "u_id")));
        for (JsonObject e : each(seed, "diaries")) {
            Book b = new Book();
            b.id = nextId("book");
            b.order = findOrder(s(e, "order_num"));
            b.created = s(e, "create_time");
            for (JsonObject n : each(e, "notes")) {
                Note note = new Note();
                note.id = nextId("note");
                note.book = b;
                note.content = s(n, "content");
                note.images = strings(n.getAsJsonArray("images"));
                note.created = s(n, "create_time");
                b.notes.add(note);
            }
            books.add(b);
        }
        for (User u : users) seq.merge("user", Integer.parseInt(u.id), Math::max);
        for (Doctor d : doctors) seq.merge("doctor", Integer.parseInt(d.id), Math::max);
    }

    private User seedUser(JsonObject e) {
        User u = new User();
        u.id = s(e, "u_id");
        u.username = s(e, "username");
        u.password = s(e, "password");
        u.nic = s(e, "nic_name");
        u.thumb = s(e, "nic_thumb");
        u.money = Long.parseLong(s(e, "money"));
        users.add(u);
        return u;
    }

    private Comment seedComment(JsonObject e, Doctor d, User author) {
        Comment c = new Comment();
        c.id = nextId("comment");
        c.doctor = d;
        c.author = author;
        c.score = s(e, "score");
        c.content = s(e, "content");
        c.created = s(e, "create_time");
        comments.add(c);
        return c;
    }

    private static List<JsonObject> each(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsJsonObject());
        return l;
    }

    private static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsString());
        return l;
    }

    private static String s(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    // ---- helpers ----

    private static Reply ok(String msg, Object data) {
        return new Reply(msg, data);
    }

    private static void must(boolean ok, String msg) {
        if (!ok) throw new Fail(msg);
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String nextId(String kind) {
        return "" + seq.merge(kind, 1, Integer::sum);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** An object with string values (numbers become strings, null becomes ""). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            m.put((String) kv[i], v == null ? "" : v instanceof Number ? v.toString() : v);
        }
        return m;
    }

    /** A file name as a URL served by this backend; absolute URLs and "" stay as they are. */
    String url(String file) {
        return file.isEmpty() || file.startsWith("http") ? file : base + "/files/" + file;
    }

    private List<String> urls(List<String> names) {
        return names.stream().map(this::url).collect(Collectors.toList());
    }

    /** Yuan from fen, whole when it can be. */
    static String yuan(long fen) {
        return fen % 100 == 0 ? "" + fen / 100 : String.format(Locale.ROOT, "%.2f", fen / 100.0);
    }

    private static <T> List<Object> page(List<T> all, String page, Function<T, Object> json) {
        long from = (Math.max(1, toInt(page, 1)) - 1L) * 10;
        return all.stream().skip(from).limit(10).map(json).collect(Collectors.toList());
    }

    private static <T> List<T> newest(List<T> items, Function<T, String> time) {
        List<T> l = new ArrayList<>(items);
        Collections.reverse(l);
        l.sort(Comparator.comparing(time).reversed());
        return l;
    }

    private User findUser(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    private User byPhone(String tel) {
        for (User u : users) if (u.username.equals(tel)) return u;
        return null;
    }

    private Doctor findDoctor(String id) {
        for (Doctor d : doctors) if (d.id.equals(id)) return d;
        return null;
    }

    private Order findOrder(String num) {
        for (Order o : orders) if (o.num.equals(num)) return o;
        return null;
    }

    private User user(Req r) {
        User u = findUser(r.f("u_id"));
        must(u != null, "用户不存在");
        return u;
    }

    private Doctor doctor(Req r) {
        Doctor d = findDoctor(r.f("d_id"));
        must(d != null, "医生不存在");
        return d;
    }

    private Order order(Req r) {
        Order o = findOrder(r.f("order_num"));
        must(o != null, "订单不存在");
        return o;
    }

    /** Who is looking: the u_id sent, else the user whose token came in the user-token header. */
    private User viewer(Req r) {
        User u = findUser(r.f("u_id"));
        if (u == null && r.userToken != null && !r.userToken.isEmpty()) {
            for (User x : users) if (x.token.equals(r.userToken)) u = x;
        }
        return u;
    }

    private static boolean pwdOk(String p) {
        return p.length() >= 6 && p.length() <= 16;
    }

    private long price(Doctor d) {
        return Long.parseLong(d.profile.get("price"));
    }

    private List<Comment> commentsOf(Doctor d) {
        return comments.stream().filter(c -> c.doctor == d).collect(Collectors.toList());
    }

    private double score(Doctor d) {
        return commentsOf(d).stream().mapToDouble(c -> Double.parseDouble(c.score)).average().orElse(0);
    }

    private long followers(Doctor d) {
        return users.stream().filter(u -> u.follows.contains(d)).count();
    }

    private long diaries(Doctor d) {
        return books.stream().filter(b -> b.order.doctor == d).count();
    }

    private Book bookOf(Order o) {
        for (Book b : books) if (b.order == o) return b;
        return null;
    }

    private final Comparator<Doctor> byScore = Comparator.comparingDouble(this::score).reversed();
    private final Comparator<Doctor> byResponses = Comparator.comparingInt((Doctor d) -> d.responses).reversed();

    /** Adds a notice for a user and pushes it; type 1 notices open the order as that user's role. */
    private void notice(User to, String type, String text, Order o, String image, Object... pushExtra) {
        Notice n = new Notice();
        n.id = nextId("notice");
        n.user = to;
        n.type = type;
        n.text = text;
        n.image = image;
        n.created = now();
        Map<String, Object> payload = obj("type", type, "msg", text);
        if (o != null) {
            n.orderNum = o.num;
            n.checkType = o.patient == to ? "1" : "2";
            payload.putAll(obj("order_num", n.orderNum, "check_type", n.checkType));
        }
        payload.putAll(obj(pushExtra));
        notices.add(n);
        push.push(to.id, payload);
    }

    // ---- JSON shapes (bean field names) ----

    Map<String, Object> userJson(User u) {
        Doctor d = u.doctor;
        Map<String, Object> m = obj("u_id", u.id, "username", u.username, "user_token", u.token, "session_id", u.session,
                "nic_name", u.nic, "nic_thumb", url(u.thumb), "money", u.money, "sh_status", u.sh,
                "fail_reason", u.failReason, "isDoctor", d == null ? "0" : "1", "d_id", d == null ? "" : d.id,
                "is_consult", d == null ? "0" : d.consult);
        for (String k : PROFILE) m.put(k, k.equals("live_pic") ? url(u.profile.getOrDefault(k, ""))
                : u.profile.getOrDefault(k, ""));
        m.putAll(obj("alipay", u.alipay, "score", d == null ? "0" : String.format(Locale.ROOT, "%.1f", score(d)),
                "note_num", d == null ? 0 : diaries(d), "follow_numbers", d == null ? 0 : followers(d),
                "response_times", d == null ? 0 : d.responses, "ping_num", d == null ? 0 : commentsOf(d).size()));
        return m;
    }

    Map<String, Object> doctorJson(Doctor d, User viewer) {
        Map<String, Object> m = obj("d_id", d.id, "u_id", d.user.id, "name", d.profile.get("name"),
                "nic_thumb", url(d.user.thumb));
        for (String k : new String[]{"zhiwu", "keshi", "hospital_name", "shan_chang", "introduce", "price"}) {
            m.put(k, d.profile.getOrDefault(k, ""));
        }
        m.putAll(obj("doctor_tel", d.user.username, "is_consult", d.consult,
                "score", String.format(Locale.ROOT, "%.1f", score(d)), "ping_num", commentsOf(d).size(),
                "follow_numbers", followers(d), "note_num", diaries(d), "response_times", d.responses,
                "is_follow", viewer != null && viewer.follows.contains(d) ? "1" : "0", "share_url", ""));
        return m;
    }

    private List<Object> doctorsJson(List<Doctor> list, User viewer) {
        return list.stream().map(d -> (Object) doctorJson(d, viewer)).collect(Collectors.toList());
    }

    private String tips(Order o) {
        switch (o.status) {
            case 6: return "已购买" + o.bought + "分钟，剩余" + (o.bought - o.used) + "分钟";
            case 7: return "咨询已完成，请评价";
            case 2: return o.cancelReason;
            default: return "";
        }
    }

    Map<String, Object> orderJson(Order o, String checkType) {
        User p = o.patient, du = o.doctor.user;
        return obj("order_num", o.num, "check_type", checkType, "status", o.status, "status_name", STATUS[o.status],
                "create_time", o.created, "tips", tips(o), "if_call", o.called ? "1" : "0",
                "user_info", obj("name", p.nic, "nic_thumb", url(p.thumb), "zhiwu", "", "hosptial_name", "",
                        "price", o.price, "tel", p.username),
                "doctor_info", obj("name", o.doctor.profile.get("name"), "nic_thumb", url(du.thumb),
                        "zhiwu", o.doctor.profile.get("zhiwu"), "hosptial_name", o.doctor.profile.get("hospital_name"),
                        "price", o.price, "tel", du.username));
    }

    Map<String, Object> commentJson(Comment c) {
        return obj("c_id", c.id, "create_time", c.created, "nic_name", c.author.nic, "nic_thumb", url(c.author.thumb),
                "score", c.score, "zan", "0", "if_zan", "0", "content", c.content, "type", "1",
                "time_str", c.created.length() > 10 ? c.created.substring(0, 10) : c.created);
    }

    Map<String, Object> bookJson(Book b) {
        Doctor d = b.order.doctor;
        return obj("book_id", b.id, "order_num", b.order.num, "d_id", d.id, "type", "1", "u_id", b.order.patient.id,
                "create_time", b.created, "doctor_nic_thumb", url(d.user.thumb), "doctor_name", d.profile.get("name"),
                "zhiwu", d.profile.get("zhiwu"));
    }

    Map<String, Object> noteJson(Note n) {
        Order o = n.book.order;
        return obj("note_id", n.id, "book_id", n.book.id, "order_num", o.num, "d_id", o.doctor.id, "u_id", o.patient.id,
                "content", n.content, "content_image", urls(n.images), "create_time", n.created,
                "doctor_name", o.doctor.profile.get("name"), "nic_thumb", url(o.patient.thumb));
    }

    Map<String, Object> doctorNoteJson(Note n) {
        Order o = n.book.order;
        return obj("note_id", n.id, "d_id", o.doctor.id, "order_num", o.num, "book_id", n.book.id, "u_id", o.patient.id,
                "user_name", o.patient.nic, "nic_thumb", url(o.patient.thumb), "create_time", n.created,
                "doctor_name", o.doctor.profile.get("name"), "content", n.content, "content_image", urls(n.images),
                "more_agree", "0", "is_agree", "0", "str_content", n.content);
    }

    Map<String, Object> noticeJson(Notice n) {
        return obj("notice_id", n.id, "type", n.type, "is_read", n.read ? "1" : "0", "order_num", n.orderNum,
                "check_type", n.checkType, "image", url(n.image), "notice", n.text, "create_time", n.created);
    }

    // ---- account ----

    private Reply login(Req r) {
        must(!r.f("username").isEmpty(), "请填写手机号");
        User u = byPhone(r.f("username"));
        must(u != null && u.password.equals(r.f("password")), "用户名或密码错误");
        if (u.token.isEmpty()) {
            u.token = newToken();
            u.session = newToken();
        }
        return ok("登录成功", userJson(u));
    }

    private Reply register(Req r) {
        String tel = r.f("username");
        must(tel.matches("\\d{11}"), "请填写完整的手机号");
        must(byPhone(tel) == null, "该手机号已注册");
        must(sms.check(tel, "api_register", r.f("code")), "验证码错误或已过期");
        must(pwdOk(r.f("password")), "请填写6-16位密码");
        must(!r.f("nickname").trim().isEmpty(), "请填写昵称");
        User u = new User();
        u.id = nextId("user");
        u.username = tel;
        u.password = r.f("password");
        u.nic = r.f("nickname").trim();
        u.token = newToken();
        u.session = newToken();
        users.add(u);
        sms.useUp(tel, "api_register");
        return ok("注册成功", userJson(u));
    }

    private User loggedIn(Req r) {
        User u = user(r);
        must(!u.token.isEmpty() && u.token.equals(r.f("user_token")), "登录已失效，请重新登录");
        return u;
    }

    private Reply userInfo(Req r) {
        return ok("获取成功", userJson(loggedIn(r)));
    }

    private Reply logout(Req r) {
        User u = loggedIn(r);
        u.token = "";
        u.session = "";
        return ok("已退出登录", null);
    }

    private Reply sendTelCode(Req r) {
        String tel = r.f("tel"), type = r.f("type");
        must(tel.matches("\\d{11}"), "请填写完整的手机号");
        if (type.equals("api_register")) must(byPhone(tel) == null, "该手机号已注册");
        else if (type.equals("api_change_tel")) must(byPhone(tel) == null, "该手机号已被使用");
        else throw new Fail("验证码类型错误");
        sms.send(tel, type);
        return ok("验证码已发送", null);
    }

    private Reply sendForPwd(Req r) {
        must(r.f("type").equals("api_sendpwd"), "验证码类型错误");
        must(byPhone(r.f("mobile")) != null, "该手机号未注册");
        sms.send(r.f("mobile"), "api_sendpwd");
        return ok("验证码已发送", null);
    }

    private Reply checkCode(Req r) {
        must(sms.check(r.f("mobile"), "api_sendpwd", r.f("code")), "验证码错误或已过期");
        return ok("验证成功", null);
    }

    private Reply resetPwd(Req r) {
        String tel = r.f("mobile");
        must(sms.check(tel, "api_sendpwd", r.f("code")), "验证码错误或已过期");
        must(pwdOk(r.f("newpassword")), "请填写6-16位密码");
        User u = byPhone(tel);
        must(u != null, "该手机号未注册");
        u.password = r.f("newpassword");
        sms.useUp(tel, "api_sendpwd");
        return ok("密码重置成功", null);
    }

    // ---- home, search, doctors ----

    private List<Object> bannersJson(List<String[]> list) {
        return list.stream().map(b -> (Object) obj("banner_imgpath", url(b[0]), "url", url(b[1])))
                .collect(Collectors.toList());
    }

    private Reply indexData(Req r) {
        List<Doctor> rec = doctors.stream().filter(d -> d.recommend).sorted(byScore).collect(Collectors.toList());
        return ok("获取成功", obj("banner", bannersJson(banners), "banner_middle", bannersJson(topics),
                "doctor_recommend", doctorsJson(rec, viewer(r))));
    }

    private Reply noticeNum(Req r) {
        User u = user(r);
        return ok("获取成功", "" + notices.stream().filter(n -> n.user == u && !n.read).count());
    }

    private Reply search(Req r) {
        String q = r.f("name");
        List<Doctor> found = doctors.stream()
                .filter(d -> d.profile.get("name").contains(q) || d.profile.get("shan_chang").contains(q))
                .sorted(byScore).collect(Collectors.toList());
        return ok(found.isEmpty() ? "没有找到相关医生" : "获取成功", obj("doctor_list", doctorsJson(found, viewer(r))));
    }

    private Reply searchClick(Req r) {
        List<Doctor> hot = doctors.stream().sorted(byResponses).limit(8).collect(Collectors.toList());
        return ok("获取成功", obj("doctor_list", doctorsJson(hot, viewer(r))));
    }

    private Reply doctorList(Req r) {
        Comparator<Doctor> order;
        switch (r.f("type")) {
            case "zonghe": order = byScore.thenComparing(byResponses); break;
            case "score": order = byScore; break;
            case "zixun": order = byResponses; break;
            case "price_desc": order = Comparator.comparingLong(this::price).reversed(); break;
            case "price_asc": order = Comparator.comparingLong(this::price); break;
            default: throw new Fail("排序类型错误");
        }
        List<Doctor> list = new ArrayList<>(doctors);
        list.sort(order);
        User v = viewer(r);
        return ok("获取成功", page(list, r.f("page"), d -> doctorJson(d, v)));
    }

    private Reply commentList(Req r) {
        Doctor d = doctor(r);
        return ok("获取成功", page(newest(commentsOf(d), c -> c.created), r.f("page"), this::commentJson));
    }

    private Reply doctorBookFirst(Req r) {
        Doctor d = doctor(r);
        List<Book> list = books.stream().filter(b -> b.order.doctor == d).collect(Collectors.toList());
        return ok("获取成功", page(newest(list, b -> b.created), r.f("page"), b -> doctorNoteJson(b.notes.get(0))));
    }

    private Reply followDoctor(Req r) {
        Doctor d = doctor(r);
        User u = user(r);
        must(d.user != u, "不能关注自己");
        if (u.follows.remove(d)) return ok("已取消关注", obj("type", "0", "msg", "已取消关注"));
        u.follows.add(0, d);
        return ok("关注成功", obj("type", "1", "msg", "关注成功"));
    }

    private Reply followList(Req r) {
        User u = user(r);
        return ok("获取成功", page(u.follows, r.f("page"), d -> doctorJson(d, u)));
    }

    // ---- mine, wallet ----

    private Reply updatePassword(Req r) {
        User u = user(r);
        must(u.password.equals(r.f("old_password")), "原密码错误");
        must(pwdOk(r.f("new_password")), "请填写6-16位新密码");
        u.password = r.f("new_password");
        return ok("密码修改成功", null);
    }

    private Reply updateNicName(Req r) {
        User u = user(r);
        must(!r.f("nic_name").trim().isEmpty(), "请填写新的昵称");
        u.nic = r.f("nic_name").trim();
        return ok("昵称修改成功", null);
    }

    private Reply upUserThumb(Req r) {
        User u = user(r);
        must(!r.files.isEmpty(), "请选择头像");
        u.thumb = r.files.get(0)[1];
        return ok("头像修改成功", null);
    }

    private Reply changeTel(Req r) {
        User u = user(r);
        String tel = r.f("tel");
        must(sms.check(tel, "api_change_tel", r.f("code")), "验证码错误或已过期");
        must(byPhone(tel) == null, "该手机号已被使用");
        u.username = tel;
        sms.useUp(tel, "api_change_tel");
        return ok("手机号修改成功", null);
    }

    private Reply openCloseConsult(Req r) {
        Doctor d = doctor(r);
        must(!d.user.session.isEmpty() && d.user.session.equals(r.f("session_id")), "登录已失效，请重新登录");
        d.consult = "1".equals(d.consult) ? "0" : "1";
        return ok("1".equals(d.consult) ? "已开启电话咨询" : "已关闭电话咨询", obj("is_consult", d.consult));
    }

    private Reply userView(Req r) {
        must(!r.f("view_content").trim().isEmpty(), "请填写您的意见或建议");
        feedback.add(obj("content", r.f("view_content"), "phone", r.f("user_phone"), "time", now()));
        return ok("感谢您的反馈", null);
    }

    private Reply cash(Req r) {
        User u = user(r);
        must(!r.f("alipay").trim().isEmpty(), "请输入支付宝账号");
        must(r.f("alipay_name").trim().length() >= 2, "请填写真实姓名");
        must(u.password.equals(r.f("password")), "密码错误");
        double money;
        try {
            money = Double.parseDouble(r.f("money").trim());
        } catch (NumberFormatException e) {
            money = 0;
        }
        must(money > 0 && !Double.isInfinite(money), "请输入正确的金额");
        must(money >= 5, "提现金额不能小于5元");
        long fen = Math.round(money * 100);
        must(fen <= u.money, "余额不足");
        u.money -= fen;
        u.alipay = r.f("alipay").trim();
        withdrawals.add(obj("u_id", u.id, "alipay", u.alipay, "alipay_name", r.f("alipay_name").trim(), "fen", fen,
                "time", now()));
        notice(u, "3", "提现申请已提交，金额" + String.format(Locale.ROOT, "%.2f", fen / 100.0) + "元", null, "");
        return ok("提现申请已提交", null);
    }

    private Reply androidVersion(Req r) {
        int code = toInt(r.f("versionCode"), Integer.MIN_VALUE);
        must(code != Integer.MIN_VALUE, "版本号错误");
        return ok("获取成功", obj("if_need_update", code < versionCode ? "1" : "0", "download_url", url(versionFile)));
    }

    // ---- doctor application and review ----

    /** /joinDoctor and /update_doctor. */
    private Reply apply(Req r) {
        User u = user(r);
        must(r.f("name").trim().length() >= 2, "请填写真实姓名");
        must(r.f("sex").equals("1") || r.f("sex").equals("2"), "请选择性别");
        must(!r.f("birthday").isEmpty(), "请选择生日");
        must(!r.f("province").isEmpty() && !r.f("city").isEmpty(), "请选择常住地");
        must(!r.f("hospital_name").isEmpty(), "请选择医院");
        must(!r.f("keshi").isEmpty(), "请选择科室");
        must(!r.f("zhiwu").isEmpty(), "请选择职务");
        must(!r.f("shan_chang").trim().isEmpty(), "请填写擅长");
        must(r.f("introduce").trim().length() >= 50, "请填写50-400字个人简介");
        must(toInt(r.f("tel_price"), 0) > 0, "请填写咨询价格");
        must(!r.files.isEmpty() || !u.profile.getOrDefault("live_pic", "").isEmpty(), "请提交医生资格证");
        for (String k : PROFILE) if (!k.equals("price") && !k.equals("live_pic")) u.profile.put(k, r.f(k).trim());
        u.profile.put("price", "" + toInt(r.f("tel_price"), 0));
        if (!r.files.isEmpty()) u.profile.put("live_pic", r.files.get(0)[1]);
        u.sh = "0";
        u.failReason = "";
        review.submit(base, u.id, u.profile.get("name"));
        return ok("资料已提交，请等待审核", null);
    }

    private Reply adminReview(Req r) {
        User u = user(r);
        must(u.sh.equals("0"), "该用户没有待审核的申请");
        String result = r.f("result"), reason = r.f("fail_reason").trim();
        must(result.equals("1") || result.equals("2"), "审核结果错误");
        if (result.equals("1")) {
            if (u.doctor == null) {
                u.doctor = new Doctor();
                u.doctor.id = nextId("doctor");
                u.doctor.user = u;
                doctors.add(u.doctor);
            }
            u.doctor.profile.putAll(u.profile);
            u.sh = "1";
            notice(u, "2", "医生资格审核通过", null, "", "review_status", "1", "fail_reson", "");
        } else {
            must(!reason.isEmpty(), "请填写未通过原因");
            u.sh = "2";
            u.failReason = reason;
            notice(u, "2", "医生资格审核未通过：" + reason, null, "", "review_status", "2", "fail_reson", reason);
        }
        return ok("审核已处理", null);
    }

    // ---- orders ----

    private Reply orderCreate(Req r) {
        Doctor d = doctor(r);
        User u = user(r);
        must("1".equals(d.consult), "医生繁忙，暂不提供咨询");
        must(d.user != u, "不能咨询自己");
        int minute = toInt(r.f("minute"), 0);
        must(minute >= 15, "最少15分钟起");
        must(toInt(r.f("image_num"), -1) == r.files.size(), "图片上传不完整");
        long cost = minute * price(d);
        must(cost <= u.money, "余额不足，充点钱吧");
        u.money -= cost;
        Order o = new Order();
        o.num = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq % 10000);
        o.patient = u;
        o.doctor = d;
        o.price = price(d);
        o.bought = minute;
        o.status = 6;
        o.describe = r.f("describe");
        for (String[] f : r.files) o.imgs.add(f[1]);
        o.created = now();
        orders.add(o);
        notice(d.user, "1", u.nic + "购买了您" + minute + "分钟电话咨询", o, u.thumb);
        return ok("订单创建成功", obj("order_num", o.num));
    }

    private Reply orderList(Req r) {
        User u = user(r);
        String type = r.f("type");
        must(Arrays.asList("all", "todo", "completed", "cancel").contains(type), "类型错误");
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            boolean patient = o.patient == u;
            int s = o.status;
            if (!patient && o.doctor.user != u) continue;
            if (type.equals("all") || type.equals("todo") && (s == 6 || patient && s == 7)
                    || type.equals("completed") && (s == 7 || s == 8) || type.equals("cancel") && (s == 2 || s == 3)) {
                list.add(o);
            }
        }
        return ok("获取成功", page(newest(list, o -> o.created), r.f("page"),
                o -> orderJson(o, o.patient == u ? "1" : "2")));
    }

    private Reply orderInfo(Req r) {
        Order o = order(r);
        User p = o.patient, du = o.doctor.user, shown = "1".equals(r.f("check_type")) ? du : p;
        Map<String, Object> m = obj("order_num", o.num, "create_time", o.created, "status", o.status,
                "status_name", STATUS[o.status], "nav_name", STATUS[o.status], "tips", tips(o),
                "if_call", o.called ? "1" : "0", "type", "1", "describe", o.describe, "describe_imgs", urls(o.imgs),
                "price", o.price, "name", o.doctor.profile.get("name"), "zhiwu", o.doctor.profile.get("zhiwu"),
                "user_nic_name", p.nic, "user_tel", p.username, "doctor_tel", du.username, "u_id", p.id,
                "d_uid", du.id, "nic_thumb", url(shown.thumb), "nic_name", shown.nic,
                "cancel_reason", o.status == 2 ? o.cancelReason : "");
        m.put("comment", o.status == 8 && o.comment != null
                ? obj("score", o.comment.score, "content", o.comment.content) : null);
        return ok("获取成功", m);
    }

    private Reply callBack(Req r) {
        Order o = order(r);
        must(o.status == 6, "当前订单状态不能通话");
        String[] res = calls.call(o, r.f("from"), r.f("to"), callMinutes);
        return ok(res[0].equals("3") ? "正在呼叫" : res[0].equals("2") ? "呼叫失败" : "剩余时长不足",
                obj("type", res[0], "call_time", res[1]));
    }

    private Reply buyOrderTime(Req r) {
        Order o = order(r);
        must(o.status == 6, "当前订单不能购买时长");
        int minute = toInt(r.f("minute"), 0);
        must(minute >= 1, "请选择购买时长");
        long cost = minute * o.price;
        must(cost <= o.patient.money, "余额不足，充点钱吧");
        o.patient.money -= cost;
        o.bought += minute;
        notice(o.doctor.user, "1", o.patient.nic + "追加购买了" + minute + "分钟", o, o.patient.thumb);
        return ok("购买成功", null);
    }

    private Reply orderOneMinute(Req r) {
        Order o = order(r);
        must(o.status == 6, "订单状态错误");
        return ok("获取成功", obj("time", o.used, "if_over_one_minute", o.used >= 1 ? "1" : "0",
                "price_used", o.used * o.price, "price_back", (o.bought - o.used) * o.price));
    }

    private Reply orderSure(Req r) {
        Order o = order(r);
        must(o.status == 6, "订单状态错误");
        long back = (o.bought - o.used) * o.price;
        o.patient.money += back;
        String msg;
        if (o.used >= 1) {
            o.status = 7;
            o.doctor.user.money += o.used * o.price;
            o.doctor.responses++;
            msg = "咨询已完成，" + yuan(back) + "元已退回您的钱包";
            notice(o.doctor.user, "1", o.patient.nic + "已完成本次咨询", o, o.patient.thumb);
        } else {
            o.status = 2;
            o.cancelReason = "未进行有效沟通，已放弃咨询";
            msg = "已放弃本次咨询，" + yuan(back) + "元已退回您的钱包";
            notice(o.doctor.user, "1", o.patient.nic + "已放弃本次咨询", o, o.patient.thumb);
        }
        return ok(msg, obj("type", o.status, "if_over_one_minute", o.used >= 1 ? "1" : "0", "msg", msg));
    }

    private Reply orderComment(Req r) {
        Order o = order(r);
        must(o.status == 7, "该订单不能评价");
        double score;
        try {
            score = Double.parseDouble(r.f("score").trim());
        } catch (NumberFormatException e) {
            score = -1;
        }
        must(score >= 0 && score <= 10, "请选择评分");
        Comment c = new Comment();
        c.id = nextId("comment");
        c.doctor = o.doctor;
        c.author = o.patient;
        c.score = r.f("score").trim();
        c.content = r.f("comment");
        c.created = now();
        comments.add(c);
        o.comment = c;
        o.status = 8;
        notice(o.doctor.user, "1", o.patient.nic + "评价了您的咨询", o, o.patient.thumb);
        return ok("评价成功", null);
    }

    private Reply orderCancel(Req r) {
        Order o = order(r);
        must(o.status == 6 && o.used == 0, "当前订单不能取消");
        o.status = 2;
        o.patient.money += o.bought * o.price;
        o.cancelReason = "用户取消";
        notice(o.doctor.user, "1", o.patient.nic + "取消了订单", o, o.patient.thumb);
        return ok("订单已取消", null);
    }

    // ---- diaries ----

    private Reply orderNote(Req r) {
        User u = user(r);
        Order o = order(r);
        must(o.patient == u, "只能为自己的订单写日记");
        must(!r.f("note_content").trim().isEmpty(), "请填写日记内容");
        must(!r.files.isEmpty(), "至少1张照片");
        Book b = bookOf(o);
        if (b == null) {
            b = new Book();
            b.id = nextId("book");
            b.order = o;
            b.created = now();
            books.add(b);
        }
        Note n = new Note();
        n.id = nextId("note");
        n.book = b;
        n.content = r.f("note_content");
        for (String[] f : r.files) n.images.add(f[1]);
        n.created = now();
        b.notes.add(n);
        return ok("发布成功", bookJson(b));
    }

    private Reply noteBookList(Req r) {
        User u = user(r);
        List<Book> own = books.stream().filter(b -> b.order.patient == u).collect(Collectors.toList());
        return ok("获取成功", newest(own, b -> b.created).stream().map(this::bookJson).collect(Collectors.toList()));
    }

    private Reply noteList(Req r) {
        User u = user(r);
        Book b = books.stream().filter(x -> x.id.equals(r.f("book_id"))).findFirst().orElse(null);
        must(b != null && b.order.patient == u, "日记不存在");
        return ok("获取成功", page(newest(b.notes, n -> n.created), r.f("page"), this::noteJson));
    }

    private Reply doctorNoteList(Req r) {
        Order o = order(r);
        must(o.patient.id.equals(r.f("u_id")), "日记不存在");
        Book b = bookOf(o);
        List<Note> notes = b == null ? new ArrayList<>() : newest(b.notes, n -> n.created);
        return ok("获取成功", page(notes, r.f("page"), this::noteJson));
    }

    // ---- notices ----

    private Reply userNotice(Req r) {
        User u = user(r);
        List<Notice> own = notices.stream().filter(n -> n.user == u).collect(Collectors.toList());
        return ok(own.isEmpty() ? "暂无通知" : "获取成功",
                newest(own, n -> n.created).stream().map(this::noticeJson).collect(Collectors.toList()));
    }

    private Reply setNotice(Req r) {
        Notice n = notices.stream().filter(x -> x.id.equals(r.f("notice_id"))).findFirst().orElse(null);
        must(n != null, "通知不存在");
        n.read = true;
        return ok("操作成功", null);
    }

    private Reply setPendingNotice(Req r) {
        User u = user(r);
        for (Notice n : notices) if (n.user == u && n.type.equals("1")) n.read = true;
        return ok("操作成功", null);
    }

    private Reply deleteNotice(Req r) {
        List<String> ids = Arrays.asList(r.f("notice_ids").split(","));
        must(notices.removeIf(n -> ids.contains(n.id)), "通知不存在");
        return ok("删除成功", null);
    }

    // ---- payment ----

    private Reply payCharge(Req r) {
        User u = user(r);
        int money = toInt(r.f("money"), 0);
        must(money >= 1, "请输入正确的充值金额");
        must(r.f("channel").equals("wx") || r.f("channel").equals("alipay"), "不支持的支付方式");
        return ok("获取成功", payments.createCharge(u.id, money, r.f("channel"), r.f("order_num")));
    }
}
