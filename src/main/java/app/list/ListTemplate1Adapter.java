/*
 * Builds rows for a list of item maps, inflating each row fresh from the template layout. Keys in
 * each map drive the title, an optional background picture, the thumbnail, a right footer and the
 * "more" arrow. A cell bundle passed to the constructor supplies the background colour and an
 * optional map from row position to Bundle. A "module" value of AccountManager in that Bundle
 * turns the row into an account row with the session user and a login or logout label.
 * onItemAction records a highlight colour and the selected position, copies a read flag into the
 * item map and redraws the list.
 */
package app.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.ColorRes;
import app.common.IdRes;
import app.common.LayoutRes;
import app.account.UserSession;

import java.util.List;
import java.util.Map;

public class ListTemplate1Adapter extends AbstractActionAdapter {
    public LayoutInflater inflater;
    public Context context;
    /**
     * Item maps shared with the caller; onItemAction writes "is_read" straight into them.
     */
    public List<Map<String, Object>> items;
    /**
     * Holds the Bundle of the row drawn last; getView overwrites it on every call while
     * bundleItems is set.
     */
    public Bundle currentBundle;
    public String backgroundName = null;
    /**
     * Passed to Color.parseColor for the selected row, so it must be in a form that method
     * accepts, such as "#RRGGBB".
     */
    public String highlightColor = "#000000";
    /**
     * Position 0 counts as selected until onItemAction changes it.
     */
    public int selectedPosition = 0;
    public UserSession userSession;

    /**
     * Maps a row position to a Bundle whose "module" entry selects special handling; when this map
     * is present, every drawn position needs an entry.
     */
    public Map<Integer, Object> bundleItems = null;

    public ListTemplate1Adapter(Context context, List<Map<String, Object>> items, Bundle cell) {

        currentBundle = null;

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;

        if (cell != null) {

            // Colour name handed to createColorStateDrawable for every row's background.
            backgroundName = cell.getString(AppUtils.cellColorKey);
            cell.getString(AppUtils.cellImageTabKey);

            // Unchecked cast: the serializable stored under "bundleItem" must be a map keyed by
            // Integer positions.
            bundleItems = (Map<Integer, Object>) cell.getSerializable("bundleItem");

        }
    }

    @Override
    public void onItemAction(String highlightColor, int pos, Bundle data) {

        // Both values are read by getView during the redraw that notifyDataSetChanged triggers.
        this.highlightColor = highlightColor;
        selectedPosition = pos;

        // If data has no "is_read" entry, null is stored, and getView then treats the row as
        // having no read state; data itself must not be null.
        String status = data.getString("is_read");

        items.get(pos).put("is_read", status);

        this.notifyDataSetChanged();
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

        String module = null;

        // Without bundleItems, every row takes the ordinary path and module stays null.
        if (null != bundleItems) {
            currentBundle = (Bundle) bundleItems.get(position);

            module = currentBundle.getString("module");
        }

        LinearLayout listItem;
        ImageView thumbnail;
        TextView title;
        ImageView moreImage;
        Drawable thumbnailImage;
        TextView rightFooter;

        LinearLayout.LayoutParams layoutParams;

        // convertView is ignored and a new row is inflated on every call, so the button added to
        // account rows never piles up on a reused view.
        convertView = inflater.inflate(LayoutRes.lp_template1, null);
        ViewHolder holder = new ViewHolder(
                (LinearLayout) convertView.findViewById(IdRes.listItem),
                (ImageView) convertView.findViewById(IdRes.image),
                (TextView) convertView.findViewById(IdRes.title),
                (ImageView) convertView.findViewById(IdRes.more_icon),
                (TextView) convertView.findViewById(IdRes.right_footer));
        convertView.setTag(holder);

        listItem = holder.itemLayout;
        thumbnail = holder.thumbnailView;
        title = holder.titleView;
        moreImage = holder.moreIconView;
        TextView subtitle = (TextView) convertView.findViewById(IdRes.subtitle);

        /** 設定字型的顏色 */
        title.setTextColor(context.getResources().getColor(ColorRes.mp_text_color));
        // Shadow with a blur radius of 5, shifted 3 pixels right and 3 pixels down.
        title.setShadowLayer(5, 3, 3,
                context.getResources().getColor(ColorRes.mp_text_shadow_color));

        // The state drawable is built without a highlight colour; with no configured colour the
        // row keeps the layout's own background.
        if (backgroundName != null) {
            StateListDrawable sld = AppUtils.createColorStateDrawable(context, null, backgroundName);
            listItem.setBackgroundDrawable(sld);
        }

        // 設置 List Item 的 背景圖片
        boolean BGIMG = false;
        ImageView itemBGImage = (ImageView) convertView.findViewById(IdRes.itemBGImg);
        // A non-empty background picture is shown behind the row and sets BGIMG, which later
        // blanks the title of ordinary rows.
        if (items.get(position).get(AppUtils.cellImageKey) != null) {
            AppUtils.checkShowLog("mydebug", "item bg = "
                    + items.get(position).get(AppUtils.cellImageKey).toString());

            String itemImg = items.get(position).get(AppUtils.cellImageKey).toString();
            if (itemImg != null && itemImg.length() > 0) {

                // The loaded drawable is cast to BitmapDrawable, so the picture must load as a
                // bitmap.
                Bitmap bg = ((BitmapDrawable) AppUtils.loadDrawable(context, itemImg)).getBitmap();
                int bgWidth = bg.getWidth();

                itemBGImage.setImageBitmap(bg);
                BGIMG = true;
                itemBGImage.setVisibility(View.VISIBLE);
            }
        }

        // Rows without a picture collapse the picture view entirely.
        if (BGIMG == false)
            itemBGImage.setVisibility(View.GONE);

        // 依據Module，把帳號功能特別設定
        if (module != null && module.equals("AccountManager")) {
            userSession = UserSession.getInstance();
            Button imgBtn = new Button(context);
            // The button is neither focusable nor clickable, so the row itself keeps receiving the
            // list's item clicks and the button only shows its label.
            imgBtn.setFocusable(false);
            imgBtn.setClickable(false);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imgBtn.setLayoutParams(layoutParams);

            // A non-null userId means a session is open. The title then shows memberId when it is
            // non-empty, else userId, and the button gets the logout label. Otherwise the row
            // shows a fixed account caption and the login label.
            if (userSession.userId != null) {

                String user_id;
                // 如果member此欄有值則顯示他
                if (!TextUtils.isEmpty(UserSession.getInstance().memberId)) {
                    user_id = UserSession.getInstance().memberId;
                } else {
                    user_id = UserSession.getInstance().userId;
                }

                title.setText(user_id);

                imgBtn.setText("登出");

                moreImage.setVisibility(View.INVISIBLE);
            } else {

                title.setText("使用者帳號");
                imgBtn.setText("登入");
                moreImage.setVisibility(View.INVISIBLE);
            }

            // Appended after the layout's existing children, so it sits at the end of the row.
            listItem.addView(imgBtn);

        } else {

            // Ordinary rows need a "title" key, since toString is called on it directly; a row
            // with a background picture shows an empty title.
            if (BGIMG == false) {
                title.setText(items.get(position).get("title").toString());
            } else
                title.setText("");
        }

        // Rows with an "is_read" entry take the read colour when its text is exactly "true" and
        // the unread colour for any other value.
        Object is_read = items.get(position).get("is_read");
        if (is_read != null) {

            if (selectedPosition == position) {

                title.setTextColor(Color.parseColor(highlightColor));

            }
            // 如果已讀
            if (is_read.toString().equals("true")) {
                title.setTextColor(context.getResources().getColor(ColorRes.rss_read_title_color));
            } else {
                title.setTextColor(context.getResources().getColor(ColorRes.rss_title_color));
            }

        }

        // right_footer
        Object rightObj = items.get(position).get("right_footer");
        // The value is cast to String, so the footer entry must hold text.
        if (rightObj != null) {
            rightFooter = holder.footerView;
            rightFooter.setVisibility(View.VISIBLE);
            rightFooter.setTextColor(context.getResources().getColor(ColorRes.rss_date_color));
            rightFooter.setText((String) rightObj);
        } else {
            rightFooter = holder.footerView;
            rightFooter.setVisibility(View.GONE);
        }

        // /方塊一律顯示，除非元件指定不顯示
        Object isDisHasNextPage = items.get(position).get("display_next_page_indicator");
        // The arrow shows by default; only the text "false" in any letter case, such as "FALSE",
        // hides it.
        boolean displayPageIcon = true;

        if (isDisHasNextPage != null) {

            String isDisHasNextStr = (String) isDisHasNextPage;

            if (isDisHasNextStr.equalsIgnoreCase("false")) {
                displayPageIcon = false;
            }
        }

        if (displayPageIcon) {

            moreImage.setVisibility(View.VISIBLE);
        } else {

            moreImage.setVisibility(View.GONE);
        }

        // 小圖
        try {
            // A missing "image" key throws on toString and the outer catch hides the thumbnail. An
            // empty string also hides it, and so does a NullPointerException while loading.
            if (items.get(position).get("image").toString().equals("")) {
                thumbnail.setVisibility(View.GONE);
                AppUtils.checkShowLog("1", "1");
            } else {
                try {
                    thumbnailImage = AppUtils.loadDrawable(context, items.get(position).get("image")
                            .toString());
                    thumbnail.setImageDrawable(thumbnailImage);
                    AppUtils.checkShowLog("1", "2");
                } catch (NullPointerException e) {
                    thumbnail.setVisibility(View.GONE);
                    AppUtils.checkShowLog("1", "3");
                }
            }
        } catch (NullPointerException e) {
            AppUtils.checkShowLog("1", "4");
            thumbnail.setVisibility(View.GONE);
        }
        // 大頁面箭頭顯示
        try {
            // When the target type and the menu type are both empty or "none", the arrow is
            // hidden, overriding the indicator flag. For example, targetType "none" with menuType
            // "" hides it, while targetType "none" with menuType "page" keeps it. A missing key
            // throws on toString, is caught, and leaves the arrow as set above.
            String targetType = items.get(position).get(AppUtils.targetTypeKey).toString();
            String menuType = items.get(position).get(AppUtils.menuTypeKey).toString();
            try {
                if (targetType.equals("") || targetType.equals("none")) {
                    if (menuType.equals("") || menuType.equals("none")) {
                        moreImage.setVisibility(View.GONE);
                    }
                }
            } catch (NullPointerException e) {
                AppUtils.checkShowLog("more_icon", "listItemsData無targetType資訊");
            }
        } catch (NullPointerException e) {
            AppUtils.checkShowLog("more_icon", "targettype is null");
        }
        return convertView;
    }

    /**
     * Holds a row's looked-up views; getView builds a new one with each inflated row and stores it
     * as the tag.
     */
    public class ViewHolder {
        public LinearLayout itemLayout;
        public ImageView thumbnailView;
        public TextView titleView;
        public ImageView moreIconView;
        public TextView footerView;

        public ViewHolder(LinearLayout itemLayout,
                          ImageView thumbnailView,
                          TextView titleView,
                          ImageView moreIconView,
                          TextView footerView) {

            this.itemLayout = itemLayout;
            this.thumbnailView = thumbnailView;
            this.titleView = titleView;
            this.moreIconView = moreIconView;
            this.footerView = footerView;
        }


    }
}
