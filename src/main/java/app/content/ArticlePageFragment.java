/*
 * Fragment that renders one article card from a ListPageDao.ArticleItem set directly on its
 * article field before the view is built. onCreateView fills the title and subtitle from the
 * item's field map, starts an image load for http URLs, and wires a button that opens a target
 * screen carrying every field of the item. With no article it returns the bare layout, with the
 * spinner and background image hidden. onDestroy recycles the bitmap shown in imageView, if there
 * is one.
 */
package app.content;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.busstop.nearby.ListPageDao;

import java.util.Map;

public class ArticlePageFragment extends Fragment {

    /**
     * Must be assigned before onCreateView runs; if it is null, the empty-layout branch is taken.
     */
    public ListPageDao.ArticleItem article;

    public ViewGroup rootView;
    public int width = 0, height = 0;
    /**
     * Text sizes in scaled pixels, which is the default unit of TextView.setTextSize. Each is
     * applied only when its field is present.
     */
    public int titleSize = 15, subtitleSize = 12;
    public ImageView imageView;


    /**
     * Overridden to do nothing, so a bundle passed here is dropped and getArguments stays null.
     * Content must come in through the public fields such as article.
     */
    @Override
    public void setArguments(Bundle bundle) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(LayoutRes.article_page_segment, container, false);

        // Without an article only the layout shell is shown: the spinner and the text background
        // are hidden so nothing appears to be loading.
        if (article == null) {
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(IdRes.progress_bar);
            progressBar.setVisibility(View.GONE);
            ImageView backgroundImage = (ImageView) rootView.findViewById(IdRes.img_text_bg);
            backgroundImage.setVisibility(View.GONE);
            return rootView;
        }

        TextView txtTitle = (TextView) rootView.findViewById(IdRes.txt_title);
        TextView txtSubTitle = (TextView) rootView.findViewById(IdRes.txt_subtitle);

        // Title and subtitle are set only when the key maps to a non-null value; otherwise the
        // layout's own text stays.
        if (article.fields.get("title") != null) {
            txtTitle.setText(article.fields.get("title"));
            txtTitle.setTextSize(titleSize);
        }
        if (article.fields.get("subtitle") != null) {
            txtSubTitle.setText(article.fields.get("subtitle"));
            txtSubTitle.setTextSize(subtitleSize);
        }
        String imgUrl = article.fields.get("image");
        // Only URLs beginning with http (which covers https) start a load. The spinner is made
        // visible first and handed to the loader together with the target view.
        if (imgUrl != null && imgUrl.startsWith("http")) {
            imageView = (ImageView) rootView.findViewById(IdRes.img_article_background);
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(IdRes.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            AppUtils.checkShowLog("ArticlePageFragment", "width = " + width + ", height = " + height);
            AppUtils.loadImageWithGlide(getActivity(), imgUrl, imageView, progressBar);
        }


        // The button listener reads article.fields when it is clicked, so changes made to the map
        // after the view is built still reach the bundle.
        final String targetId = article.targetId;
        Button btnGotoTarget = (Button) rootView.findViewById(IdRes.btn_goto_target);
        btnGotoTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("targetType", "cp");
                bundle.putString("targetId", targetId);
                // Fields are written after targetType and targetId, so a field named either of
                // those replaces that value in the bundle.
                for (Map.Entry entry : article.fields.entrySet()) {
                    bundle.putString(entry.getKey().toString(), entry.getValue().toString());
                }
                AppUtils.openFragment(getActivity(), bundle);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        AppUtils.checkShowLog("ArticlePageFragment", "recycleImageMemory()");
        // The cast throws ClassCastException when the drawable is not a BitmapDrawable. The catch
        // swallows that and any other failure, so super.onDestroy still runs.
        if (imageView != null && imageView.getDrawable() != null) {
            try {
                Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    AppUtils.checkShowLog("ArticlePageFragment", "recycle imageview bitmap");
                    bitmap.recycle();
                }
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }
}
