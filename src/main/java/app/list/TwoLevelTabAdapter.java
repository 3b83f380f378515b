/*
 * Shows article rows as a set of text views added to a container, one per field definition in
 * titles, each filled with the article's value for that field's name. The text views are built
 * once per inflated row and kept in a TabHolder; rebinding only changes their text, so titles must
 * keep the same length and order while rows are recycled.
 */
package app.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.busstop.nearby.ListPageDao;
import app.common.IdRes;
import app.common.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public class TwoLevelTabAdapter extends BaseAdapter {

    /**
     * Field definitions giving each column's name, text color and style; a field named title, in
     * any case, is drawn larger and bold.
     */
    public List<ListPageDao.FieldDef> titles;
    public List<ListPageDao.ArticleItem> values;
    public LayoutInflater inflater;
    public Context context;

    public TwoLevelTabAdapter(Context context, List<ListPageDao.FieldDef> titles, List<ListPageDao.ArticleItem> values) {
        this.context = context;
        this.titles = titles;
        this.values = values;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class TabHolder {
        public LinearLayout container;
        public List<TextView> textViews;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabHolder holder = null;
        ListPageDao.ArticleItem item = values.get(position);

        if (convertView == null) {
            holder = new TabHolder();
            convertView = inflater.inflate(LayoutRes.two_level_lp_tab_style_item, null);
            holder.container = (LinearLayout) convertView.findViewById(IdRes.text_views_conainer);
            holder.textViews = new ArrayList<TextView>();

            for (int i = 0; i < titles.size(); i++) {
                ListPageDao.FieldDef field = titles.get(i);
                TextView tv = new TextView(context);
                if (field.name.equalsIgnoreCase("title")) {
                    // 18 for title fields and 15 for others, in sp, the unit setTextSize uses by
                    // default.
                    tv.setTextSize(18);
                    tv.setTypeface(null, Typeface.BOLD);
                } else {
                    tv.setTextSize(15);
                }
                // textColor must be a string Color.parseColor accepts, such as "#FF0000"; anything
                // else throws IllegalArgumentException.
                tv.setTextColor(Color.parseColor(field.textColor));
                tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.textViews.add(tv);
                holder.container.addView(tv);
            }
            convertView.setTag(holder);
        } else {
            holder = (TabHolder) convertView.getTag();
        }

        // Index i here matches the TextView created for titles.get(i) when the row was inflated.
        for (int i = 0; i < titles.size(); i++) {
            ListPageDao.FieldDef field = titles.get(i);
            TextView textView = holder.textViews.get(i);
            field.name.equalsIgnoreCase("title");
            // Values are looked up by the field's name in the article's fields.
            textView.setText(item.fields.get(field.name));
        }

        return convertView;
    }

}
