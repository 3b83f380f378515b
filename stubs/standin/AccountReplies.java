package standin;

import static standin.StandInServer.escape;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Stands in for the library's reader service (WebPAC) on the data source: ReaderLogin, the reader's
 * record lists (borrowed books, holds, histories, personal functions), renewing and cancelling a
 * hold, the self-service borrow desk, and the content site's Reader page (login and messages, which
 * /website/message/delete deletes). Every reply is computed from the <account> section of
 * data.xml (its reader, copy and function elements); renewing, cancelling and borrowing change it.
 */
final class AccountReplies {
    private AccountReplies() {
    }

    /** Each list: the reader's child elements it shows, then its columns as tag, type, display name. */
    private static final String[][] LISTS = {
            {"LendBookList", "loan", "title", "title", "", "barcode", "normal", "Barcode", "due", "warning", "Due"},
            {"UserReserveList", "hold", "title", "title", "", "pickup", "normal", "Pick up at", "expires", "notice", "Keep until"},
            {"LendfileHistoryList", "returned", "title", "title", "", "barcode", "normal", "Barcode", "date", "normal", "Returned"},
            {"ReserveHistoryList", "pickedUp", "title", "title", "", "pickup", "normal", "Pick up at", "date", "normal", "Picked up"},
    };

    private static int sessions;
    /** Token of each Reader page login -> its reader. */
    private static final Map<String, Element> tokens = new HashMap<>();

    static void register(StandInServer server) {
        Element account = server.data("account");
        server.action("ReaderInfoModel:ReaderLogin", request -> login(account, request));
        for (String[] list : LISTS) {
            server.action("ReaderInfoModel:" + list[0], request -> records(account, list, request));
        }
        server.action("ReaderInfoModel:userInfoFunctions", request -> functions(account, request));
        server.action("ReaderOperationsModel:RenewBooks", request -> renew(account, request));
        server.action("ReaderOperationsModel:CancelHold", request -> cancelHold(account, request));
        server.action("ReaderOperationsModel:GetBookAndCheckCanLendUsingBarcode", request -> copy(account, request));
        server.action("ReaderOperationsModel:LendBookUsingBarcode", request -> lend(account, request));
        Element registration = StandInServer.elements(account, "registration").get(0);
        server.action("BookSearchModel:ReaderRegistrationForm", request -> registrationForm(registration));
        server.action(registration.getAttribute("submitModule") + ":" + registration.getAttribute("submitMethod"),
                request -> register(account, registration, request));
        server.path("/website/message/delete", "text/xml; charset=utf-8", request -> deleteMessage(request));
    }

    /** The reader whose id and password the request carries, or null. */
    private static Element reader(Element account, StandInServer.Request request) {
        return reader(account, request.query("id"), request.query("pw"));
    }

    /** The reader with this id and password, or null. */
    private static Element reader(Element account, String id, String pw) {
        for (Element reader : StandInServer.elements(account, "reader")) {
            if (reader.getAttribute("id").equals(id) && reader.getAttribute("pw").equals(pw)) {
                return reader;
            }
        }
        return null;
    }

    /** AccountInfoHandler's shape. */
    private static synchronized String login(Element account, StandInServer.Request request) {
        Element reader = reader(account, request);
        if (reader == null) {
            return "<Root status=\"fail\"><Msg>Wrong card number or password.</Msg></Root>";
        }
        return "<Root status=\"success\"><Msg>" + escape(reader.getAttribute("message")) + "</Msg><Name>"
                + escape(reader.getAttribute("name")) + "</Name><NickName>" + escape(reader.getAttribute("nickname"))
                + "</NickName><ReaderId>" + escape(reader.getAttribute("id")) + "</ReaderId><MemberId>"
                + escape(reader.getAttribute("memberId")) + "</MemberId><SessionId>S" + reader.getAttribute("id") + "-"
                + (++sessions) + "</SessionId><Count>" + reader.getAttribute("count") + "</Count><Remark>"
                + escape(reader.getAttribute("remark")) + "</Remark></Root>";
    }

    /**
     * The Reader page (HomePageHandler's shape) for the reader whose account and password the
     * request carries: LoginInfo with a new token, and the reader's messages, each opening its page
     * (the app adds the token to its id) and with the address (under the site's /website/) that deletes it.
     */
    static synchronized String readerPage(Element page, StandInServer.Request request) {
        StringBuilder out = new StringBuilder("<Root><UnitName>").append(escape(page.getAttribute("unit")))
                .append("</UnitName><Template default=\"t1\"/>");
        Element account = StandInServer.elements(page.getOwnerDocument().getDocumentElement(), "account").get(0);
        Element reader = reader(account, request.query("account"), request.query("password"));
        if (reader == null) {
            return out.append("<LoginInfo logined=\"false\"/><Articles></Articles></Root>").toString();
        }
        String token = "T" + reader.getAttribute("id") + "-" + (++sessions);
        tokens.put(token, reader);
        out.append("<LoginInfo logined=\"true\" name=\"").append(escape(reader.getAttribute("name")))
                .append("\" tokenId=\"").append(token).append("\"/><Articles>");
        for (Element message : StandInServer.elements(reader, "message")) {
            out.append("<Article targetType=\"cp\" targetId=\"").append(escape(message.getAttribute("id"))).append("\"><title>")
                    .append(escape(message.getAttribute("title"))).append("</title><subtitle>")
                    .append(escape(message.getAttribute("subtitle"))).append("</subtitle><itemAction type=\"delete\" url=\"")
                    .append(escape("message/delete?id=" + message.getAttribute("id") + "&tokenId=" + token))
                    .append("\"/></Article>");
        }
        return out.append("</Articles></Root>").toString();
    }

    /** A message of the reader that the token was given to, as a content page (the Reader page's tap adds the token). */
    static synchronized String messagePage(String id, String token, String url) throws StandInServer.NotFound {
        Element message = message(token, id);
        if (message == null) {
            throw new StandInServer.NotFound("no message " + id);
        }
        return "<Root><UnitName>Messages</UnitName><Content xURL=\"" + escape(url) + "\"><Title>" + escape(message.getAttribute("title"))
                + "</Title><Text>" + escape(message.getAttribute("subtitle")) + "</Text></Content></Root>";
    }

    /** Deletes the message (id) of the reader that the token (tokenId) was given to. */
    private static synchronized String deleteMessage(StandInServer.Request request) {
        Element message = message(request.query("tokenId"), request.query("id"));
        if (message == null) {
            return "<Root status=\"fail\"><Msg>No such message.</Msg></Root>";
        }
        message.getParentNode().removeChild(message);
        return "<Root status=\"success\"><Msg>The message is deleted.</Msg></Root>";
    }

    private static Element message(String token, String id) {
        Element reader = tokens.get(token);
        for (Element message : reader == null ? new ArrayList<Element>() : StandInServer.elements(reader, "message")) {
            if (message.getAttribute("id").equals(id)) {
                return message;
            }
        }
        return null;
    }

    /** One page (nowpage, pagesize) of a record list, sorted by a bare parameter=<field> (sorttype:1 descending). */
    private static String records(Element account, String[] list, StandInServer.Request request) {
        Element reader = reader(account, request);
        if (reader == null) {
            return "<root status=\"fail\"><msg>Please log in.</msg></root>";
        }
        List<Element> rows;
        synchronized (AccountReplies.class) {
            rows = StandInServer.elements(reader, list[1]);
        }
        for (String parameter : request.query.getOrDefault("parameter", new ArrayList<>())) {
            if (!parameter.contains(":")) {
                Comparator<Element> order = Comparator.comparing(row -> row.getAttribute(parameter));
                rows.sort("1".equals(request.parameter("sorttype")) ? order.reversed() : order);
            }
        }
        StringBuilder out = new StringBuilder("<root status=\"success\"><display>");
        for (int i = 2; i < list.length; i += 3) {
            out.append("<field tag=\"").append(list[i]).append("\" type=\"").append(list[i + 1]).append("\">")
                    .append(list[i + 2]).append("</field>");
        }
        out.append("</display><rows data-count=\"").append(rows.size()).append("\">");
        for (Element row : page(rows, request)) {
            out.append("<row>");
            for (int i = 2; i < list.length; i += 3) {
                out.append('<').append(list[i]).append('>').append(escape(row.getAttribute(list[i])))
                        .append("</").append(list[i]).append('>');
            }
            if (row.getTagName().equals("hold")) {
                out.append("<itemActions><itemAction module=\"ReaderOperationsModel\" method=\"CancelHold\" type=\"delete\" name=\"Cancel hold\" confirmText=\"Cancel the hold on ")
                        .append(escape(row.getAttribute("title"))).append("?\"><param name=\"holdId\" value=\"")
                        .append(escape(row.getAttribute("id"))).append("\"/></itemAction></itemActions>");
            }
            out.append("</row>");
        }
        out.append("</rows>");
        if (list[1].equals("loan")) {
            out.append("<BatchActions><BatchAction submitModule=\"ReaderOperationsModel\" submitMethod=\"RenewBooks\" type=\"update\" name=\"Renew\" confirmText=\"Renew the selected books for 14 more days?\"><KeyAttribute>barcode</KeyAttribute></BatchAction></BatchActions>");
        }
        out.append("<SortableFields>");
        for (int i = 2; i < list.length; i += 3) {
            out.append("<field paramName=\"").append(list[i]).append("\" name=\"")
                    .append(list[i + 2].isEmpty() ? "Title" : list[i + 2]).append("\"/>");
        }
        return out.append("</SortableFields></root>").toString();
    }

    private static List<Element> page(List<Element> rows, StandInServer.Request request) {
        int size = Integer.parseInt(request.parameter("pagesize").isEmpty() ? "10" : request.parameter("pagesize"));
        int from = (Integer.parseInt(request.parameter("nowpage").isEmpty() ? "1" : request.parameter("nowpage")) - 1) * size;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    /** Personal functions: one row per function, opening its list, with the list's count. */
    private static String functions(Element account, StandInServer.Request request) {
        Element reader = reader(account, request);
        if (reader == null) {
            return "<root status=\"fail\"><msg>Please log in.</msg></root>";
        }
        StringBuilder out = new StringBuilder("<root status=\"success\"><display><field tag=\"functionName\" type=\"title\"></field>"
                + "<field tag=\"count\" type=\"count\"></field></display><rows data-count=\"");
        List<Element> functions = StandInServer.elements(account, "function");
        out.append(functions.size()).append("\">");
        for (Element function : functions) {
            String method = function.getAttribute("method");
            out.append("<row targetType=\"valnovan\" module=\"ReaderInfoModel\" method=\"").append(method)
                    .append("\" needLogin=\"true\"><functionName>").append(escape(function.getAttribute("name")))
                    .append("</functionName>");
            for (String[] list : LISTS) {
                if (list[0].equals(method)) {
                    out.append("<count>").append(StandInServer.elements(reader, list[1]).size()).append("</count>");
                }
            }
            out.append("</row>");
        }
        return out.append("</rows></root>").toString();
    }

    /** StatusHandler's shape: each checked loan (parameter barcode:a,b) is due 14 days later. */
    private static synchronized String renew(Element account, StandInServer.Request request) {
        Element reader = reader(account, request);
        if (reader == null) {
            return "<Root status=\"fail\"><Msg messageType=\"error\">Please log in.</Msg></Root>";
        }
        List<String> barcodes = Arrays.asList(request.parameter("barcode").split(","));
        StringBuilder renewed = new StringBuilder();
        for (Element loan : StandInServer.elements(reader, "loan")) {
            if (barcodes.contains(loan.getAttribute("barcode"))) {
                loan.setAttribute("due", LocalDate.parse(loan.getAttribute("due")).plusDays(14).toString());
                renewed.append(renewed.length() > 0 ? ", " : "").append(loan.getAttribute("title"))
                        .append(" is due ").append(loan.getAttribute("due"));
            }
        }
        if (renewed.length() == 0) {
            return "<Root status=\"fail\"><Msg messageType=\"error\">No such loan.</Msg></Root>";
        }
        return "<Root status=\"success\"><Msg>Renewed: " + escape(renewed.toString()) + ".</Msg></Root>";
    }

    private static synchronized String cancelHold(Element account, StandInServer.Request request) {
        Element reader = reader(account, request);
        if (reader != null) {
            for (Element hold : StandInServer.elements(reader, "hold")) {
                if (hold.getAttribute("id").equals(request.parameter("holdId"))) {
                    reader.removeChild(hold);
                    return "<Root status=\"success\"><Msg>The hold on " + escape(hold.getAttribute("title"))
                            + " is cancelled.</Msg></Root>";
                }
            }
        }
        return "<Root status=\"fail\"><Msg messageType=\"error\">No such hold.</Msg></Root>";
    }

    /** The copy at the desk with its Borrow action, disabled when the reader may not borrow it. */
    private static synchronized String copy(Element account, StandInServer.Request request) {
        StringBuilder out = new StringBuilder("<root status=\"success\"><display><field tag=\"title\" type=\"title\"></field>"
                + "<field tag=\"author\" type=\"normal\">Author</field><field tag=\"barcode\" type=\"normal\">Barcode</field></display>");
        Element copy = copy(account, request.parameter("barcode"));
        if (copy == null) {
            return out.append("<rows data-count=\"0\"></rows></root>").toString();
        }
        String reason = reader(account, request) == null ? "Please log in." : copy.getAttribute("reason");
        out.append("<rows data-count=\"1\"><row><title>").append(escape(copy.getAttribute("title"))).append("</title><author>")
                .append(escape(copy.getAttribute("author"))).append("</author><barcode>").append(escape(copy.getAttribute("barcode")))
                .append("</barcode><itemActions><itemAction module=\"ReaderOperationsModel\" method=\"LendBookUsingBarcode\" type=\"update\" name=\"Borrow\"");
        if (!reason.isEmpty()) {
            out.append(" disabled=\"true\" disabledMessage=\"").append(escape(reason)).append('"');
        }
        return out.append("/></itemActions></row></rows></root>").toString();
    }

    /** Lends the copy to the reader for 14 days; holdId -1 and msg tell why not. */
    private static synchronized String lend(Element account, StandInServer.Request request) {
        Element reader = reader(account, request);
        Element copy = copy(account, request.parameter("barcode"));
        String reason = reader == null ? "Please log in." : copy == null ? "No such copy." : copy.getAttribute("reason");
        if (!reason.isEmpty()) {
            return "<root status=\"fail\"><holdId>-1</holdId><msg>" + escape(reason) + "</msg></root>";
        }
        Element loan = reader.getOwnerDocument().createElement("loan");
        loan.setAttribute("barcode", copy.getAttribute("barcode"));
        loan.setAttribute("title", copy.getAttribute("title"));
        loan.setAttribute("due", LocalDate.now().plusDays(14).toString());
        reader.appendChild(loan);
        copy.setAttribute("reason", "This copy is already on loan.");
        return "<root status=\"success\"><holdId>L-" + escape(loan.getAttribute("barcode")) + "</holdId><barcode>"
                + escape(loan.getAttribute("barcode")) + "</barcode><returnDate>" + loan.getAttribute("due")
                + "</returnDate></root>";
    }

    /** PageXmlHandler's InsertAction: the application's text fields, submitted to the registration's submit action. */
    private static String registrationForm(Element registration) {
        StringBuilder out = new StringBuilder("<Root status=\"success\"><InsertAction name=\"")
                .append(escape(registration.getAttribute("name"))).append("\" submitModule=\"")
                .append(registration.getAttribute("submitModule")).append("\" submitMethod=\"")
                .append(registration.getAttribute("submitMethod")).append("\">");
        for (Element field : StandInServer.elements(registration, "field")) {
            out.append("<field text=\"").append(escape(field.getAttribute("text"))).append("\" type=\"text\" name=\"")
                    .append(field.getAttribute("name")).append("\" required=\"").append(field.getAttribute("required"))
                    .append("\" readonly=\"false\" defaultValue=\"\"/>");
        }
        return out.append("</InsertAction></Root>").toString();
    }

    /** Registers a reader from the fields sent, under the card number after the highest one, who can then log in. */
    private static synchronized String register(Element account, Element registration, StandInServer.Request request) {
        for (Element field : StandInServer.elements(registration, "field")) {
            if ("true".equals(field.getAttribute("required")) && request.parameter(field.getAttribute("name")).trim().isEmpty()) {
                return "<Root status=\"fail\"><Msg messageType=\"error\">Fill in " + escape(field.getAttribute("text")) + ".</Msg></Root>";
            }
        }
        int last = 0;
        for (Element reader : StandInServer.elements(account, "reader")) {
            last = Math.max(last, Integer.parseInt(reader.getAttribute("id").substring(1)));
        }
        Element reader = account.getOwnerDocument().createElement("reader");
        reader.setAttribute("id", "R" + (last + 1));
        reader.setAttribute("pw", request.parameter("pw"));
        reader.setAttribute("name", request.parameter("name"));
        reader.setAttribute("memberId", "M-" + (last + 1));
        reader.setAttribute("count", "0");
        account.insertBefore(reader, registration);
        return "<Root status=\"success\"><Msg>Welcome, " + escape(request.parameter("name")) + ". Your card number is "
                + reader.getAttribute("id") + ".</Msg></Root>";
    }

    private static Element copy(Element account, String barcode) {
        for (Element copy : StandInServer.elements(account, "copy")) {
            if (copy.getAttribute("barcode").equals(barcode)) {
                return copy;
            }
        }
        return null;
    }
}
