/*
 * STAND-IN for the IPTV provider, which can't be had here: its Xtream panel (player_api.php), its
 * XMLTV guide, its M3U playlist, its live MPEG-TS and HLS streams, its movie and episode files, and
 * the host of the app's update manifest (https://releases.example/version.json). It serves the data
 * files under stubs/server/data and computes nothing for the app. It was written from the app's
 * callers (XtreamClient, ContentRepository, EpgRepository, XmltvParser, TsCaptureEngine,
 * HlsCaptureEngine, UpdateChecker), not from any real panel. JDK only; binds 127.0.0.1.
 *
 * Account: the username and password in data/api/player_api.json (tester / secret123). With any
 * other pair, player_api.php answers {"user_info":{"auth":0}} as a panel does, and the other
 * credentialed paths answer 403.
 *
 * Paths ({base} in the data files becomes this server's address, {user}/{pass} the account):
 *   /player_api.php?username=&password=[&action=A]  data/api/A.json (no action: player_api.json);
 *       get_vod_info&vod_id=N: api/get_vod_info/N.json; get_series_info&series_id=N:
 *       api/get_series_info/N.json; an unknown action or id: []
 *   /xmltv.php?username=&password=[&gzip=1], /epg.xml, /epg.xml.gz  data/epg.xml, its times moved
 *       by whole hours so that 2000-01-01 12:00 UTC falls in the current hour; gzip as a plain
 *       .gz body (no Content-Encoding), since the app tells gzip by its magic bytes
 *   /get.php?username=&password=, /playlist.m3u  data/playlist.m3u
 *   /version.json  the update manifest (also over HTTPS, see startHttps)
 *   /logo/<any>  data/media/logo.png
 *   /live/<user>/<pass>/<id>.ts  endless MPEG-TS: media/seg0.ts + seg1.ts looped, paced at real
 *       time after a 2 s head start, for at most 6 h or until the client closes
 *   /live/<user>/<pass>/<id>.m3u8  data/hls/<id>.m3u8 if there is one, else a live sliding window
 *       of three 2 s segments at /hls/live/<sequence>.ts
 *   /movie/<user>/<pass>/<id>.<ext>, /series/<user>/<pass>/<id>.<ext>  media/movie.mp4, with Range
 *   /hls/<file>  data/hls/<file>; /hls/media/<file>  data/media/<file>;
 *   /hls/enc/<iv hex>/<file>  data/media/<file> encrypted AES-128-CBC (PKCS7) with hls/key.bin
 * Special ids:
 *   live 9001.ts ends after 100000 bytes (not a multiple of 188) on every connection;
 *        9002.ts answers a playlist body; 9404.ts answers 404
 *   live 9101.m3u8 ENDLIST; 9102 live window; 9103 AES-128 with IV; 9104 AES-128 without IV
 *        (media sequence 7); 9105 fMP4 with EXT-X-MAP; 9106 master with variants at 1.2, 7.5 and
 *        12 Mbps (9107, 9101, 9108); 9109 METHOD=SAMPLE-AES
 *   movie 2998 ignores Range (200 with the whole file, sent slowly: see slowly); movie 2999 answers 404
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ProviderStandIn {
    private static final String TS = "video/mp2t";
    private static final String HLS = "application/vnd.apple.mpegurl";
    private static final long SEGMENT_MS = 2_000;
    private static final long TS_MAX_MS = 6L * 60 * 60 * 1000;
    private static final long DROP_AFTER_BYTES = 100_000;
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final Pattern GUIDE_TIME = Pattern.compile("(start|stop)=\"(\\d{14})");
    private static final DateTimeFormatter GUIDE_FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    private static final LocalDateTime GUIDE_ANCHOR = LocalDateTime.of(2000, 1, 1, 12, 0);

    private final int requestedPort;
    private final Path data;
    private final String user;
    private final String pass;
    private final byte[][] segments;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;

    public ProviderStandIn(int port, Path dataDir) {
        requestedPort = port;
        data = dataDir;
        try {
            String account = Files.readString(dataDir.resolve("api/player_api.json"));
            user = field(account, "username");
            pass = field(account, "password");
            segments = new byte[][] {
                Files.readAllBytes(dataDir.resolve("media/seg0.ts")),
                Files.readAllBytes(dataDir.resolve("media/seg1.ts")),
            };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Serves the same paths over TLS with the PKCS12 keystore (data/releases.p12, for releases.example). */
    public void startHttps(int port, Path keystore, char[] password) throws IOException {
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot load " + keystore, e);
        }
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int httpsPort() {
        return https.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            route(ex);
        } catch (IOException e) {
            // The client went away.
        }
    }

    private void route(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        boolean account = user.equals(q.get("username")) && pass.equals(q.get("password"));
        String[] seg = ex.getRequestURI().getPath().split("/");
        switch (seg.length > 1 ? seg[1] : "") {
            case "player_api.php" -> api(ex, q, account);
            case "xmltv.php" -> { if (account) guide(ex, q.containsKey("gzip")); else forbidden(ex); }
            case "epg.xml" -> guide(ex, false);
            case "epg.xml.gz" -> guide(ex, true);
            case "get.php" -> { if (account) text(ex, data.resolve("playlist.m3u"), "audio/x-mpegurl"); else forbidden(ex); }
            case "playlist.m3u" -> text(ex, data.resolve("playlist.m3u"), "audio/x-mpegurl");
            case "version.json" -> text(ex, data.resolve("version.json"), "application/json");
            case "logo" -> send(ex, 200, "image/png", Files.readAllBytes(data.resolve("media/logo.png")));
            case "live", "movie", "series" -> stream(ex, seg);
            case "hls" -> hls(ex, seg);
            default -> notFound(ex);
        }
    }

    private void api(HttpExchange ex, Map<String, String> q, boolean account) throws IOException {
        if (!account) {
            send(ex, 200, "application/json", "{\"user_info\":{\"auth\":0}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String action = q.getOrDefault("action", "player_api");
        String id = "get_vod_info".equals(action) ? q.get("vod_id")
            : "get_series_info".equals(action) ? q.get("series_id") : null;
        Path file = id == null ? data.resolve("api/" + action + ".json") : data.resolve("api/" + action + "/" + id + ".json");
        boolean known = action.matches("[a-z_]+") && (id == null || id.matches("\\d+")) && Files.isRegularFile(file);
        if (known) text(ex, file, "application/json");
        else send(ex, 200, "application/json", "[]".getBytes(StandardCharsets.UTF_8));
    }

    private void guide(HttpExchange ex, boolean gzip) throws IOException {
        long shiftHours = ChronoUnit.HOURS.between(GUIDE_ANCHOR, LocalDateTime.now(ZoneOffset.UTC));
        String xml = GUIDE_TIME.matcher(Files.readString(data.resolve("epg.xml"))).replaceAll(m ->
            m.group(1) + "=\"" + LocalDateTime.parse(m.group(2), GUIDE_FORMAT).plusHours(shiftHours).format(GUIDE_FORMAT));
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        if (!gzip) {
            send(ex, 200, "application/xml", body);
            return;
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(packed)) {
            out.write(body);
        }
        send(ex, 200, "application/gzip", packed.toByteArray());
    }

    /** /live, /movie and /series: seg is "", kind, user, password, "id.ext". */
    private void stream(HttpExchange ex, String[] seg) throws IOException {
        if (seg.length != 5 || seg[4].indexOf('.') < 0) {
            notFound(ex);
            return;
        }
        if (!user.equals(seg[2]) || !pass.equals(seg[3])) {
            forbidden(ex);
            return;
        }
        String id = seg[4].substring(0, seg[4].lastIndexOf('.'));
        boolean playlist = seg[4].endsWith(".m3u8");
        if (!id.matches("\\d+") || id.equals("2999") && seg[1].equals("movie") || id.equals("9404") && !playlist) {
            notFound(ex);
        } else if (!seg[1].equals("live")) {
            file(ex, Files.readAllBytes(data.resolve("media/movie.mp4")), !(id.equals("2998") && seg[1].equals("movie")));
        } else if (playlist) {
            Path fixed = data.resolve("hls/" + id + ".m3u8");
            if (Files.isRegularFile(fixed)) text(ex, fixed, HLS);
            else send(ex, 200, HLS, liveWindow().getBytes(StandardCharsets.UTF_8));
        } else if (id.equals("9002")) {
            send(ex, 200, TS, Files.readAllBytes(data.resolve("hls/9101.m3u8")));
        } else {
            endlessTs(ex, id.equals("9001") ? DROP_AFTER_BYTES : Long.MAX_VALUE);
        }
    }

    /** The segments looped, paced at their real rate after a 2 s head start, until limit bytes or 6 h. */
    private void endlessTs(HttpExchange ex, long limit) throws IOException {
        ex.getResponseHeaders().set("Content-Type", TS);
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        long bytesPerSecond = (segments[0].length + segments[1].length) * 1000L / (segments.length * SEGMENT_MS);
        long started = System.currentTimeMillis();
        long sent = 0;
        int index = 0;
        int offset = 0;
        while (sent < limit && System.currentTimeMillis() - started < TS_MAX_MS) {
            long allowed = (System.currentTimeMillis() - started + 2_000) * bytesPerSecond / 1000;
            if (sent >= allowed) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return; // stopping
                }
                continue;
            }
            byte[] current = segments[index];
            int n = (int) Math.min(Math.min(188 * 64, current.length - offset), limit - sent);
            out.write(current, offset, n);
            out.flush();
            sent += n;
            offset += n;
            if (offset == current.length) {
                offset = 0;
                index = (index + 1) % segments.length;
            }
        }
    }

    /** Three segments ending at the current 2 s slot; sequence s plays media/seg(s % 2).ts. */
    private String liveWindow() {
        long last = System.currentTimeMillis() / SEGMENT_MS;
        long first = last - 2;
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n")
            .append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n')
            // Each loop restarts the timestamps, so every even sequence opens a discontinuity.
            .append("#EXT-X-DISCONTINUITY-SEQUENCE:").append((first + 1) / 2).append('\n');
        for (long s = first; s <= last; s++) {
            if (s % 2 == 0) b.append("#EXT-X-DISCONTINUITY\n");
            b.append("#EXTINF:2.0,\n/hls/live/").append(s).append(".ts\n");
        }
        return b.toString();
    }

    /** /hls/<file>, /hls/media/<file>, /hls/live/<sequence>.ts, /hls/enc/<iv hex>/<file>. */
    private void hls(HttpExchange ex, String[] seg) throws IOException {
        for (String part : seg) {
            if (part.startsWith(".")) {
                notFound(ex);
                return;
            }
        }
        if (seg.length == 3 && Files.isRegularFile(data.resolve("hls/" + seg[2]))) {
            Path file = data.resolve("hls/" + seg[2]);
            if (seg[2].endsWith(".m3u8")) text(ex, file, HLS);
            else send(ex, 200, "application/octet-stream", Files.readAllBytes(file));
        } else if (seg.length == 4 && seg[2].equals("media") && Files.isRegularFile(data.resolve("media/" + seg[3]))) {
            send(ex, 200, seg[3].endsWith(".ts") ? TS : "video/mp4", Files.readAllBytes(data.resolve("media/" + seg[3])));
        } else if (seg.length == 4 && seg[2].equals("live") && seg[3].matches("\\d+\\.ts")) {
            send(ex, 200, TS, segments[(int) (Long.parseLong(seg[3].replace(".ts", "")) % segments.length)]);
        } else if (seg.length == 5 && seg[2].equals("enc") && seg[3].matches("[0-9a-fA-F]{1,32}")
            && Files.isRegularFile(data.resolve("media/" + seg[4]))) {
            send(ex, 200, TS, encrypt(Files.readAllBytes(data.resolve("media/" + seg[4])), seg[3]));
        } else {
            notFound(ex);
        }
    }

    private byte[] encrypt(byte[] plain, String ivHex) throws IOException {
        String hex = "0".repeat(32 - ivHex.length()) + ivHex;
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) iv[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        try {
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] key = Files.readAllBytes(data.resolve("hls/key.bin"));
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return aes.doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** A whole file, or when ranged the one byte range the Range header asks for. */
    private void file(HttpExchange ex, byte[] body, boolean ranged) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (!ranged || m == null || !m.matches() || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            if (!ranged) {
                slowly(ex, body);
                return;
            }
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            send(ex, 200, "video/mp4", body);
            return;
        }
        long length = body.length;
        long from = m.group(1).isEmpty() ? Math.max(0, length - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
        long to = m.group(1).isEmpty() || m.group(2).isEmpty() ? length - 1 : Math.min(Long.parseLong(m.group(2)), length - 1);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from >= length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
            send(ex, 416, null, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        send(ex, 206, "video/mp4", Arrays.copyOfRange(body, (int) from, (int) to + 1));
    }

    /**
     * A 200 with the whole body in 100 slices, 400 ms apart (40 s whatever its size). It stands for a
     * large file on a server without range support: a player that seeks far must read and drop every
     * byte before the position, which takes long, so it keeps buffering.
     */
    private static void slowly(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        for (int i = 0; i < 100; i++) {
            int from = (int) ((long) body.length * i / 100);
            out.write(body, from, (int) ((long) body.length * (i + 1) / 100) - from);
            out.flush();
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                return; // stopping
            }
        }
    }

    /** A data file with {base}, {user} and {pass} filled in. */
    private void text(HttpExchange ex, Path file, String type) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = (ex instanceof HttpsExchange ? "https://" : "http://")
            + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        String body = Files.readString(file)
            .replace("{base}", base)
            .replace("{user}", URLEncoder.encode(user, StandardCharsets.UTF_8))
            .replace("{pass}", URLEncoder.encode(pass, StandardCharsets.UTF_8));
        send(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void forbidden(HttpExchange ex) throws IOException {
        send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!m.find()) throw new IllegalStateException("player_api.json has no " + name);
        return m.group(1);
    }

    public static void main(String[] args) throws IOException {
        int port = 8089;
        int httpsPort = -1;
        Path dir = Path.of("stubs/server/data");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--https-port" -> httpsPort = Integer.parseInt(args[i + 1]);
                case "--data" -> dir = Path.of(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        ProviderStandIn server = new ProviderStandIn(port, dir);
        server.start();
        System.out.println("Provider stand-in at " + server.baseUrl() + " (user " + server.user + ", password " + server.pass + ")");
        if (httpsPort >= 0) {
            server.startHttps(httpsPort, dir.resolve("releases.p12"), "standin".toCharArray());
            System.out.println("HTTPS for releases.example on 127.0.0.1:" + server.httpsPort());
        }
    }
}
