/*
 * Binds map rows like SimpleAdapter, then tints each row background by cycling through rowColors.
 */
package app.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

//單純SimpleAdapter+隔行換色
public class AlternatingRowAdapter extends SimpleAdapter {

    public int[] rowColors = { 0x30ff0000, 0x300000ff };

    public AlternatingRowAdapter(Context context,
                                 List<Map<String, Object>> data, int resource, String[] from,
                                 int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Cycles through rowColors by position: with two colors, positions 0, 2 and 4 get the
        // first and 1 and 3 the second; an empty array would divide by zero.
        int colorPos = position % rowColors.length;
        view.setBackgroundColor(rowColors[colorPos]);
        return view;
    }
}
