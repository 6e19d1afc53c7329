/*
 * Hosts two lists, fg4 and fg5, in one tab. Both are added to the same container, and two buttons
 * switch between them by hiding one and showing the other. currentTabIndex records which list is
 * shown, and each switch also swaps the underline drawables and the button colours. The menu_right
 * row opens EditDownloadFile for result; a return with code 20 runs initView again, which replaces
 * both lists with new ones and shows the first tab. The lists sit in the activity's fragment
 * manager, so onDestroyView removes them.
 */
package com.example.buttommenu01;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bokecc.sdk.mobile.demo.download.DownloadedFragment01;
import com.bokecc.sdk.mobile.demo.download.DownloadingFragment;
import com.example.doxue.R;

import java.util.ArrayList;


/**
 * Suppresses the lint check on fragment constructors, which the Uri and String constructors would
 * otherwise trip.
 */
@SuppressLint("ValidFragment")
public class OutLineDownloadFragment extends Fragment {
	private String title; 
	private View contentVIew;
	private LinearLayout menu_right;
	private Button[] mTabs;
    private DownloadedFragment01 fg4;
    private DownloadingFragment fg5;
	private Fragment[] fragments;
	private int index;
	private int currentTabIndex;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	private ImageView group_line01;
	private ImageView group_line02;
	/**
	 * Set to this in onCreateView; onActivityResult calls initView through it.
	 */
	private OutLineDownloadFragment instance;
	final ArrayList<View> views = new ArrayList<View>();
	public OutLineDownloadFragment(Uri uri) {
		this.uri=uri;
	}

	public OutLineDownloadFragment (String str){
		title=str;	
	}
	/**
	 * Same pattern as MyInfoFragment.newInstance: the text goes into the "hello" argument and
	 * title is always "".
	 */
	public static OutLineDownloadFragment  newInstance(String str){
		OutLineDownloadFragment  newFragment = new OutLineDownloadFragment ("");
		Bundle bundle = new Bundle();
        bundle.putString("hello", str);
        newFragment.setArguments(bundle);
		return newFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance=this;
		 // Inflated with attachToRoot false, so the fragment manager adds the view to the
		 // container itself.
		 contentVIew = inflater.inflate(R.layout.activity_outline_set,container,false);  
		 initView();
		return contentVIew;
	}
	
	@SuppressLint("ResourceAsColor")
	private void initView(){
		menu_right=(LinearLayout) contentVIew.findViewById(R.id.menu_right);
		menu_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),EditDownloadFile.class);
				startActivityForResult(intent, 100);
			}
		});
		mTabs = new Button[2];
		 mTabs[0] = (Button) contentVIew.findViewById(R.id.one);
		 mTabs[1] = (Button) contentVIew.findViewById(R.id.two);
		 // Tab 0 starts with the highlight colour mulu_bg_color2, and tab 1 gets
		 // font_font03_color, the colour the click handlers give the unselected tab.
		 mTabs[1].setTextColor(getResources().getColor(R.color.font_font03_color));
		 mTabs[0].setTextColor(getResources().getColor(R.color.mulu_bg_color2));
		 group_line01=(ImageView) contentVIew.findViewById(R.id.group_line01);
		 group_line02=(ImageView) contentVIew.findViewById(R.id.group_line02);
		 mTabs[0].setSelected(true);
		 if (fg4 != null) {
			 // Run again after EditDownloadFile: the old pair goes, and tab 0 is the active one again.
			 getFragmentManager().beginTransaction().remove(fg4).remove(fg5).commit();
			 // Without this reset, an earlier switch could leave currentTabIndex at 1 while the
			 // new fg5 is hidden; tapping tab 1 would then count as no change, and the second list
			 // could not be shown.
			 currentTabIndex = 0;
			 group_line01.setBackgroundResource(R.drawable.line_heng);
			 group_line02.setBackgroundResource(R.drawable.line_heng02);
		 }
		 fg4 = new DownloadedFragment01();
		 fg5 = new DownloadingFragment();
		 fragments = new Fragment[] { fg4,fg5};
			// Both lists go into fragment_container01, but only fg4 is shown, matching
			// currentTabIndex 0 and tab 0's selected state.
			getFragmentManager().beginTransaction()
					.add(R.id.fragment_container01, fg4).add(R.id.fragment_container01, fg5).hide(fg5).show(fg4)
					.commit();
		 
		 mTabs[0].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 index = 0;
					 // Only a real change runs the transaction and restyles the tabs; tapping the
					 // tab already shown just sets the selected states again. For example, with
					 // currentTabIndex 1 and a tap on tab 0, fragments[1] is hidden, fragments[0]
					 // is shown, and the underline and colours move to tab 0.
					 if (currentTabIndex != index) {
						 FragmentTransaction trx = getFragmentManager()
									.beginTransaction();
							trx.hide(fragments[currentTabIndex]);
							trx.show(fragments[index]).commit();
							group_line01.setBackgroundResource(R.drawable.line_heng);
							group_line02.setBackgroundResource(R.drawable.line_heng02);
							mTabs[1].setTextColor(getActivity().getResources().getColor(R.color.font_font03_color));
							mTabs[0].setTextColor(getActivity().getResources().getColor(R.color.mulu_bg_color2));
					 }
					 	mTabs[currentTabIndex].setSelected(false);
						mTabs[index].setSelected(true);
						currentTabIndex = index;
				}
			});
			mTabs[1].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					index = 1;
					// Mirror of the tab 0 handler: fragments[0] is hidden, fragments[1] is shown,
					// and the underline and highlight colour move to tab 1.
					if (currentTabIndex != index) {
						FragmentTransaction trx = getFragmentManager()
								.beginTransaction();
						trx.hide(fragments[currentTabIndex]);
						trx.show(fragments[index]).commit();
						group_line02.setBackgroundResource(R.drawable.line_heng);
						group_line01.setBackgroundResource(R.drawable.line_heng02);
						mTabs[0].setTextColor(getActivity().getResources().getColor(R.color.font_font03_color));
						mTabs[1].setTextColor(getActivity().getResources().getColor(R.color.mulu_bg_color2));
						
				}
					mTabs[currentTabIndex].setSelected(false);
					mTabs[index].setSelected(true);
					currentTabIndex = index;
				}
			});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(20==resultCode){
			// Result code 20 from EditDownloadFile reruns initView, which replaces the tab fragments
			// with new ones.
			instance.initView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onDestroyView() {
		// fg4 and fg5 sit in the activity's fragment manager, so they go when this tab is switched away.
		if (isRemoving()) {
			getFragmentManager().beginTransaction().remove(fg4).remove(fg5).commit();
		}
		super.onDestroyView();
	}
	 private Uri uri;

}
