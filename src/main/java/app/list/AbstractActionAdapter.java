/*
 * Base adapter adding a no-op onItemAction hook subclasses may override.
 */
package app.list;

import android.os.Bundle;
import android.widget.BaseAdapter;

public abstract class AbstractActionAdapter extends BaseAdapter {

	public void onItemAction(String itemIndex, int action,
			Bundle bundle) {}

}
