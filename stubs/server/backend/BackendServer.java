/*
 * Stand-in for the app's HTTP backend (every URL under /cmsly/moveApp/), which can't be had here:
 * a small working replacement on the JDK's HttpServer, bound to 127.0.0.1. The app reaches it
 * through the JVM's http.proxyHost/http.proxyPort, so a request arrives with an absolute URI; it is
 * routed by its path only. https.proxyHost/https.proxyPort point here too: it opens no tunnel, so an
 * HTTPS call (the payment SDK's own) fails on this machine. The data (accounts, config texts, client
 * versions, messages, policies) comes from backend-data.properties beside this class and is then held
 * in memory. The Alipay identity steps (zfbkjLoginGetAuthV2, zfbkjLoginGetUserInfo, getUserCertify,
 * getUserJm) stand in for a sign-in service: plain answers that let the app's code run.
 * Alone: java -cp target/test-classes backend.BackendServer 8089
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeSet;

public class BackendServer {
    /** The success flag every answer carries (read by HttpUtil.isSuccess and ParamJson.isDone). */
    public static final String FLAG = "success";
    private static final long CODE_LIFE = 15 * 60 * 1000L;

    private final Properties data = new Properties();
    /** phone -> {code, id number it was sent for ("" for shortMessage), time sent} */
    private final Map<String, String[]> codes = new HashMap<>();
    /** certify_id -> id number */
    private final Map<String, String> certifies = new HashMap<>();
    private final Random random = new Random();
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                BackendServer.class.getResourceAsStream("backend-data.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cmsly/moveApp/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        s.start();
        System.out.println("backend stand-in on 127.0.0.1:" + s.getPort());
    }

    /** Starts serving and points this JVM's HTTP and HTTPS proxies at it; it opens no tunnel, so HTTPS calls fail here. */
    public void start() {
        server.start();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(getPort()));
        }
    }

    public void stop() {
        server.stop(0);
        for (String scheme : new String[] {"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Test hook: changes a data entry, e.g. "account.<id>.offLineTime" or "client.lowestVersion". */
    public synchronized void put(String key, String value) {
        data.setProperty(key, value);
    }

    /** Test hook: the last code texted to this phone (what its owner reads off the SMS), or null. */
    public synchronized String sms(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Map<String, String> p = new LinkedHashMap<>();
        Map<String, Object> r;
        try {
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
            if (body.startsWith("{")) parseFlat(body, p);
            r = answer(path.substring(path.lastIndexOf('/') + 1).replace(".do", ""), p);
        } catch (RuntimeException e) {
            r = no("请求有误");
        }
        byte[] out = (r == null ? "{}" : write(r)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(r == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Map<String, Object> answer(String name, Map<String, String> p) {
        String id = p.getOrDefault("personId", p.getOrDefault("zjhm", ""));
        String acc = "account." + id + ".";
        boolean known = !id.isEmpty() && data.containsKey(acc + "name");
        String psw = data.getProperty(acc + "password", "");
        String phone = p.getOrDefault("mobilePhone", "");
        switch (name) {
            case "login":
            case "verPassword":
                if (!known) return no("用户不存在");
                if (psw.isEmpty() || !psw.equals(p.get("password"))) return no("密码错误");
                return name.equals("login") ? account(id) : ok();
            case "modifyPassword":
                if (!known) return no("用户不存在");
                if (!psw.equals(p.get("oldPassword"))) return no("原密码错误");
                if (p.getOrDefault("newPassword", "").isEmpty()) return no("新密码不能为空");
                data.setProperty(acc + "password", p.get("newPassword"));
                return ok();
            case "getJyShortMessage":
                if (!known || !data.getProperty(acc + "phone").equals(phone)) return no("身份证号与手机号不匹配");
                // fall through: the code is sent, tied to this id number
            case "shortMessage": {
                if (!phone.matches("\\d{11}")) return no("手机号码有误");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, new String[]{code, known ? id : "", String.valueOf(System.currentTimeMillis())});
                return ok("validateCode", code);
            }
            case "shortMessageRegister":
            case "resetPassword": {
                if (!known || !data.getProperty(acc + "name").equals(p.get("personName"))) return no("姓名与身份证号不匹配");
                String[] c = codes.get(phone);
                if (c == null || !c[1].equals(id)) return no("请先获取验证码");
                if (System.currentTimeMillis() - Long.parseLong(c[2]) > CODE_LIFE) return no("验证码已超时，请重新获取");
                if (p.getOrDefault("password", "").isEmpty()) return no("密码不能为空");
                codes.remove(phone);
                data.setProperty(acc + "password", p.get("password"));
                if (name.equals("resetPassword")) return ok();
                data.setProperty(acc + "phone", phone);
                data.setProperty(acc + "bound", "1");
                return account(id);
            }
            case "bindPhone": {
                String owner = find("bindId", p.get("bindId"));
                phone = p.getOrDefault("bindPhone", "");
                if (owner == null) return no("账号不存在，请重新登录");
                if (codes.remove(phone) == null) return no("请先获取验证码");
                data.setProperty("account." + owner + ".phone", phone);
                data.setProperty("account." + owner + ".bound", "1");
                return ok();
            }
            case "getMessageCount": {
                if (!known) return no("用户不存在");
                int unread = 0;
                for (int i = 1; data.containsKey("message." + i); i++) {
                    unread += data.getProperty("message." + i).startsWith(id + "|0|") ? 1 : 0;
                }
                return ok("unread", unread);
            }
            case "sysClient":
                return ok("clientvErsion", data.getProperty("client.newestVersion"),
                        "lowestVersion", data.getProperty("client.lowestVersion"),
                        "url", data.getProperty("client.url"), "logo", data.getProperty("client.logo"));
            case "sysConfigSer": {
                String text = data.getProperty("config." + p.get("configId"));
                return text == null ? no("配置不存在") : ok("curValue", text);
            }
            case "getPolicyList": {
                int size = Math.max(1, num(p.get("PrmItemsPerPage"), 20));
                int first = (Math.max(1, num(p.get("PrmPageNo"), 1)) - 1) * size + 1;
                List<Object> list = new ArrayList<>();
                for (int i = first; i < first + size && data.containsKey("policy." + i); i++) {
                    String[] f = data.getProperty("policy." + i).split("\\|", -1);
                    list.add(map("cotentId", String.valueOf(i), "title", f[0], "comeFrom", f[1], "createTime", f[2],
                            "thumb", "", "showClassic", "0", "url", data.getProperty("policy.page") + i));
                }
                return ok("list", list);
            }
            case "takePhoto": {
                byte[] photo = Base64.getMimeDecoder().decode(p.getOrDefault("photoBase64", ""));
                if (photo.length == 0) return no("照片为空");
                // msg hands the page's own directives (eachRefresh, returnBack=n ...) back to the app
                StringBuilder msg = new StringBuilder();
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!e.getKey().equals("photoBase64")) {
                        msg.append(msg.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
                    }
                }
                return ok("msg", msg.toString(), "base64str", Base64.getEncoder().encodeToString(photo));
            }
            case "getUserCertify": {
                if (!known) return no("用户不存在");
                String certifyId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                certifies.put(certifyId, id);
                return ok("certify_id", certifyId, "url", "https://certify.example/verify?certify_id=" + certifyId
                        + "&return_url=" + p.getOrDefault("returnUrl", ""));
            }
            case "getUserJm": {
                String owner = certifies.remove(p.getOrDefault("certify_id", ""));
                return owner == null ? no("认证未完成") : account(owner);
            }
            case "zfbkjLoginGetAuthV2":
                return ok("authStr", "apiname=com.alipay.account.auth&scope=kuaijie&target_id="
                        + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
            case "zfbkjLoginGetUserInfo": // the sign-in service is absent: it vouches for nobody
                return no("授权失败");
            default:
                return null;
        }
    }

    private Map<String, Object> account(String id) {
        String acc = "account." + id + ".";
        return ok("personId", id, "personName", data.getProperty(acc + "name"),
                "offLineTime", data.getProperty(acc + "offLineTime"), "bindId", data.getProperty(acc + "bindId"),
                "isBindPhone", data.getProperty(acc + "bound"));
    }

    /** The id number of the first account whose field equals value (any account when value is null). */
    private String find(String field, String value) {
        for (String key : new TreeSet<>(data.stringPropertyNames())) {
            if (key.startsWith("account.") && key.endsWith("." + field)
                    && (value == null || value.equals(data.getProperty(key)))) {
                return key.substring(8, key.length() - field.length() - 1);
            }
        }
        return null;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map(FLAG, true);
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> no(String msg) {
        return map(FLAG, false, "msg", msg);
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int num(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** JSON of maps, lists, strings, numbers and booleans. */
    private static String write(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map || v instanceof List) {
            boolean isMap = v instanceof Map;
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                sb.append(sb.length() == 0 ? "" : ",");
                if (isMap) sb.append(write(((Map.Entry<?, ?>) o).getKey())).append(':');
                sb.append(write(isMap ? ((Map.Entry<?, ?>) o).getValue() : o));
            }
            return isMap ? "{" + sb + "}" : "[" + sb + "]";
        }
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        if (v == null) return "null";
        for (char c : v.toString().toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return "\"" + sb + "\"";
    }

    /** Reads a flat JSON object of strings (the photo upload) into p. */
    private static void parseFlat(String s, Map<String, String> p) {
        String key = null;
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) != '"') continue;
            StringBuilder sb = new StringBuilder();
            for (char c; (c = s.charAt(++i)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(++i);
                    int esc = "nrtbf".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                        i += 4;
                    } else if (esc >= 0) {
                        c = "\n\r\t\b\f".charAt(esc);
                    }
                }
                sb.append(c);
            }
            if (key == null) {
                key = sb.toString();
            } else {
                p.put(key, sb.toString());
                key = null;
            }
        }
    }
}
