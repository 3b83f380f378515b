/*
 * Search bar layout whose initViews binds the edit text and its two buttons; it must run before
 * collapse, submitSearch, setHint or refresh, which use those fields. Submitting trims the text,
 * stores it as searchWord, collapses the bar and passes the value to the callback given to
 * setSearchStrategy, which must be set first because it is called without a null check.
 */
package jaltetix.phone.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.callback.StringCallback;
import app.common.IdRes;

public class SearchBar extends RelativeLayout {

	public Context context;
	//Editor
	public SearcEditText searchEditText;
	//Buttons
	public Button searchButton;
	public Button cancelButton;
	//Search word
	public String searchWord = "";
	//搜尋結果回傳結果
	public StringCallback searchListener;

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Hides the cancel button even while a word is active; refresh shows it again based on
	 * searchWord.
	 */
	public void collapse() {
		//隱藏 cancel(x) button
		cancelButton.setVisibility(View.GONE);
		//點選其他位置 , 關閉文字輸入游標
		searchEditText.clearFocus();
		//收起鍵盤
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}
	
	/**
	 * Submit search.
	 */
	public void submitSearch() {
		String value = searchEditText.getText().toString().trim();
		searchWord = value;
		collapse();
		searchListener.onResult(value);
	}

	/**
	 * Layout資源元件初始化
	 */
	public void initViews() {
		//搜尋輸入框
		searchEditText = (SearcEditText) findViewById(IdRes.searchEditText);
		searchEditText.setSearchBar(this);	//綁定搜尋列
		//Set searchIconBtn onClick listener
		searchButton = (Button) findViewById(IdRes.searchIconBtn);
		searchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				submitSearch();
			}
		});
		//取消搜尋按鈕 , 清空後重新搜尋
		cancelButton = (Button) findViewById(IdRes.cancelSearchIconBtn);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing and then submitting stores "" as searchWord and sends an empty string
				// to the listener.
				searchEditText.setText("");
				submitSearch();
			}
		});
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * 設定欄位提示文字
	 * @param hintText
	 */
	public void setHint(String hintText){
		searchEditText.setHint(hintText);
	}
	
	/**
	 * 搜尋事件回呼
	 * @param successCallback
	 */
	public void setSearchStrategy(StringCallback successCallback){
		searchListener = successCallback;
	}

	/**
	 * 設定搜尋字詞
	 * @param searchWord
	 */
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}

	/**
	 * 依搜尋字詞顯示或隱藏 cancel(x) button
	 */
	public void refresh() {
		// Example: searchWord "cat" shows the button; "" or null hides it.
		cancelButton.setVisibility(searchWord != null && searchWord.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
