package app.busstop.nearby;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.common.IdRes;
import app.content.TargetTypeFragment;

public class SampleClickListener2 implements View.OnClickListener{
	
	public final CopyQueryWithCertFragment fragment;
	

	public SampleClickListener2(CopyQueryWithCertFragment parent){
		this.fragment=parent;
	}

	@Override
	public void onClick(View v) {
		// Writes into the fragment's own arguments Bundle and hands that same Bundle to
		// TargetTypeFragment, so the "targetUrl" and "text" keys stay in it afterwards.
		if( v.getId()==IdRes.sample){
			fragment.arguments.putString("targetUrl",fragment.sampleUrl);
			fragment.arguments.putString("text",fragment.title);
			
			final FragmentTransaction transaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
			
			Fragment newTab = new TargetTypeFragment();//轉到對應的ta 
			newTab.setArguments(fragment.arguments);//并且设置与之操作相关的参数 
			transaction.replace(IdRes.realtabcontent, newTab);//实现跳转			
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			// Pressing back returns to the query page.
			transaction.addToBackStack(null);//加回退棧
			transaction.commit();//提交更动
			
		}
	}
}
