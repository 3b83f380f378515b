package app.rss;

/**
 * One item of an RSS feed.
 */
public class RssItem {

    /**
     * Every field is null until set, so an item without a given tag keeps null there.
     */
    public String title;
    public String link;
    public String description;
    public String pubDate;
    public String guid;
}
