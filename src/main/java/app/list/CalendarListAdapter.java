/*
 * Shows news entries as calendar-style rows: each row gets a tab label and icon, a title, and the
 * month, day and weekday parsed from the entry's post date. The constructor sizes rows to a
 * seventh of the screen height and fixes the four tab icons. getCount, getItem and getView all
 * read newsItems, which starts empty, so rows appear only after entries are added to it. getView
 * inflates a row once, caches its child views in a DateHolder stored as the view's tag, and
 * refills them on every call.
 */
package app.list;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.DrawableRes;
import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.aldavio.ui.NewsItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CalendarListAdapter extends BaseAdapter {
    /**
     * Backing list for every row; the constructor creates it empty.
     */
    public List<NewsItem> newsItems;
    public List<Map<String, Object>> items;
    public LayoutInflater inflater;
    /**
     * Row height in pixels, applied to each row in getView.
     */
    public int itemHeight;
    public int[] tabIcons = new int[4];
    /**
     * Shared across getView calls and reset from each row's date before that row's weekday is
     * read.
     */
    public Calendar systemCalendar = Calendar.getInstance();
    /**
     * Weekday labels indexed from Sunday, matching Calendar.DAY_OF_WEEK minus one.
     */
    public String[] daysOfWeek = new String[]{"日", "一", "二", "三", "四", "五", "六"};


    public CalendarListAdapter(Context context, List<Map<String, Object>> items,
                               Bundle bundle) {
        this.items = items;
        inflater = LayoutInflater.from(context);

        Map<String, Object> bundleItem = null;
        if (bundle != null) {
            bundle.getString(AppUtils.cellColorKey);
            bundle.getString(AppUtils.cellImageTabKey);
            bundleItem = (Map<String, Object>) bundle
                    .getSerializable("bundleItem");
        }

        int listPreviewDisplayCount = 7;
        // Integer division, so a 1400-pixel-tall screen gives 200-pixel rows and about seven rows
        // fit at once.
        itemHeight = context.getResources().getDisplayMetrics().heightPixels / listPreviewDisplayCount;

        newsItems = new ArrayList<NewsItem>();
        // Index order matters: getView maps tab names onto slots 3, 2 and 1 and uses slot 0
        // otherwise.
        tabIcons[0] = DrawableRes.tpml_list_tab_activity_icon;
        tabIcons[1] = DrawableRes.tpml_list_tab_course_icon;
        tabIcons[2] = DrawableRes.tpml_list_tab_learning_icon;
        tabIcons[3] = DrawableRes.tpml_list_tab_service_msg_icon;
    }

    public int getCount() {
        return newsItems.size();
    }

    /**
     * This reads from newsItems, the same list getView reads from, so a position refers to the
     * same entry in both.
     */
    public Object getItem(int position) {

        return newsItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    public class DateHolder {
        public TextView tabName;
        public TextView titleText;
        public TextView month;
        public TextView day;
        public TextView week;
        public TextView divisionName;
        public ImageView tabIcon;
        public ImageView moreIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DateHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(LayoutRes.lp_template_for_tpml2, null);
            holder = new DateHolder();
            holder.tabName = (TextView) convertView.findViewById(IdRes.tabNameTV);
            holder.titleText = (TextView) convertView.findViewById(IdRes.titleTV);
            holder.divisionName = (TextView) convertView.findViewById(IdRes.devisionNameTV);
            holder.month = (TextView) convertView.findViewById(IdRes.month);
            holder.day = (TextView) convertView.findViewById(IdRes.day);
            holder.week = (TextView) convertView.findViewById(IdRes.week);
            holder.tabIcon = (ImageView) convertView.findViewById(IdRes.tabIcon);
            holder.moreIcon = (ImageView) convertView.findViewById(IdRes.moreIcon);
            // Stores the holder on the view so the else branch can recover it when this view is
            // recycled.
            convertView.setTag(holder);
        }
        else {
            holder = (DateHolder) convertView.getTag();
        }

        NewsItem item = newsItems.get(position);
        Log.d("mydebug", "libraryNews.getPostDate() = " + item.postDate);
        // item.postDate is expected to look like "year/month/day"; fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] filedDate = item.postDate.split("/");

        holder.tabName.setText(item.tabName);

        // tabName must not be null because equals is called on it; any name other than the three
        // listed falls back to slot 0.
        int iconSelector = tabIcons[0];
        if (item.tabName.equals("服務訊息")) {
            iconSelector = tabIcons[3];
        } else if (item.tabName.equals("研習課程")) {
            iconSelector = tabIcons[2];
        } else if (item.tabName.equals("講座")) {
            iconSelector = tabIcons[1];
        } else {
            iconSelector = tabIcons[0];
        }
        holder.tabIcon.setImageResource(iconSelector);

        holder.titleText.setText(item.title);
        // Month and day are shown as written in the date string, without reformatting.
        holder.month.setText(filedDate[1] + "月");
        holder.day.setText(filedDate[2]);
        // parse int, filedDate[?] is String type
        systemCalendar.set(Integer.parseInt(filedDate[0]), Integer.parseInt(filedDate[1]) - 1, Integer.parseInt(filedDate[2]));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // daysOfWeek directly.
        holder.week.setText("週\n" + daysOfWeek[systemCalendar.get(Calendar.DAY_OF_WEEK) - 1]);

        String category = item.category;
        if (category == null || category.length() == 0)
        {
            View linear = convertView.findViewById(IdRes.devisionNameLL);
            linear.setVisibility(View.GONE);
        }
        else
        {
            View linear = convertView.findViewById(IdRes.devisionNameLL);
            linear.setVisibility(View.GONE);
            holder.divisionName.setText(item.category);
        }
        holder.moreIcon.setVisibility(View.GONE);
        // Forces each row to full width and itemHeight tall, overriding the layout's own height
        // because the view was inflated without a parent.
        convertView.setLayoutParams(new AbsListView.LayoutParams
                (AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
        return convertView;
    }

}
