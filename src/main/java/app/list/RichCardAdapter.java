/*
 * Shows card rows, each built from one string-keyed map. Every bind sets a pressed and normal
 * background from the theme colors. bindField fills the number, title, subtitle and both footers,
 * with optional per-key styles from fieldStyles. It then picks an image. An "image" value that
 * starts with http is loaded with Glide into the image view, behind a progress bar. Any other
 * non-empty value goes through AppUtils.loadDrawable into the front image, and an "imageId"
 * resource id replaces that front image. The more icon shows only for a target type that is set
 * and is not "none". Missing map values surface as NullPointerException, which is caught and then
 * logged or turned into hiding a view.
 */
package app.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.common.AppUtils;
import app.common.ColorRes;
import app.common.IdRes;
import app.common.IntResourceIds;
import app.common.LayoutRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;
import java.util.Map;

public class RichCardAdapter extends AbstractActionAdapter {
    public LayoutInflater inflater;
    public List<Map<String, Object>> items;
    public Context context;
    public String normalColor;
    public String pressedColor;
    /**
     * Maps a data key to its style map, which is read for "textcolor" and "prefix". It is not set
     * in the constructor, and while it is null no styling is applied.
     */
    public Map<String, Map<String, String>> fieldStyles;


    public RichCardAdapter(Context context, List<Map<String, Object>> data, Bundle themeData) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = data;
        if (themeData != null) {
            normalColor = themeData.getString(AppUtils.cellColorKey);
            pressedColor = themeData.getString(AppUtils.cellImageTabKey);
            themeData.getString(AppUtils.themeBackgroundKey);
            // With a theme background present, the unpressed color becomes fully transparent ARGB,
            // so the background shows through the cells.
            if (themeData.getString(AppUtils.themeBackgroundKey) != null) {
                normalColor = "#00000000";
            }
        }
    }

    /**
     * Clears and hides the field first, so a recycled view never keeps the last item's text. A
     * null or empty value leaves it hidden. Otherwise any prefix is written and the value
     * appended: prefix "No. " with value 12 shows "No. 12". A text color set here stays on the
     * view for later items that have no style.
     */
    public final void bindField(TextView field, String key, Map<String, Object> data) {
        Object value = data.get(key);
        field.setText("");
        field.setVisibility(View.GONE);
        if (value == null) return;
        String field_text = value.toString();
        if (!field_text.equals("")) {
            if (fieldStyles != null && fieldStyles.get(key) != null) {
                Map<String, String> style = fieldStyles.get(key);
                String text_color = style.get("textcolor");
                String prefix = style.get("prefix");

                if (text_color != null && text_color.length() > 0) {
                    // Color.parseColor throws IllegalArgumentException on a bad color string, and
                    // none of the NullPointerException handlers here catch that.
                    field.setTextColor(Color.parseColor(text_color));
                }

                if (prefix != null && prefix.length() > 0) {
                    field.setText(prefix);
                }
            }
            field.setText(field.getText() + field_text);
            field.setVisibility(View.VISIBLE);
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
        RichCardViewHolder holder;
        if (convertView == null) {
            convertView =
                    inflater.inflate(LayoutRes.lp_template8, null);
            holder = new RichCardViewHolder((RelativeLayout) convertView.findViewById(IdRes.listItem),
                    (TextView) convertView.findViewById(IdRes.numberTextView),
                    (ImageView) convertView.findViewById(IdRes.frontTitleImg),
                    (TextView) convertView.findViewById(IdRes.title),
                    (TextView) convertView.findViewById(IdRes.subtitle),
                    (TextView) convertView.findViewById(IdRes.leftFooterTextView),
                    (TextView) convertView.findViewById(IdRes.rightFooterTextView),
                    (ImageView) convertView.findViewById(IdRes.more_icon)
            );
            convertView.setTag(holder);
        }
        else {
            holder = (RichCardViewHolder) convertView.getTag();
        }
        // Rebuilt on every bind, because a recycled view may belong to a row with different theme
        // colors.
        StateListDrawable normalDrawable = AppUtils.createColorStateDrawable(context, pressedColor, normalColor);
        holder.listItem.setBackgroundDrawable(normalDrawable);

        Map<String, Object> data = items.get(position);
        try {
            // The "itemId" value fills the number text view.
            bindField(holder.numberText, "itemId", data);
            bindField(holder.title, "title", data);
            bindField(holder.subtitle, "subtitle", data);
            bindField(holder.leftFooter, "leftFooter", data);
            bindField(holder.rightFooter, "rightFooter", data);

            /**
             * 設定項目標題與副標題的文本特效
             */
            TextView title = (TextView) convertView.findViewById(IdRes.title);
            TextView subtitle = (TextView) convertView.findViewById(IdRes.subtitle);
            // Applied after bindField, so these resource colors replace any "textcolor" style for
            // the title and subtitle.
            title.setTextColor(context.getResources().getColor(ColorRes.lp_title_text_color));
            title.setShadowLayer(5, 3, 3, context.getResources().getColor(ColorRes.lp_text_shadow_color));
            subtitle.setTextColor(context.getResources().getColor(ColorRes.lp_subtitle_text_color));
            subtitle.setShadowLayer(5, 3, 3, context.getResources().getColor(ColorRes.lp_text_shadow_color));

        } catch (NullPointerException e) {
            // Reached when a view is missing from the inflated layout. The rest of the text
            // binding for this row is then skipped.
            AppUtils.checkShowLog("more_icon","listItems\u5c11\u4e86\u67d0\u4e9b\u8cc7\u8a0a");
        }
        try {
            ImageView networkImage = (ImageView) convertView.findViewById(IdRes.image);
            if (networkImage != null) {
                // Clearing cancels any Glide request still pending from the item this view showed
                // before, so a late image cannot land on the wrong row. The image and the progress
                // bar are then hidden until this item's load is set up.
                Glide.with(context).clear(networkImage);
                networkImage.setVisibility(View.GONE);
                View networkProgress = convertView.findViewById(IdRes.progress_bar);
                if (networkProgress != null) {
                    networkProgress.setVisibility(View.GONE);
                }
            }
            String imageInfo = "itemDataMap.get('image') = " + data.get("image");
            if (data.get("image") != null) {
                if ((data.get("image") == null) || (!data.get("image").toString().equals(""))) {
                    String urlInfo = "image is a URL:" + data.get("image");
                    // A value starting with http is loaded from the network into the image view.
                    // Any other non-empty value is treated as a local drawable for the front
                    // image.
                    if (data.get("image").toString().startsWith("http")) {
                        final String imageUrl = data.get("image").toString();
                        if (convertView.findViewById(IdRes.image) != null) {
                            final ImageView image = (ImageView)convertView.findViewById(IdRes.image);

                            if (!imageUrl.contains("http")) {
                                Drawable imageDrawable = AppUtils.loadDrawable(context, imageUrl);
                                image.setImageDrawable(imageDrawable);
                                image.setVisibility(View.VISIBLE);
                            } else {
                                int targetWidth = context.getResources().getInteger(IntResourceIds.lib_list_image_width);
                                float scale = context.getResources().getDisplayMetrics().density;
                                int targetHeight = context.getResources().getInteger(IntResourceIds.lib_list_image_height);

                                //显示进度条
                                final ProgressBar progressBar = (ProgressBar) convertView.findViewById(IdRes.progress_bar);
                                // Shown for the length of the load. Both Glide callbacks hide it
                                // again.
                                progressBar.setVisibility(View.VISIBLE);

                                final RichCardViewHolder holderTmp = holder;

                                if (context != null) {
                                    // The image is center-cropped and faded in. Returning false
                                    // from both callbacks lets Glide go on with its normal
                                    // handling. On success, the network image is shown and the
                                    // front image is hidden, so the network image takes its place.
                                    Glide.with(context).load(imageUrl)
                                            .transition(DrawableTransitionOptions.withCrossFade())// 淡入淡出效果
                                            .apply(RequestOptions.centerCropTransform())
                                            .listener(new RequestListener<Drawable>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                                    progressBar.setVisibility(View.GONE);
                                                    String.valueOf(e);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                    progressBar.setVisibility(View.GONE);
                                                    image.setVisibility(View.VISIBLE);
                                                    holderTmp.frontImage.setVisibility(View.GONE);
                                                    return false;
                                                }
                                            })
                                            .into(image);
                                }
                            }
                        }
                    } else {
                        try {
                            Drawable imageDrawable =
                                    AppUtils.loadDrawable(context,
                                            data.get("image").toString());
                            // A local drawable that fails with NullPointerException hides the
                            // front image instead.
                            holder.frontImage.setImageDrawable(imageDrawable);
                            holder.frontImage.setVisibility(View.VISIBLE);
                        }catch (NullPointerException e){
                            holder.frontImage.setVisibility(View.GONE);
                        }
                    }
                }else{
                    holder.frontImage.setVisibility(View.GONE);
                }
            } else {
                // A null or empty "image" value leaves the front image hidden.
                holder.frontImage.setVisibility(View.GONE);
            }
            // Runs after the "image" branch, so an "imageId" resource overrides any front image
            // set from "image". The cast unboxes an Integer, and a value of any other type throws
            // ClassCastException, which is not caught here.
            if (data.get("imageId") != null) {
                try {
                    Drawable imageDrawable =
                            ContextCompat.getDrawable(context,
                                    (int) data.get("imageId"));
                    holder.frontImage.setImageDrawable(imageDrawable);
                    holder.frontImage.setVisibility(View.VISIBLE);
                }catch (NullPointerException e){

                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in the image binding hides the front image.
            holder.frontImage.setVisibility(View.GONE);
        }
        try{
            // A missing target type key makes toString throw, and the outer catch hides the icon.
            String targetType = data.get(AppUtils.targetTypeKey).toString();
            try {
                // An empty target type or "none" means the row leads nowhere, so the more icon is
                // hidden.
                if ((targetType.equals("")) || (targetType.equals("none"))) {
                    holder.moreIcon.setVisibility(View.GONE);
                } else {
                    holder.moreIcon.setVisibility(View.VISIBLE);
                }
            }catch (NullPointerException e){
                AppUtils.checkShowLog("more_icon","listItemsData\u7121targetType\u8cc7\u8a0a");
            }
        }catch (NullPointerException e){
            holder.moreIcon.setVisibility(View.GONE);
            AppUtils.checkShowLog("more_icon","targettype is null");
        }
        return convertView;
    }

    public class RichCardViewHolder {
        public RelativeLayout listItem;
        public ImageView frontImage;
        public TextView title;
        public TextView subtitle;
        public TextView numberText;
        public TextView leftFooter;
        public TextView rightFooter;
        public ImageView moreIcon;

        public RichCardViewHolder(RelativeLayout listItem, TextView numberText, ImageView frontImage, TextView title, TextView subtitle, TextView leftFooter, TextView rightFooter, ImageView moreIcon) {
            this.listItem = listItem;
            this.frontImage = frontImage;
            this.title = title;
            this.subtitle = subtitle;
            this.numberText = numberText;
            this.leftFooter = leftFooter;
            this.rightFooter = rightFooter;
            this.moreIcon = moreIcon;
        }
    }
}
