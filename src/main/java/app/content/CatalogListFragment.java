/*
 * Shows a landing page's content as a three-column grid in one of two modes. In category mode,
 * tapping an item opens a new fragment filtered by category code; in article mode, the articles
 * are filtered by an attribute and tapping one opens its target URL. onCreate copies the filter
 * and search settings from the arguments, onCreateView may enable the search bar, and populateList
 * builds the adapter from the page handler's data. Category taps and searches both write their
 * filter into the held arguments bundle and pass it to AppUtils.openFragment, so a new filter
 * means a new fragment.
 */
package app.content;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.callback.StringCallback;
import app.common.AppUtils;
import app.common.IdRes;
import app.list.BookGridAdapter;
import app.model.KeyValueItem;
import app.library.parser.ArticlePageHandler;
import app.ui.helpers.ListItem;

import jaltetix.phone.search.SearchBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CatalogListFragment extends LandingPageFragment {
    public String searchHint;
    public String localSearchEnabled;

    /**
     * prepareItems returns nothing unless both filterAttr and filterValue are non-null, so an
     * unfiltered article page shows an empty grid.
     */
    public String filterAttr; // filter key
    public String filterValue; // filter value
    public boolean filterIsLike = false; // fuzzy match or strict match
    public BookGridAdapter adapter;
    public ListView listView;
    /**
     * The cell maths in populateList divides by a literal 3.0, so changing this value alone still
     * leaves cells sized for three columns.
     */
    public int columnCount;

    @Override
    public void resetData() {
        pageHandler = new ArticlePageHandler();
    }

    @Override
    public void populateList() {
        listView = (ListView) rootView.findViewById(IdRes.listView);
        columnCount = 3;

        if (showCategories)
        {
            adapter = new BookGridAdapter(getActivity(), columnCount, null);
            adapter.bookItems = pageHandler.getCatItems();
            listView.setAdapter(adapter);

            ListView targetList = listView;
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    KeyValueItem floor = (KeyValueItem) pageHandler.getCatItems().get(position);
                    // These puts go into the bundle this fragment holds, so its other keys carry
                    // over to the child. The child filters strictly on CatCode equal to the tapped
                    // item's name, shows the item's value as its text, and has local search turned
                    // off.
                    arguments.putSerializable(AppUtils.textKey, floor.value);
                    arguments.putBoolean("COME_FROM_CAT", true);
                    arguments.putString("FILTER_VALUE", floor.name);
                    arguments.putString("FILTER_ATTR", "CatCode");
                    arguments.putBoolean("FILTER_IS_LIKE", false);
                    arguments.putString(AppUtils.enableLocalSearchKey, "false");
                    // An updatable page clears the update mode before opening, so the child does
                    // not inherit "updatable".
                    if (updateMode != null && updateMode.equals("updatable"))
                    {
                        arguments.putString(AppUtils.updateModeKey, null);
                    }
                    AppUtils.openFragment(getActivity(), arguments);
                }
            };
            targetList.setOnItemClickListener(listener);
        }
        else
        {
            adapter = new BookGridAdapter(getActivity(), columnCount, itemClickListener);
            adapter.listItems = prepareItems(adapter, filterAttr, filterValue, filterIsLike);
            // cell size from the screen width: a third of it less a margin, height 4/3 of the width
            double screenWidth = adapter.context.getResources().getDisplayMetrics().widthPixels;
            double width = screenWidth * 1.0;
            // Example for a 1080-pixel screen: padding = (int)(1080 / 100 * 2) = 21, and cellWidth
            // = (int)(1080 / 3) - 21 = 339. Both values are also stored on the adapter.
            double cellWidth = adapter.cellWidth = (int) (width / 3.0) - (adapter.cellPadding = (int) (width / 100.0 * 2.0));
            // Continuing the example: cellHeight = (int)(339 / 3 * 4) = 452.
            adapter.cellHeight = (int) (cellWidth * 1.0 / 3.0 * 4.0);
            listView.setAdapter(adapter);
        }
        // searchBar is set only in onCreateView when local search is on; this step echoes the
        // current filter value into its text box.
        if(searchBar!=null){
            searchBar.setSearchWord(filterValue);
            searchBar.searchEditText.setText(searchBar.searchWord);
            searchBar.refresh();
            searchBar.invalidate();
        }
    }

    /**
     * Reads the clicked view's tag as an image URL and opens, with ACTION_VIEW, the targetUrl of
     * the first article whose imageUrl equals it. Articles sharing an image therefore all open the
     * first one's target. Taps do nothing in category mode.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!showCategories) {
                String tag = (String) v.getTag();
                List<ListItem> articles = adapter.listItems;
                if (articles != null) {
                    for (ListItem article : articles) {
                        if (article.imageUrl != null && article.imageUrl.equals(tag)) {
                            Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(article.targetUrl));
                            getActivity().startActivity(browserIntent);
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // "true" shows the search bar.
        localSearchEnabled = arguments.getString(AppUtils.enableLocalSearchKey);
        searchHint = arguments.getString(AppUtils.searchHintKey);
        filterAttr = arguments.getString("FILTER_ATTR");
        filterValue = arguments.getString("FILTER_VALUE");
        // getBoolean yields false for a missing key, so strict matching is the default.
        filterIsLike = arguments.getBoolean("FILTER_IS_LIKE");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (localSearchEnabled != null && localSearchEnabled.equals("true")) {
            StringCallback searchCallback = new StringCallback() {
                @Override
                public void onResult(String text) {
                    // Each search opens a new fragment that fuzzy-matches the typed text against
                    // article titles, keeps search on and reuses this page's title. It changes the
                    // held bundle the same way a category tap does.
                    arguments.putSerializable(AppUtils.textKey, title);
                    arguments.putString(AppUtils.enableLocalSearchKey, "true");
                    arguments.putBoolean("COME_FROM_CAT", true);
                    arguments.putBoolean("FILTER_IS_LIKE", true);
                    arguments.putString("FILTER_VALUE", text);
                    arguments.putString("FILTER_ATTR", "title");
                    if (updateMode != null && updateMode.equals("updatable"))
                    {
                        arguments.putString(AppUtils.updateModeKey, null);
                    }
                    AppUtils.openFragment(getActivity(), arguments);
                }
            };

            LinearLayout layout = (LinearLayout) rootView.findViewById(IdRes.searchLayout);
            layout.setVisibility(View.VISIBLE);
            searchBar = (SearchBar) rootView.findViewById(IdRes.cabinetSearchBar);
            searchBar.initViews();
            if (searchHint != null) {
                searchBar.setHint(searchHint);
            }
            searchBar.setSearchStrategy(searchCallback);
        }

        return rootView;
    }

    /**
     * Articles and targets are read at the same index i, so getArticles() and getArticleTargets()
     * must stay parallel lists. A matched article needs title and image, and its target needs
     * targetType and targetUrl, since each is read with toString(). Example: the value "art"
     * fuzzy-matches a title "Smart art" but strictly matches only a title that is exactly "art".
     */
    private List<ListItem> prepareItems(BookGridAdapter adapter, String attr, String value, boolean isLike) {
        ArrayList<ListItem> refined = new ArrayList<ListItem>();

        if (attr != null && value != null) {
            for (int i = 0; i < pageHandler.getArticles().size(); i++) {
                Map<String,String> article = (Map) pageHandler.getArticles().get(i);
                // An article without the attribute is skipped; strict
                // matching is case-sensitive equality, fuzzy matching is containment.
                if ((!isLike && value.equals(article.get(attr))) ||
                        (isLike && article.get(attr) != null && article.get(attr).toString().indexOf(value) > -1))
                {
                    Map<String,String> target = pageHandler.getArticleTargets().get(i);
                    ListItem listItem = new ListItem();
                    listItem.category = catCode;
                    listItem.targetType = target.get("targetType").toString();
                    listItem.targetUrl = target.get("targetUrl").toString();
                    listItem.title = article.get("title").toString();
                    listItem.imageUrl = article.get("image").toString();
                    refined.add(listItem);
                }
            }
        }

        return refined;
    }
}
