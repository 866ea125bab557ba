// Stands in for the app's server (GlobalConstants.BASE_URL) and its news feed: a small working
// backend on the JDK's HTTP server with in-memory state loaded from seed data (seed.txt beside
// it). Tests start it on a free port in their own JVM; main starts it by itself.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Json.obj;

/**
 * Java API for tests: {@code new StandInServer().start(0)}, {@link #port()}, {@link #baseUrl()}
 * (for GlobalConstants.BASE_URL), {@link #feedUrl()}, {@link #stop()}, {@link #takePushes},
 * {@link #lastOtp}, {@link #student}, {@link #postNotification}, {@link #block}.
 */
public final class StandInServer {
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final World world;
    private final Api api;
    private HttpServer http;
    private ExecutorService pool;

    /** The state of the seed file on the class path (backend/seed.txt). */
    public StandInServer() throws IOException {
        this(StandInServer.class.getResourceAsStream("/backend/seed.txt"));
    }

    public StandInServer(InputStream seed) throws IOException {
        if (seed == null) throw new IOException("seed data backend/seed.txt not on the class path");
        try {
            world = new World(seed);
        } finally {
            seed.close();
        }
        api = new Api(world);
    }

    /** Starts on 127.0.0.1 at port, or a free port for 0. */
    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-backend");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        synchronized (world) {
            world.base = baseUrl();
        }
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The RSS 2.0 news feed. */
    public String feedUrl() {
        return baseUrl() + "/feed/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The pushes (GCM "message" JSON) kept for a device since the last take, oldest first. */
    public List<String> takePushes(String pushId) {
        synchronized (world) {
            List<String> taken = world.pushes.remove(pushId);
            return taken == null ? new ArrayList<String>() : taken;
        }
    }

    /** The last OTP texted to a mobile number or for a roll number, or null. */
    public String lastOtp(String mobileOrRoll) {
        synchronized (world) {
            return world.otps.get(mobileOrRoll);
        }
    }

    /** A roster student by roll number, or null. */
    public Student student(String roll) {
        synchronized (world) {
            return world.byRoll.get(roll);
        }
    }

    /** A college posts a notification (type "Normal", or e.g. "Poll" to take YAY/NAY); gives its id. */
    public String postNotification(String college, String type, String title, String content, String designation) {
        synchronized (world) {
            return api.notify(college, type, title, content, designation);
        }
    }

    /** A student blocks another on the site (no app call does); a friend gets FRIEND_BLOCK. */
    public void block(String blockerRoll, String blockedRoll) {
        synchronized (world) {
            api.block(world.byRoll.get(blockerRoll), world.byRoll.get(blockedRoll));
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[stand-in] backend at " + server.baseUrl() + ", news feed at " + server.feedUrl());
    }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String type, String text) {
            return new Reply(200, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            Api.Call call = parse(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (world) {
                world.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
                reply = route(path, call);
            }
        } catch (Api.Fail f) {
            reply = Reply.json(f.status, obj("errormsg", f.getMessage()).text);
            System.out.println("[stand-in] " + path + " -> " + f.status + " " + f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, obj("errormsg", String.valueOf(e)).text);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(String path, Api.Call call) {
        if (path.startsWith("/api_mobile/")) {
            return Reply.json(200, api.answer(path.substring("/api_mobile/".length()), call));
        }
        if (path.startsWith("/images/")) {
            byte[] image = world.images.get(path.substring("/images/".length()));
            if (image == null) throw new Api.Fail(404, "No such image");
            String type = path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream";
            return new Reply(200, type, image);
        }
        if (path.equals("/feed") || path.equals("/feed/")) return Reply.text("application/rss+xml", feed());
        if (path.startsWith("/feed/")) {
            try {
                String[] item = world.news.get(Integer.parseInt(path.substring("/feed/".length()).replace("/", "")) - 1);
                return Reply.text("text/html", "<html><body><h1>" + xml(item[1]) + "</h1>" + item[2] + "</body></html>");
            } catch (RuntimeException e) {
                throw new Api.Fail(404, "No such news item");
            }
        }
        throw new Api.Fail(404, "No such call: " + path);
    }

    /** Query string, then the body: x-www-form-urlencoded or multipart/form-data. */
    private static Api.Call parse(HttpExchange ex) throws IOException {
        Api.Call call = new Api.Call();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(call, query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            multipart(call, body, type);
        } else if (body.length > 0) {
            form(call, new String(body, StandardCharsets.UTF_8));
        }
        return call;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void form(Api.Call call, String text) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            call.params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Splits on the boundary; bytes pass through ISO-8859-1 unchanged, text parts are UTF-8. */
    private static void multipart(Api.Call call, byte[] body, String type) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) throw new Api.Fail(400, "multipart without a boundary");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher name = NAME.matcher(head);
            if (!name.find()) continue;
            Matcher file = FILE_NAME.matcher(head);
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (file.find()) {
                call.files.put(name.group(1), bytes);
                call.fileNames.put(name.group(1), file.group(1));
            } else {
                call.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- news feed ----

    /**
     * RSS 2.0 on one line: the app's pull parser reads each element's text with next() and then
     * nextTag(), so no white space may stand between tags.
     */
    private String feed() {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>")
                .append("<title>Campus news</title><link>").append(xml(world.url("/feed/")))
                .append("</link><description>News for students</description>");
        for (int i = 0; i < world.news.size(); i++) {
            String[] item = world.news.get(i);
            x.append("<item><title>").append(xml(item[1])).append("</title><link>")
                    .append(xml(world.url("/feed/" + (i + 1)))).append("</link><pubDate>")
                    .append(rfc822(item[0])).append("</pubDate><content:encoded><![CDATA[")
                    .append(item[2].replace("]]>", "]]]]><![CDATA[>")).append("]]></content:encoded></item>");
        }
        return x.append("</channel></rss>").toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String rfc822(String day) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat out = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("GMT"));
            out.setTimeZone(TimeZone.getTimeZone("GMT"));
            return out.format(in.parse(day));
        } catch (ParseException e) {
            return day;
        }
    }
}
