// Stand-in for the SDK's backend (cn.lorlavel.wzlibrary.api.ApiService), which is not reachable
// here; it also stands in for the receipt OCR behind cheerUpPictureUpload. A loopback server:
// point the SDK at url() with the system property wz.api.url.
package stubs.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class WzBackendStub {
    public static final String TOKEN_HEADER = "x-oiltax-token";

    /** A stored upload. */
    public static class StoredFile {
        public String fileCode;
        public String fileName;
        public String path;
        public byte[] bytes;
        public Map<String, String> fields = new LinkedHashMap<>();
    }

    /** One multipart part. */
    public static class Part {
        public String name;
        public String fileName;
        public byte[] bytes;
    }

    private final MockWebServer server = new MockWebServer();
    private final Gson gson = new Gson();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Deque<String[]> receipts = new ArrayDeque<>();
    private final Set<String> expiredTokens = new HashSet<>();
    private Map<String, Object> androidVersion;

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return answer(request);
                } catch (RuntimeException e) {
                    return json(body("9999", String.valueOf(e.getMessage()), null)).setResponseCode(500);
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

    public MockWebServer server() {
        return server;
    }

    /** The version customer/app/version/last answers; until set it answers that none is published. */
    public synchronized void setAppVersion(String version, int buildCode, boolean compulsion, String content, String downloadUrl) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("version", version);
        v.put("buildCode", buildCode);
        v.put("isCompulsion", compulsion);
        v.put("content", content);
        v.put("downloadUrl", downloadUrl);
        androidVersion = v;
    }

    /** What the OCR reads on the next receipt picture uploaded (amount in fen, liters), in upload order. */
    public synchronized void addReceipt(String amount, String liters) {
        receipts.add(new String[]{amount, liters});
    }

    /** Requests with this token are answered "1099" (login expired). */
    public synchronized void expireToken(String token) {
        expiredTokens.add(token);
    }

    public synchronized List<StoredFile> uploads() {
        return new ArrayList<>(files.values());
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        int query = path.indexOf('?');
        String route = query < 0 ? path : path.substring(0, query);
        if ("GET".equals(request.getMethod()) && route.equals("/customer/app/version/last")) {
            if (androidVersion == null) {
                return json(body("2004", "暂无版本信息", null));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("android", androidVersion);
            return json(body("0000", "成功", data));
        }
        if ("GET".equals(request.getMethod()) && route.startsWith("/files/")) {
            StoredFile file = files.get(route.substring("/files/".length()));
            if (file == null) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(file.bytes));
        }
        if ("GET".equals(request.getMethod()) && route.startsWith("/pages/")) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<!DOCTYPE html><html><body data-page=\"" + route + "\"></body></html>");
        }
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(404);
        }
        boolean upload = route.equals("/file/file/upload");
        boolean ocr = route.equals("/file/file/cheerUpPictureUpload");
        if (!upload && !ocr) {
            return new MockResponse().setResponseCode(404);
        }
        String token = request.getHeader(TOKEN_HEADER);
        if (token == null || token.isEmpty() || expiredTokens.contains(token)) {
            return json(body("1099", "登录已失效，请重新登录", null));
        }
        List<Part> parts = parseMultipart(request);
        Part filePart = null;
        Map<String, String> fields = new LinkedHashMap<>();
        for (Part part : parts) {
            if (part.fileName != null && filePart == null) {
                filePart = part;
            } else if (part.fileName == null) {
                fields.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
            }
        }
        if (filePart == null || filePart.bytes.length == 0) {
            return json(body("2001", "未收到文件", null));
        }
        if (upload && !"files".equals(filePart.name)) {
            return json(body("2001", "文件字段应为 files", null));
        }
        String[] receipt = null;
        if (ocr) {
            receipt = receipts.poll();
            if (receipt == null) {
                return json(body("2003", "小票识别失败，请重新拍照", null));
            }
        }
        StoredFile stored = new StoredFile();
        stored.fileCode = "F" + (files.size() + 1);
        stored.fileName = filePart.fileName;
        stored.path = url() + "files/" + stored.fileCode;
        stored.bytes = filePart.bytes;
        stored.fields = fields;
        String fileType = request.getRequestUrl().queryParameter("fileType");
        if (fileType != null) {
            stored.fields.put("fileType", fileType);
        }
        files.put(stored.fileCode, stored);
        Map<String, Object> data = new LinkedHashMap<>();
        if (ocr) {
            data.put("refuelingAmount", receipt[0]);
            data.put("refuelingQuantity", receipt[1]);
            data.put("filePath", stored.path);
            data.put("fileCode", stored.fileCode);
            return json(body("0000", "成功", data));
        }
        data.put("fileCode", stored.fileCode);
        data.put("filePath", stored.path);
        data.put("fileName", stored.fileName);
        List<Object> list = new ArrayList<>();
        list.add(data);
        return json(body("0000", "成功", list));
    }

    private Map<String, Object> body(String code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return body;
    }

    private MockResponse json(Map<String, Object> body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(body));
    }

    /** Splits a multipart/form-data body into its parts. */
    public static List<Part> parseMultipart(RecordedRequest request) {
        List<Part> parts = new ArrayList<>();
        String type = request.getHeader("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "").trim();
        int semicolon = boundary.indexOf(';');
        if (semicolon >= 0) {
            boundary = boundary.substring(0, semicolon);
        }
        byte[] body = request.getBody().readByteArray();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            Part part = new Part();
            part.name = param(headers, "name");
            part.fileName = param(headers, "filename");
            part.bytes = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.bytes, 0, part.bytes.length);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static String param(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        int end = headers.indexOf('"', from);
        return end < 0 ? null : headers.substring(from, end);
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
}
