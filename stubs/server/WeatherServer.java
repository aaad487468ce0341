// Stands in for the app's PHP backend (.../v2.0/clientPhp/<Name>.php): a small HTTP server on 127.0.0.1
// that routes on the file name of the path (the host is ignored), reads form-encoded (or multipart)
// POSTs and answers JSON in the envelope the app parses: status_code (9000 ok), status_txt, payload.
// Each feature file registers its endpoints below; state is kept in memory while the server runs.
package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WeatherServer {

    /** One endpoint; a bad or missing parameter is an IllegalArgumentException (answered as 9001). */
    interface Endpoint {
        JSONObject call(Req r) throws Exception;
    }

    private final Map<String, Endpoint> routes = new HashMap<>();
    /** The request log: the parameters of each request, by endpoint name, in the order they came. */
    public final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    /** Uploaded files served back by GET, keyed by their path (no leading slash). */
    final Map<String, byte[]> files = new HashMap<>();
    private HttpServer http;

    private WeatherServer() {
        Scores scores = new Scores();
        new Weather().register(routes);
        new Launch().register(routes);
        scores.register(routes);
        Account account = new Account(files);
        account.register(routes);
        new Bells(account).register(routes);
        new CheckIns(scores).register(routes);
        new Tasks(scores).register(routes);
        new Share().register(routes);
        new Feedback().register(routes);
        new Promotions().register(routes);
        new PushOptions().register(routes);
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static WeatherServer start(int port) {
        WeatherServer s = new WeatherServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        WeatherServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("WeatherServer listening on " + s.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out = files.get(path.substring(1));
        String type = "image/png";
        if (out == null) {
            type = "application/json; charset=utf-8";
            String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.php$", "");
            Endpoint e = routes.get(name);
            JSONObject reply;
            try {
                Req req = new Req(ex);
                received.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(req.p);
                reply = e == null ? fail(9404, "unknown endpoint " + name) : e.call(req);
            } catch (IllegalArgumentException x) {
                reply = fail(9001, x.getMessage());
            } catch (Exception x) {
                reply = fail(9500, String.valueOf(x));
            }
            out = reply.toJSONString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** A request's parameters (query and body) and, for multipart, its file part. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        byte[] file;

        Req(HttpExchange ex) throws IOException {
            form(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ct == null || !ct.startsWith("multipart/")) {
                form(new String(body, UTF_8));
                return;
            }
            String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                byte[] data = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
                Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (head.contains("filename=")) file = data;
                else if (m.find()) p.put(m.group(1), new String(data, UTF_8));
            }
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        /** The parameter, or "" when absent. */
        String str(String k) {
            return p.getOrDefault(k, "");
        }

        int num(String k) {
            try {
                return Integer.parseInt(str(k).trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad " + k + ": '" + str(k) + "'");
            }
        }
    }

    static JSONObject ok() {
        return fail(9000, "ok");
    }

    static JSONObject fail(int code, String txt) {
        return new JSONObject(true).fluentPut("status_code", code).fluentPut("status_txt", txt);
    }

    /** The data language chn / vnm / eng; anything else (the app sometimes sends "" or "null") is vnm. */
    static String lang(String wDb) {
        return wDb.equals("chn") || wDb.equals("eng") ? wDb : "vnm";
    }

    static String txt(String wDb, String chn, String vnm, String eng) {
        String l = lang(wDb);
        return l.equals("chn") ? chn : l.equals("eng") ? eng : vnm;
    }

    /** Now, formatted in the server's time zone, or in GMT+8 where the app parses it so. */
    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(clock().millis()));
    }

    static String nowGmt8() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(clock().millis()));
    }

    /** The server's one clock, for every date it records or computes: the machine's, set off by the system
     *  property weathernow.server.clockDays (read per call). */
    static Clock clock() {
        return Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(Long.getLong("weathernow.server.clockDays", 0)));
    }
}
