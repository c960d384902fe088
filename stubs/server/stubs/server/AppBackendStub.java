// Stand-in for the app's own backend (ApiService), which is not reachable here. A loopback
// server: point the app at url() with the system property rczy.api.url. It keeps users, sent
// codes, tokens, balances, bank cards, orders and uploads, and answers from that state.
package stubs.server;

import com.example.rczyclientapp.utils.AppConstants;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Serves the app's HTTP API on a loopback MockWebServer from in-memory state guarded by the
 * instance lock. answer() logs each path and body, serves .html pages and stored files, and
 * applies any one-shot failNext. It then routes the five login-free paths before requiring a known
 * token. Every reply is a JSON object with success and message, plus data on success. Money is
 * kept in fen and sent out in yuan with two decimals.
 */
public class AppBackendStub {
    /** Header carrying the login token (ServiceFactory.TOKEN_HEADER). */
    public static final String TOKEN_HEADER = "token";
    /** errorCode of an invalid token; ErrorUtil posts HttpUnauthorizedEvent for it. */
    public static final int UNAUTHORIZED = 100005;
    /** Code types of sendCode (AppConstants.codeTypes): login, register, reset. */
    public static final String LOGIN = "1", REGISTER = "2", RESET = "3";

    /** A bank card of a user. */
    public static class Bank {
        public String bankName;
        public String bankType;
        public String cardNo;
        public String settlementNo;

        public Bank(String bankName, String bankType, String cardNo, String settlementNo) {
            this.bankName = bankName;
            this.bankType = bankType;
            this.cardNo = cardNo;
            this.settlementNo = settlementNo;
        }
    }

    public static class User {
        public String phone;
        public String password;
        public String token;
        public long balanceFen;
        public long feeFen;
        public String settlementNo;
        public List<Bank> banks = new ArrayList<>();
        /** "1" on, "2" off, null answers null data. */
        public String miccStatus = "2";
    }

    public static class Order {
        public String accountDetailsNo;
        public String phone;
        /** The money text as sent (fen). */
        public String moneySent;
        public long moneyFen;
        public long feeFen;
        public Bank bank;
        public String time;
        public boolean cancelled;
        public Object cancelType;
    }

    public static class SentCode {
        public String uuid;
        public String phone;
        public String codeType;
        public String code;
    }

    public static class StoredFile {
        public String url;
        public String fileName;
        public String fileType;
        public byte[] bytes;
    }

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, SentCode> codes = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, String> failNext = new HashMap<>();
    private final Map<String, String> lastBodies = new HashMap<>();
    private final List<String> paths = new ArrayList<>();
    private int orderSeq;

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (RuntimeException e) {
                    // A RuntimeException in a handler, such as an unknown user or a body that is
                    // not a JSON object, becomes a 500 with the same fail body. getMessage may be
                    // null, which is why String.valueOf wraps it.
                    return json(fail(String.valueOf(e.getMessage()))).setResponseCode(500);
                }
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Base URL, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    // ---- for tests ----

    /** Adds a registered user (password may be null). */
    public synchronized User addUser(String phone, String password) {
        User user = new User();
        user.phone = phone;
        user.password = password;
        users.put(phone, user);
        return user;
    }

    public synchronized User user(String phone) {
        return users.get(phone);
    }

    /** Logs the user in without a request and answers the token (for pages needing a login). */
    public synchronized String issueToken(String phone) {
        // Throws NullPointerException for an unknown phone, because login reads user.phone.
        return login(users.get(phone)).get("token").getAsString();
    }

    /** Makes every token of the user invalid. */
    public synchronized void expireToken(String phone) {
        // tokens maps token to phone, so removing by value drops every token issued to that user,
        // while User.token still holds the last one.
        tokens.values().removeIf(phone::equals);
    }

    /** The code last "sent by SMS" to this phone, null if none. */
    public synchronized String lastCode(String phone) {
        String code = null;
        for (SentCode sent : codes.values()) {
            if (sent.phone.equals(phone)) {
                code = sent.code;
            }
        }
        return code;
    }

    /** The code sent under this uuid. */
    public synchronized String codeFor(String uuid) {
        SentCode sent = codes.get(uuid);
        return sent == null ? null : sent.code;
    }

    public synchronized void setBalance(String phone, String yuan) {
        users.get(phone).balanceFen = toFen(yuan);
    }

    public synchronized String getBalance(String phone) {
        return yuan(users.get(phone).balanceFen).toPlainString();
    }

    public synchronized void setFee(String phone, String yuan) {
        users.get(phone).feeFen = toFen(yuan);
    }

    public synchronized void setSettlementNo(String phone, String settlementNo) {
        users.get(phone).settlementNo = settlementNo;
    }

    public synchronized void setBanks(String phone, Bank... banks) {
        users.get(phone).banks = new ArrayList<>(java.util.Arrays.asList(banks));
    }

    /** "1" on, "2" off, null makes checkMiccStatus answer null data. */
    public synchronized void setMiccStatus(String phone, String status) {
        users.get(phone).miccStatus = status;
    }

    public synchronized String getMiccStatus(String phone) {
        return users.get(phone).miccStatus;
    }

    /** The next request to path (e.g. "app/account/balance") is refused with msg. */
    public synchronized void failNext(String path, String msg) {
        failNext.put(strip(path), msg);
    }

    public synchronized Order order(String accountDetailsNo) {
        return orders.get(accountDetailsNo);
    }

    public synchronized List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized StoredFile file(String url) {
        return files.get(url);
    }

    public synchronized List<StoredFile> files() {
        return new ArrayList<>(files.values());
    }

    /** Body of the last request to path, null if none came. */
    public synchronized String lastBody(String path) {
        return lastBodies.get(strip(path));
    }

    /** Paths of all requests so far, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<>(paths);
    }

    public synchronized int requestCount(String path) {
        String p = strip(path);
        int n = 0;
        for (String s : paths) {
            if (s.equals(p)) {
                n++;
            }
        }
        return n;
    }

    // ---- answers ----

    private synchronized MockResponse answer(RecordedRequest request) {
        String full = strip(request.getPath());
        int q = full.indexOf('?');
        String path = q < 0 ? full : full.substring(0, q);
        byte[] raw = request.getBody().readByteArray();
        paths.add(path);
        lastBodies.put(path, new String(raw, StandardCharsets.UTF_8));

        if ("GET".equals(request.getMethod()) && path.endsWith(".html")) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body>" + path + "</body></html>");
        }
        // Uploaded files are keyed by their full URL, so the request path is joined back onto
        // url() to find them.
        if ("GET".equals(request.getMethod()) && files.containsKey(url() + path)) {
            return new MockResponse().setHeader("Content-Type", "image/jpeg")
                    .setBody(new Buffer().write(files.get(url() + path).bytes));
        }
        // failNext is checked after the page and file answers, so it only hits API paths, and
        // remove makes it fire once.
        if (failNext.containsKey(path)) {
            return json(fail(failNext.remove(path)));
        }
        JsonObject body = new JsonObject();
        String contentType = request.getHeader("Content-Type");
        if (raw.length > 0 && contentType != null && contentType.startsWith("application/json")) {
            body = new JsonParser().parse(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        switch (path) {
            case "app/sms/sendCode":
                return json(sendCode(str(body, "userPhone"), str(body, "codeType")));
            case "app/user/loginByCode":
                return json(loginByCode(body));
            case "app/user/loginByPassword":
                return json(loginByPassword(body));
            case "app/user/register":
                return json(register(body));
            case "app/user/resetPassword":
                return json(resetPassword(body));
            default:
                break;
        }
        // A missing or unknown token header gives success false with errorCode 100005 rather than
        // an HTTP error status.
        String phone = tokens.get(request.getHeader(TOKEN_HEADER));
        User user = phone == null ? null : users.get(phone);
        if (user == null) {
            JsonObject answer = fail("登录已失效，请重新登录");
            answer.addProperty("errorCode", UNAUTHORIZED);
            return json(answer);
        }
        switch (path) {
            case "app/pay/updatePasswordUrl":
                return json(ok(url() + "pay/update_password.html"));
            case "app/pay/forgetPasswordUrl":
                return json(ok(url() + "pay/forget_password.html"));
            case "app/pay/micc/status":
                if (user.miccStatus == null) {
                    return json(ok(null));
                }
                JsonObject status = new JsonObject();
                status.addProperty("status", user.miccStatus);
                return json(ok(status));
            case "app/pay/micc/close":
                if (!"1".equals(user.miccStatus)) {
                    return json(fail("未开通小额免密"));
                }
                user.miccStatus = "2";
                return json(ok(null));
            case "app/pay/micc/open":
                return json(ok(url() + "pay/micc_open.html"));
            case "app/account/balance":
                JsonObject balance = new JsonObject();
                balance.addProperty("balance", yuan(user.balanceFen));
                return json(ok(balance));
            case "app/account/withdrawCharge":
                return json(ok(gson.toJsonTree(yuan(user.feeFen))));
            case "app/account/settlementNo":
                return json(ok(user.settlementNo));
            case "app/pay/availableList":
                return json(ok(gson.toJsonTree(user.banks)));
            case "app/account/withdraw":
                return json(withdraw(user, body));
            case "app/account/payDetail":
                return json(payDetail(user, str(body, "accountDetailsNo")));
            case "app/account/cancelOrder":
                return json(cancelOrder(user, body));
            case "app/file/upload":
                return json(upload(request, raw));
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private JsonObject sendCode(String phone, String codeType) {
        if (phone == null || !phone.matches("\\d{11}")) {
            return fail("手机号格式不正确");
        }
        boolean registered = users.containsKey(phone);
        if (REGISTER.equals(codeType) && registered) {
            return fail("该手机号已注册");
        }
        if ((LOGIN.equals(codeType) || RESET.equals(codeType)) && !registered) {
            return fail("该手机号未注册");
        }
        if (!LOGIN.equals(codeType) && !REGISTER.equals(codeType) && !RESET.equals(codeType)) {
            return fail("验证码类型错误");
        }
        SentCode sent = new SentCode();
        sent.uuid = UUID.randomUUID().toString();
        sent.phone = phone;
        sent.codeType = codeType;
        // Codes are six digits padded with zeros, e.g. 42 gives "000042". Each send gets a new
        // uuid, and older codes stay valid until used.
        sent.code = String.format("%06d", random.nextInt(1000000));
        codes.put(sent.uuid, sent);
        JsonObject data = new JsonObject();
        data.addProperty("uuid", sent.uuid);
        return ok(data);
    }

    /** Checks and uses up the code; null when it matches, else the refusal. */
    private JsonObject checkCode(JsonObject body, String codeType) {
        SentCode sent = codes.get(str(body, "uuid"));
        if (sent == null || !sent.codeType.equals(codeType) || !sent.phone.equals(str(body, "userPhone"))
                || !sent.code.equals(str(body, "code"))) {
            return fail("验证码错误");
        }
        codes.remove(sent.uuid);
        return null;
    }

    private JsonObject loginByCode(JsonObject body) {
        JsonObject refused = checkCode(body, LOGIN);
        if (refused != null) {
            return refused;
        }
        return ok(login(users.get(str(body, "userPhone"))));
    }

    private JsonObject loginByPassword(JsonObject body) {
        User user = users.get(str(body, "userPhone"));
        String password = decrypt(str(body, "password"));
        if (user == null || user.password == null || !user.password.equals(password)) {
            return fail("手机号或密码错误");
        }
        return ok(login(user));
    }

    private JsonObject register(JsonObject body) {
        JsonObject refused = checkCode(body, REGISTER);
        if (refused != null) {
            return refused;
        }
        return ok(login(addUser(str(body, "userPhone"), null)));
    }

    private JsonObject resetPassword(JsonObject body) {
        JsonObject refused = checkCode(body, RESET);
        if (refused != null) {
            return refused;
        }
        String password = decrypt(str(body, "password"));
        if (password == null || password.length() < 8) {
            return fail("密码格式不正确");
        }
        users.get(str(body, "userPhone")).password = password;
        return ok(null);
    }

    private JsonObject login(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(user.token, user.phone);
        JsonObject data = new JsonObject();
        data.addProperty("token", user.token);
        data.addProperty("userPhone", user.phone);
        return data;
    }

    private JsonObject withdraw(User user, JsonObject body) {
        String money = str(body, "money");
        long fen;
        try {
            // money is read as a whole number of fen: "1000" is 10.00 yuan, while "10.5" fails
            // longValueExact and is refused.
            fen = new BigDecimal(money).longValueExact();
        } catch (RuntimeException e) {
            return fail("提现金额不正确");
        }
        if (fen <= 0) {
            return fail("提现金额不正确");
        }
        if (fen > user.balanceFen) {
            return fail("余额不足");
        }
        Bank bank = null;
        for (Bank b : user.banks) {
            if (b.settlementNo != null && b.settlementNo.equals(str(body, "settlementNo"))) {
                bank = b;
            }
        }
        if (bank == null) {
            return fail("银行卡不存在");
        }
        user.balanceFen -= fen;
        Order order = new Order();
        order.accountDetailsNo = "TX" + System.currentTimeMillis() + (++orderSeq);
        order.phone = user.phone;
        order.moneySent = money;
        order.moneyFen = fen;
        // The fee is capped at the amount, e.g. a fee of 2.00 on a 1.50 withdrawal stores 1.50, so
        // the received amount in payDetail never goes negative.
        order.feeFen = Math.min(user.feeFen, fen);
        order.bank = bank;
        order.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        orders.put(order.accountDetailsNo, order);
        return ok(order.accountDetailsNo);
    }

    private JsonObject payDetail(User user, String accountDetailsNo) {
        Order order = orders.get(accountDetailsNo);
        if (order == null || !order.phone.equals(user.phone)) {
            return fail("订单不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("accountDetailsNo", order.accountDetailsNo);
        data.addProperty("bankName", order.bank.bankName);
        data.addProperty("cardNo", order.bank.cardNo);
        data.addProperty("cashOutMoney", yuan(order.moneyFen).toPlainString());
        data.addProperty("serviceCharge", yuan(order.feeFen).toPlainString());
        data.addProperty("actualAmountReceivedMoney", yuan(order.moneyFen - order.feeFen).toPlainString());
        data.addProperty("payAmountTime", order.time);
        return ok(data);
    }

    private JsonObject cancelOrder(User user, JsonObject body) {
        Order order = orders.get(str(body, "accountDetailsNo"));
        if (order == null || !order.phone.equals(user.phone)) {
            return fail("订单不存在");
        }
        // A repeat cancel still answers success but refunds the balance only once.
        if (!order.cancelled) {
            order.cancelled = true;
            order.cancelType = body.has("cancelType") ? gson.fromJson(body.get("cancelType"), Object.class) : null;
            user.balanceFen += order.moneyFen;
        }
        return ok(null);
    }

    private JsonObject upload(RecordedRequest request, byte[] raw) {
        String contentType = request.getHeader("Content-Type");
        int boundaryAt = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (boundaryAt < 0) {
            return fail("没有文件");
        }
        // 9 is the length of "boundary="; parts are split on "--" followed by the boundary.
        String boundary = "--" + contentType.substring(boundaryAt + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the file bytes survive the split
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.contains("filename=")) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int fileNameAt = headers.indexOf("filename=\"");
            StoredFile file = new StoredFile();
            file.fileName = headers.substring(fileNameAt + 10, headers.indexOf('"', fileNameAt + 10));
            // fileType comes from the query string, not the multipart body, and only the first
            // part carrying a filename is kept.
            file.fileType = request.getRequestUrl().queryParameter("fileType");
            file.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            file.url = url() + "files/" + UUID.randomUUID().toString().replace("-", "") + "_" + file.fileName;
            files.put(file.url, file);
            return ok(file.url);
        }
        return fail("没有文件");
    }

    // ---- helpers ----

    private String decrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                    AppConstants.passwordKey.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long toFen(String yuan) {
        return new BigDecimal(yuan).movePointRight(2).longValueExact();
    }

    private static BigDecimal yuan(long fen) {
        return BigDecimal.valueOf(fen, 2);
    }

    private JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("message", "操作成功");
        answer.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return answer;
    }

    private static JsonObject fail(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("message", message);
        return answer;
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }
}
