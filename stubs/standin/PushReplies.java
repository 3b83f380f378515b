package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Stand-in for the push server (gcm_server /push, /push/unregister, gcm_server_receive_message
 * /push/messages, register_favorite_nodes_url /favorite_nodes). The devices and messages it knows
 * come from the <push> section of data.xml; the registrations and node choices the app posts are
 * kept in memory (public, so a test can see them).
 */
public final class PushReplies {
    /** Device token -> account (userId, "" when none) of every device registered here. */
    public static final Map<String, String> registered = new ConcurrentHashMap<>();
    /** Device token -> the notification nodes it chose. */
    public static final Map<String, List<String>> nodes = new ConcurrentHashMap<>();

    private PushReplies() {
    }

    static void register(StandInServer server) {
        Element push = server.data("push");
        for (Element device : StandInServer.elements(push, "device")) {
            registered.put(device.getAttribute("token"), device.getAttribute("account"));
        }
        server.path("/push", "text/plain; charset=utf-8", request -> registration(request.form()));
        server.path("/push/unregister", "text/plain; charset=utf-8", request -> unregistration(request.form()));
        server.path("/favorite_nodes", "application/json; charset=utf-8", request -> favoriteNodes(request.form()));
        server.path("/push/messages", "application/json; charset=utf-8", request -> messages(push, request.body));
    }

    /** Records the device (token) with its account; "OK", or a failure without a token or app id. */
    private static String registration(Map<String, List<String>> form) {
        String token = StandInServer.first(form, "deviceToken");
        String appId = StandInServer.first(form, "AppId");
        if (token == null || token.isEmpty() || appId == null || appId.isEmpty()) {
            return "{\"success\":\"NO\"}";
        }
        String userId = StandInServer.first(form, "userId");
        registered.put(token, userId == null ? "" : userId);
        return "OK";
    }

    private static String unregistration(Map<String, List<String>> form) {
        String token = StandInServer.first(form, "token");
        return token != null && registered.remove(token) != null ? "OK" : "{\"success\":\"NO\"}";
    }

    private static String favoriteNodes(Map<String, List<String>> form) {
        String token = StandInServer.first(form, "deviceToken");
        if (token == null || !registered.containsKey(token)) {
            return "{\"success\":\"NO\"}";
        }
        nodes.put(token, new ArrayList<>(form.getOrDefault("nodes[]", Arrays.asList())));
        return "{\"success\":\"YES\"}";
    }

    /**
     * The messages sent to the device's token or to the account in the JSON request
     * {token, OS, account?}: {"success":"YES","messages":"[{message,time}...]"} (the list is a JSON
     * string); an unknown device gets success NO.
     */
    private static String messages(Element push, String body) {
        String token = jsonField(body, "token");
        String account = jsonField(body, "account");
        if (token == null || !registered.containsKey(token)) {
            return "{\"success\":\"NO\",\"messages\":\"[]\"}";
        }
        StringBuilder list = new StringBuilder("[");
        for (Element message : StandInServer.elements(push, "message")) {
            if (token.equals(message.getAttribute("token"))
                    || (account != null && !account.isEmpty() && account.equals(message.getAttribute("account")))) {
                list.append(list.length() > 1 ? "," : "").append("{\"message\":").append(CityReplies.json(message.getTextContent()))
                        .append(",\"time\":").append(CityReplies.json(message.getAttribute("time"))).append('}');
            }
        }
        return "{\"success\":\"YES\",\"messages\":" + CityReplies.json(list.append(']').toString()) + "}";
    }

    /** A string field of a flat JSON object, or null. */
    private static String jsonField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }
}
