/*
 * Glide listener that makes a rank row's cover image visible whether the load succeeds or fails.
 */
package app.list;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageLoadListener implements RequestListener<Drawable> {
    /**
     * Row whose cover image both callbacks reveal.
     */
    public final PopularRankAdapter.RankViewHolder holder;

    public ImageLoadListener(PopularRankAdapter popularRankAdapter, PopularRankAdapter.RankViewHolder holder) {
        this.holder = holder;
    }


    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // e may be null here, so it is read without dereferencing it.
        String.valueOf(e);
        holder.coverImage.setVisibility(View.VISIBLE);
        // Returning false lets Glide go on to update the target, such as setting any error
        // drawable.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        holder.coverImage.setVisibility(View.VISIBLE);
        // Returning false lets Glide set the loaded drawable on the target as usual.
        return false;
    }
}
