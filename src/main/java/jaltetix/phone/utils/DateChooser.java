/*
 * Shows a seven-day strip of dates in a grid with previous-week and next-week buttons. Only the
 * constructor with attributes inflates the layout, computes dates around the current time and
 * wires the listeners; the plain constructor does none of this. updateDates fills the shared dates
 * and weekDays arrays from baseTime and centerIndex, and refresh hands those arrays to the
 * WeekAdapter, sets the month label and starts a list-loading task for the first date. A fragment
 * must be set through setMenuTypeListForTPML2 before refresh runs.
 */
package jaltetix.phone.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.IdRes;
import app.common.LayoutRes;
import app.aldavio.ui.LibraryNewsListTask;
import app.menu.MenuTpmlListFragment;
import app.menu.TpmlListRefresher;
import app.ui.helpers.DateChooserItemListener;
import app.ui.helpers.DateChooserNextWeekListener;
import app.ui.helpers.DateChooserPreviousWeekListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateChooser extends RelativeLayout
{
	public Context context;
	public WeekAdapter adapter;
	public Calendar calendar;
	public long baseTime;
	public String dates[] = new String [7];
	public int weekDays[] = new int[7];
	/**
	 * One-based slot of baseTime in the seven-slot arrays; with 4 the base date sits in slot 3,
	 * with three days before and three after.
	 */
	public int centerIndex;
	/**
	 * Day offsets multiply this in int arithmetic; the largest offset used is three days, which
	 * stays well within int range.
	 */
	public int dayMillis = 86400000;
	public MenuTpmlListFragment fragment;

	public DateChooser(Context context)
	{
		super(context);
		this.context = context;
	}

	public DateChooser(Context context, AttributeSet attr)
	{
		super(context, attr);
		this.context = context;
		
		View view = View.inflate(context,  LayoutRes.date_chooser_layout, null);
		this.addView(view);

		this.calendar = Calendar.getInstance();
		this.baseTime = this.calendar.getTimeInMillis();
		this.centerIndex = 4;
		this.updateDates();
		GridView grid = (GridView) this.findViewById(IdRes.dateGridView);
		grid.setOnItemClickListener(new DateChooserItemListener(this));
		this.adapter = new WeekAdapter();
		grid.setAdapter(this.adapter);

		ImageButton preWeek = (ImageButton) this.findViewById(IdRes.preWeekBtn);
		preWeek.setOnClickListener(new DateChooserPreviousWeekListener(this));

		ImageButton nextWeek = (ImageButton) this.findViewById(IdRes.nextWeekBtn);
		nextWeek.setOnClickListener(new DateChooserNextWeekListener(this));
	}

	public final void refresh()
	{
		// load the list for the first shown date
		LibraryNewsListTask task = new LibraryNewsListTask(this.fragment.getActivity(), dates[0]);
		// The refresher is added before execute so it is registered before the task runs.
		task.listeners.add(new TpmlListRefresher(this.fragment, task));
		task.execute();
		
		TextView monthTV = (TextView) this.findViewById(IdRes.monthTV);
		// Dates are yyyy/MM/dd, so the first seven characters give the year and month of slot 0,
		// even when the strip spans two months.
		monthTV.setText(dates[0].substring(0, 7));

		// The adapter receives the same array objects, so later updateDates calls change what it
		// shows; notifyDataSetChanged makes the grid redraw.
		this.adapter.dates = this.dates;
		this.adapter.weekDays = this.weekDays;
		this.adapter.notifyDataSetChanged();
		

	}
	
	public final void updateDates()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		// The shared calendar is moved for every slot and ends on the last slot computed, not on
		// baseTime.
		this.calendar.setTimeInMillis(this.baseTime);
		dates[this.centerIndex - 1] = format.format(this.calendar.getTime());
		// DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0 to 6, matching
		// the weekNames indexes.
		weekDays[this.centerIndex - 1] = this.calendar.get(Calendar.DAY_OF_WEEK) - 1;

		// With centerIndex 4, slot i lies 3 - i days before the base, so slot 0 is three days
		// earlier.
		for(int i=0 ; i < this.centerIndex - 1 ; i++)
		{
			calendar.setTimeInMillis(this.baseTime - (this.centerIndex - (i+1)) * dayMillis);
			dates[i] = format.format(calendar.getTime());
			weekDays[i] = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}

		// With centerIndex 4, slot i lies i - 3 days after the base, so slot 6 is three days
		// later.
		for(int i=6 ; i > this.centerIndex - 1 ; i--)
		{
			calendar.setTimeInMillis(this.baseTime + (i - this.centerIndex + 1) * dayMillis);
			dates[i] = format.format(calendar.getTime());
			weekDays[i] = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		}
	}

	public class WeekAdapter extends BaseAdapter
	{
		public String[] weekNames = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
		public String[] dates = new String[7];
		public int[] weekDays = new int[7];
		public LayoutInflater inflater;

		public WeekAdapter()
		{
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Always seven cells; getItem and getItemId return placeholders, so each cell reads dates
		 * and weekDays by position.
		 */
		public int getCount()
		{
			return 7;
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A cell is inflated only when no recycled view is passed in; its two text views are
			// cached in a ViewHolder tag so later reuse skips the lookups.
			if(convertView == null)
			{
				convertView = inflater.inflate(LayoutRes.date_chooser_item_layout, null);
				holder = new ViewHolder();
				holder.weekView = (TextView) convertView.findViewById(IdRes.week);
				holder.dateView = (TextView) convertView.findViewById(IdRes.date);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.weekView.setText(this.weekNames[this.weekDays[position]]);
			// Characters 8 and 9 of yyyy/MM/dd are the day of month.
			holder.dateView.setText(this.dates[position].substring(8, 10));
			String textColor = "#ffffff";
			// Sunday (0) and Saturday (6) get their own colours; every other day stays white.
			if(this.weekDays[position] == 0)
				textColor = "#d4e38b";		
			else if(this.weekDays[position] == 6)
				textColor = "#b0def1";		

			holder.weekView.setTextColor(Color.parseColor(textColor));
			holder.dateView.setTextColor(Color.parseColor(textColor));
			return convertView;
		}

		public class ViewHolder
		{
			public TextView weekView;
			public TextView dateView;
		}
	}

	/**
	 * Stores the fragment whose activity refresh needs, then refreshes at once.
	 */
	public void setMenuTypeListForTPML2(MenuTpmlListFragment fragment) {
		this.fragment = fragment;
		this.refresh();
	}
}
