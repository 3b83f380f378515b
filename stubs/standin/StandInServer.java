package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the app's servers that can't be reached from here (the library's data source, the
 * content site, the push server, the open-data APIs). It listens on this machine only and computes
 * each reply from the data file beside it (data.xml) and the request's parameters.
 *
 * Run alone: java -cp target/classes standin.StandInServer [port] [data file]; stop it with Ctrl-C.
 */
public class StandInServer {
    public static final int PORT = 18080;

    private static StandInServer running;

    private final HttpServer server;
    private final Element data;
    private final Map<String, Reply> actions = new HashMap<>();

    /** Computes one reply from the request and the data; throws NotFound for a 404. */
    public interface Reply {
        String answer(Request request) throws Exception;
    }

    public static class NotFound extends Exception {
        public NotFound(String what) {
            super(what);
        }
    }

    /** What a request brings: its query, its parameter=name:value pairs (the first of a repeated name), its body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> query;
        public final Map<String, String> parameters = new LinkedHashMap<>();
        public final String body;
        /** The exchange itself, for its headers (cookies). */
        public final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parseQuery(exchange.getRequestURI().getRawQuery());
            for (String parameter : query.getOrDefault("parameter", new ArrayList<>())) {
                int colon = parameter.indexOf(':');
                if (colon > 0) {
                    parameters.putIfAbsent(parameter.substring(0, colon), parameter.substring(colon + 1));
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                body = bytes.toString(StandardCharsets.UTF_8);
            }
        }

        /** A query value, or "" when it is absent. */
        public String query(String name) {
            String value = first(query, name);
            return value == null ? "" : value;
        }

        /** A parameter=name:value value, or "" when it is absent. */
        public String parameter(String name) {
            return parameters.getOrDefault(name, "");
        }

        /** The form fields of a POST body (name=value&...). */
        public Map<String, List<String>> form() {
            return parseQuery(body);
        }
    }

    public StandInServer(int port, File dataFile) throws Exception {
        data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", this::dataSource);
        action("MessageModel:GetMessageByKeyWord", request -> messagesByKeyWord(request.parameter("key")));
        action("MessageModel:GetMessage", request -> message(request.parameter("key")));
        action("LBSInfolModel:AldavioInfo", request -> branches());
        // Each area of the app registers its replies here, from its own class in this folder.
        CatalogueReplies.register(this);
        ContentReplies.register(this);
        AccountReplies.register(this);
        CityReplies.register(this);
        PushReplies.register(this);
        server.start();
    }

    /** Answers data-source requests ?action=Module:Method. */
    public void action(String moduleMethod, Reply reply) {
        actions.put(moduleMethod, reply);
    }

    /** Answers every request under a path, with the given content type. */
    public void path(String path, String contentType, Reply reply) {
        server.createContext(path, exchange -> {
            try {
                send(exchange, 200, contentType, reply.answer(new Request(exchange)));
            } catch (NotFound e) {
                send(exchange, 404, "text/plain; charset=utf-8", e.getMessage());
            } catch (Exception e) {
                send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
            }
        });
    }

    /** The data file's element of this name (one section per area of the app). */
    public Element data(String section) {
        return elements(data, section).get(0);
    }

    /** Starts the server once for this JVM, on PORT, with stubs/standin/data.xml. */
    public static synchronized StandInServer ensureStarted() throws Exception {
        if (running == null) {
            running = new StandInServer(PORT, new File("stubs/standin/data.xml"));
        }
        return running;
    }

    public void stop() {
        server.stop(0);
        if (running == this) {
            running = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        File file = new File(args.length > 1 ? args[1] : "stubs/standin/data.xml");
        new StandInServer(port, file);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/ (Ctrl-C stops it)");
    }

    /** The data source: ?action=Module:Method[&parameter=name:value]... */
    private void dataSource(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        String action = request.query("action");
        Reply reply = actions.get(action);
        try {
            if (reply == null) {
                throw new NotFound("<Root status=\"fail\"><Msg>unknown action " + escape(action) + "</Msg></Root>");
            }
            send(exchange, 200, "text/xml; charset=utf-8", reply.answer(request));
        } catch (NotFound e) {
            send(exchange, 404, "text/xml; charset=utf-8", e.getMessage());
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    /** Every message whose key starts with the given key word, each under its own tag. */
    private String messagesByKeyWord(String keyWord) {
        StringBuilder out = new StringBuilder("<Root status=\"success\">");
        for (Element message : elements(data("messages"), "message")) {
            if (message.getAttribute("key").startsWith(keyWord)) {
                out.append("<message tag=\"").append(escape(message.getAttribute("key"))).append("\">")
                        .append(escape(message.getTextContent())).append("</message>");
            }
        }
        return out.append("</Root>").toString();
    }

    /** The one message stored under the key, or a failed reply. */
    private String message(String key) {
        for (Element message : elements(data("messages"), "message")) {
            if (message.getAttribute("key").equals(key)) {
                return "<root status=\"success\"><msg>success</msg><message>" + escape(message.getTextContent()) + "</message></root>";
            }
        }
        return "<root status=\"fail\"><msg>no message " + escape(key) + "</msg></root>";
    }

    private String branches() {
        StringBuilder out = new StringBuilder("<Root status=\"success\">");
        String[] fields = {"Name", "District", "StrokeCount", "AldavioId", "Longitude", "Latitude", "Address", "Tel", "Period"};
        for (Element branch : elements(data("branches"), "branch")) {
            out.append("<Branch>");
            for (String field : fields) {
                String attribute = Character.toLowerCase(field.charAt(0)) + field.substring(1);
                out.append('<').append(field).append('>').append(escape(branch.getAttribute(attribute)))
                        .append("</").append(field).append('>');
            }
            out.append("</Branch>");
        }
        return out.append("</Root>").toString();
    }

    public static List<Element> elements(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
            String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
