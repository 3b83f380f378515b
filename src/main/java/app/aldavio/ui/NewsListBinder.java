/*
 * Runs when AldaVioNewsTask reports success. It copies the task's news list into the owner
 * fragment, then adds one row and a one-pixel gray divider per item to the owner's newsContainer,
 * and makes both the news title and the container visible. With a null or empty list nothing is
 * shown, so the news title and container keep their layout state.
 */
package app.aldavio.ui;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.DrawableRes;
import app.common.IdRes;
import app.common.LayoutRes;
import app.request.SyncCallback;

import java.util.Calendar;

public class NewsListBinder implements SyncCallback {
	public final AldaVioDetailFragment owner;
	public final AldaVioNewsTask loader;

	public NewsListBinder(AldaVioDetailFragment owner,
			AldaVioNewsTask loader) {
		this.owner = owner;
		this.loader = loader;
	}

	@Override
	public void onSuccess() {
		// Stored on the owner even when the list is null or empty.
		owner.newsItems = loader.newsItems;

		if ((owner.newsItems != null) && (owner.newsItems.size() != 0)) {
			owner.contentView.findViewById(IdRes.newsListViewTitle).setVisibility(View.VISIBLE);

	        if (this.owner.newsContainer == null) {
	        	this.owner.newsContainer = new LinearLayout(this.owner.context);
	        } else {
	        	// Old rows are cleared first, so a second success does not add duplicate rows.
	        	this.owner.newsContainer.removeAllViews();
	        }
	        
			for (NewsItem item : this.owner.newsItems) {
				LinearLayout ll = this.owner.newsContainer;
                View itemView = View.inflate(this.owner.context, LayoutRes.lp_template_for_tpml2, null);
                // Every row gets the owner's itemHeight, which is one seventh of the screen
                // height.
                AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.owner.itemHeight);
                itemView.setLayoutParams(itemLayoutParams);
                
                ( (TextView)itemView.findViewById(IdRes.tabNameTV)).setText(item.tabName);
                ( (TextView)itemView.findViewById(IdRes.titleTV)).setText(item.title);
                ( (TextView)itemView.findViewById(IdRes.devisionNameTV)).setText(item.category);
                ( (TextView)itemView.findViewById(IdRes.month)).setText(item.postDate.substring(5, 7)+"月");
                ( (TextView)itemView.findViewById(IdRes.day)).setText(item.postDate.substring(8, 10));
                
                TextView weekday = ( (TextView)itemView.findViewById(IdRes.week));
                // postDate is cut by fixed positions: a yyyy-MM-dd value gives the year from
                // characters 0 to 3, the month from 5 to 6 and the day from 8 to 9, and a shorter
                // string makes substring throw.
                int year = Integer.parseInt(item.postDate.substring(0, 4));
                int month = Integer.parseInt(item.postDate.substring(5, 7));
                int date = Integer.parseInt(item.postDate.substring(8, 10));
                // Calendar months are zero-based
                this.owner.calendar.set(year, month - 1, date);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes
                // weekdays; a Sunday shows "週" and "日" on two lines.
                weekday.setText("週\n"+ this.owner.weekdays[this.owner.calendar.get(Calendar.DAY_OF_WEEK)-1]);
                ImageView imageView = ( (ImageView)itemView.findViewById(IdRes.tabIcon));
                String title = item.tabName;
                // "服務訊息" picks icon 3, "研習課程" picks 2, "講座" picks 1, and any other tab name picks
                // 0.
                imageView.setImageResource(title.equals("服務訊息")?this.owner.tabIcons[3]:(title.equals("研習課程")?
                        this.owner.tabIcons[2]:(title.equals("講座")?this.owner.tabIcons[1]:this.owner.tabIcons[0])));
                ( (LinearLayout)itemView.findViewById(IdRes.devisionNameLL)).setVisibility(View.GONE);
                // Each row gets its own listener holding the owner fragment and that row's item.
                itemView.setOnClickListener(new NewsItemClickListener(this.owner, item));
                ll.addView(itemView);

                ll =  this.owner.newsContainer;
                View lineView = new View(this.owner.context);
                lineView.setBackgroundResource(DrawableRes.gray);
                // The divider fills the full width at a height of one pixel.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
                lineView.setLayoutParams(layoutParams );
                ll.addView(lineView);
			}
			owner.newsContainer.setVisibility(View.VISIBLE);
		}
	}
}
