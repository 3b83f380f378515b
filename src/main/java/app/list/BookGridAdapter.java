/*
 * Shows a grid list in which each list row holds columnCount image cells, each with a caption. It
 * runs in one of two modes, and bookItems is checked before listItems. When bookItems is set, each
 * row is one KeyValueItem: its value is the row title and its values are the row's image paths.
 * Otherwise listItems is split into rows of columnCount entries. getView rebuilds every cell on
 * each bind. It loads an image from a cached file on a plain thread, or else through
 * ImageLoadTask, and takes the caption from the ListItem whose imageUrl matches.
 */
package app.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.IdRes;
import app.common.LayoutRes;
import app.model.KeyValueItem;
import app.request.ImageLoadTask;
import app.request.SyncCallback;
import app.ui.helpers.ListItem;

import core.util.file.storage.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookGridAdapter extends AbstractActionAdapter {


    public LayoutInflater inflater;
    public List<ListItem> listItems;
    public List<KeyValueItem> bookItems;
    public Context context;
    public View.OnClickListener clickListener;
    /**
     * Sets both the number of cells built per row and the size of each chunk of listItems. The
     * constructor always overwrites it.
     */
    public int columnCount = 3;

    public BookGridAdapter(Context context, int column, View.OnClickListener clickListener) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        //圖書館預設每個row 3個column
        this.columnCount=column;
        // Worked example for a screen 1080 px wide: padding is (int)(1080/100*6) = 64, width is
        // (int)(1080/3) - 64 = 296, and height is (int)(296/3*4) = 394. The width uses a third of
        // the screen whatever columnCount is.
        double screenWidth=(double)context.getResources().getDisplayMetrics().widthPixels * 1.0;
        this.cellPadding = (int) (screenWidth / 100.0 * 6.0);
        this.cellWidth = (int) (screenWidth / 3.0) - this.cellPadding;
        this.cellHeight = (int) ((double) this.cellWidth * 1.0 / 3.0 * 4.0);
        this.clickListener = clickListener;
    }

    /**
     * Returns the image paths for one row. In bookItems mode it returns the item's own values list
     * as is. In listItems mode, the item at the row index is only type-checked. The loop then
     * gathers the URLs from flat indices index*columnCount up to (index+1)*columnCount, clipped to
     * the list size. For example, with 3 columns, row 2 reads items 6, 7 and 8. Null or empty URLs
     * are skipped, so the later paths move into earlier cells.
     */
    public final List<String> getImagePaths(int index) {
        List<String> paths = new ArrayList<String>();
        Object obj = getItem(index);
        if (obj instanceof KeyValueItem)
            return ((KeyValueItem) obj).values;
        if (obj instanceof ListItem) {
            for (int i = index * columnCount; i < (index + 1) * columnCount && i < listItems.size(); i++) {
                ListItem listItem = (ListItem)getItem(i);
                if(listItem.imageUrl!=null && !listItem.imageUrl.isEmpty())
                    paths.add(listItem.imageUrl);
            }
        }
        return paths;
    }

    public int cellPadding;

    public int cellWidth, cellHeight;

    /**
     * In listItems mode this counts rows, not items: 7 items in 3 columns gives ceil(2.33) = 3
     * rows. An empty list gives 0.
     */
    public int getCount() {
        if (bookItems != null)
            return bookItems.size();
        if (listItems != null)
            return (int) Math.ceil((double) listItems.size() * 1.0 / (double)columnCount);

        return 0;
    }

    /**
     * In bookItems mode the position is a row. In listItems mode it indexes the flat list
     * directly.
     */
    public Object getItem(int position) {
        if (bookItems != null)
            return bookItems.get(position);
        if (listItems != null)
            return listItems.get(position);
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final BookViewHolder holder;
        View layoutView = convertView;
        if (layoutView == null) {
            layoutView = inflater.inflate(LayoutRes.lp_template_book_reader, null);
            holder = new BookViewHolder((LinearLayout) layoutView.findViewById(IdRes.imageLayout),
                    (TextView) layoutView.findViewById(IdRes.title),
                    (ImageView) layoutView.findViewById(IdRes.more_icon));
            layoutView.setTag(holder);
        } else
            holder = (BookViewHolder) layoutView.getTag();

        Object obj = getItem(position);
        // Only a KeyValueItem supplies a row title. In listItems mode the title is empty, so the
        // title and the more icon are hidden.
        String title = obj instanceof KeyValueItem ? ((KeyValueItem) obj).value : "";
        if(title.isEmpty()) {
            holder.titleView.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(
                getItem(position) instanceof KeyValueItem ? ((KeyValueItem) getItem(position)).value : ""
        );
        // A recycled row still holds the cells from its last bind. Without this, new cells would
        // pile up after the old ones.
        holder.layout.removeAllViews();
        int imagePathsSize = getImagePaths(position).size();
        // Always builds columnCount cells. A cell past the end of the path list keeps an empty
        // path and gets no image, but it keeps its full size so the rows line up.
        for (int i = 0; i < columnCount; i++) {
            final ImageView imageView = new ImageView(context);

            imageView.setPadding(cellPadding / 2, 0, cellPadding / 2, 0);

            imageView.setLayoutParams(new ViewGroup.LayoutParams(cellWidth, cellHeight));

            String imagePath = "";

            if(i < imagePathsSize)
                imagePath = getImagePaths(position).get(i);

            // A path needs a slash to be loaded. The cached file name is the last segment, slash
            // included. For example, "images/cover.jpg" maps to the storage dir plus "/cover.jpg".
            if(imagePath.length() > 0 && imagePath.indexOf("/") > -1) {
                final String cachedPath = StorageHelper.getStorageDir(context) +
                        imagePath.substring(imagePath.lastIndexOf("/"));
                final File cacheFile = new File(cachedPath);
                if (cacheFile.exists()) {
                    new Thread() {
                        public void run() {
                            // delay load local image
                            long sleep = (position % 10) * 50;
                            try {
                                Thread.sleep(sleep);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Checked again because the file may be gone after the sleep.
                            if (cacheFile.exists()) {
                                final Bitmap bitmap = BitmapFactory.decodeFile(cachedPath);
                                if(bitmap != null) {
                                    // The bitmap is decoded off the main thread, but the view may
                                    // only be changed on it, so the update is posted to the main
                                    // looper.
                                    Handler mainHandler = new Handler(context.getMainLooper());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    });
                                }

                            }
                        }
                    }.start();

                } else {
                    // No cached copy, so the image is fetched with ImageLoadTask. The thread-pool
                    // executor lets several cells load at once instead of one after another.
                    final ImageLoadTask loader = new ImageLoadTask(context, imagePath);
                    loader.listeners.add(new SyncCallback() {
                        @Override
                        public void onSuccess() {
                            if (loader.bitmap != null)
                                imageView.setImageBitmap(loader.bitmap);
                        }
                    });
                    loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            TextView cellTextView = new TextView(context);
            cellTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            String imageTitle = null;

            // Linear scan for the first ListItem whose imageUrl equals this cell's path. When
            // listItems is null, imageTitle stays null and the caption is empty.
            if(listItems != null) {
                for (ListItem item : listItems) {
                    if(item.imageUrl != null && item.imageUrl.equals(imagePath)) {
                        imageTitle = item.title;
                        break;
                    }
                }
            }

            cellTextView.setText(imageTitle);

            LinearLayout cellLayout = new LinearLayout(context);
            cellLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            cellLayout.setOrientation(LinearLayout.VERTICAL);
            cellLayout.addView(imageView, 0);
            cellLayout.addView(cellTextView, 1);

            if (clickListener != null) {
                cellLayout.setOnClickListener(clickListener);
                // The tag carries the cell's image path so the shared click listener can tell
                // which cell was tapped. A blank cell carries an empty path.
                cellLayout.setTag(imagePath);
            }

            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Weight 1 shares out the row's spare width evenly among the cells. Top gravity keeps
            // cells with captions of different heights aligned at the top.
            cellParams.weight = 1.0f;
            cellParams.gravity = Gravity.TOP;

            holder.layout.addView(cellLayout, i, cellParams);
        }
        return layoutView;
    }

    public class BookViewHolder {
        public LinearLayout layout;
        public TextView titleView;
        public ImageView moreIcon;

        public BookViewHolder(LinearLayout layout, TextView titleView, ImageView moreIcon) {
            this.layout = layout;
            this.titleView = titleView;
            this.moreIcon = moreIcon;
        }
    }
}
