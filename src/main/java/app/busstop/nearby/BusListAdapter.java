/*
 * Turns a list of string-keyed maps into list rows, one row per map, each with three text fields.
 * getView inflates the row layout only when no recycled view is passed in. It stores the three
 * TextViews in a holder set as the view's tag, and on reuse it reads the holder back from the tag.
 * The adapter holds the caller's list reference, so later changes to that list appear on the next
 * count or row request.
 */
package app.busstop.nearby;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.common.IdRes;
import app.common.LayoutRes;

import java.util.List;
import java.util.Map;

public class BusListAdapter extends BaseAdapter{
	public  LayoutInflater inflater;
	public List<Map<String,Object>> items ;

	
	public BusListAdapter(Context context,List<Map<String,Object>> data,Bundle context_args){
		//context_args 沒用到
		inflater=LayoutInflater.from(context);
		items=data;
		
	}
	public int getCount(){
		return items.size();
	}
	public Object getItem(int index){
		return items.get(index);
	}
	
	public long getItemId(int arg0){
		// The row position is also the id, so an id stays tied to its row only while the list
		// keeps its order.
		return arg0;
	}
	
	public View getView(int position,View convertView,ViewGroup parent){
		BusViewHolder holder=null;
		if (convertView==null){
			convertView=inflater.inflate(LayoutRes.kaohsiungbus_list_adapter,null);
			holder=new BusViewHolder();
			//列表界面控制项
			holder.estimateTime=(TextView)convertView.findViewById(IdRes.ksbus_estimatetime);
			holder.stopName=(TextView)convertView.findViewById(IdRes.ksbus_stopname);
			holder.carId=(TextView)convertView.findViewById(IdRes.ksbus_carid);
			convertView.setTag(holder);
		}else{
			holder=(BusViewHolder)convertView.getTag();
		}
		
		// Each map needs non-null "comeTime", "StopName" and "carId" values; a missing key makes
		// toString throw a NullPointerException.
		holder.estimateTime.setText(items.get(position).get("comeTime").toString());
		holder.stopName.setText(items.get(position).get("StopName").toString());
		holder.carId.setText(items.get(position).get("carId").toString());
		
		return convertView;
	}
	
	public class BusViewHolder{
		public TextView estimateTime;
		public TextView stopName;
		public TextView carId;
	
	}

}
