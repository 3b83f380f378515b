/*
 * Binds generic message rows from maps keyed by names such as title, subtitle, count and image.
 * Each row gets a state background built from the bundle's cell color and image, text fields that
 * hide when their key is empty, a left color stripe alternating by position, and optional front,
 * more and background images loaded by name. getView recycles rows through an ItemHolder kept as
 * the view tag, and the bindText and bindImage helpers reset each view before filling it so a
 * recycled row shows no stale content.
 */
package app.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ColorRes;
import app.common.IdRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;

import java.util.List;
import java.util.Map;

// 共用
public class MessageListAdapter extends BaseAdapter {
    public Context context;
    public List<Map<String, Object>> items;
    public LayoutInflater inflater;

    /*
     * bundle中包含色盤及cell裡的圖
     */
    public String cellColor;
    /**
     * Both stay null when no bundle is passed and are then handed to createColorStateDrawable as
     * null.
     */
    public String cellImage;

    public MessageListAdapter(Context context, List<Map<String, Object>> items,
                              Bundle bundle) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

        Map<String, Object> bundleItem = null;
        if (bundle != null) {
            cellColor = bundle.getString(AppUtils.cellColorKey);
            cellImage = bundle.getString(AppUtils.cellImageTabKey);
            bundleItem = (Map<String, Object>) bundle
                    .getSerializable("bundleItem");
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
        ItemHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.lp_template_for_tmpl,
                    null);
            // Creates a ViewHolder and stores references to the child views
            holder = new ItemHolder(
                    (LinearLayout) convertView.findViewById(IdRes.itemLayout),
                    (RelativeLayout) convertView.findViewById(IdRes.listItem),
                    (ImageView) convertView
                            .findViewById(IdRes.frontItemColorImg),
                    (TextView) convertView
                            .findViewById(IdRes.numberTextView),
                    (ImageView) convertView.findViewById(IdRes.frontTitleImg),
                    (TextView) convertView.findViewById(IdRes.title),
                    (TextView) convertView.findViewById(IdRes.subtitle),
                    (TextView) convertView
                            .findViewById(IdRes.leftFooterTextView),
                    (TextView) convertView
                            .findViewById(IdRes.rightFooterTextView),
                    (TextView) convertView.findViewById(IdRes.bubble),
                    (ImageView) convertView.findViewById(IdRes.more_icon));

            convertView.setTag(holder);
        }else{
            // Get the ViewHolder back to get fast access
            holder = (ItemHolder) convertView.getTag();
        }
        // 換色盤
        StateListDrawable drawable = AppUtils.createColorStateDrawable(context, cellImage, cellColor);
        holder.itemLayout.setBackgroundDrawable(drawable);
        holder.listItem.setBackgroundDrawable(drawable);
        // Values are read by key; a missing key just hides the matching view via the bind helpers.
        Map<String, Object> messageListItemInfoMap = items.get(position);
        // Any NullPointerException below, such as from a child view missing in the layout, stops
        // binding the rest of the row; it is logged and the partly bound view is still returned.
        try {
            // 設定內容
            bindText(holder.numberText, "itemId", messageListItemInfoMap);
            bindText(holder.titleText, "title", messageListItemInfoMap);
            bindText(holder.subtitleText, "subtitle", messageListItemInfoMap);
            bindText(holder.leftFooterText, "leftFooter", messageListItemInfoMap);
            bindText(holder.rightFooterText, "rightFooter", messageListItemInfoMap);

            bindText(holder.countText, "count", messageListItemInfoMap);

            int leftColor1 = context.getResources().getColor(
                    ColorRes.lp_left_color1);
            int leftColor2 = context.getResources().getColor(
                    ColorRes.lp_left_color2);
            // 交錯顏色
            if (leftColor1 == 0xFFFFFFFF) {
                // An opaque white first color hides the stripe entirely.
                holder.colorImage.setVisibility(View.INVISIBLE);
            } else {
                // Even positions use the second color and odd ones the first: row 0 gets
                // lp_left_color2, row 1 lp_left_color1.
                if (position % 2 == 0) {
                    holder.colorImage.setBackgroundColor(leftColor2);
                } else {
                    holder.colorImage.setBackgroundColor(leftColor1);
                }
            }

            // 換圖
            bindImage(holder.frontImage, "image", messageListItemInfoMap);
            // The targetType value is loaded as a drawable name, so the more icon shows only for
            // rows whose targetType is non-empty.
            bindImage(holder.moreIcon, "targetType", messageListItemInfoMap);

            // 背景
            String bgimg = (String) messageListItemInfoMap.get("backgroundimage");
            // A non-empty backgroundimage replaces the state drawable: the item's own background
            // is cleared, the more icon and stripe are hidden, and the image goes on the outer
            // layout.
            if ((null != bgimg) && (bgimg.length() > 0)) {
                holder.listItem.setBackgroundDrawable(null);
                holder.moreIcon.setVisibility(View.INVISIBLE);
                holder.colorImage.setVisibility(View.INVISIBLE);

                Drawable bgSource = AppUtils.loadDrawable(context, bgimg);
                // If loading returns null the outer layout keeps the state drawable set above.
                if (null != bgSource) {
                    holder.itemLayout.setBackgroundDrawable(bgSource);
                }
            }
        } catch (NullPointerException e) {
            AppUtils.checkShowLog("more_icon", "listItems少了某些資訊");
        }
        return convertView;
    }

    /**
     * Shows targetImage only when the value under key is non-empty, loading its string form as a
     * drawable; if loading throws or returns null the view stays visible with the image it already
     * had.
     */
    public final void bindImage(ImageView targetImage, String key,
                                Map<String, Object> messageListItemInfoMap) {
        Object target = messageListItemInfoMap.get(key);
        // Hidden first so a recycled view bound to an empty value does not stay visible.
        targetImage.setVisibility(View.GONE);
        if (target != null && !target.toString().equals("")) {
            targetImage.setVisibility(View.VISIBLE);
            try {
                Drawable drawable = AppUtils.loadDrawable(context,
                        target.toString());
                if (drawable != null) {
                    targetImage.setImageDrawable(drawable);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Writes the value's string form into the view and shows it, or clears and hides the view for
     * a null or empty value; the count key also gets badge styling.
     */
    public final void bindText(TextView targetTextView, String key,
                               Map<String, Object> messageListItemInfoMap) {
        Object target = messageListItemInfoMap.get(key);
        targetTextView.setText("");
        targetTextView.setVisibility(View.GONE);
        if (target != null && !target.toString().equals("")) {
            // The text was just cleared, so this sets the view to the value alone.
            targetTextView.setText(targetTextView.getText() + target.toString());
            targetTextView.setVisibility(View.VISIBLE);
            // for count
            if ("count".equals(key) ) {
                targetTextView.setGravity(Gravity.CENTER);
                targetTextView.setVisibility(View.VISIBLE);
                targetTextView.setTextColor(Color.WHITE);
                // Text size is read from an integer resource and applied in sp.
                targetTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,context.getResources().getInteger(IntResourceIds.lib_list_count));

                GradientDrawable bgCount = new GradientDrawable();
                // Rounded badge with a 10-pixel corner radius, gray by default.
                bgCount.setCornerRadius(10);

                bgCount.setColor(Color.GRAY);
                // A count that is not an integer keeps the gray background.
                boolean positive = false;
                try {
                    positive = Integer.parseInt(target.toString()) > 0;
                } catch (NumberFormatException e) {
                }
                // A count of "3" turns the badge yellow with black text; "0", a negative number or
                // non-numeric text keeps it gray with white text.
                if (positive) {
                    // set background color
                    bgCount.setColor(Color.YELLOW);
                    // set text color
                    targetTextView.setTextColor(Color.BLACK);
                }
                targetTextView.setBackgroundDrawable(bgCount);
            }
        }
    }

    /**
     * Container holding the contents that should be recycled when the list
     * scrolls. For performance reasons, we recycle existing views instead of
     * inflating new ones every time a new item has to be shown.
     */
    public class ItemHolder {
        public LinearLayout itemLayout;
        public RelativeLayout listItem;
        public ImageView colorImage;
        public TextView numberText;
        public ImageView frontImage;
        public TextView titleText;
        public TextView subtitleText;
        public TextView leftFooterText;
        public TextView rightFooterText;
        public TextView countText;
        public ImageView moreIcon;

        public ItemHolder(LinearLayout itemLayout, RelativeLayout listItem,
                          ImageView colorImage, TextView numberText, ImageView frontImage,
                          TextView titleText, TextView subtitleText,
                          TextView leftFooterText, TextView rightFooterText,
                          TextView countText, ImageView moreIcon) {
            this.itemLayout = itemLayout;
            this.listItem = listItem;
            this.colorImage = colorImage;
            this.numberText = numberText;
            this.frontImage = frontImage;
            this.titleText = titleText;
            this.subtitleText = subtitleText;
            this.leftFooterText = leftFooterText;
            this.rightFooterText = rightFooterText;
            this.countText = countText;
            this.moreIcon = moreIcon;
        }
    }
}
