/*
 * Lists rows as a text label with a checkbox, keeping each row's checked state as "1" or "0" in
 * the row map itself. A click updates that map, rescans items to rebuild checkedCount and the
 * separator-joined checkedValues, then forwards the click to itemClickListener. items and
 * separator must be set before the list is shown or clicked.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import app.common.IdRes;
import app.common.LayoutRes;

import java.util.List;
import java.util.Map;

//只有checkbox的listView
public class CheckBoxListAdapter extends BaseAdapter {

    /**
     * Each row map is read for "text", "checked" and "value"; must be set before getCount runs.
     */
    public List<Map<String, String>> items;
    public LayoutInflater inflater;

    public int checkedCount = 0;//已選取的項目個數
    public String checkedValues = "";//已選取的項目value, 以separator分開
    public String separator;
    public View.OnClickListener itemClickListener;

    public CheckBoxListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Map<String, String> item = items.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.lp_template_multi_choice, null);
        }

        ((TextView) convertView.findViewById(IdRes.textView)).setText(item.get("text"));
        boolean checked = false;
        if (item.get("checked") != null && item.get("checked").equals("1"))
        {
            checked = true;
        }
        final CheckBox checkBox = (CheckBox) convertView.findViewById(IdRes.checkBox);
        checkBox.setChecked(checked);
        // A new listener is set on every bind so it captures this row's map, not the one a
        // recycled view showed before.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改checkbox狀態
                if (checkBox.isChecked()) {
                    item.put("checked", "1");
                } else {
                    item.put("checked", "0");
                }

                //計算已選取的項目
                checkedValues = "";
                checkedCount = 0;
                for (Map<String, String> item : items) {
                    if (item.get("checked") != null && item.get("checked").equals("1")) {
                        checkedValues += item.get("value") + separator;
                        checkedCount++;
                    }
                }
                // Drops the trailing separator: values a and b with separator "," give "a,b," and
                // then "a,b"; with nothing checked the string stays empty.
                if (checkedValues.indexOf(separator) > -1) {
                    checkedValues = checkedValues.substring(0, checkedValues.length() - separator.length());
                }

                //傳送點選的事件
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });
        return convertView;
    }
}
