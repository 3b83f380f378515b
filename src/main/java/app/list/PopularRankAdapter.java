/*
 * Shows book covers in a RecyclerView from maps holding an imgUrl, loading each with Glide. The
 * adapter is also the click listener for every row: onCreateViewHolder registers it,
 * onBindViewHolder tags each row with its position, and onClick reads that tag to open the
 * matching book.
 */
package app.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import app.common.IdRes;
import app.common.LayoutRes;
import app.valnovan.list.AccountCallbackImpl;
import app.valnovan.list.BookSearchFragment;
import app.valnovan.list.ListRefreshCallback;

import java.util.List;
import java.util.Map;

public class PopularRankAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public ItemClickListener itemClickListener = null;
    public Context context;

    public PopularRankAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null items list shows an empty list rather than failing.
        return items != null ? items.size() : 0;
    }

    public List<Map<String, Object>> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RankViewHolder rankViewHolder = (RankViewHolder) holder;
        // The position tag is what onClick later reads to pick the book.
        rankViewHolder.itemView.setTag(position);
        // Each row map must hold imgUrl; calling toString on a missing value throws.
        String url = items.get(position).get("imgUrl").toString();
        Glide.with(context)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.centerCropTransform())
                .listener(new ImageLoadListener(this,rankViewHolder))
                .into(rankViewHolder.coverImage);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            int pos = (int) v.getTag();
            // itemClickListener must be an AccountCallbackImpl; another implementation throws
            // ClassCastException here.
            AccountCallbackImpl accountCallback = (AccountCallbackImpl) itemClickListener;
            // The new-book zone fills the same lists: put this zone's rows back in them first.
            new ListRefreshCallback(accountCallback.target, this).onSuccess();
            // The detail opens only when the refreshed newBooks list is non-empty, using the
            // tapped position as its index.
            if (accountCallback.target.newBooks != null && accountCallback.target.newBooks.size() != 0)
                BookSearchFragment.openBookDetail(accountCallback.target, pos);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, as RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.adapter_popular_lend_rank, parent, false);
        RankViewHolder myHolder = new RankViewHolder(view);
        view.setOnClickListener(this);
        return myHolder;
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;


        public RankViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(IdRes.image_book);
        }
    }

}
