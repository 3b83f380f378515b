/*
 * Shows card rows with a title, a subtitle, an optional local image and a more icon, each row
 * built from one string-keyed map. Every bind sets a pressed and normal background from the theme
 * colors, then fills each part inside its own try block. A missing key surfaces as
 * NullPointerException, which is caught and then logged or turned into hiding a view. The
 * description and subdescription views are looked up into the holder, but getView never writes to
 * them.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;

import java.util.List;
import java.util.Map;

public class SimpleCardAdapter extends AbstractActionAdapter {
    public LayoutInflater inflater;
    public List<Map<String, Object>> items;
    public Context context;
    public String normalColor;
    /**
     * Both colors stay null when no themeData was given, and they are passed as they are to
     * createColorStateDrawable.
     */
    public String pressedColor;

    public SimpleCardAdapter(Context context, List<Map<String, Object>> data, Bundle themeData) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = data;

        if (themeData != null) {
            normalColor = themeData.getString(AppUtils.cellColorKey);
            pressedColor = themeData.getString(AppUtils.cellImageTabKey);
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleCardViewHolder holder;
        if (convertView == null) {
            convertView =
                    inflater.inflate(LayoutRes.lp_template6, null);
            holder = new SimpleCardViewHolder((LinearLayout) convertView.findViewById(IdRes.listItem),
                    (ImageView) convertView.findViewById(IdRes.image),
                    (TextView) convertView.findViewById(IdRes.title),
                    (TextView) convertView.findViewById(IdRes.subtitle),
                    (TextView) convertView.findViewById(IdRes.description),
                    (TextView) convertView.findViewById(IdRes.subdescription),
                    (ImageView) convertView.findViewById(IdRes.more_icon));
            convertView.setTag(holder);
        } else {
            holder = (SimpleCardViewHolder) convertView.getTag();
        }
        // Rebuilt on every bind, because a recycled view may come from a row with different
        // colors.
        StateListDrawable normalDrawable = AppUtils.createColorStateDrawable(context, pressedColor, normalColor);
        holder.listItem.setBackgroundDrawable(normalDrawable);
        try {
            // A missing title throws before the subtitle is set, so both keep whatever text the
            // recycled views held.
            holder.title.setText(items.get(position).get("title").toString());
            holder.subtitle.setText(items.get(position).get("subtitle").toString());
        }catch (NullPointerException e){
            AppUtils.checkShowLog("more_icon", "listItems\u5c11\u4e86\u67d0\u4e9b\u8cc7\u8a0a");
        }
        try{
            // An empty "image" value hides the image with INVISIBLE, which keeps its space. A
            // missing key reaches the outer catch and uses GONE, which removes the space.
            if (items.get(position).get("image").toString().equals("")){
                holder.image.setVisibility(View.INVISIBLE);
            }else {
                try {
                    // Any non-empty value is passed to AppUtils.loadDrawable. A
                    // NullPointerException from it hides the image with GONE.
                    Drawable imageDrawable =
                            AppUtils.loadDrawable(context,
                                    items.get(position).get("image").toString());
                    holder.image.setImageDrawable(imageDrawable);
                    holder.image.setVisibility(View.VISIBLE);
                }catch (NullPointerException e){
                    holder.image.setVisibility(View.GONE);
                }
            }
        }catch (NullPointerException e){
            holder.image.setVisibility(View.GONE);
        }

        try{
            // A missing target type key is only logged, so the more icon keeps the visibility it
            // had on its last bind. An empty value or "none" hides the icon, and any other value
            // shows it.
            String targetType = items.get(position).get(AppUtils.targetTypeKey).toString();
            try {
                if ((targetType.equals("")) || (targetType.equals("none"))) {
                    holder.moreIcon.setVisibility(View.GONE);
                } else {
                    holder.moreIcon.setVisibility(View.VISIBLE);
                }
            }catch (NullPointerException e){
                AppUtils.checkShowLog("more_icon","listItemsData\u7121targetType\u8cc7\u8a0a");
            }
        }catch (NullPointerException e){
            AppUtils.checkShowLog("more_icon","targettype is null");
        }
        return convertView;
    }


    public class SimpleCardViewHolder {
        public LinearLayout listItem;
        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public TextView description;
        public TextView subdescription;
        public ImageView moreIcon;

        public SimpleCardViewHolder(LinearLayout listItem, ImageView image, TextView title, TextView subtitle, TextView description, TextView subdescription, ImageView moreIcon) {
            this.listItem = listItem;
            this.image = image;
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
            this.subdescription = subdescription;
            this.moreIcon = moreIcon;
        }
    }
}
