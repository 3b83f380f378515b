/*
 * Search text and ordering are kept in keyword and sortMode. The search icon, the Enter key and
 * the menu toggle each update one of them and call reloadData, which sets the adapter's
 * sectionMode and fills AldaVioSectionAdapter from AldaVioDao. Mode 0 uses
 * queryKeepSites(keyword). Mode 1 queries the AldaVioInfo table directly, ordered by district then
 * strokeCount. A row tap passes the row view's tag as the id to the detail page, inside this
 * fragment's own arguments Bundle.
 */
package app.aldavio.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import app.common.AppUtils;
import app.common.IdRes;
import app.common.LayoutRes;
import app.valnovan.list.PagedListFragment;

import java.util.ArrayList;

/**
 * List of keep sites with keyword search and a toggle between two orderings. Tapping a row opens
 * AldaVioDetailFragment.
 */
public class AldaVioListFragment extends PagedListFragment {
	public AldaVioSectionAdapter adapter;
	public ListView listView;
	public String pageTitle;
	/**
	 * Also copied into adapter.sectionMode on each reload, so grouping follows the chosen
	 * ordering.
	 */
	public int sortMode = 0; // 0:依行政區  1:依筆順

	public EditText searchEdit;

	public ImageView searchIcon;
	/**
	 * Starts empty, so the first load is unfiltered; it changes only when the search icon is
	 * clicked, not while typing.
	 */
	public String keyword = "";
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		this.pageTitle = arguments.getString(AppUtils.textKey);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 100 is the one onOptionsItemSelected toggles; its title always names the current
		// ordering, starting with mode 0.
		MenuItem item = menu.add(0, 100, 0, "依行政區");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		AppUtils.setToolbarTitle(getActivity(), pageTitle, null);
		this.contentView = inflater.inflate(LayoutRes.valnovan_lbs_all_branch, container, false);

		searchEdit = (EditText) contentView.findViewById(IdRes.lbs_search_edit);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press runs one search, not one for the
                // key-down and another for the key-up; returning true consumes the key, and false
                // leaves other keys to the EditText.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            searchIcon.performClick();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
            public void onFocusChange(View v, boolean hasFocus) {  
                // Losing focus hides the soft keyboard using the search field's own window token.
                if (!hasFocus) {
                    hideKeyboard(AldaVioListFragment.this);
                }  
            }  
        });
		searchIcon = (ImageView) contentView.findViewById(IdRes.lbs_search_icon);
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//收起鍵盤
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				// The keyword is read only at this point, so text typed without clicking the icon
				// does not filter the list.
				keyword = searchEdit.getEditableText().toString();
				reloadData();
			}
		});


		adapter = new AldaVioSectionAdapter(getActivity());
		listView = (ListView) contentView.findViewById(IdRes.lbs_branch_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The site id comes from the row view's tag, not from position or id.
				String branchId = view.getTag().toString();

				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                
				// The fragment's own arguments are reused, so the detail page also receives the
				// AppUtils.textKey title it shows as sourceTitle.
				Bundle arguments = getArguments();
				arguments.putString("aldaVioId", String.valueOf(branchId));
				// "0" makes the detail page's address button open a new map instead of popping
				// back.
				arguments.putString("isFromLbs", "0");

				AldaVioDetailFragment aldaVioDetailFragment = new AldaVioDetailFragment();
				aldaVioDetailFragment.setArguments(arguments);
				transaction.replace(IdRes.realtabcontent, aldaVioDetailFragment);
				transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		});

		// First load, with sortMode 0 and an empty keyword.
		reloadData();

		return contentView;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each tap flips the mode: with sortMode 0 it becomes 1 and the title becomes "依筆順", and
        // the next tap reverses both.
        if (item.getItemId()==100) {
            if (sortMode==0) {
                item.setTitle("依筆順");
                sortMode = 1;
            } else {
                sortMode = 0;
                item.setTitle("依行政區");
            }
            reloadData();
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void reloadData() {
        adapter.sectionMode = sortMode;
        AldaVioDao aldaVioDao = new AldaVioDao(getActivity());

        if (sortMode == 0) { //依行政區
            adapter.setItems(aldaVioDao.queryKeepSites(keyword));
        } else { //依筆順
            ArrayList<AldaVio> keepSites = new ArrayList<AldaVio>();
            Cursor cursor = null;
            try {
                // The unfiltered query runs first and is replaced below only when the keyword has
                // non-blank text; a keyword of only spaces keeps all rows.
                cursor = aldaVioDao.database.query("AldaVioInfo", null, null, null, null, null,
                        "district,strokeCount");
                if (keyword != null && keyword.trim().length() > 0) {
                    // Bound as a selection argument, the keyword "abc" becomes "%abc%", which
                    // matches any name or address containing it.
                    String pattern = "%" + keyword + "%";
                    cursor = aldaVioDao.database.query("AldaVioInfo", null,
                            "name like ? or address like ?", new String[] { pattern, pattern }, null, null,
                            "district,strokeCount");
                }
                if (cursor.moveToFirst()) {
                    // The loop runs getCount times; readAldaVio reads the cursor's current row
                    // before it moves on.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        keepSites.add(aldaVioDao.readAldaVio(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                // On any exception, keepSites keeps the rows read so far, and the adapter still
                // receives them below.
                e.getMessage();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The database is closed after reading, so aldaVioDao cannot be reused once this
                // method returns.
                aldaVioDao.database.close();
                // Runs after both the cursor and the database are closed.
                SQLiteDatabase.releaseMemory();
            }
            adapter.setItems(keepSites);
        }

        // After new items arrive, the list is redrawn and scrolled back to the first row.
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
	}

	/**
	 * Uses the search field's window token, while the search icon's handler uses the token of
	 * whichever view has focus.
	 */
	public static void hideKeyboard(AldaVioListFragment fragment) {
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(fragment.searchEdit.getWindowToken(), 0);
    }

}
