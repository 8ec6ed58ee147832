/*
 * Shows a download manager screen with two expanded groups: files still downloading, taken from
 * DownloadingItems.childLoading, and downloaded APKs from AppUtils.getApkMessage. A downloaded
 * entry is dropped when its name matches one still downloading. The inner adapter draws each
 * in-progress row from the Downloader found by its url in DownloadingItems.downloaders. It also
 * records that row's progress bar and size text in maps keyed by url. A broadcast receiver,
 * registered only between onResume and onPause, updates those recorded views as progress
 * broadcasts arrive. Taps send start or stop requests to DownloadService or install an APK, and a
 * long press on a downloaded row offers deletion.
 */
package com.jalvato.gamecenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvato.adapters.Downloader;
import com.jalvato.adapters.DownloadingItems;
import com.jalvato.autoupdate.JalvaToPlatform;
import com.jalvato.domain.DownloadLoadingChild;
import com.jalvato.service.DownloadService;
import com.jalvato.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadActivity extends Activity {
	ExpandableListView listAccount;
	/**
	 * Group keys in display order; the adapter picks each header's label and icon from these
	 * strings.
	 */
	List<String> accountFather = new ArrayList<String>();
	/**
	 * Parallel to accountFather: index 0 holds in-progress items and index 1 holds downloaded
	 * items.
	 */
	List<List<DownloadLoadingChild>> allChild = new ArrayList<List<DownloadLoadingChild>>();
	DownLoadListAdapter adapter;
	boolean isLong = false;
	/**
	 * Two-decimal format used by toPercent.
	 */
	DecimalFormat df;  
	/**
	 * Maps a download url to the progress bar of the row currently bound to it; getChildView fills
	 * it and the receiver reads it.
	 */
	private Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();  
	private Map<String, TextView> textViews = new HashMap<String, TextView>();  
	/**
	 * Built lazily by getIntentFilter and reused on every resume.
	 */
	private IntentFilter intentFilter = null;  
	private BroadcastReceiver receiver = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_activity);
		listAccount = (ExpandableListView) findViewById(R.id.download_expandable_list);
		df = new DecimalFormat("0.00");
		
		// Data must be filled first because initView hands these same lists to the adapter.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		// A new receiver is registered on each resume and paired with unregisterReceiver in
		// onPause, so progress updates arrive only while the screen is in front.
		receiver = new downloadBroadcastReceiver();
		registerReceiver(receiver, getIntentFilter());
		// Rebuilds the lists on every resume, so the screen reflects download state that changed
		// while it was hidden.
		reset();
		super.onResume();
	}
	
	/**
	 * initData only appends, so the lists are cleared first to avoid duplicate groups. The view
	 * maps are cleared because they point at rows of the adapter being replaced.
	 */
	private void reset() {
		textViews.clear();
		progressBars.clear();
		accountFather.clear();
		allChild.clear();
		
		initData();
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}
	
	@Override
	protected void onStop() {
		JalvaToPlatform.showNotificationWithTitle(DownLoadActivity.this);  
		super.onStop();
	}
	
	private IntentFilter getIntentFilter() {
        if (intentFilter == null) {  
            intentFilter = new IntentFilter();  
            // Only broadcasts with this action reach the receiver.
            intentFilter.addAction("DOWNLOAD_RECEIVER"); 
        }  
        return intentFilter;  
    }
	
	//下载列表数据
	private void initData() {
		//文件下载
		accountFather.add("isloading");
		//已下载
		accountFather.add("isloaded");
		
		//正在下载数据
		List<DownloadLoadingChild> childLoading = DownloadingItems.childLoading;
		
		//已下载数据
		List<DownloadLoadingChild> childLoaded = AppUtils.getApkMessage();
		// Removes downloaded entries whose name matches an in-progress one, so a file is not
		// listed twice. For example, loading [a.apk] and loaded [a.apk, b.apk] leave loaded as
		// [b.apk].
		for(int j = 0 ; j < childLoading.size() ; j ++){
			for(int i = 0 ; i < childLoaded.size() ; i ++){
				if(childLoaded.get(i).getName().equals(childLoading.get(j).getName())){
					childLoaded.remove(i);
				}
			}
		}
		// The order must match accountFather, because the click handlers treat group 0 as in
		// progress and group 1 as downloaded.
		allChild.add(childLoading);
		allChild.add(childLoaded);
	}

	private void initView() {
		Button topBack = (Button) findViewById(R.id.main_top_back_bt);
		topBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listAccount = (ExpandableListView) findViewById(R.id.download_expandable_list);
		// The adapter keeps references to these lists rather than copies, so later clears and
		// refills in reset are seen by it.
		adapter = new DownLoadListAdapter(this, accountFather, allChild);
		listAccount.setAdapter(adapter);
		// The default indicator is removed because getGroupView draws its own open and closed
		// arrow.
		listAccount.setGroupIndicator(null);
		listAccount.setDivider(null);
		int groupCount = adapter.getGroupCount();
		// Every group is expanded so both lists are visible without tapping the headers.
		for (int i = 0; i < groupCount; i++) {
			listAccount.expandGroup(i);
		}
		listAccount.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// In-progress row: the Downloader for this url decides the request. DOWNLOADING
				// sends "stop"; any other state sends "start". Both requests carry the name and
				// url to DownloadService.
				if(groupPosition == 0){
					String url = allChild.get(groupPosition).get(childPosition).getUrl();
					String name = allChild.get(groupPosition).get(childPosition).getName();
					Downloader downloader = DownloadingItems.downloaders.get(url);
					if(downloader.state == Downloader.DOWNLOADING){
						Intent intent = new Intent(DownLoadActivity.this,DownloadService.class);
			    		intent.putExtra("action", "stop");
			    		intent.putExtra("name", name);
			    		intent.putExtra("url", url);
			    		startService(intent);
					}else{
						Intent intent = new Intent(DownLoadActivity.this,DownloadService.class);
			    		intent.putExtra("action", "start");
			    		intent.putExtra("name", name);
			    		intent.putExtra("url", url);
			    		startService(intent);
					}
					// Asks the list to redraw, so getChildView reads the current Downloader state
					// again.
					adapter.notifyDataSetChanged(); 
				} else if(groupPosition == 1){
					String s =  allChild.get(groupPosition).get(childPosition).getName();
					isLong = false;
					// Downloaded row: installs the file named by the entry from the APK folder.
					AppUtils.installApk(DownLoadActivity.this, "/sdcard/JalvaTo/apkfile/" + s);
				}
				// Returning false reports the click as not handled.
				return false;
			}
		});
		listAccount.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
			}
		});
		listAccount.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
			}
		});
		listAccount.setOnItemLongClickListener(new MyListener());
	}
	
	//长按删除
	private class MyListener implements AdapterView.OnItemLongClickListener {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Tags set by getGroupView and getChildView identify the row. Headers carry child
				// -1, so a long press on the "已下载" header, tagged (1, -1), does nothing. Only
				// downloaded child rows open the delete dialog.
				int groupId = (Integer) v.getTag(R.id.bt1);
				int childId = (Integer) v.getTag(R.id.bt2);
				if(groupId == 1 && childId != -1){
					final String s =  allChild.get(groupId).get(childId).getName();
					AlertDialog.Builder ab=new AlertDialog.Builder(DownLoadActivity.this);
					ab.setMessage("是否【删除】?");
					ab.setPositiveButton("【删除】",new    DialogInterface.OnClickListener()  
			            {
			                public    void    onClick(DialogInterface    dialog,    int    which)  
			                {
			                	AppUtils.deleteFile("/sdcard/JalvaTo/apkfile/" + s);
			                	// Rebuilds both groups after the delete so the list is redrawn
			                	// from fresh data.
			                	reset();
			                }
			         });
					ab.setNegativeButton("【取消】", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;
						}
					});
					ab.create().show();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
	}

	/**
	 * Binds the two groups: headers come from the key strings and child rows from
	 * DownloadLoadingChild items. Child rows are also registered in the activity's url maps.
	 */
	public class DownLoadListAdapter extends BaseExpandableListAdapter {

		List<String> accountFather = new ArrayList<String>();
		List<List<DownloadLoadingChild>> accountChild = new ArrayList<List<DownloadLoadingChild>>();
		private Context context;

		public DownLoadListAdapter(Context context,
				List<String> accountFathers,
				List<List<DownloadLoadingChild>> accountChilds) {
			// These assignments replace the field initializers with the activity's own lists.
			accountFather = accountFathers;
			accountChild = accountChilds;
			this.context = context;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A view is inflated only when none is offered for reuse; its ViewHolder is kept in
			// the default tag so findViewById runs once per view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.member_listview, null);
				viewHolder.txtFather = (TextView) convertView
						.findViewById(R.id.download_father_txt);
				viewHolder.imgFather = (ImageView) convertView
						.findViewById(R.id.download_father_loadtype_img);
				viewHolder.imgArrow = (ImageView) convertView
						.findViewById(R.id.download_father_isopen_bt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (accountFather.size() >= groupPosition) {
				if (accountFather.get(groupPosition) != null) {
					if (isExpanded)
						viewHolder.imgArrow
								.setImageResource(R.drawable.download_father_open_img);
					if (isExpanded == false)
						viewHolder.imgArrow
								.setImageResource(R.drawable.download_father_close_img);
					// 判断child，若为下载列表
					if (accountFather.get(groupPosition).equals("isloading")) {
						viewHolder.txtFather.setText("正在下载");
						viewHolder.imgFather
								.setImageResource(R.drawable.download_list_loading_img);
					} else {
						viewHolder.txtFather.setText("已下载");
						viewHolder.imgFather
								.setImageResource(R.drawable.download_list_loaded_img);
					}
				}
			}
			convertView.setTag(R.id.bt1, groupPosition);
			// A child position of -1 marks this view as a header for the long-press listener.
			convertView.setTag(R.id.bt2, -1);
			return convertView;
		}

		/**
		 * Shared by header and child views: headers fill the first three fields and child rows
		 * fill the rest.
		 */
		class ViewHolder {
			private TextView txtFather;
			private ImageView imgFather;
			private ImageView imgArrow;
			private TextView txtChildName;
			private TextView txtChildSize;
			private ImageView imgChildType;
			private ImageView imgChildState;
			private ImageView imgChildButton;
			private ProgressBar bar,barPause;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which is consistent with hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return accountFather.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return accountFather.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.member_childitem_loading, null);
				// The tag is set before the fields are filled; this works because the same holder
				// object is then filled in place.
				convertView.setTag(viewHolder);
				viewHolder.bar = (ProgressBar) convertView.findViewById(R.id.download_pb);
				viewHolder.barPause = (ProgressBar) convertView.findViewById(R.id.download_pb_pause);
				viewHolder.txtChildName = (TextView) convertView
						.findViewById(R.id.download_child_name_loading);
				viewHolder.txtChildSize = (TextView) convertView
						.findViewById(R.id.download_child_size_txt);
				viewHolder.imgChildState = (ImageView) convertView
						.findViewById(R.id.download_child_state_img);
				viewHolder.imgChildType = (ImageView) convertView
						.findViewById(R.id.download_child_loading);
				viewHolder.imgChildButton = (ImageView) convertView
						.findViewById(R.id.download_child_button);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				// Removes the one map entry pointing at this reused bar, so the receiver stops
				// updating a view that now shows another url. If a row moves from url A to url B,
				// entry A goes here and B is added below.
				progressBars.values().remove(viewHolder.bar);
				textViews.values().remove(viewHolder.txtChildSize);
				viewHolder.txtChildName.setText(accountChild.get(groupPosition).get(childPosition).getName());
				// Type "0" marks an in-progress item; any other type is drawn as downloaded.
				if(accountChild.get(groupPosition).get(childPosition).getType().equals("0")){
					viewHolder.txtChildName.setTextColor(Color.BLUE);
					viewHolder.imgChildType
					.setImageResource(R.drawable.download_child_loading_img);
					//正在下载
					viewHolder.bar.setVisibility(View.VISIBLE);
					viewHolder.imgChildState.setVisibility(View.VISIBLE);
					
					String url = accountChild.get(groupPosition).get(childPosition).getUrl();
					Downloader downloader = DownloadingItems.downloaders.get(url);
					// While downloading, the active bar and stop button are shown. Otherwise the
					// pause bar and start button are shown. Both bars get the same max and
					// progress, so switching keeps the same fill.
					if(downloader.state == Downloader.DOWNLOADING){
						viewHolder.bar.setVisibility(View.VISIBLE);
						viewHolder.barPause.setVisibility(View.GONE);
						viewHolder.imgChildState.setImageResource(R.drawable.download_child_start_img);
						viewHolder.imgChildButton.setImageResource(R.drawable.download_child_do_stop_img);
					}else{
						viewHolder.bar.setVisibility(View.GONE);
						viewHolder.barPause.setVisibility(View.VISIBLE);
						viewHolder.imgChildState
						.setImageResource(R.drawable.download_child_stop_img);
						viewHolder.imgChildButton.setImageResource(R.drawable.download_child_do_start_img);
					}
					// Registers this row so the receiver can update it by url.
					progressBars.put(url, viewHolder.bar);
					textViews.put(url, viewHolder.txtChildSize);
					
					viewHolder.bar.setMax(downloader.fileSize);
					viewHolder.bar.setProgress(downloader.loadedSize);
					viewHolder.barPause.setMax(downloader.fileSize);
					viewHolder.barPause.setProgress(downloader.loadedSize);
					// For example, loadedSize 1572864 and fileSize 3145728 give "1.50 M/ 3.00 M".
					String result = toPercent(downloader.loadedSize,downloader.fileSize);
					viewHolder.txtChildSize.setText(result);
					this.notifyDataSetChanged(); 
				}else{
					viewHolder.txtChildName.setTextColor(Color.BLACK);
					viewHolder.imgChildType
					.setImageResource(R.drawable.download_child_loaded_img);
					//已下载
					viewHolder.bar.setVisibility(View.GONE);
					viewHolder.barPause.setVisibility(View.GONE);
					// Downloaded rows show the stored size string instead of a progress bar.
					viewHolder.txtChildSize.setText(accountChild.get(groupPosition).get(childPosition).getSize());
					viewHolder.imgChildState.setVisibility(View.GONE);
					viewHolder.imgChildButton.setImageResource(R.drawable.download_child_install_bt);
				}
			} catch (Exception e) {
			}
			// Tags read by the long-press listener; child rows carry their real child position.
			convertView.setTag(R.id.bt2, childPosition);
			convertView.setTag(R.id.bt1, groupPosition);
			return convertView;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return accountChild.get(groupPosition).get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return accountChild.get(groupPosition).size();
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Converts bytes to megabytes by dividing by 1024 twice, in float arithmetic, and formats both
	 * values with two decimals.
	 */
	private String toPercent(int loadedSize,int fileSize){
		String strLoadedSize = df.format((float)loadedSize/1024/1024);
		String strfileSize = df.format((float)fileSize/1024/1024);
        String result = strLoadedSize + " M/ " + strfileSize + " M";  
        return result;  
	}
	
	//广播更新下载进度
	class downloadBroadcastReceiver extends BroadcastReceiver {  
		  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String url = intent.getStringExtra("url");  
            // Falls back to 4096 when the broadcast carries no size.
            int compeleteSize = intent.getIntExtra("compeleteSize", 4096);  
            ProgressBar bar = progressBars.get(url);
            TextView size = textViews.get(url);
            // Updates only urls whose row is currently bound, and stops once the bar reaches its
            // max. The bar's max, set from Downloader.fileSize, serves as the total. The size text
            // is present whenever the bar is, because both are put together.
            if (bar != null && bar.getProgress() != bar.getMax()) {  
                bar.setProgress(compeleteSize);  
                String result = toPercent(compeleteSize,bar.getMax());
                size.setText(result); 
            }  
        }  
    }
}
