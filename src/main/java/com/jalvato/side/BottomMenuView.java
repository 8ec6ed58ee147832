/*
 * Inflates a menu panel with four image buttons. Each click first calls
 * myMoveView.moveToMain(false), then opens the downloads screen, opens the about screen, asks
 * LoadUrlAsync to reload, or shows the exit dialog. The panel is built unattached and handed out
 * through getView. setWidth and setHeight change its existing layout params.
 */
package com.jalvato.side;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvato.asynchronous.LoadUrlAsync;
import com.jalvato.gamecenter.AboutActivity;
import com.jalvato.gamecenter.DownLoadActivity;
import com.jalvato.gamecenter.R;
import com.jalvato.util.Util;

public class BottomMenuView implements View.OnClickListener {

	private Activity activity;
	private View mainView;
	private RelativeLayout bottom_layout ;
	private MyMoveView myMoveView;
	public BottomMenuView(Activity activity,MyMoveView myMoveView){
		this.activity = activity;
		this.myMoveView = myMoveView;

		mainView = LayoutInflater.from(activity).inflate(R.layout.my_menu, null);
		
		initView();
	}

	private void initView() {
		bottom_layout = (RelativeLayout)mainView.findViewById(R.id.down_layout);
		ImageView menu_download_img = (ImageView)mainView.findViewById(R.id.menu_download_img);
		ImageView menu_about_img = (ImageView)mainView.findViewById(R.id.menu_about_img);
		ImageView menu_refresh_img = (ImageView)mainView.findViewById(R.id.menu_refresh_img);
		ImageView menu_quit_img = (ImageView)mainView.findViewById(R.id.menu_quit_img);
		menu_download_img.setOnClickListener(this);
		menu_about_img.setOnClickListener(this);
		menu_refresh_img.setOnClickListener(this);
		menu_quit_img.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Runs before the switch, so every menu click, the quit dialog included, first sends the
		// sliding view back to the main panel.
		myMoveView.moveToMain(false);

		Intent intent;
		switch (v.getId()) {
		case R.id.menu_download_img:
			intent = new Intent(activity, DownLoadActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.menu_about_img:
			intent = new Intent(activity, AboutActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.menu_refresh_img:
			LoadUrlAsync loadWeb = new LoadUrlAsync(activity);
			
			// The string "reload" is passed in place of a page address; LoadUrlAsync decides what
			// it does with it.
			loadWeb.execute("reload");
			break;
		case R.id.menu_quit_img:
			Util.ExitDialog(activity).show();
			break;

		}
	}
	public void setWidth(int width) {
		// Works only once the view has a parent that gave it layout params.
		ViewGroup.LayoutParams p  = mainView.getLayoutParams();
		p.width = width;
		mainView.setLayoutParams(p);
	}
	
	public void setHeight(int height) {
		ViewGroup.LayoutParams p  = mainView.getLayoutParams();
		p.height = height;
		mainView.setLayoutParams(p);
	}
	
	public View getView(){
		return mainView;
	}
}
