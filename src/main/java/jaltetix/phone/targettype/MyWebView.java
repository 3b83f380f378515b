/*
 * WebView that always reports itself as a text editor when the framework asks whether it accepts
 * text input.
 */
package jaltetix.phone.targettype;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

}
