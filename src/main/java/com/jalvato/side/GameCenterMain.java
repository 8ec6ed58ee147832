/*
 * Builds the main panel: it inflates the layout, puts a new GameWebView into the frame, and starts
 * a background service when the network checks pass. The web view and the mask are static fields,
 * so each new instance overwrites what other classes read through GameCenterMain.gwv and
 * GameCenterMain.mask. getView hands out the unattached panel, and setWidth and setHeight resize
 * it once it has a parent.
 */
package com.jalvato.side;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalvato.gamecenter.GameWebView;
import com.jalvato.gamecenter.R;
import com.jalvato.service.JalvaToService;
import com.jalvato.util.AppUtils;

public class GameCenterMain  {
	public static GameWebView gwv ;
	Context context;
	private View mainView;
	private MyMoveView myMoveView;
	public static ImageView mask;
	RelativeLayout rl;
	FrameLayout fl;
	public GameCenterMain(Context context,MyMoveView myMoveView) {
		this.context = context;
		mainView = LayoutInflater.from(context).inflate(R.layout.main, null);
		this.myMoveView = myMoveView;
		initView();
	}
	
	public void initView() {
		
		rl = (RelativeLayout)mainView.findViewById(R.id.layout);
		fl = (FrameLayout)mainView.findViewById(R.id.frame);
		mask = (ImageView)mainView.findViewById(R.id.mask);
		// The web view is given myMoveView, which the constructor assigns before it calls
		// initView.
		gwv = new GameWebView(context,myMoveView);
		fl.addView(gwv);
		
		// JalvaToService starts only when both network checks pass. Nothing here retries later.
		if (AppUtils.hasNetworkToConnection(context)
				&& AppUtils.networkIsAvailable(context)) {
			// 启动Service
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(context, JalvaToService.class);
			context.startService(serviceIntent);
		}
	}
	
	//设置View的width
	public void setWidth(int width) {
		ViewGroup.LayoutParams p  = mainView.getLayoutParams();
		p.width = width;
		mainView.setLayoutParams(p);
	}
	
	//设置View的height
	public void setHeight(int height) {
		ViewGroup.LayoutParams p  = mainView.getLayoutParams();
		p.height = height;
		mainView.setLayoutParams(p);
	}
	
	public View getView(){
		return mainView;
	}
}
