package standin;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Stand-in for the library catalogue behind the data source (BookSearchModel: search, details,
 * holdings, holds, new and popular books, course books, my collection; the branch news of
 * LBSInfolModel; the questionnaires of QuestionnaireModel), for the statistics service and for the
 * e-book system's sign-in pages. Every reply is computed from the catalogue and branches sections
 * of data.xml (the readers of the account section sign holds in) and the request.
 */
public final class CatalogueReplies {
    /** Statistics reports received, as "id,function", oldest first. */
    public static final List<String> statistics = Collections.synchronizedList(new ArrayList<>());

    private static final String BASE = "http://127.0.0.1:" + StandInServer.PORT;

    private final Element catalogue;
    private final List<Element> branches;
    private final Element account;
    /** Sessions of the e-book system (cookie ebook) -> the account signed in. */
    private final Map<String, String> ebookSessions = new ConcurrentHashMap<>();

    private CatalogueReplies(StandInServer server) {
        catalogue = server.data("catalogue");
        branches = StandInServer.elements(server.data("branches"), "branch");
        account = server.data("account");
    }

    /** The request is signed by a reader when its id and pw are those of a reader in the data. */
    private boolean signedIn(StandInServer.Request request) {
        for (Element reader : StandInServer.elements(account, "reader")) {
            if (reader.getAttribute("id").equals(request.query("id")) && reader.getAttribute("pw").equals(request.query("pw"))) {
                return true;
            }
        }
        return false;
    }

    static void register(StandInServer server) {
        CatalogueReplies c = new CatalogueReplies(server);
        server.action("BookSearchModel:BookQueryItems", r -> c.queryItems());
        server.action("BookSearchModel:BookQuery", r -> c.bookList(c.search(r), r));
        server.action("BookSearchModel:NewBookQueryItems", r -> c.newBookForm());
        server.action("BookSearchModel:NewBookQuery", r -> c.bookList(c.newBooks(r), r));
        server.action("BookSearchModel:SClassBookSearchHoldResult", r -> c.bookList(c.courseBooks(r.parameter("scId")), r));
        server.action("BookSearchModel:HotLendBookList", r -> c.covers(c.sorted("lends")));
        server.action("BookSearchModel:NewBookList", r -> c.covers(c.sorted("added")));
        server.action("BookSearchModel:SpecialClassInfo", r -> c.courses());
        server.action("BookSearchModel:GetBookDetail", r -> c.detail(c.book(r.parameter("id"))));
        server.action("BookSearchModel:GetHoldByBid", r -> c.holdings(c.book(r.parameter("bid"))));
        server.action("BookSearchModel:GetAtLibHoldByBid", r -> c.holdingBranches(c.book(r.parameter("id"))));
        server.action("BookSearchModel:GetReserveHoldByMarcId", r -> c.pickupBranches(c.book(r.parameter("marcId")), false));
        server.action("BookSearchModel:GetIllHoldByMarcId", r -> c.pickupBranches(c.book(r.parameter("marcId")), true));
        server.action("BookSearchModel:ReserveHoldAdd", r -> c.placeHold(r, false));
        server.action("BookSearchModel:IllHoldAdd", r -> c.placeHold(r, true));
        server.action("BookSearchModel:MyCollectionQueryItems", r -> c.collectionForm(c.book(r.parameter("id"))));
        server.action("BookSearchModel:MyCollectionAdd", c::addToCollection);
        server.action("LBSInfolModel:TPLibraryNewsList", c::news);
        for (Element questionnaire : StandInServer.elements(c.catalogue, "questionnaire")) {
            server.action("QuestionnaireModel:" + questionnaire.getAttribute("id"), r -> c.questionnaire(questionnaire, r));
        }
        server.path("/statistics", "text/xml; charset=utf-8", c::statistics);
        server.path("/ebook", "text/html; charset=utf-8", c::ebook);
        server.path("/web/book", "text/html; charset=utf-8", r -> c.bookPage(c.book(r.query("id"))));
    }

    // ---- books

    private List<Element> books() {
        return StandInServer.elements(catalogue, "book");
    }

    private Element book(String id) {
        for (Element book : books()) {
            if (book.getAttribute("id").equals(id)) {
                return book;
            }
        }
        return null;
    }

    private static List<Element> copies(Element book) {
        return StandInServer.elements(book, "copy");
    }

    private String branchName(String aldavioId) {
        for (Element branch : branches) {
            if (branch.getAttribute("aldavioId").equals(aldavioId)) {
                return branch.getAttribute("name");
            }
        }
        return aldavioId;
    }

    /** BookQuery: the keyword in the chosen field (all fields by default), at the chosen branches. */
    private List<Element> search(StandInServer.Request request) {
        String keyword = request.parameter("input").toLowerCase();
        String field = request.parameter("field");
        String[] attributes;
        switch (field) {
            case "title": case "author": case "subject":
                attributes = new String[] {field};
                break;
            case "ISBN": case "ISSN": case "ACN":
                attributes = new String[] {field.toLowerCase()};
                break;
            default:
                attributes = new String[] {"title", "author", "subject", "publisher", "isbn", "issn", "acn"};
        }
        List<Element> found = new ArrayList<>();
        for (Element book : books()) {
            boolean match = false;
            for (String attribute : attributes) {
                match |= book.getAttribute(attribute).toLowerCase().contains(keyword);
            }
            if (match && atBranches(book, request.parameter("aldavio"))) {
                found.add(book);
            }
        }
        sort(found, request.parameter("sortfield"), request.parameter("sorttype"));
        return found;
    }

    /** The branch choice joins the chosen ids ("A01B02"); none or "ALL" means every branch. */
    private static boolean atBranches(Element book, String aldavio) {
        if (aldavio.isEmpty() || aldavio.contains("ALL")) {
            return true;
        }
        for (Element copy : copies(book)) {
            if (aldavio.contains(copy.getAttribute("aldavioId"))) {
                return true;
            }
        }
        return false;
    }

    private static void sort(List<Element> books, String field, String type) {
        if (!field.isEmpty()) {
            Comparator<Element> order = Comparator.comparing(book -> book.getAttribute(field));
            books.sort("1".equals(type) ? order.reversed() : order);
        }
    }

    /** NewBookQuery: books catalogued in the month, of the subject if one is chosen, newest first. */
    private List<Element> newBooks(StandInServer.Request request) {
        List<Element> found = new ArrayList<>();
        for (Element book : sorted("added")) {
            if (book.getAttribute("added").startsWith(request.parameter("month"))
                    && (request.parameter("subject").isEmpty() || book.getAttribute("subject").equals(request.parameter("subject")))) {
                found.add(book);
            }
        }
        return found;
    }

    private List<Element> courseBooks(String scId) {
        List<Element> found = new ArrayList<>();
        for (Element course : StandInServer.elements(catalogue, "course")) {
            if (course.getAttribute("scId").equals(scId)) {
                for (String id : course.getAttribute("books").split(" ")) {
                    found.add(book(id));
                }
            }
        }
        return found;
    }

    /** Every book, highest value of the attribute first. */
    private List<Element> sorted(String attribute) {
        List<Element> list = books();
        if (attribute.equals("lends")) {
            list.sort(Comparator.comparing((Element book) -> Integer.parseInt(book.getAttribute("lends"))).reversed());
        } else {
            list.sort(Comparator.comparing((Element book) -> book.getAttribute(attribute)).reversed());
        }
        return list;
    }

    private static String cover(Element book) {
        return BASE + "/covers/" + book.getAttribute("id") + ".jpg";
    }

    private static String tag(String name, String text) {
        return "<" + name + ">" + StandInServer.escape(text) + "</" + name + ">";
    }

    private static String field(String tag, String type, String name) {
        return "<field tag=\"" + tag + "\"" + (type == null ? "" : " type=\"" + type + "\"") + ">" + name + "</field>";
    }

    private static String param(String name, String value) {
        return "<param name=\"" + name + "\" value=\"" + StandInServer.escape(value) + "\"/>";
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A page of books (nowpage, pagesize), each row opening the book's detail. */
    private String bookList(List<Element> books, StandInServer.Request request) {
        int size = number(request.parameter("pagesize"), 10);
        int from = Math.min(books.size(), (number(request.parameter("nowpage"), 1) - 1) * size);
        StringBuilder out = new StringBuilder("<Root status=\"success\"><display>")
                .append(field("title", "title", "")).append(field("author", "normal", "Author"))
                .append(field("publisher", "normal", "Publisher")).append(field("year", "normal", "Year"))
                .append(field("acn", "notice", "Call number"))
                .append("</display><rows data-count=\"").append(books.size()).append("\">");
        for (Element book : books.subList(from, Math.min(books.size(), from + size))) {
            out.append("<row targetType=\"valnovan\" module=\"BookSearchModel\" method=\"GetBookDetail\">");
            for (String name : new String[] {"title", "author", "publisher", "year", "acn"}) {
                out.append(tag(name, book.getAttribute(name)));
            }
            out.append("<params>").append(param("id", book.getAttribute("id"))).append("</params></row>");
        }
        out.append("</rows><SortableFields><field paramName=\"title\" name=\"Title\"/>")
                .append("<field paramName=\"author\" name=\"Author\"/><field paramName=\"year\" name=\"Year\"/></SortableFields>");
        return out.append("</Root>").toString();
    }

    /** The cover rows of the popular and new book zones. */
    private String covers(List<Element> books) {
        StringBuilder out = new StringBuilder("<Root status=\"success\"><display>")
                .append(field("title", "title", "")).append("</display><rows data-count=\"").append(books.size()).append("\">");
        for (Element book : books) {
            out.append("<row targetType=\"valnovan\" module=\"BookSearchModel\" method=\"GetBookDetail\">")
                    .append(tag("sid", book.getAttribute("id"))).append(tag("title", book.getAttribute("title")))
                    .append(tag("imgUrl", cover(book)))
                    .append("<params>").append(param("id", book.getAttribute("id"))).append("</params></row>");
        }
        return out.append("</rows></Root>").toString();
    }

    private String queryItems() {
        StringBuilder out = new StringBuilder("<Root status=\"success\"><items id=\"field\">");
        for (Element field : StandInServer.elements(catalogue, "searchField")) {
            out.append(item(field.getAttribute("value"), field.getAttribute("text")));
        }
        out.append("</items><items id=\"aldavio\" multiSection=\"true\">").append(item("ALL", "All branches"));
        for (Element branch : branches) {
            out.append(item(branch.getAttribute("aldavioId"), branch.getAttribute("name")));
        }
        return out.append("</items></Root>").toString();
    }

    private static String item(String value, String text) {
        return "<item value=\"" + StandInServer.escape(value) + "\" text=\"" + StandInServer.escape(text) + "\"/>";
    }

    private String courses() {
        StringBuilder out = new StringBuilder("<Root status=\"success\">");
        for (Element course : StandInServer.elements(catalogue, "course")) {
            out.append("<row>").append(tag("scId", course.getAttribute("scId")))
                    .append(tag("className", course.getAttribute("className")))
                    .append(tag("orgName", course.getAttribute("orgName")))
                    .append(tag("teacherName", course.getAttribute("teacherName")))
                    .append(tag("count", String.valueOf(course.getAttribute("books").split(" ").length))).append("</row>");
        }
        return out.append("</Root>").toString();
    }

    // ---- the detail page and its actions

    private static String itemAction(String module, String method, String name, String needLogin, String disabledMessage, String... params) {
        StringBuilder out = new StringBuilder("<itemAction module=\"").append(module).append("\" method=\"").append(method)
                .append("\" type=\"query\" name=\"").append(StandInServer.escape(name)).append("\" needLogin=\"").append(needLogin).append('"');
        if (disabledMessage != null) {
            out.append(" disabled=\"true\" disabledMessage=\"").append(StandInServer.escape(disabledMessage)).append('"');
        }
        out.append('>');
        for (int i = 0; i < params.length; i += 2) {
            out.append(param(params[i], params[i + 1]));
        }
        return out.append("</itemAction>").toString();
    }

    /** A book's detail with its actions. */
    private String detail(Element book) {
        if (book == null) {
            return "<Root status=\"fail\"><rows data-count=\"0\"></rows><msg>No such record</msg></Root>";
        }
        String id = book.getAttribute("id");
        List<Element> copies = copies(book);
        int onShelf = 0;
        for (Element each : copies) {
            onShelf += each.getAttribute("status").equals("on shelf") ? 1 : 0;
        }
        String available = book.hasAttribute("ebook") ? "E-book"
                : onShelf + " of " + copies.size() + " copies on the shelf";
        StringBuilder out = new StringBuilder("<Root status=\"success\"><display>")
                .append(field("imgUrl", "image", "")).append(field("title", "title", ""))
                .append(field("author", "normal", "Author")).append(field("publisher", "normal", "Publisher"))
                .append(field("year", "normal", "Year")).append(field(book.hasAttribute("issn") ? "issn" : "isbn", "normal", book.hasAttribute("issn") ? "ISSN" : "ISBN"))
                .append(field("acn", "normal", "Call number")).append(field("available", "notice", "Availability"))
                .append(field("bookDesc", null, "Summary"))
                .append("</display><rows data-count=\"1\"><row>").append(tag("imgUrl", cover(book)));
        for (String name : new String[] {"title", "author", "publisher", "year", "isbn", "issn", "acn"}) {
            if (book.hasAttribute(name)) {
                out.append(tag(name, book.getAttribute(name)));
            }
        }
        out.append(tag("available", available)).append(tag("bookDesc", StandInServer.elements(book, "desc").get(0).getTextContent()));
        out.append("<itemActions>");
        if (!copies.isEmpty()) {
            out.append(itemAction("BookSearchModel", "GetHoldByBid", "Holdings(" + copies.size() + ")", "false", null, "bid", id));
            out.append(itemAction("BookSearchModel", "GetReserveHoldByMarcId", "Hold", "true",
                    onShelf == copies.size() ? "Every copy is on the shelf: borrow one at its branch." : null, "marcId", id));
        }
        out.append(itemAction("BookSearchModel", "MyCollectionQueryItems", "Add to my collection", "true", null, "id", id));
        out.append(itemAction("share", "share", "Share", "false", null, "url", BASE + "/web/book?id=" + id));
        if (book.hasAttribute("ebook")) {
            out.append(itemAction("LaunchAnotherApp", "HyRead", "Read the e-book", "false", null,
                    "scheme", book.getAttribute("ebook"), "androidPackageName", book.getAttribute("ebookPackage")));
        } else {
            out.append(itemAction("BookSearchModel", "GetIllHoldByMarcId", "Inter-library hold", "true", null, "marcId", id));
        }
        return out.append("</itemActions></row></rows></Root>").toString();
    }

    /** The book's web page, which "Share" opens. */
    private String bookPage(Element book) throws StandInServer.NotFound {
        if (book == null) {
            throw new StandInServer.NotFound("no such book");
        }
        StringBuilder out = new StringBuilder("<html><body><h3>").append(StandInServer.escape(book.getAttribute("title")))
                .append("</h3><p>").append(StandInServer.escape(book.getAttribute("author") + ", " + book.getAttribute("publisher")
                        + " " + book.getAttribute("year"))).append("</p><ul>");
        for (Element copy : copies(book)) {
            out.append("<li>").append(StandInServer.escape(branchName(copy.getAttribute("aldavioId")) + ": " + copy.getAttribute("status")))
                    .append("</li>");
        }
        return out.append("</ul></body></html>").toString();
    }

    /** Each copy with its branch and state. */
    private String holdings(Element book) {
        List<Element> copies = book == null ? new ArrayList<>() : copies(book);
        StringBuilder out = new StringBuilder("<Root status=\"success\"><display>")
                .append(field("branch", "title", "")).append(field("barcode", "normal", "Barcode"))
                .append(field("acn", "normal", "Call number")).append(field("state", "notice", "State"))
                .append("</display><rows data-count=\"").append(copies.size()).append("\">");
        for (Element copy : copies) {
            String state = copy.getAttribute("status") + (copy.hasAttribute("due") ? ", due " + copy.getAttribute("due") : "");
            out.append("<row>").append(tag("branch", branchName(copy.getAttribute("aldavioId"))))
                    .append(tag("barcode", copy.getAttribute("barcode"))).append(tag("acn", book.getAttribute("acn")))
                    .append(tag("state", state)).append("</row>");
        }
        return out.append("</rows></Root>").toString();
    }

    /** The branches holding a copy, for the map. */
    private String holdingBranches(Element book) {
        Set<String> ids = new LinkedHashSet<>();
        for (Element copy : book == null ? new ArrayList<Element>() : copies(book)) {
            ids.add(copy.getAttribute("aldavioId"));
        }
        StringBuilder out = new StringBuilder("<Root status=\"success\">");
        for (String id : ids) {
            out.append(tag("aldavioId", id));
        }
        return out.append("</Root>").toString();
    }

    /**
     * The branches to pick a hold up at: every branch for a hold, the branches without a copy for
     * an inter-library hold. Each row's action places the hold.
     */
    private String pickupBranches(Element book, boolean interLibrary) {
        List<String> rows = new ArrayList<>();
        for (Element branch : branches) {
            String aldavioId = branch.getAttribute("aldavioId");
            int here = 0;
            for (Element copy : book == null ? new ArrayList<Element>() : copies(book)) {
                here += copy.getAttribute("aldavioId").equals(aldavioId) ? 1 : 0;
            }
            if (book != null && (!interLibrary || here == 0)) {
                rows.add("<row>" + tag("branch", branch.getAttribute("name")) + tag("address", branch.getAttribute("address"))
                        + tag("copies", here + " copies here") + "<itemActions>"
                        + itemAction("BookSearchModel", interLibrary ? "IllHoldAdd" : "ReserveHoldAdd",
                                interLibrary ? "Request to this branch" : "Pick up here", "true", null,
                                "marcId", book.getAttribute("id"), "aldavioId", aldavioId)
                        + "</itemActions></row>");
            }
        }
        return "<Root status=\"success\"><display>" + field("branch", "title", "") + field("address", "normal", "Address")
                + field("copies", "notice", "") + "</display><rows data-count=\"" + rows.size() + "\">"
                + String.join("", rows) + "</rows></Root>";
    }

    private static String status(boolean success, String message) {
        return "<Root status=\"" + (success ? "success" : "fail") + "\"><Msg messageType=\"" + (success ? "normal" : "error")
                + "\">" + StandInServer.escape(message) + "</Msg></Root>";
    }

    /** A hold needs a signed-in reader and no copy on the shelf at the pick-up branch. */
    private String placeHold(StandInServer.Request request, boolean interLibrary) {
        Element book = book(request.parameter("marcId"));
        String aldavioId = request.parameter("aldavioId");
        if (!signedIn(request)) {
            return status(false, "Please sign in first.");
        }
        if (book == null) {
            return status(false, "No such record.");
        }
        for (Element copy : copies(book)) {
            if (!interLibrary && copy.getAttribute("aldavioId").equals(aldavioId) && copy.getAttribute("status").equals("on shelf")) {
                return status(false, "A copy is on the shelf at " + branchName(aldavioId) + ": borrow it there.");
            }
        }
        return status(true, (interLibrary ? "Inter-library hold placed: " : "Hold placed: ") + book.getAttribute("title")
                + ", pick up at " + branchName(aldavioId) + ".");
    }

    private String collectionForm(Element book) {
        StringBuilder out = new StringBuilder("<Root status=\"success\"><InsertAction name=\"Add to my collection\"")
                .append(" submitModule=\"BookSearchModel\" submitMethod=\"MyCollectionAdd\">")
                .append("<field text=\"Folder\" type=\"select\" name=\"oldcate\" required=\"false\" readonly=\"false\" defaultValue=\"\">");
        for (Element folder : StandInServer.elements(catalogue, "folder")) {
            out.append("<option text=\"").append(StandInServer.escape(folder.getAttribute("text")))
                    .append("\" value=\"").append(folder.getAttribute("value")).append("\"/>");
        }
        out.append("</field><field text=\"Or a new folder\" type=\"text\" name=\"newcate\" required=\"false\" readonly=\"false\" defaultValue=\"\"/>")
                .append("<field text=\"\" type=\"hidden\" name=\"id\" required=\"false\" readonly=\"true\" defaultValue=\"")
                .append(book == null ? "" : book.getAttribute("id")).append("\"/></InsertAction></Root>");
        return out.toString();
    }

    private String addToCollection(StandInServer.Request request) {
        Element book = book(request.parameter("id"));
        String folder = request.parameter("newcate");
        for (Element each : StandInServer.elements(catalogue, "folder")) {
            if (folder.isEmpty() && each.getAttribute("value").equals(request.parameter("oldcate"))) {
                folder = each.getAttribute("text");
            }
        }
        if (!signedIn(request)) {
            return status(false, "Please sign in first.");
        }
        if (book == null || folder.isEmpty()) {
            return status(false, "Choose a folder or name a new one.");
        }
        return status(true, "Added " + book.getAttribute("title") + " to " + folder + ".");
    }

    // ---- new-book query form

    private String newBookForm() {
        Set<String> months = new LinkedHashSet<>();
        Set<String> subjects = new LinkedHashSet<>();
        for (Element book : sorted("added")) {
            months.add(book.getAttribute("added").substring(0, 7));
            subjects.add(book.getAttribute("subject"));
        }
        StringBuilder out = new StringBuilder("<Root status=\"success\"><QueryAction name=\"NewBookQueryItem\"")
                .append(" submitModule=\"BookSearchModel\" submitMethod=\"NewBookQuery\"><tabs id=\"by\" text=\"\"><tab id=\"month\" text=\"By month\">")
                .append("<field text=\"Catalogued in\" type=\"select\" name=\"month\" required=\"true\" readonly=\"false\" defaultValue=\"\">");
        for (String month : months) {
            out.append("<option text=\"").append(month).append("\" value=\"").append(month).append("\"/>");
        }
        out.append("</field><field text=\"Subject\" type=\"select\" name=\"subject\" required=\"false\" readonly=\"false\" defaultValue=\"\">")
                .append("<option text=\"All subjects\" value=\"\"/>");
        for (String subject : subjects) {
            out.append("<option text=\"").append(StandInServer.escape(subject)).append("\" value=\"").append(StandInServer.escape(subject)).append("\"/>");
        }
        return out.append("</field></tab></tabs></QueryAction></Root>").toString();
    }

    // ---- branch news

    /** News of a branch (aldavioId) or of the week from a date (beginDate, yyyy/MM/dd or yyyy-MM-dd), by date. */
    private String news(StandInServer.Request request) {
        String aldavioId = request.parameter("aldavioId");
        String from = request.parameter("beginDate").replace('/', '-');
        String to = from.isEmpty() ? "9999" : java.time.LocalDate.parse(from).plusDays(6).toString();
        List<Element> items = StandInServer.elements(catalogue, "news");
        items.sort(Comparator.comparing(each -> each.getAttribute("date")));
        StringBuilder out = new StringBuilder("<Root status=\"success\">");
        for (Element news : items) {
            if ((aldavioId.isEmpty() || news.getAttribute("aldavioId").equals(aldavioId))
                    && news.getAttribute("date").compareTo(from) >= 0 && news.getAttribute("date").compareTo(to) <= 0) {
                out.append("<row targetType=\"url\" targetUrl=\"").append(StandInServer.escape(news.getAttribute("url"))).append("\">")
                        .append(tag("tabName", news.getAttribute("tab"))).append(tag("title", news.getTextContent()))
                        .append(tag("devisionName", news.getAttribute("division"))).append(tag("postDate", news.getAttribute("date").replace('-', '/')))
                        .append("</row>");
            }
        }
        return out.append("</Root>").toString();
    }

    // ---- questionnaires

    /** Without answers: the form, submitted to the same action. With answers: the thanks. */
    private String questionnaire(Element questionnaire, StandInServer.Request request) {
        List<Element> questions = StandInServer.elements(questionnaire, "question");
        boolean answered = false;
        for (Element question : questions) {
            if (!request.parameter(question.getAttribute("name")).isEmpty()) {
                answered = true;
                if (question.getAttribute("type").equals("select")
                        && !request.parameter(question.getAttribute("name")).matches(optionValues(question))) {
                    return status(false, "Unknown answer to: " + question.getAttribute("text"));
                }
            }
        }
        if (answered) {
            return status(true, "Thank you for answering " + questionnaire.getAttribute("title") + ".");
        }
        StringBuilder out = new StringBuilder("<Root status=\"success\"><InsertAction name=\"")
                .append(StandInServer.escape(questionnaire.getAttribute("title"))).append("\" submitModule=\"QuestionnaireModel\" submitMethod=\"")
                .append(questionnaire.getAttribute("id")).append("\">");
        for (Element question : questions) {
            out.append("<field text=\"").append(StandInServer.escape(question.getAttribute("text"))).append("\" type=\"")
                    .append(question.getAttribute("type")).append("\" name=\"").append(question.getAttribute("name"))
                    .append("\" required=\"").append(question.getAttribute("required")).append("\" readonly=\"false\" defaultValue=\"\">");
            for (Element option : StandInServer.elements(question, "option")) {
                out.append(item(option.getAttribute("value"), option.getAttribute("text")).replace("<item ", "<option "));
            }
            out.append("</field>");
        }
        return out.append("</InsertAction></Root>").toString();
    }

    private static String optionValues(Element question) {
        List<String> values = new ArrayList<>();
        for (Element option : StandInServer.elements(question, "option")) {
            values.add(java.util.regex.Pattern.quote(option.getAttribute("value")));
        }
        return String.join("|", values);
    }

    // ---- statistics and the e-book system

    private String statistics(StandInServer.Request request) {
        boolean ok = !request.query("id").isEmpty() && !request.query("function").isEmpty();
        if (ok) {
            statistics.add(request.query("id") + "," + request.query("function"));
        }
        return "<appreport result=\"" + (ok ? "success" : "fail") + "\"/>";
    }

    /**
     * The e-book system: service/authCenter.jsp reads the AES-encrypted, Base64 sign-in request of
     * the app, signs the account in (cookie ebook) and sends the reader on to rdurl; lend_history and
     * my_ebook list the signed-in account's e-book loans (ebookLoan).
     */
    private String ebook(StandInServer.Request request) throws Exception {
        String page = request.path.substring("/ebook/".length());
        if (page.equals("service/authCenter.jsp")) {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"));
            String xml = new String(cipher.doFinal(Base64.getDecoder().decode(request.query("data"))), StandardCharsets.UTF_8);
            Element signIn = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            String account = StandInServer.elements(signIn, "account").get(0).getTextContent();
            if (account.isEmpty() || account.equals("null")) {
                return "<html><body><p>Sign-in failed: no library account.</p></body></html>";
            }
            String session = UUID.randomUUID().toString();
            ebookSessions.put(session, account);
            request.exchange.getResponseHeaders().add("Set-Cookie", "ebook=" + session + "; Path=/ebook");
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + StandInServer.escape(request.query("rdurl"))
                    + "\"></head><body><p>Signed in to the e-book system of " + StandInServer.escape(StandInServer.elements(signIn, "unit").get(0).getTextContent())
                    + " as " + StandInServer.escape(account) + ".</p></body></html>";
        }
        if (!page.equals("lend_history") && !page.equals("my_ebook")) {
            throw new StandInServer.NotFound("no page " + page);
        }
        String cookie = request.exchange.getRequestHeaders().getFirst("Cookie");
        String account = cookie == null ? null : ebookSessions.get(cookie.replaceAll(".*ebook=([^;]*).*", "$1"));
        if (account == null) {
            return "<html><body><p>Please sign in to the e-book system from the app.</p></body></html>";
        }
        StringBuilder out = new StringBuilder("<html><body><h1>").append(page.equals("my_ebook") ? "My e-books" : "E-book lend history").append("</h1><ul>");
        for (Element loan : StandInServer.elements(catalogue, "ebookLoan")) {
            // my_ebook: the account's loans not yet returned; lend_history: all its loans
            if (loan.getAttribute("reader").equals(account) && (page.equals("lend_history") || !loan.hasAttribute("returned"))) {
                out.append("<li>").append(StandInServer.escape(book(loan.getAttribute("book")).getAttribute("title"))).append("</li>");
            }
        }
        return out.append("</ul></body></html>").toString();
    }
}
