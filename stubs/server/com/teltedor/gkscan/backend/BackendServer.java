// Stand-in for the app's own backend server (the placeholder host in HttpMethods' base URL), which
// can't be had here. It serves the HttpApi endpoints on 127.0.0.1 with their logic: phone accounts
// with stored passwords, SMS codes it makes and logs, password change and reset, device (keychain)
// accounts, remote config, notices, feedback messages, the VIP products, OCR quota counters (server
// OCR through Tesseract counts one use per image, ad rewards add uses), account deletion, and a
// translation stand-in that marks the text with the target language. Orders stay unpaid: only
// markPaid, which test code alone calls, pays one. Every reply is the envelope the app reads:
// {"status":1000,"msg":...,"result":{"state":...,"message":...,...}}.
package com.teltedor.gkscan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BackendServer {

    public static final int DEFAULT_FREE_OCR_TIMES = 3;
    /** Storage quota in MB that the drawer sets the local use against. */
    public static final int ROM_SPACE_MB = 200;

    private static final int STATUS_OK = 1000;
    private static final int STATUS_REFUSED = 1001;
    private static final long CODE_VALID_MS = 10 * 60 * 1000L;
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final SecureRandom mRandom = new SecureRandom();
    private final int mFreeOcrTimes;

    private final List<Account> mAccounts = new ArrayList<>();
    private final Map<String, SmsCode> mCodes = new HashMap<>();
    private final Map<String, Account> mAdSids = new HashMap<>();
    private final Map<String, Account> mTickets = new HashMap<>();
    private final Map<String, Order> mOrders = new LinkedHashMap<>();
    private final Map<String, Product> mProducts = new LinkedHashMap<>();

    private static class Account {
        String userId;
        int logintype;
        String tel;
        String password;
        String keychain;
        String token;
        String sessionid;
        long expire;
        int ocrtimes;
        int totalocrtimes;
        String registertime;
        final List<JSONObject> messages = new ArrayList<>();
    }

    private static class SmsCode {
        String code;
        String purpose;
        long time;
    }

    private static class Product {
        String id;
        String name;
        String nameEn;
        String desc;
        float price;
        int days;
        String averageDesc;
    }

    private static class Order {
        String id;
        Account account;
        Product product;
        boolean paid;
    }

    private BackendServer(int freeOcrTimes) throws IOException {
        mFreeOcrTimes = freeOcrTimes;
        addProduct("1", "一个月会员", "1 month", "一个月", 12f, 30, "0.40元/天");
        addProduct("2", "三个月会员", "3 months", "三个月", 30f, 90, "0.33元/天");
        addProduct("3", "一年会员", "1 year", "一年", 98f, 365, "0.27元/天");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
        log("listening on " + baseUrl());
    }

    public static BackendServer start() throws IOException {
        return new BackendServer(DEFAULT_FREE_OCR_TIMES);
    }

    /**
     * A server whose new accounts get freeOcrTimes free OCR uses.
     */
    public static BackendServer start(int freeOcrTimes) throws IOException {
        return new BackendServer(freeOcrTimes);
    }

    /**
     * Root of the server; no service answers there.
     */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * The base URL to hand to HttpMethods.changeBaseUrl.
     */
    public String baseUrl() {
        return url() + "api/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * The last SMS code sent to tel (what the phone's owner would read), or null.
     */
    public synchronized String lastSmsCode(String tel) {
        SmsCode sms = mCodes.get(tel);
        return sms == null ? null : sms.code;
    }

    /**
     * Ids of the orders made so far, oldest first.
     */
    public synchronized List<String> orderIds() {
        return new ArrayList<>(mOrders.keySet());
    }

    /**
     * Test code only: marks an order paid, which makes its account VIP for the product's days.
     */
    public synchronized void markPaid(String orderId) {
        Order order = mOrders.get(orderId);
        if (order == null || order.paid) {
            return;
        }
        order.paid = true;
        long from = Math.max(System.currentTimeMillis(), order.account.expire);
        order.account.expire = from + order.product.days * DAY_MS;
        log("order " + orderId + " paid");
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/api/".length());
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        JSONObject reply;
        try {
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                reply = dispatchMultipart(method, parseMultipart(body, contentType));
            } else {
                reply = dispatch(method, parseForm(new String(body, StandardCharsets.UTF_8)));
            }
        } catch (Exception e) {
            log(method + " failed: " + e);
            send(exchange, 500, envelope(STATUS_REFUSED, "服务器错误", result(0, "服务器错误")));
            return;
        }
        if (reply == null) {
            log("unknown request " + method);
            send(exchange, 404, envelope(STATUS_REFUSED, "请求的地址不存在", result(0, "请求的地址不存在")));
            return;
        }
        send(exchange, 200, reply);
    }

    private static void send(HttpExchange exchange, int code, JSONObject reply) throws IOException {
        byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.put(key, value);
        }
        return fields;
    }

    private static class Part {
        String name;
        String filename;
        byte[] data;
    }

    private static List<Part> parseMultipart(byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            if (headerStart + 2 <= body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            headerStart += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = headerParam(headers, "name");
            part.filename = headerParam(headers, "filename");
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2;
            part.data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int from = headers.indexOf(key);
        if (from < 0) {
            key = ";" + param + "=\"";
            from = headers.indexOf(key);
        }
        if (from < 0) {
            return null;
        }
        from += key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ replies

    private static JSONObject envelope(int status, String msg, JSONObject result) {
        JSONObject reply = new JSONObject(true);
        reply.put("status", status);
        reply.put("msg", msg);
        reply.put("result", result);
        return reply;
    }

    private static JSONObject ok(JSONObject result) {
        return envelope(STATUS_OK, "ok", result);
    }

    private static JSONObject result(int state, String message) {
        JSONObject result = new JSONObject(true);
        result.put("state", state);
        result.put("message", message);
        return result;
    }

    private JSONObject userResult(Account account, String message) {
        JSONObject result = result(1, message);
        result.put("isvip", isVip(account));
        result.put("logintype", account.logintype);
        result.put("expiretime", expireText(account));
        result.put("ocrtimes", account.ocrtimes);
        result.put("totalocrtimes", account.totalocrtimes);
        result.put("tel", account.tel);
        result.put("password", account.password);
        result.put("sessionid", account.sessionid);
        result.put("token", account.token);
        result.put("messagestate", "false");
        result.put("romspace", ROM_SPACE_MB);
        result.put("signcount", 0);
        result.put("registertime", account.registertime);
        result.put("comment", false);
        result.put("share", false);
        result.put("userId", account.userId);
        return result;
    }

    private static boolean isVip(Account account) {
        return account.expire > System.currentTimeMillis();
    }

    private static String expireText(Account account) {
        return account.expire == 0 ? "" : formatTime(account.expire);
    }

    private static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ------------------------------------------------------------------ accounts

    private Account byToken(String token) {
        if (empty(token)) {
            return null;
        }
        for (Account account : mAccounts) {
            if (token.equals(account.token)) {
                return account;
            }
        }
        return null;
    }

    private Account byTel(String tel) {
        for (Account account : mAccounts) {
            if (account.logintype == 1 && tel.equals(account.tel)) {
                return account;
            }
        }
        return null;
    }

    private Account byKeychain(String keychain) {
        if (empty(keychain)) {
            return null;
        }
        for (Account account : mAccounts) {
            if (account.logintype == 2 && keychain.equals(account.keychain)) {
                return account;
            }
        }
        return null;
    }

    private Account newAccount(int logintype) {
        Account account = new Account();
        account.userId = String.valueOf(100000 + mAccounts.size() + 1);
        account.logintype = logintype;
        account.ocrtimes = mFreeOcrTimes;
        account.totalocrtimes = mFreeOcrTimes;
        account.registertime = formatTime(System.currentTimeMillis());
        newSession(account);
        mAccounts.add(account);
        return account;
    }

    private void newSession(Account account) {
        account.token = newId();
        account.sessionid = newId();
    }

    private String sendCode(String tel, String purpose) {
        SmsCode sms = new SmsCode();
        sms.code = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
        sms.purpose = purpose;
        sms.time = System.currentTimeMillis();
        mCodes.put(tel, sms);
        log("SMS to " + tel + " (" + purpose + "): " + sms.code);
        return sms.code;
    }

    private boolean codeValid(String tel, String code, String purpose) {
        SmsCode sms = tel == null ? null : mCodes.get(tel);
        return sms != null && sms.code.equals(code) && (purpose == null || purpose.equals(sms.purpose))
                && System.currentTimeMillis() - sms.time < CODE_VALID_MS;
    }

    private static boolean telValid(String tel) {
        return tel != null && tel.matches("1\\d{10}");
    }

    private void addProduct(String id, String name, String nameEn, String desc, float price, int days, String average) {
        Product product = new Product();
        product.id = id;
        product.name = name;
        product.nameEn = nameEn;
        product.desc = desc;
        product.price = price;
        product.days = days;
        product.averageDesc = average;
        mProducts.put(id, product);
    }

    // ------------------------------------------------------------------ endpoints

    private synchronized JSONObject dispatch(String method, Map<String, String> f) throws Exception {
        switch (method) {
            case "loginTel":
                return loginTel(f.get("mobile"), f.get("password"));
            case "loginTourist":
                return loginTourist(f.get("keychain"), f.get("token"));
            case "loginAgain":
                return loginAgain(f.get("keychain"), f.get("token"));
            case "loginWx":
            case "loginQq":
                return envelope(STATUS_REFUSED, "第三方登录不可用", result(0, "第三方登录不可用"));
            case "getOcrUrl": {
                JSONObject result = result(1, "");
                result.put("ocrurl", baseUrl() + "ocr");
                result.put("ocrmoreurl", baseUrl() + "ocr");
                result.put("dourl", baseUrl());
                return ok(result);
            }
            case "activeconf":
                return activeconf();
            case "getNotice":
                return getNotice(f.get("oldversion"), f.get("version"));
            case "for7daysOfShare":
            case "for7daysOfPraise":
                return ok(result(0, "活动已结束"));
            case "registerUser":
                return registerUser(f.get("keychain"), f.get("tel"), f.get("password"), f.get("code"));
            case "userforgetpwd":
                return userforgetpwd(f.get("tel"), f.get("password"), f.get("code"));
            case "userchangepwd":
                return userchangepwd(f.get("token"), f.get("sessionid"), f.get("oldpassword"),
                        f.get("newpassword"), f.get("confirmpassword"));
            case "sendPwdCodeRegirst":
                return sendPwdCode(f.get("tel"), "register");
            case "sendPwdCodeForget":
                return sendPwdCode(f.get("tel"), "forget");
            case "verifyCodeCheck":
                return codeValid(f.get("tel"), f.get("code"), null)
                        ? ok(result(1, "验证成功")) : ok(result(0, "验证码错误"));
            case "estatetransfer":
                return estatetransfer(f.get("token"), f.get("keychain"));
            case "messageadd":
                return messageadd(f.get("token"), f.get("message"), f.get("contact"));
            case "getMessage":
                return getMessage(f.get("token"));
            case "getProductList":
                return getProductList();
            case "wxpay":
            case "alipay":
                return order(method, f.get("token"), f.get("pro_id"));
            case "getAdsid":
                return getAdsid(f.get("token"), f.get("keychain"));
            case "increaseOcrTimes": {
                Account account = f.get("adsid") == null ? null : mAdSids.remove(f.get("adsid"));
                return account == null ? ok(result(0, "无效的广告标识")) : addOcrTime(account);
            }
            case "addOcrCount": {
                Account account = byToken(f.get("token"));
                return account == null ? ok(result(0, "请先登录")) : addOcrTime(account);
            }
            case "verificationPhoneLogOut":
                return verificationPhoneLogOut(f.get("tel"), f.get("token"));
            case "verificationCodeLogOut":
                return verificationCodeLogOut(f.get("tel"), f.get("token"), f.get("code"));
            case "logOut":
                return logOut(f.get("token"), f.get("ticket"));
            case "translate":
                return translate(f.get("content"), f.get("to"));
            case "pageStatisticsUpload":
                log("page " + f.get("page") + " permissions " + f.get("permission"));
                return ok(result(1, ""));
            case "uploadErr":
                log("client error from " + f.get("userid") + ": " + f.get("message"));
                return ok(result(1, ""));
            default:
                return null;
        }
    }

    private JSONObject dispatchMultipart(String method, List<Part> parts) throws Exception {
        if (!"ocr".equals(method)) {
            return null;
        }
        String token = null;
        List<Part> files = new ArrayList<>();
        for (Part part : parts) {
            if (part.filename != null) {
                files.add(part);
            } else if ("token".equals(part.name)) {
                token = new String(part.data, StandardCharsets.UTF_8);
            }
        }
        return ocr(token, files);
    }

    private JSONObject loginTel(String tel, String password) {
        Account account = tel == null ? null : byTel(tel);
        if (account == null) {
            return ok(result(0, "该手机号未注册"));
        }
        if (password == null || !password.equals(account.password)) {
            return ok(result(0, "密码错误"));
        }
        newSession(account);
        return ok(userResult(account, "登录成功"));
    }

    /**
     * A known phone account's token refreshes that account; otherwise the device account of the
     * keychain logs in, made on its first login.
     */
    private JSONObject loginTourist(String keychain, String token) {
        Account account = byToken(token);
        if (account != null && account.logintype == 1) {
            return ok(userResult(account, "登录成功"));
        }
        if (empty(keychain)) {
            return ok(result(0, "缺少设备标识"));
        }
        account = byKeychain(keychain);
        if (account == null) {
            account = newAccount(2);
            account.keychain = keychain;
        }
        return ok(userResult(account, "登录成功"));
    }

    private JSONObject loginAgain(String keychain, String token) {
        Account account = byToken(token);
        if (account == null) {
            account = byKeychain(keychain);
        }
        return account == null ? ok(result(0, "请先登录")) : ok(userResult(account, "登录成功"));
    }

    private JSONObject activeconf() {
        JSONObject data = new JSONObject(true);
        data.put("backTimeLimit", 30000);
        data.put("isshowshare", false);
        data.put("isshowpraise", false);
        data.put("vipForceLogin", true);
        data.put("taskCount", 5);
        data.put("bannerAdClickCount", 3);
        data.put("splashAdMode", 1);
        data.put("nativeUnifiedADBtn", "立即体验");
        data.put("splashShipDelayTime", 500);
        data.put("coldStartSplashAdId", "");
        data.put("sharegift", "7天会员");
        data.put("shareurl", url() + "share");
        data.put("open_vip_ocr", 1);
        data.put("open_vip_id", 1);
        JSONObject result = result(1, "");
        result.put("data", data);
        return ok(result);
    }

    private JSONObject getNotice(String oldversion, String version) {
        if (empty(oldversion) || empty(version) || oldversion.equals(version)) {
            return ok(result(0, "暂无公告"));
        }
        JSONObject data = new JSONObject(true);
        data.put("noticeTitle", "版本更新");
        data.put("noticeContent", "已从 v" + oldversion + " 更新到 v" + version);
        JSONObject result = result(1, "");
        result.put("data", data);
        return ok(result);
    }

    private JSONObject sendPwdCode(String tel, String purpose) {
        if (!telValid(tel)) {
            return ok(result(0, "手机号格式不正确"));
        }
        boolean registered = byTel(tel) != null;
        if ("register".equals(purpose) && registered) {
            return ok(result(4, "该手机号已注册"));
        }
        if ("forget".equals(purpose) && !registered) {
            return ok(result(4, "该手机号未注册"));
        }
        sendCode(tel, purpose);
        return ok(result(1, "验证码已发送"));
    }

    private JSONObject registerUser(String keychain, String tel, String password, String code) {
        if (!telValid(tel)) {
            return ok(result(0, "手机号格式不正确"));
        }
        if (byTel(tel) != null) {
            return ok(result(0, "该手机号已注册"));
        }
        if (!codeValid(tel, code, "register")) {
            return ok(result(0, "验证码错误"));
        }
        if (empty(password)) {
            return ok(result(0, "请输入密码"));
        }
        mCodes.remove(tel);
        Account account = newAccount(1);
        account.tel = tel;
        account.password = password;
        account.keychain = keychain;
        return ok(userResult(account, "注册成功"));
    }

    private JSONObject userforgetpwd(String tel, String password, String code) {
        Account account = tel == null ? null : byTel(tel);
        if (account == null) {
            return ok(result(0, "该手机号未注册"));
        }
        if (!codeValid(tel, code, "forget")) {
            return ok(result(0, "验证码错误"));
        }
        if (empty(password)) {
            return ok(result(0, "请输入密码"));
        }
        mCodes.remove(tel);
        account.password = password;
        newSession(account);
        return ok(userResult(account, "密码已重置"));
    }

    private JSONObject userchangepwd(String token, String sessionid, String oldPassword, String newPassword,
                                     String confirmPassword) {
        Account account = byToken(token);
        if (account == null || account.logintype != 1 || !account.sessionid.equals(sessionid)) {
            return ok(result(0, "登录已失效，请重新登录"));
        }
        if (oldPassword == null || !oldPassword.equals(account.password)) {
            return ok(result(0, "原密码错误"));
        }
        if (empty(newPassword) || !newPassword.equals(confirmPassword)) {
            return ok(result(0, "两次输入的密码不一致"));
        }
        account.password = newPassword;
        JSONObject result = result(1, "密码已修改");
        result.put("password", newPassword);
        return ok(result);
    }

    /**
     * Moves the device account's running VIP time to the phone account.
     */
    private JSONObject estatetransfer(String token, String keychain) {
        Account phone = byToken(token);
        Account device = byKeychain(keychain);
        if (phone == null || phone.logintype != 1) {
            return ok(result(0, "请先登录"));
        }
        if (device == null || !isVip(device)) {
            return ok(result(0, "没有可转移的会员"));
        }
        phone.expire = Math.max(phone.expire, device.expire);
        device.expire = 0;
        JSONObject result = result(1, "会员已转移");
        result.put("isvip", isVip(phone));
        result.put("expiretime", expireText(phone));
        return ok(result);
    }

    private JSONObject messageadd(String token, String message, String contact) {
        Account account = byToken(token);
        if (account == null) {
            return ok(result(0, "请先登录"));
        }
        if (empty(message)) {
            return ok(result(0, "请输入内容"));
        }
        JSONObject item = new JSONObject(true);
        item.put("createtime", formatTime(System.currentTimeMillis()));
        item.put("message", message);
        item.put("contact", contact);
        item.put("response", "");
        account.messages.add(item);
        log("feedback from " + account.userId + ": " + message);
        return ok(result(1, "提交成功"));
    }

    private JSONObject getMessage(String token) {
        Account account = byToken(token);
        if (account == null) {
            return ok(result(0, "请先登录"));
        }
        if (account.messages.isEmpty()) {
            return ok(result(2, "暂无消息"));
        }
        JSONObject result = result(1, "");
        result.put("data", new JSONArray(new ArrayList<Object>(account.messages)));
        return ok(result);
    }

    private JSONObject getProductList() {
        JSONArray data = new JSONArray();
        for (Product product : mProducts.values()) {
            JSONObject item = new JSONObject(true);
            item.put("pro_id", product.id);
            item.put("pro_name", product.name);
            item.put("pro_name_en", product.nameEn);
            item.put("pro_img", "");
            item.put("pro_desc", product.desc);
            item.put("pro_price", product.price);
            item.put("pro_addcount", "0");
            item.put("pro_addtime", product.days);
            item.put("pro_addspace", "0");
            item.put("pro_code", "vip_" + product.days);
            item.put("issale", "0");
            item.put("average_desc", product.averageDesc);
            data.add(item);
        }
        JSONObject result = result(1, "");
        result.put("data", data);
        return ok(result);
    }

    /**
     * Makes an unpaid order and answers with what the payment app would need to pay it.
     */
    private JSONObject order(String channel, String token, String productId) throws Exception {
        Account account = byToken(token);
        if (account == null) {
            return ok(result(0, "请先登录"));
        }
        Product product = productId == null ? null : mProducts.get(productId);
        if (product == null) {
            return ok(result(0, "商品不存在"));
        }
        Order order = new Order();
        order.id = newId();
        order.account = account;
        order.product = product;
        mOrders.put(order.id, order);
        log(channel + " order " + order.id + " for " + product.name + ", unpaid");
        JSONObject result = result(1, "订单已创建");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        if ("wxpay".equals(channel)) {
            JSONObject wxpay = new JSONObject(true);
            wxpay.put("appid", "standin");
            wxpay.put("partnerid", "standin");
            wxpay.put("prepayid", order.id);
            wxpay.put("packageValue", "Sign=WXPay");
            wxpay.put("noncestr", newId());
            wxpay.put("timestamp", timestamp);
            wxpay.put("sign", md5(wxpay.toJSONString()));
            result.put("wxpay", wxpay);
        } else {
            String info = "out_trade_no=" + order.id + "&subject=" + product.name + "&total_amount="
                    + product.price + "&timestamp=" + timestamp;
            result.put("getAlipayURL", info + "&sign=" + md5(info));
        }
        return ok(result);
    }

    private JSONObject getAdsid(String token, String keychain) {
        Account account = byToken(token);
        if (account == null) {
            account = byKeychain(keychain);
        }
        if (account == null) {
            return ok(result(0, "请先登录"));
        }
        String adsid = newId();
        mAdSids.put(adsid, account);
        JSONObject result = result(1, "");
        result.put("adsid", adsid);
        return ok(result);
    }

    private JSONObject addOcrTime(Account account) {
        account.ocrtimes++;
        account.totalocrtimes++;
        JSONObject result = result(1, "获得1次识别次数");
        result.put("ocrtimes", account.ocrtimes);
        result.put("totalocrtimes", account.totalocrtimes);
        return ok(result);
    }

    private JSONObject verificationPhoneLogOut(String tel, String token) {
        Account account = byToken(token);
        if (account == null || account.logintype != 1 || !account.tel.equals(tel)) {
            return ok(result(0, "手机号与当前账号不符"));
        }
        sendCode(tel, "logout");
        return ok(result(1, "验证码已发送"));
    }

    /**
     * The app goes on to the deletion screen on status 1000 alone, so a refused check answers with
     * another status.
     */
    private JSONObject verificationCodeLogOut(String tel, String token, String code) {
        Account account = byToken(token);
        if (account == null || account.logintype != 1 || !account.tel.equals(tel)) {
            return envelope(STATUS_REFUSED, "手机号与当前账号不符", result(0, "手机号与当前账号不符"));
        }
        if (!codeValid(tel, code, "logout")) {
            return envelope(STATUS_REFUSED, "验证码错误", result(0, "验证码错误"));
        }
        mCodes.remove(tel);
        String ticket = newId();
        mTickets.put(ticket, account);
        JSONObject result = result(1, "");
        result.put("ticket", ticket);
        result.put("isvip", isVip(account));
        return ok(result);
    }

    private JSONObject logOut(String token, String ticket) {
        Account account = byToken(token);
        if (account == null || ticket == null || mTickets.get(ticket) != account) {
            return ok(result(0, "注销失败，请重新验证"));
        }
        mTickets.remove(ticket);
        mAccounts.remove(account);
        Iterator<Account> adAccounts = mAdSids.values().iterator();
        while (adAccounts.hasNext()) {
            if (adAccounts.next() == account) {
                adAccounts.remove();
            }
        }
        log("account " + account.userId + " deleted");
        return ok(result(1, "账号已注销"));
    }

    private static JSONObject translate(String content, String to) {
        if (empty(content)) {
            return ok(result(0, "没有要翻译的内容"));
        }
        if (empty(to)) {
            return ok(result(0, "请选择目标语言"));
        }
        JSONObject result = result(1, "");
        result.put("result", "[" + to + "] " + content);
        return ok(result);
    }

    /**
     * Recognises each uploaded image; every recognised image counts one OCR use of a non-VIP
     * account, and an account without uses left is refused.
     */
    private JSONObject ocr(String token, List<Part> files) throws Exception {
        Account account;
        synchronized (this) {
            account = byToken(token);
            if (account == null) {
                return ok(result(0, "请先登录"));
            }
            if (!isVip(account) && account.ocrtimes <= 0) {
                return ok(result(0, "识别次数已用完"));
            }
        }
        JSONArray ocrresult = new JSONArray();
        for (Part file : files) {
            JSONObject item = new JSONObject(true);
            item.put("filename", file.filename);
            item.put("ocrparam", "");
            synchronized (this) {
                if (!isVip(account) && account.ocrtimes <= 0) {
                    item.put("ocrtext", "");
                    item.put("errorinfo", "识别次数已用完");
                    ocrresult.add(item);
                    continue;
                }
            }
            try {
                item.put("ocrtext", tesseract(file.data));
                item.put("errorinfo", "");
                synchronized (this) {
                    if (!isVip(account)) {
                        account.ocrtimes--;
                    }
                }
            } catch (Exception e) {
                item.put("ocrtext", "");
                item.put("errorinfo", String.valueOf(e.getMessage()));
            }
            ocrresult.add(item);
        }
        JSONObject result = result(1, "");
        result.put("ocrtimes", account.ocrtimes);
        result.put("ocrresult", ocrresult);
        return ok(result);
    }

    private static String tesseract(byte[] image) throws Exception {
        File in = File.createTempFile("backend-ocr", ".img");
        File err = File.createTempFile("backend-ocr", ".err");
        try {
            Files.write(in.toPath(), image);
            ProcessBuilder builder = new ProcessBuilder("tesseract", in.getAbsolutePath(), "stdout",
                    "-l", "chi_sim+eng").redirectError(err);
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            String text = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroy();
                throw new IOException("tesseract timed out");
            }
            if (process.exitValue() != 0) {
                throw new IOException("tesseract: " + new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8).trim());
            }
            return text.replace("\f", "").trim();
        } finally {
            in.delete();
            err.delete();
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
