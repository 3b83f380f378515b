/*
 * Registers paths and data-source actions that build XML, RSS and HTML replies from the server's
 * "content" section. A /cp id is tried in order: one carrying "&tokenId=" goes to
 * AccountReplies.messagePage, then a cp element, a readerPage, an lp, and last any article inside
 * an lp, with NotFound when none matches. A list page keeps the articles whose lowercased title
 * contains the lowercased curKeyword and, when xCat is set, whose category equals it, then pages
 * them from the 1-based fromItemIndex for pageSize items. Its category counts are taken over those
 * kept articles only, so while xCat is set every other category counts zero. /web serves a web
 * element whose path matches, else any element of the whole document whose url or guid equals the
 * request's address. Every other lookup reads direct children only, so same-named elements nested
 * deeper are not matched.
 */
package standin;

import static standin.StandInServer.escape;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Stands in for the library's content site: content pages and list pages (/cp?id=, /lp?id=), the
 * news feed (/rss?feed=), plain web pages (/web/...), and the data-source actions
 * LBSInfolModel:RelatedURL, ReaderInfoModel:GIPNewsLP and GIPInfoModel:LP. Every reply is computed from
 * the <content> section of data.xml (its cp, lp, feed, web, related and node elements).
 */
final class ContentReplies {
    private ContentReplies() {
    }

    static void register(StandInServer server) {
        Element content = server.data("content");
        server.path("/cp", "text/xml; charset=utf-8", request -> page(content, request));
        server.path("/lp", "text/xml; charset=utf-8", request -> list(content, one(content, "lp", request.query("id")), request));
        server.path("/rss", "text/xml; charset=utf-8", request -> feed(one(content, "feed", request.query("feed"))));
        server.path("/web", "text/html; charset=utf-8", request -> web(content, request));
        server.action("GIPInfoModel:LP", request -> node(content, request.parameter("nodeID")));
        server.action("LBSInfolModel:RelatedURL", request -> related(children(content, "related").get(0)));
        server.action("ReaderInfoModel:GIPNewsLP", request -> newsLinks(one(content, "feed", "news")));
    }

    /** The site serves pages and lists under one address: a cp, the Reader page, a list (lp) or one list article. */
    private static String page(Element content, StandInServer.Request request) throws Exception {
        String id = request.query("id");
        if (id.contains("&tokenId=")) { // a page of the reader who logged in on the Reader page: one of their messages
            return AccountReplies.messagePage(id.substring(0, id.indexOf("&tokenId=")), id.substring(id.indexOf("&tokenId=") + 9), url(request));
        }
        for (Element cp : children(content, "cp")) {
            if (cp.getAttribute("id").equals(id)) {
                return contentPage(cp, request);
            }
        }
        for (Element readerPage : children(content, "readerPage")) {
            if (readerPage.getAttribute("id").equals(id)) {
                return AccountReplies.readerPage(readerPage, request);
            }
        }
        for (Element lp : children(content, "lp")) {
            if (lp.getAttribute("id").equals(id)) {
                return list(content, lp, request);
            }
            for (Element article : children(lp, "article")) {
                if (article.getAttribute("id").equals(id)) {
                    return "<Root><UnitName>" + escape(lp.getAttribute("unit")) + "</UnitName><Content xURL=\""
                            + escape(url(request)) + "\"><Title>" + escape(article.getAttribute("title"))
                            + "</Title><Text>" + escape(text(article)) + "</Text></Content>" + actions(article) + "</Root>";
                }
            }
        }
        throw new StandInServer.NotFound("no page " + id);
    }

    /** PageHandler's shape: one Tab per tab element, then the page's Actions. */
    private static String contentPage(Element cp, StandInServer.Request request) {
        StringBuilder out = new StringBuilder("<Root><UnitName>").append(escape(cp.getAttribute("unit")))
                .append("</UnitName><Content xURL=\"").append(escape(url(request))).append("\"><Title>")
                .append(escape(cp.getAttribute("title"))).append("</Title>");
        for (Element tab : children(cp, "tab")) {
            out.append("<Tab><TabName>").append(escape(tab.getAttribute("name"))).append("</TabName><Text>")
                    .append(escape(tab.getTextContent().trim())).append("</Text></Tab>");
        }
        return out.append("</Content>").append(actions(cp)).append("</Root>").toString();
    }

    /** A page's Actions: each action's text is its ActionName, its other attributes its elements (nodeType: NodeType). */
    private static String actions(Element page) {
        StringBuilder out = new StringBuilder("<Actions>");
        for (Element action : children(page, "action")) {
            out.append("<Action type=\"").append(escape(action.getAttribute("type"))).append("\"><ActionName>")
                    .append(escape(action.getTextContent().trim())).append("</ActionName>");
            NamedNodeMap attributes = action.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.item(i).getNodeName();
                if (!name.equals("type")) {
                    String tag = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    out.append('<').append(tag).append('>').append(escape(attributes.item(i).getNodeValue())).append("</").append(tag).append('>');
                }
            }
            out.append("</Action>");
        }
        return out.append("</Actions>").toString();
    }

    /** An element's own text, without that of its child elements. */
    private static String text(Element element) {
        StringBuilder out = new StringBuilder();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            out.append(child.getNodeType() == Node.TEXT_NODE ? child.getNodeValue() : "");
        }
        return out.toString().trim();
    }

    /**
     * A list page as HomePageHandler and ListPageDao read it: its categories (if any), the
     * articles of category xCat matching curKeyword, from fromItemIndex, pageSize at a time.
     */
    private static String list(Element content, Element lp, StandInServer.Request request) {
        String keyword = request.query("curKeyword").toLowerCase(Locale.ROOT);
        String category = request.query("xCat");
        List<Element> found = new ArrayList<>();
        for (Element article : children(lp, "article")) {
            if (article.getAttribute("title").toLowerCase(Locale.ROOT).contains(keyword)
                    && (category.isEmpty() || category.equals(article.getAttribute("category")))) {
                found.add(article);
            }
        }
        int from = request.query("fromItemIndex").isEmpty() ? 1 : Integer.parseInt(request.query("fromItemIndex"));
        int size = request.query("pageSize").isEmpty() ? found.size() : Integer.parseInt(request.query("pageSize"));
        int to = Math.min(found.size(), from - 1 + size);
        StringBuilder out = new StringBuilder("<Root><UnitName>").append(escape(lp.getAttribute("unit")))
                .append("</UnitName><Template default=\"t1\"/>");
        if (lp.hasAttribute("search")) {
            out.append("<Search enabled=\"true\" hint=\"").append(escape(lp.getAttribute("search")))
                    .append("\" curKeyword=\"").append(escape(request.query("curKeyword"))).append("\"/>");
        }
        out.append("<PartiallyLoadInfo allItemCount=\"").append(found.size()).append("\" startItemIndex=\"").append(from)
                .append("\" endItemIndex=\"").append(to).append("\"/>");
        List<Element> categories = children(lp, "category");
        if (!categories.isEmpty()) {
            out.append("<CatList displayType=\"tab\" allArticleTab=\"first\">");
            for (Element cat : categories) {
                int count = 0;
                for (Element article : found) {
                    count += cat.getAttribute("code").equals(article.getAttribute("category")) ? 1 : 0;
                }
                out.append("<CatItem><CatCode>").append(escape(cat.getAttribute("code"))).append("</CatCode><CatName>")
                        .append(escape(cat.getTextContent().trim())).append("</CatName><CatCount>").append(count)
                        .append("</CatCount></CatItem>");
            }
            out.append("</CatList>");
        }
        out.append("<FieldList><Field name=\"title\" textcolor=\"#333333\"/><Field name=\"subtitle\" textcolor=\"#666666\"/></FieldList><Articles>");
        for (Element article : found.subList(Math.min(from - 1, to), to)) {
            out.append("<Article targetType=\"").append(article.hasAttribute("module") ? "valnovanForm" : "cp")
                    .append("\" targetId=\"").append(escape(article.getAttribute("id")));
            if (article.hasAttribute("module")) { // a form (questionnaire) of the data source
                out.append("\" module=\"").append(escape(article.getAttribute("module"))).append("\" method=\"")
                        .append(escape(article.getAttribute("method")));
            }
            out.append("\"><title>").append(escape(article.getAttribute("title"))).append("</title><subtitle>")
                    .append(escape(article.getAttribute("subtitle"))).append("</subtitle>");
            if (article.hasAttribute("category")) {
                out.append("<CatCode>").append(escape(article.getAttribute("category"))).append("</CatCode>");
            }
            out.append("</Article>");
        }
        return out.append("</Articles></Root>").toString();
    }

    /** RSS 2.0; the channel was last built when its newest item was published. */
    private static String feed(Element feed) {
        List<Element> items = children(feed, "item");
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>")
                .append(escape(feed.getAttribute("title"))).append("</title><link>http://127.0.0.1:18080/web/index.html</link><description>")
                .append(escape(feed.getAttribute("description"))).append("</description><lastBuildDate>")
                .append(escape(items.isEmpty() ? "" : items.get(0).getAttribute("pubDate"))).append("</lastBuildDate><MetaField name=\"DC.Publisher\">")
                .append(escape(feed.getAttribute("publisher"))).append("</MetaField>");
        for (Element item : items) {
            out.append("<item><title>").append(escape(item.getAttribute("title"))).append("</title><link>")
                    .append(escape(item.getAttribute("guid"))).append("</link><description>")
                    .append(escape(item.getTextContent().trim())).append("</description><pubDate>")
                    .append(escape(item.getAttribute("pubDate"))).append("</pubDate><guid>")
                    .append(escape(item.getAttribute("guid"))).append("</guid></item>");
        }
        return out.append("</channel></rss>").toString();
    }

    /** LinkListLoadTask's shape (read with DOM, so no white space between elements). */
    private static String related(Element related) {
        List<Element> groups = children(related, "group");
        StringBuilder out = new StringBuilder("<Root status=\"success\"><Rows data-count=\"").append(groups.size()).append("\">");
        for (Element group : groups) {
            out.append("<row><title>").append(escape(group.getAttribute("title"))).append("</title><Links type=\"")
                    .append(escape(group.getAttribute("type"))).append("\">");
            if (group.hasAttribute("url")) {
                out.append("<URL2 SSO=\"N\">").append(escape(group.getAttribute("url"))).append("</URL2>");
            }
            for (Element link : children(group, "link")) {
                out.append("<Link><itemTitle>").append(escape(link.getTextContent().trim())).append("</itemTitle><URL SSO=\"N\">")
                        .append(escape(link.getAttribute("url"))).append("</URL></Link>");
            }
            out.append("</Links></row>");
        }
        return out.append("</Rows></Root>").toString();
    }

    /** The site's news as links (XmlRowHandler's rows): the same for every reader, so id and pw are not read. */
    private static String newsLinks(Element feed) {
        StringBuilder out = new StringBuilder("<Root status=\"success\">");
        for (Element item : children(feed, "item")) {
            out.append("<row targetType=\"url\" targetUrl=\"").append(escape(item.getAttribute("guid"))).append("\"><title>")
                    .append(escape(item.getAttribute("title"))).append("</title></row>");
        }
        return out.append("</Root>").toString();
    }

    /** One information node as a list page (HomePageHandler): its entries, shown as cards. */
    private static String node(Element content, String nodeId) throws StandInServer.NotFound {
        for (Element node : children(content, "node")) {
            if (node.getAttribute("id").equals(nodeId)) {
                StringBuilder out = new StringBuilder("<Root status=\"success\"><UnitName>").append(escape(node.getAttribute("unit")))
                        .append("</UnitName><Template default=\"t8\"/><FieldList><Field name=\"title\"/><Field name=\"subtitle\"/></FieldList><Articles>");
                for (Element entry : children(node, "entry")) {
                    out.append("<Article targetType=\"").append(escape(entry.getAttribute("type"))).append("\" targetId=\"")
                            .append(escape(entry.getAttribute("node"))).append("\" targetUrl=\"").append(escape(entry.getAttribute("url")))
                            .append("\"><title>").append(escape(entry.getAttribute("title"))).append("</title><subtitle>")
                            .append(escape(entry.getTextContent().trim())).append("</subtitle></Article>");
                }
                return out.append("</Articles></Root>").toString();
            }
        }
        throw new StandInServer.NotFound("<Root status=\"fail\"><Msg>no node " + escape(nodeId) + "</Msg></Root>");
    }

    /** A web page of the data, else the page that an item of the data links to (feed item, link, entry, news). */
    private static String web(Element content, StandInServer.Request request) throws StandInServer.NotFound {
        String path = request.path.substring("/web/".length());
        for (Element page : children(content, "web")) {
            if (page.getAttribute("path").equals(path)) {
                return page.getTextContent();
            }
        }
        String query = request.exchange.getRequestURI().getRawQuery();
        String address = "http://127.0.0.1:" + StandInServer.PORT + request.path + (query == null ? "" : "?" + query);
        for (Element item : StandInServer.elements(content.getOwnerDocument().getDocumentElement(), "*")) {
            if (address.equals(item.getAttribute("url")) || address.equals(item.getAttribute("guid"))) {
                String title = item.hasAttribute("title") ? item.getAttribute("title") : item.getTextContent().trim();
                return "<html><body><h3>" + escape(title) + "</h3><p>" + escape(item.getTextContent().trim()) + "</p></body></html>";
            }
        }
        throw new StandInServer.NotFound("no page " + path);
    }

    private static String url(StandInServer.Request request) {
        return "http://127.0.0.1:" + StandInServer.PORT + request.path + "?id=" + request.query("id");
    }

    /** The element of this tag and id directly under the content section, else a 404. */
    private static Element one(Element content, String tag, String id) throws StandInServer.NotFound {
        for (Element element : children(content, tag)) {
            if (id.equals(element.getAttribute("id"))) {
                return element;
            }
        }
        throw new StandInServer.NotFound("no " + tag + " " + id);
    }

    /** Direct children only: other areas keep their own elements inside <content> too. */
    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && ((Element) child).getTagName().equals(tag)) {
                list.add((Element) child);
            }
        }
        return list;
    }
}
