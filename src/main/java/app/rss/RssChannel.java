package app.rss;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One RSS feed as RssFeedHandler reads it: the channel fields and its items.
 */
public class RssChannel {

    public String title;
    public String description;
    public String lastBuildDate;
    public String publisher;
    public List<RssItem> items = new ArrayList<RssItem>();
    /**
     * Only items starts non-null, so items can be added at once; the other fields stay null or 0
     * until set.
     */
    public int itemCount;

    public RssChannel(Context context) {
    }
}
