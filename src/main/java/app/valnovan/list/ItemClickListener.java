/*
 * Routes a tapped row by the string at the same index of urls. The launch marker calls
 * BookSearchFragment.openHyReader, strings starting with "http" open that address, and any other
 * string does nothing.
 */
package app.valnovan.list;

import android.view.View;
import android.widget.AdapterView;

public class ItemClickListener implements AdapterView.OnItemClickListener{
	
	public final BookSearchFragment host;
	public final String[] urls;
	public ItemClickListener(BookSearchFragment host, String[] urls){
		this.host=host;
		this.urls=urls;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		if ("launchHyRead3".equals(urls[position])){
			BookSearchFragment.openHyReader(host);
		}
		else if (urls[position].startsWith("http")){
			BookSearchFragment.openUrl(host,urls[position]);
		}
	}

}
