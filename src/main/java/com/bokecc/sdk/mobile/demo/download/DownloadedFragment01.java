/*
 * Builds a white, full-screen list of downloaded courses from the DataSet records, and keeps
 * pairs, pairs01 and countArray index-aligned so that row i reads the same course from each.
 * initData rebuilds those lists and sets a new adapter. It runs on view creation, on a
 * "demo.service.downloaded" broadcast, after a context-menu delete and when the detail screen
 * returns result code 20. A click opens MainDownloadViewItem for the row's course title. The
 * delete action removes every record and .mp4 file of that course for the current uid, then saves
 * DataSet.
 */
package com.bokecc.sdk.mobile.demo.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bokecc.sdk.mobile.demo.model.DownloadInfo;
import com.bokecc.sdk.mobile.demo.util.DataSet;
import com.example.doxue.R;
import com.renraro.doxue.adapter.VideoListViewAdapter01;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current user's downloaded courses, one row per distinct cover image with no course
 * title listed twice, with the number of downloaded videos in each course.
 */
public class DownloadedFragment01 extends Fragment {
	private ListView downloadedListView;
	private DownloadedReceiver receiver;
	private FragmentActivity activity;
	private VideoListViewAdapter01 videoListViewAdapter;
	/**
	 * Rows for the adapter: first is the cover image URL, second the play icon resource.
	 */
	private List<Pair<String,Integer>> pairs;
	/**
	 * Same rows keyed by course title; clicks and deletes find their course here by position.
	 */
	private List<Pair<String,Integer>> pairs01;
	private Context context;
    SharedPreferences preferences;
    private String uid;
	private ArrayList<String> imageurl;
	private ArrayList<String> countArray;
	public static DownloadedFragment01 instance;
	private ArrayList<String> coursetitle_array;
	private String type="addmore";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
        // The uid read here decides which records count as this user's in every later filter.
        preferences = activity.getSharedPreferences("DOUXUE", activity.MODE_PRIVATE);   
        uid =preferences.getString("uid", "");
        context=activity.getApplicationContext();
		RelativeLayout downloadLayout = new RelativeLayout(activity.getApplicationContext());
		downloadLayout.setBackgroundColor(Color.WHITE);
		// Registered on every view creation: the receiver of an earlier view goes first, and the
		// last one is unregistered in onDestroy.
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
		receiver = new DownloadedReceiver();
		activity.registerReceiver(receiver, new IntentFilter("demo.service.downloaded"));
		instance=this;
		downloadedListView = new ListView(context);
		downloadedListView.setPadding(10, 10, 10, 10);
		
		
	            
		downloadedListView.setDivider(getResources().getDrawable(R.drawable.line_heng_ico));
		RelativeLayout.LayoutParams downloadedLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		downloadLayout.addView(downloadedListView, downloadedLayoutParams);
		initData();
		downloadedListView.setOnItemClickListener(onItemClickListener);
		downloadedListView.setOnCreateContextMenuListener(onCreateContextMenuListener);
		return downloadLayout;
	}

	/**
	 * Each call starts all lists afresh and sets a new adapter, so callers that then notify are
	 * acting on the fresh adapter.
	 */
	private void  initData() {		
		List<DownloadInfo> downloadInfos = DataSet.getDownloadInfos();	
		downloadInfos=RemoveSame01(downloadInfos);
		pairs=new ArrayList<Pair<String,Integer>>();
		pairs01=new ArrayList<Pair<String,Integer>>();
		imageurl=new ArrayList<String>();
		countArray=new ArrayList<String>();
		coursetitle_array=new ArrayList<String>();
		for (DownloadInfo downloadInfo : downloadInfos) {
			// Only entries with status 400 belonging to the logged-in uid give a row; the first
			// entry seen for each image supplies its title, and a title already listed adds no row.
			if(downloadInfo.getStatus()==DownloadInfo.FINISH)
			{ 
				if(downloadInfo.getUser().equals(uid))
				{	//图片去重
					// Worked example with all records finished and owned by the uid, given (img1,
					// Math), (img1, Math), (img2, Math), (img3, Art): imageurl becomes [img1,
					// img3] and titles [Math, Art].
					if(imageurl.size()==0)
					{
						imageurl.add(downloadInfo.getImageurl());
						coursetitle_array.add(downloadInfo.getCoursetitle());
					}
					else if(!imageurl.contains(downloadInfo.getImageurl())
						&& !coursetitle_array.contains(downloadInfo.getCoursetitle()))
					{
						imageurl.add(downloadInfo.getImageurl());
						coursetitle_array.add(downloadInfo.getCoursetitle());
					}
				}
			}
		}
		coursetitle_array=RemoveSame(coursetitle_array);
		
		for(int i=0;i<coursetitle_array.size();i++)
		{
			// Image and title at index i were added together above, so row i pairs them correctly.
			Pair<String,Integer> pair=new Pair<String,Integer>(imageurl.get(i),R.drawable.play01);
			Pair<String,Integer> pair01=new Pair<String,Integer>(coursetitle_array.get(i),R.drawable.play01);
			pairs.add(pair);
			pairs01.add(pair01);
		}
		
		//整理数组
		for(int i=0;i<pairs01.size();i++)
		{  
			// This counts every record with this title and uid, whatever its status. Three Math
			// records of which two are finished still give "3".
			String course_title_count=pairs01.get(i).first;
			int count=0;
			for (DownloadInfo downloadInfo : downloadInfos) {
				if(course_title_count.equals(downloadInfo.getCoursetitle()))
				{ 
				   if(downloadInfo.getUser().equals(uid))
					{ 
				      count++;
					}
				}
			}
			 countArray.add(count+"");
		}
		videoListViewAdapter=new VideoListViewAdapter01(context,pairs,pairs01,countArray);
		downloadedListView.setAdapter(videoListViewAdapter);
	}
	//下载列表去重
	private List<DownloadInfo> RemoveSame01(List<DownloadInfo> downloadInfoList)
	{
		  // An O(n²) pass that removes in place, by equals, every later element equal to an
		  // earlier one and keeps the first. On an empty list, size()-1 is -1 and nothing runs.
		  for(int i=0;i<downloadInfoList.size()-1;i++)
		    {
			    for(int j=i+1;j<downloadInfoList.size();j++)
			    {
			    	if(downloadInfoList.get(i).equals(downloadInfoList.get(j)))
			    	{  
			    		downloadInfoList.remove(j);
			    		// Stepping j back rechecks the element that shifted into slot j. For [x,
			    		// x, x], both later copies go and [x] remains.
			    		j=j-1;
			    	}
			    }
		    }
		  return downloadInfoList;
	}
	//课程名称去重
	@SuppressWarnings("rawtypes")
	private ArrayList RemoveSame(ArrayList coursetitle)
	{
		  // Same in-place pass as RemoveSame01, applied to title strings.
		  for(int i=0;i<coursetitle.size()-1;i++)
		    {
			    for(int j=i+1;j<coursetitle.size();j++)
			    {
			    	if(coursetitle.get(i).equals(coursetitle.get(j)))
			    	{
			    		coursetitle.remove(j);
			    		j=j-1;
			    	}
			    }
		    }
		  return coursetitle;
	}
	 
	private class DownloadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			type="doadd";
			// A completed download rebuilds the list so the new course or count appears.
			initData();
			videoListViewAdapter.notifyDataSetChanged();
			downloadedListView.invalidate();
		}
	}
	/**
	 * 列表点击
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Pair item=(Pair)adapterView.getItemAtPosition(position);
			// Reads the title by position from pairs01, which matches the adapter order built in
			// initData.
			String video_filename=pairs01.get(position).first;
			Intent intent = new Intent(getActivity(),MainDownloadViewItem.class);
			intent.putExtra("course_title",video_filename);
			// Request code 100; onActivityResult refreshes only on result code 20, whatever the
			// request code.
			startActivityForResult(intent,100);
		}
	};
	/**
	 * 设置右键删除
	 */
	View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle("操作");
			// Group 20000001 is the key onContextItemSelected checks to recognise this menu.
			menu.add(20000001, 0, 0, "删除");
		}
	};

	@Override
	  public boolean onContextItemSelected(MenuItem item) {
	    if (item.getGroupId() == 20000001) {
	      AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		  int adapterPosition = menuInfo.position;
	      Pair<String,Integer> pair = (Pair<String,Integer>) videoListViewAdapter.getItem01(adapterPosition);
	      // The row is a course: each of its lessons is removed by its video title, which names its file.
	      for (DownloadInfo downloadInfo : DataSet.getDownloadInfos()) {
	        if (pair.first.equals(downloadInfo.getCoursetitle()) && downloadInfo.getUser().equals(uid)) {
	          DataSet.removeDownloadInfo(downloadInfo.getVideo_title());
	          // Each lesson's file sits under CCDownload on external storage, named by its video
	          // title plus ".mp4".
	          File file = new File(Environment.getExternalStorageDirectory() + "/CCDownload",downloadInfo.getVideo_title()+".mp4");
	          if (file.exists()) {
		        file.delete();
	          }
	        }
	      }
	      // One save after the loop writes all removals at once. The list is then rebuilt so the
	      // deleted course disappears.
	      DataSet.saveData();
	      initData();
	      videoListViewAdapter.notifyDataSetChanged();
	      downloadedListView.invalidate();
	      // Reports the item as handled only when this fragment's user-visible hint is set.
	      return getUserVisibleHint();
	    }
	    return false;
	  }

	@Override
	public  void onActivityResult(int requestCode, int resultCode, Intent data){
		// The detail screen signals a change with result code 20; any other result leaves the list
		// as it is.
		if(20 == resultCode){
			initData();
			videoListViewAdapter.notifyDataSetChanged();
			downloadedListView.invalidate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Releases the receiver last registered in onCreateView.
		activity.unregisterReceiver(receiver);
		super.onDestroy();
	}
}
