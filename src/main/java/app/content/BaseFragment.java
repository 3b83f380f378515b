package app.content;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.common.StringResources;
import app.list.AbstractActionAdapter;
import app.rss.RssChannel;
import app.rss.RssContentFragment;
import app.rss.RssDatabaseHelper;
import app.rss.RssFeedHandler;

import jaltetix.phone.gip.MainTabActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BaseFragment extends Fragment
{
  public View rootView;
  public RssChannel feed = null;
  public ProgressBar progressBar;
  public AsyncTask<Void, Integer, Void> loadTask;
  public String dbLastUpdate = "";
  public String xmlLastUpdate = "";
  public RssDatabaseHelper dbHelper;
  public SQLiteDatabase db;
  public String rssId;
  public TextView emptyView;
  public ArrayList<Map<String, Object>> items;
  public String tabName;
  public String feedUrl;
  public String filter;
  public String filterAll = "all";
  public String filterNew = "new";
  public String filterUnread = "unread";
  public String filterRead = "read";
  public String filterFavorite = "favorite";
  public String defaultTemplate;
  public String customTemplate;
  public String template;
  public Bundle extras = new Bundle();

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    AppUtils.checkShowLog("TargetTypeRss", "onCreate");
    Bundle arguments = getArguments();
    this.tabName = arguments.getString(AppUtils.textKey);
    this.feedUrl = arguments.getString(AppUtils.targetFeedKey);
    this.filter = arguments.getString(AppUtils.filterKey);
    this.defaultTemplate = arguments.getString(AppUtils.defaultMode);
    this.customTemplate = arguments.getString(AppUtils.phoneDeviceType);
    if (this.customTemplate != null && this.customTemplate.length() > 0){
      this.template = this.customTemplate;
    } else{
      this.template = this.defaultTemplate;
    }

    this.extras.putString(AppUtils.colorKey, arguments.getString(AppUtils.colorKey));
    this.extras.putString(AppUtils.imageKey, arguments.getString(AppUtils.imageKey));
    this.extras.putString(AppUtils.cellColorKey, arguments.getString(AppUtils.cellColorKey));
    this.extras.putString(AppUtils.cellImageTabKey, arguments.getString(AppUtils.cellImageTabKey));
    this.dbHelper = new RssDatabaseHelper(getActivity());
    this.db = null;
    this.loadTask = new FeedLoadTask();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    MainTabActivity.updateTitle(this.tabName);
    AppUtils.setToolbarTitle(getActivity(), this.tabName, null);
    rootView = inflater.inflate(LayoutRes.list, container, false);
    this.emptyView = ((TextView)rootView.findViewById(IdRes.show_no_item));
    this.progressBar = ((ProgressBar)rootView.findViewById(IdRes.progress_bar));

    AppUtils.checkShowLog("TargetTypeRss", "onCreateView");
    AppUtils.checkShowLog("state", this.loadTask.getStatus().toString());
    if (this.loadTask.isCancelled()) {
      this.loadTask = new FeedLoadTask();
    }
    if (this.loadTask.getStatus() != AsyncTask.Status.FINISHED)
    {
      this.loadTask.execute(new Void[0]);
      AppUtils.checkShowLog("TargetTypeRss", "task execute()");
    }
    else
    {
      AppUtils.checkShowLog("TargetTypeRss", "task not execute()");
      if (this.items.size() == 0)
      {
        this.emptyView.setVisibility(View.VISIBLE);
        AppUtils.checkShowLog("TargetTypeRss", "is 0");
      }
      else
      {
        showItems();
        AppUtils.checkShowLog("TargetTypeRss", "" + this.items.size());
      }
    }
    MainTabActivity.updateTitle(this.tabName);
    return rootView;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    if (this.loadTask.isCancelled()) {
      this.loadTask = new FeedLoadTask();
      this.loadTask.execute(new Void[0]);
    }
  }

  @Override
  public void onStop()
  {
    AppUtils.checkShowLog("TargetTypeRss", "onPause:" + this.loadTask.getStatus());
    if ((this.loadTask != null) && (this.loadTask.getStatus() != AsyncTask.Status.FINISHED))
      AppUtils.checkShowLog("TargetTypeRss", "onPause:" + this.loadTask.cancel(true));
    AppUtils.checkShowLog("TargetTypeRss", "onPause");
    super.onStop();
  }

  public class FeedLoadTask extends AsyncTask<Void, Integer, Void>{
    public FeedLoadTask() {
      super();
    }
    @Override
    public void onPreExecute() {
      super.onPreExecute();
      AppUtils.checkShowLog("onPreExecute", "onPreExecute");
      items = new ArrayList();
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public Void doInBackground(Void... params) {
      AppUtils.checkShowLog("doInBackground","doInBackground");
      AppUtils.checkShowLog("doInBackground","2");
      if(AppUtils.isNetworkAvailable(getActivity()))
      {
        feed = fetchFeed(BaseFragment.this, feedUrl, false);
        AppUtils.checkShowLog("doInBackground","3");
      }
      db = dbHelper.getWritableDatabase();
      String queryget = "SELECT * FROM RSS_feeds WHERE `url` = '" + feedUrl + "'";
      Cursor outcursor = db.rawQuery(queryget, null);

      if (outcursor.getCount() > 0)
      {
        outcursor.moveToFirst();
        rssId = outcursor.getString(0);
        dbLastUpdate = outcursor.getString(4);
      }
      else
      {
        if(feed != null) {
          if (AppUtils.isNetworkAvailable(getActivity())) {
            db = dbHelper.getWritableDatabase();
            ContentValues initialValues = new ContentValues();

            initialValues.put("url", feedUrl);
            initialValues.put("title", feed.title);
            initialValues.put("description", feed.description);
            String date = feed.lastBuildDate;
            if (date == null) {
              date = "";
            } else {
              try {
                date = convertDate(date, 8, TimeZone.getTimeZone("GMT"));
              } catch (Exception e) {
                // keep the date as the feed gave it
              }
            }
            AppUtils.checkShowLog("lastBuildDate", date);
            initialValues.put("last_update", date);
            initialValues.put("publisher", feed.publisher);

            long rssid = db.insertOrThrow("RSS_feeds", null, initialValues);

            if (rssid != -1) {
              String queryrssid = "SELECT * FROM RSS_feeds WHERE `url` LIKE '" + feedUrl + "'";
              Cursor outcursorrssid = db.rawQuery(queryrssid, null);
              outcursorrssid.move((int) rssid);
              if (outcursorrssid.getCount() > 0) {
                outcursorrssid.moveToFirst();
                rssId = outcursorrssid.getString(0);
              }
              outcursorrssid.close();
            }
          }
        }
      }
      outcursor.close();
      db.close();

      if(AppUtils.isNetworkAvailable(getActivity())) {
        if (feed != null) {
          AppUtils.checkShowLog("doInBackground","4");
          xmlLastUpdate = feed.lastBuildDate;
          AppUtils.checkShowLog("XML_lastUpdate",xmlLastUpdate);
          if (!dbLastUpdate.equals("")) {
            AppUtils.checkShowLog("doInBackground","123456");
            xmlLastUpdate = convertDate(xmlLastUpdate, 8, TimeZone.getTimeZone("GMT"));
            Date date=null;
            Date dbDate;
            try{
              SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
              date = sdf.parse(xmlLastUpdate);
              dbDate = sdf.parse(dbLastUpdate);
            }catch(ParseException e){
              AppUtils.checkShowLog("checkAllNews","ParseException:"+e.getMessage());
              dbDate = null;
            }
            AppUtils.checkShowLog("DB_lastUpdate!!!",dbLastUpdate);
            AppUtils.checkShowLog("XML_lastUpdate!!!",xmlLastUpdate);
            if (date != null && dbDate != null && date.after(dbDate)) {
              AppUtils.checkShowLog("doInBackground","5");
              feed = fetchFeed(BaseFragment.this, feedUrl, true);
              saveLastUpdate(BaseFragment.this, xmlLastUpdate);
              saveNewItems(BaseFragment.this);
            }
          } else {
            AppUtils.checkShowLog("doInBackground","6");
            feed = fetchFeed(BaseFragment.this, feedUrl, true);
            AppUtils.checkShowLog("doInBackground","7");
            // stored in the form the next visit compares against (as the branch above does)
            saveLastUpdate(BaseFragment.this, xmlLastUpdate == null ? "" : convertDate(xmlLastUpdate, 8, TimeZone.getTimeZone("GMT")));
            saveNewItems(BaseFragment.this);
          }
        } else {
          AppUtils.checkShowLog("feed!!!","null");
        }
      }
      try{
        Thread.sleep(100);
      }catch(InterruptedException e){
        AppUtils.checkShowLog("!!!!!!!!!!!",e.getMessage());
      }
      if (isCancelled()) {
        return null;
      }
      db = dbHelper.getWritableDatabase();

      AppUtils.checkShowLog("filter",filter);
      String query = null;

      if(filter.equals(filterAll)){
        query = "SELECT * FROM RSS_content WHERE `rssid` = '" + rssId + "' order by pubdate DESC";
      }
      else if(filter.equals(filterNew)){
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String compareTime = dateFormat.format(new Date());
        AppUtils.checkShowLog("compareTime",compareTime);
        compareTime = convertDate(compareTime, -48, TimeZone.getTimeZone("GMT+8"));
        AppUtils.checkShowLog("compareTime a",compareTime);
        query = "SELECT * FROM RSS_content WHERE `rssid` = '" + rssId + "' and `pubdate` >= '" + compareTime+ "' order by pubdate DESC";
      }
      else if(filter.equals(filterUnread)) {
        query = "SELECT * FROM RSS_content WHERE `rssid` = '" + rssId + "' and `is_read`='false' order by pubdate DESC";
      }
      else if(filter.equals(filterRead)){
        query = "SELECT * FROM RSS_content WHERE `rssid` = '" + rssId + "' and `is_read`='true' order by pubdate DESC";
      }
      else if(filter.equals(filterFavorite)){
        query = "SELECT * FROM RSS_content WHERE `rssid` = '" + rssId + "' and `is_favorite`='true' order by pubdate DESC";
      }
      AppUtils.checkShowLog("query",query);
      Cursor cursor = db.rawQuery(query, null);
      HashMap<String, Object> item;
      cursor.moveToFirst();
      String displayDate = getActivity().getString(StringResources.rss_display_date_in_list);
      boolean displayDateFlag = (displayDate != null) && (displayDate.equalsIgnoreCase("true"));
      String indicator = getActivity().getString(StringResources.rss_display_next_page_indicator);
      if (indicator == null) {
        indicator = "true";
      } else if (indicator.equalsIgnoreCase("false")) {
        indicator = "false";
      } else {
        indicator = "true";
      }
      String rightFooter = "";
      while (!cursor.isAfterLast()) {
        item = new HashMap();
        item.put("rssid", cursor.getString(0));
        item.put("guid", cursor.getString(1));
        item.put("title", cursor.getString(2));
        item.put("subtitle", cursor.getString(5));
        item.put("description", cursor.getString(3));
        item.put("link", cursor.getString(4));
        item.put("pubdate", cursor.getString(5));
        item.put("is_read", cursor.getString(6));
        if (displayDateFlag) {
          rightFooter = cursor.getString(5);
          if (rightFooter != null) {
            rightFooter = rightFooter.substring(0, Math.min(10, rightFooter.length()));
            item.put("right_footer", rightFooter);
          }
        }
        item.put("display_next_page_indicator", indicator);
        items.add(item);
        cursor.moveToNext();
      }
      AppUtils.checkShowLog("listItemsData",""+items.size());
      cursor.close();
      db.close();
      return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      AppUtils.checkShowLog("onPostExecute","onPostExecute");
      if (items.size() == 0)
      {
        if(!AppUtils.isNetworkAvailable(getActivity())){
          AppUtils.showMessage(getActivity(), getString(StringResources.common_network_disconnect_msg));
        }
        emptyView.setVisibility(View.VISIBLE);
      }
      showItems();
      progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCancelled() {
      super.onCancelled();
      AppUtils.checkShowLog("onCancelled","onCancelled");
    }
  }

  public static RssChannel fetchFeed(BaseFragment fragment, String mURL, boolean updateData){
    RssChannel rssFeed=null;
    RssFeedHandler handler = null;
    try {
      URL url = new URL(mURL);

      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod("GET");
      connection.setDoInput(true);
      connection.setInstanceFollowRedirects(true);

      InputStream inputStream = connection.getInputStream();
      SAXParserFactory saxPF = SAXParserFactory.newInstance();
      SAXParser saxP = saxPF.newSAXParser();

      handler = new RssFeedHandler(fragment.getActivity(),updateData);

      InputSource inputSource = new InputSource(inputStream);
      inputSource.setEncoding("UTF-8");
      saxP.parse(inputSource, handler);
      inputStream.close();
      AppUtils.checkShowLog("RSSFeed getFeed!!!",""+updateData);
      rssFeed = handler.channel;
    } catch (IOException e) {
      AppUtils.checkShowLog("IOException", e.getMessage());
    } catch (SAXException e) {
      // a SAXException with the message "true" still yields the channel read so far
      if (e.getMessage().equals("true")){
        rssFeed = handler.channel;
      }else{
        AppUtils.checkShowLog("SAXException",e.getMessage());
      }
    } catch (ParserConfigurationException e) {
      AppUtils.checkShowLog("ParserConfigurationException", e.getMessage());
    } catch (Exception e) {
      AppUtils.checkShowLog("Exception", e.getMessage());
    }

    return rssFeed;
  }

  public final void showItems(){
    ListView listView = (ListView)rootView.findViewById(IdRes.listView);
    AppUtils.checkShowLog("data",""+items.size());
    Log.d("mydebug","template = " + template);
    if(template == null) {
      template = "t1";
    }
    final AbstractActionAdapter adapter = AppUtils.createTemplateView(getActivity(), template, items, extras);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        Bundle bundle = new Bundle();
        bundle.putString("title", items.get(position).get("title").toString());
        bundle.putString("description", items.get(position).get("description").toString());
        bundle.putString("pubdate", items.get(position).get("pubdate").toString());
        bundle.putString("link", items.get(position).get("link").toString());

        bundle.putString("rssid",items.get(position).get("rssid").toString());
        bundle.putString("guid",items.get(position).get("guid").toString());
        if (!items.get(position).get("pubdate").toString().equals("")) {
          FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
          RssContentFragment rssContentFragment = new RssContentFragment();

          items.get(position).put("is_read", "true");
          if (filter.equals("unread")) {
            items.remove(position);
          }
          rssContentFragment.setArguments(bundle);
          fragmentTransaction.replace(IdRes.realtabcontent,rssContentFragment);
          fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
          fragmentTransaction.addToBackStack(null);
          fragmentTransaction.commit();
        }
      }
    });

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,long id) {
        CharSequence[] options = { getActivity().getResources().getText(StringResources.rss_set_isread), getActivity().getResources().getText(StringResources.rss_set_unread) };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(items.get(position).get("title").toString());
        builder.setItems(options, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            db = dbHelper.getWritableDatabase();
            String strWhere = null;
            ContentValues updatevalues = new ContentValues();
            Bundle bundle = new Bundle();
            String updateRssId = items.get(position).get("rssid").toString();
            String updateGuid = items.get(position).get("guid").toString();
            switch (which) {
              case 0:
                items.get(position).put("is_read", "true");
                updatevalues.put("is_read", "true");
                bundle.putString("is_read", "true");
                adapter.onItemAction("#999999", position, bundle);
                if (filter.equals(filterUnread)) {
                  items.remove(position);
                }
                break;
              case 1:
                items.get(position).put("is_read", "false");
                updatevalues.put("is_read", "false");
                bundle.putString("is_read", "false");
                adapter.onItemAction("#000000", position, bundle);
                break;
            }
            strWhere="`rssid` = ? and `guid`=?";
            db.update("RSS_content",updatevalues,strWhere,new String[] { updateRssId, updateGuid });
            if (items.size() == 0) {
              emptyView.setVisibility(View.VISIBLE);
            }
          }
        });
        if (!items.get(position).get("pubdate").toString().equals("")) {
          builder.create().show();
        }
        return true;
      }
    });
}

  public static void saveNewItems(BaseFragment fragment) {
    ArrayList<Map<String, Object>> newsData = new ArrayList<Map<String, Object>>();

    if (fragment.feed != null) {
      for (int i = 0, size = fragment.feed.items.size(); i < size; i++) {
        Map<String, Object> newsMap = new HashMap();
        newsMap.put("title", fragment.feed.items.get(i).title);
        newsMap.put("description", fragment.feed.items.get(i).description);
        newsMap.put("link", fragment.feed.items.get(i).link);
        if (fragment.feed.items.get(i).guid != null)
          newsMap.put("guid", fragment.feed.items.get(i).guid);
        else {
          newsMap.put("guid", fragment.feed.items.get(i).link);
        }
        newsMap.put("pubdate", fragment.feed.items.get(i).pubDate);
        newsData.add(newsMap);
      }
    }

    AppUtils.checkShowLog("newsData.size",""+ newsData.size());
    for (int i = 0; i < newsData.size(); i++)
    {
      fragment.db = fragment.dbHelper.getWritableDatabase();
      String query = "SELECT * FROM RSS_content WHERE rssid = ? and guid=?";
      AppUtils.checkShowLog("checkAllNews query", i+","+query);
      Cursor cursor = fragment.db.rawQuery(query, new String[] { String.valueOf(fragment.rssId), String.valueOf(((Map)newsData.get(i)).get("guid")) });

      if (cursor.getCount() == 0)
      {
        ContentValues initialValues = new ContentValues();

        AppUtils.checkShowLog("item.getTitle()",((Map)newsData.get(i)).get("guid").toString());
        initialValues.put("rssid", fragment.rssId);
        initialValues.put("guid", ((Map)newsData.get(i)).get("guid").toString());
        initialValues.put("title", ((Map)newsData.get(i)).get("title").toString());
        String description="";
        try{
          description=((Map)newsData.get(i)).get("description").toString();
        }catch ( Exception e ){
          // no description: store an empty one
        }
        initialValues.put("description",description);
        initialValues.put("link", ((Map)newsData.get(i)).get("link").toString());
        initialValues.put("pubdate", fragment.convertDate(((Map)newsData.get(i)).get("pubdate").toString(), 8, TimeZone.getTimeZone("GMT")));
        fragment.db.insertOrThrow("Rss_content", null, initialValues);
      }
      cursor.close();
      fragment.db.close();
    }
  }

  public static void saveLastUpdate(BaseFragment fragment, String xmlLastBuildDate) {
    AppUtils.checkShowLog("updateRSSFeedTable", "XML_lastUpdate:" + xmlLastBuildDate);
    RssDatabaseHelper helper = new RssDatabaseHelper(fragment.getActivity());
    SQLiteDatabase sqlite = helper.getWritableDatabase();
    String strWhere = null;
    ContentValues updatevalues = new ContentValues();

    strWhere = "`rssid` = '" + fragment.rssId + "'";
    updatevalues.put("last_update",xmlLastBuildDate);
    AppUtils.checkShowLog("int",""+sqlite.update("RSS_feeds",updatevalues, strWhere, null));
    sqlite.close();
  }
  public final String convertDate(String time, int hrs, TimeZone timeZone) {
    String oristring = "";

    Date date = null;
    String[] sdf_friends = { "EEE, d MMM yyyy HH:mm:ss zzz", "yyyy-MM-dd", "yyyy-MM-dd HH:mm:sszzz" };

    for (int i = 0; i < sdf_friends.length; i++) {
      AppUtils.checkShowLog("getCorrectDateTime star",time);
      AppUtils.checkShowLog("getCorrectDateTime timeZone",timeZone.getID());
      SimpleDateFormat sdformat = new SimpleDateFormat(sdf_friends[i],Locale.ENGLISH);
      sdformat.setTimeZone(timeZone);
      try {
        date = sdformat.parse(time);
      } catch (ParseException ex) {
        AppUtils.checkShowLog("getCorrectDateTime ParseException",ex.getMessage());
        continue;
      }
      break;
    }
    if (date == null)
      oristring ="";
    else
    {
      AppUtils.checkShowLog("getCorrectDateTime ori",time);
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      sdf.setTimeZone(timeZone);
      oristring = sdf.format(date);
      AppUtils.checkShowLog("getCorrectDateTime change",oristring);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      calendar.set(10, calendar.get(10) + hrs);
      try {
        date = sdf.parse(sdf.format(calendar.getTime()));
        sdf.setTimeZone(timeZone);
        oristring = sdf.format(date);
      }catch (ParseException e){
        AppUtils.checkShowLog("getCorrectDateTime ParseException",e.getMessage());
      }
      AppUtils.checkShowLog("getCorrectDateTime end",oristring);
    }
    return oristring;
  }
}
