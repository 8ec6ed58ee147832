/*
 * Left slide-out panel: it inflates its layout unattached and listens on seven image buttons.
 * Every click first calls myMoveView.moveToMain(false). It then loads a page through LoadUrlAsync,
 * or, for the get button, opens AdSelectActivity only when a stored uid is present. The back
 * button has no case of its own, so its click only moves back to the main view.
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
import com.jalvato.gamecenter.AdSelectActivity;
import com.jalvato.gamecenter.R;
import com.jalvato.util.AppUtils;
import com.jalvato.util.LocalDataManager;

public class LeftView implements View.OnClickListener {

	private Activity activity;
	private MyMoveView myMoveView;
	private View leftView;
	RelativeLayout left_layout ;

	public LeftView(Activity activity, MyMoveView myMoveView) {
		this.activity = activity;
		this.myMoveView = myMoveView;

		leftView = LayoutInflater.from(activity).inflate(
				R.layout.pull_to_left, null);

		initView();
	}

	private void initView() {
		left_layout = (RelativeLayout) leftView.findViewById(R.id.left_layout);
		ImageView img_bag = (ImageView)leftView.findViewById(R.id.left_bag_img);
		ImageView img_blog = (ImageView)leftView.findViewById(R.id.left_blog_img);
		ImageView img_get = (ImageView)leftView.findViewById(R.id.left_get_img);
		ImageView img_market = (ImageView)leftView.findViewById(R.id.left_market_img);
		ImageView img_set = (ImageView)leftView.findViewById(R.id.left_set_img);
		ImageView img_help = (ImageView)leftView.findViewById(R.id.left_help_img);

		ImageView img_left_back = (ImageView)leftView.findViewById(R.id.left_button_back_img);
		
		img_bag.setOnClickListener(this);
		img_blog.setOnClickListener(this);
		img_get.setOnClickListener(this);
		img_market.setOnClickListener(this);
		img_set.setOnClickListener(this);
		img_help.setOnClickListener(this);
		img_left_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Created before the switch, even for buttons that never run it, such as the get and back
		// buttons.
		LoadUrlAsync loadWeb = new LoadUrlAsync(activity);
		Intent intent;
		myMoveView.moveToMain(false);

		
		switch (v.getId()) {
		case R.id.left_blog_img:
			loadWeb.execute("http://client.portal.example/default/default/plaza/mid/0");

			break;
		case R.id.left_bag_img:
			loadWeb.execute("http://client.portal.example/member/props/mybackpack");
			break;
		case R.id.left_get_img:
			
			String uid = LocalDataManager.getValue("uid");
			// A uid counts as present only when it is non-null and longer than one character, e.g.
			// "7" is refused and "42" is accepted.
			if (uid!=null&&uid.length()>1) {	
				intent = new Intent(activity, AdSelectActivity.class);
				activity.startActivity(intent);
			}else {
				// The message tells the user that unregistered users cannot claim.
				AppUtils.showMsgTop(activity, "未注册用户不能领取");
			}
			
			break;

		case R.id.left_market_img:
			loadWeb.execute("http://client.portal.example/shop/shopmall/index");
			break;
		case R.id.left_set_img:
			loadWeb.execute("http://client.portal.example/member/account/editinfo");
			break;
		case R.id.left_help_img:
			loadWeb.execute("http://client.portal.example/member/helps");
			break;

		}
	}

	public void setWidth(int width) {
		// Needs layout params from a parent, so call this only after leftView is attached.
		ViewGroup.LayoutParams p  = leftView.getLayoutParams();
		p.width = width;
		leftView.setLayoutParams(p);
	}
	
	public void setHeight(int height) {
		ViewGroup.LayoutParams p  = leftView.getLayoutParams();
		p.height = height;
		leftView.setLayoutParams(p);
	}
	
	/**
	 * Returns the same inflated panel on every call; the caller adds it to a container.
	 */
	public View getView(){
		return leftView;
	}
}
