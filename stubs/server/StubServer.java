package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the video service's backend: the PHP endpoints of TvAppInterface, the category
 * feeds and the image, video, subtitle and update files. Every answer is computed from the data
 * folder (users.properties, catalogue.xml). Requests arrive as proxy requests (http.proxyHost) or
 * direct ones and are served by their path; the host is ignored.
 * Run: java stubs/server/StubServer.java PORT [dataDir]
 */
public class StubServer {
    /** The base every feed URL starts with; the app strips it and requests the rest. */
    static final String BASE = "http://203.0.113.10/apk_app/";
    static final String XML = "text/xml; charset=UTF-8";

    private final HttpServer http;
    private final Properties users = new Properties();
    private final Element catalogue;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer server = start(port, dir);
        System.err.println("Stub server on 127.0.0.1:" + server.port() + " with data " + dir);
    }

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    private StubServer(int port, File dataDir) throws IOException {
        try (Reader in = Files.newBufferedReader(new File(dataDir, "users.properties").toPath())) {
            users.load(in);
        }
        try {
            catalogue = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(dataDir, "catalogue.xml")).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Bad catalogue.xml", e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // No executor: requests run one at a time on the server thread, so the DOM is read by one thread.
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath() == null ? "/" : uri.getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        int status = 200;
        String type = XML;
        byte[] body;
        try {
            String xml = answer(path, file, query(uri.getRawQuery()));
            if (xml != null) {
                body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
            } else if (file.equals("get_tk.php")) {
                type = "text/plain; charset=UTF-8";
                body = UUID.randomUUID().toString().replace("-", "").getBytes(StandardCharsets.UTF_8);
            } else if (Arrays.asList("png", "jpg", "jpeg", "gif", "webp").contains(ext)) {
                type = "image/png";
                // Every image path gets the same kind of generated 16x16 one-colour PNG, typed
                // image/png even for jpg or gif, where the service sends the stored picture.
                body = png(path.hashCode() & 0xFFFFFF);
            } else if (ext.equals("srt")) {
                type = "application/x-subrip";
                // Every subtitle file is the same two cues, the second showing the requested file
                // name, in place of stored subtitle text.
                body = ("1\n00:00:01,000 --> 00:00:04,000\nHola, esto es un subtitulo.\n\n"
                        + "2\n00:00:05,000 --> 00:00:08,000\n" + file + "\n").getBytes(StandardCharsets.UTF_8);
            } else if (ext.equals("m3u8")) {
                type = "application/vnd.apple.mpegurl";
                // Every playlist is one fixed ten-second segment named segment0.ts, which the
                // video branch below answers with zero bytes.
                body = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nsegment0.ts\n#EXT-X-ENDLIST\n"
                        .getBytes(StandardCharsets.UTF_8);
            } else if (Arrays.asList("mp4", "ts", "mkv", "avi").contains(ext)) {
                type = ext.equals("ts") ? "video/mp2t" : "video/mp4";
                // Video files answer with 2048 zero bytes, not playable media.
                body = new byte[2048];
            } else if (ext.equals("apk")) {
                type = "application/vnd.android.package-archive";
                body = new byte[4096];
                // Only the first two bytes, the zip signature's start, are set, so the update file
                // is not an installable package.
                body[0] = 'P';
                body[1] = 'K';
            } else {
                status = 404;
                type = "text/plain; charset=UTF-8";
                body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 500;
            type = "text/plain; charset=UTF-8";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        System.err.println("stub " + ex.getRequestMethod() + " " + uri + " -> " + status);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    /** The XML answer for an endpoint or feed path, or null when the path names none (or nothing found). */
    private String answer(String path, String file, Map<String, String> q) {
        String user = q.containsKey("usera") ? q.get("usera") : q.getOrDefault("username", "");
        String search = q.getOrDefault("genero", "").toLowerCase(Locale.ROOT);
        Predicate<Element> match = e -> !holder(e)
                && (e.getAttribute("name") + "\n" + e.getAttribute("title")).toLowerCase(Locale.ROOT).contains(search);
        if (path.startsWith("/apk_app/feed/")) {
            String[] ids = path.substring("/apk_app/feed/".length()).split("/");
            Element cat = category(ids[0]);
            return cat == null ? null : feed(cat, ids.length > 1 ? ids[1] : null, e -> true);
        }
        switch (file) {
            case "version2.php":
                return "<root>" + el("version", catalogue.getAttribute("version")) + "</root>";
            case "validaidroku.php":
                // Devices are not registered with the stand-in.
                return "<result>" + el("token", "Equipo no registrado") + "</result>";
            case "validador.php":
                if (q.containsKey("pelicula") || q.containsKey("Tipo")) {
                    // The subscription check: always refused.
                    return "<result>" + el("token", "Su suscripci\u00f3n venci\u00f3 el "
                            + users.getProperty(user + ".expires", "-")) + "</result>";
                }
                String password = users.getProperty(user + ".password");
                boolean ok = password != null && password.equals(q.get("passa"));
                return "<result>" + el("token", ok ? "OK" : "Usuario o clave incorrecta") + "</result>";
            case "validapin.php":
                if (!users.containsKey(user + ".pin")) {
                    return "<result>" + el("token", "Usuario no encontrado") + "</result>";
                }
                return "<result>" + el("user", user) + el("pin", users.getProperty(user + ".pin")) + "</result>";
            case "mensaje.php":
                boolean known = users.containsKey(user + ".password");
                return "<result>" + el("Activo", known ? "1" : "0")
                        + el("Mensaje", users.getProperty(user + ".message", "Usuario no encontrado"))
                        + el("titulo", "Cuenta " + user)
                        + el("notas", users.getProperty(user + ".notes", "-"))
                        + el("UltimaFecha", "Vence: " + users.getProperty(user + ".expires", "-"))
                        + el("totalmovies", "Pel\u00edculas: " + count("movies", "movie"))
                        + el("totalseries", "Series: " + count("tvshows", "serie"))
                        + el("totalcapitulos", "Canales: " + count("canales", "item"))
                        + el("user", "Usuario: " + user) + "</result>";
            case "generaxml.php":
                StringBuilder sb = new StringBuilder("<categories>");
                for (Element c : children(catalogue, "category")) {
                    sb.append("<category").append(attr("tipo", c.getAttribute("tipo")))
                            .append(attr("name", c.getAttribute("name")))
                            .append(attr("feed", BASE + "feed/" + c.getAttribute("id")))
                            .append(attr("image", c.getAttribute("image"))).append("/>");
                }
                return sb.append("</categories>").toString();
            case "index_adult_apk.php":
                return feeds("categories", categories("adultos"), e -> true);
            case "getmovie.php":
                Element movie = find("movie", q.get("id"));
                // The app plays a movie's details from their feed attribute.
                return movie == null ? null : "<movie><item" + attrs(movie)
                        + (movie.hasAttribute("feed") ? "" : attr("feed", movie.getAttribute("url"))) + "/></movie>";
            case "getchannel.php":
                Element channel = find("item", q.get("id"));
                return channel == null ? null : "<channel>" + copy(channel, false) + "</channel>";
            case "series_byname.php":
                for (Element s : elements(catalogue, "serie")) {
                    String name = q.getOrDefault("seriename", "");
                    if (!holder(s) && (name.equalsIgnoreCase(s.getAttribute("title"))
                            || name.equalsIgnoreCase(s.getAttribute("name")))) {
                        return copy(s, true);
                    }
                }
                return null;
            case "busca_peliculas.php":
                return feeds("movies", categories("movies"), e -> e.getTagName().equals("movie") && match.test(e));
            case "busca_series_grid.php":
                return feeds("categories", categories("tvshows"), e -> e.getTagName().equals("serie") && match.test(e));
            case "busquedas.php":
                return feeds("categories", categories("movies", "tvshows", "canales"), match);
            default:
                return null;
        }
    }

    /** A category's feed: all its groups, or the one with id group. */
    private String feed(Element cat, String group, Predicate<Element> keep) {
        String tipo = cat.getAttribute("tipo");
        String root = tipo.equals("movies") ? "movies" : tipo.equals("tvshows") ? "series" : "categories";
        StringBuilder sb = new StringBuilder("<" + root + ">");
        for (Element g : children(cat, "group")) {
            if (group == null || group.equals(g.getAttribute("id"))) {
                sb.append(group(cat, g, keep));
            }
        }
        return sb.append("</").append(root).append(">").toString();
    }

    private String feeds(String root, List<Element> cats, Predicate<Element> keep) {
        StringBuilder sb = new StringBuilder("<" + root + ">");
        for (Element c : cats) {
            for (Element g : children(c, "group")) {
                sb.append(group(c, g, keep));
            }
        }
        return sb.append("</").append(root).append(">").toString();
    }

    /** One group as a category holding the items keep accepts (series without their seasons); "" when none. */
    private String group(Element cat, Element group, Predicate<Element> keep) {
        StringBuilder items = new StringBuilder();
        for (Element e : children(group, null)) {
            if (e.getTagName().equals("categoryLeaf")) {
                StringBuilder leaf = new StringBuilder();
                for (Element item : children(e, "item")) {
                    if (keep.test(item)) leaf.append(copy(item, false));
                }
                if (leaf.length() > 0) {
                    items.append("<categoryLeaf").append(attrs(e)).append(">").append(leaf).append("</categoryLeaf>");
                }
            } else if (keep.test(e)) {
                items.append(copy(e, false));
            }
        }
        if (items.length() == 0) return "";
        return "<category" + attr("tipo", cat.getAttribute("tipo")) + attr("name", group.getAttribute("name"))
                + attr("feed", BASE + "feed/" + cat.getAttribute("id") + "/" + group.getAttribute("id"))
                + attr("image", group.getAttribute("image")) + ">" + items + "</category>";
    }

    private List<Element> categories(String... tipos) {
        List<Element> list = new ArrayList<>();
        for (Element c : children(catalogue, "category")) {
            if (Arrays.asList(tipos).contains(c.getAttribute("tipo"))) list.add(c);
        }
        return list;
    }

    private Element category(String id) {
        for (Element c : children(catalogue, "category")) {
            if (c.getAttribute("id").equals(id)) return c;
        }
        return null;
    }

    private Element find(String tag, String contentId) {
        for (Element e : elements(catalogue, tag)) {
            if (e.getAttribute("contentId").equals(contentId)) return e;
        }
        return null;
    }

    private int count(String tipo, String tag) {
        int n = 0;
        for (Element c : categories(tipo)) {
            for (Element e : elements(c, tag)) n += holder(e) ? 0 : 1;
        }
        return n;
    }

    /** A series with a url only opens a nested level of series. */
    private static boolean holder(Element e) {
        return e.getTagName().equals("serie") && e.hasAttribute("url");
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
        return list;
    }

    /** Child elements named tag (any name when null). */
    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag))) list.add((Element) n);
        }
        return list;
    }

    /** The element as XML; with deep its child elements too. */
    private static String copy(Element e, boolean deep) {
        StringBuilder sb = new StringBuilder("<" + e.getTagName() + attrs(e));
        List<Element> kids = deep ? children(e, null) : new ArrayList<Element>();
        if (kids.isEmpty()) return sb.append("/>").toString();
        sb.append(">");
        for (Element k : kids) sb.append(copy(k, true));
        return sb.append("</").append(e.getTagName()).append(">").toString();
    }

    private static String attrs(Element e) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            sb.append(attr(a.getNodeName(), a.getNodeValue()));
        }
        return sb.toString();
    }

    private static String attr(String name, String value) {
        return " " + name + "=\"" + esc(value) + "\"";
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) {
        int n = 16;
        byte[] raw = new byte[n * (1 + 3 * n)];
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                int o = y * (1 + 3 * n) + 1 + 3 * x;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(n);
            h.writeInt(n);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
                z.write(raw);
            }
            chunk(out, "IDAT", data.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
