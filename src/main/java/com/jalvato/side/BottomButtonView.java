/*
 * Inflates its own tab bar layout, unattached, and hands it out through getView so a container can
 * place it. Clicking one of the four tabs loads that tab's page with LoadUrlAsync and moves the
 * pressed background to that tab. The bar starts with tab 0 highlighted. The mask image is kept in
 * a static field, so other code reaches the mask of the most recently built instance.
 */
package com.jalvato.side;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvato.asynchronous.LoadUrlAsync;
import com.jalvato.gamecenter.R;

public class BottomButtonView implements View.OnClickListener{
	private Activity activity;
	private View mainView;
	public ImageView[] bottom_menu = new ImageView[4];
	public static ImageView mask;
	private LinearLayout bottom_layout ;
	private int index = 0;
	private MyMoveView myMoveView;

	public BottomButtonView(Activity activity,MyMoveView myMoveView){
		this.activity = activity;
		this.myMoveView = myMoveView;

		// Inflated with a null parent, so the view has no layout params until a parent adds it.
		mainView = LayoutInflater.from(activity).inflate(R.layout.main_share_bottom, null);
		
		initView();
	}

	private void initView() {
		bottom_layout = (LinearLayout)mainView.findViewById(R.id.main_bottom_view);
		// Static, so building a second instance replaces the mask reference that the first one
		// set.
		mask = (ImageView)mainView.findViewById(R.id.bottom_mask);
		bottom_menu[0] = (ImageView)mainView.findViewById(R.id.main_tab0);
		bottom_menu[1] = (ImageView)mainView.findViewById(R.id.main_tab1);
		bottom_menu[2] = (ImageView)mainView.findViewById(R.id.main_tab2);
		bottom_menu[3] = (ImageView)mainView.findViewById(R.id.main_tab3);
		bottom_menu[0].setOnClickListener(this);
		bottom_menu[1].setOnClickListener(this);
		bottom_menu[2].setOnClickListener(this);
		bottom_menu[3].setOnClickListener(this);
		
		// Tab 0 is drawn as pressed at start because index begins at 0.
		hilightBottomBtn(index);
	}

	@Override
	public void onClick(View v) {
		LoadUrlAsync loadWeb = new LoadUrlAsync(activity);
		switch (v.getId()) {
		case R.id.main_tab0:
			index = 0;
			loadWeb .execute("http://client.portal.example/");
			break;
		case R.id.main_tab1:
			index = 1;
			loadWeb.execute("http://client.portal.example/game/app/index/mid/0");
			break;
		case R.id.main_tab2:
			index = 2;
			loadWeb.execute("http://client.portal.example/member/friend/index/mid/0");
			break;
		case R.id.main_tab3:
			index = 3;
			loadWeb.execute("http://client.portal.example/member/payment");
			break;

		default:
			break;
		}
		// If the clicked id matches no case, index keeps its old value and that tab is redrawn as
		// pressed.
		hilightBottomBtn(index);
	}
	/**
	 * 重新加载网页的同时调用底部加亮
	 * @param index
	 */
	public void hilightBottomBtn(int index) {
		// Sets backgrounds rather than image sources. The selected slot gets its "down" resource
		// and the rest get "up". Case 9 clears all four, and other values change nothing.
		switch (index) {

		case 0:
			bottom_menu[0].setBackgroundResource(R.drawable.main_tab_down0);
			bottom_menu[1].setBackgroundResource(R.drawable.main_tab_up1);
			bottom_menu[2].setBackgroundResource(R.drawable.main_tab_up2);
			bottom_menu[3].setBackgroundResource(R.drawable.main_tab_up3);
			break;
		case 1:
			bottom_menu[0].setBackgroundResource(R.drawable.main_tab_up0);
			bottom_menu[1].setBackgroundResource(R.drawable.main_tab_down1);
			bottom_menu[2].setBackgroundResource(R.drawable.main_tab_up2);
			bottom_menu[3].setBackgroundResource(R.drawable.main_tab_up3);
			break;
		case 2:
			bottom_menu[0].setBackgroundResource(R.drawable.main_tab_up0);
			bottom_menu[1].setBackgroundResource(R.drawable.main_tab_up1);
			bottom_menu[2].setBackgroundResource(R.drawable.main_tab_down2);
			bottom_menu[3].setBackgroundResource(R.drawable.main_tab_up3);
			break;
		case 3:
			bottom_menu[0].setBackgroundResource(R.drawable.main_tab_up0);
			bottom_menu[1].setBackgroundResource(R.drawable.main_tab_up1);
			bottom_menu[2].setBackgroundResource(R.drawable.main_tab_up2);
			bottom_menu[3].setBackgroundResource(R.drawable.main_tab_down3);
			break;
		case 9:
			bottom_menu[0].setBackgroundResource(R.drawable.main_tab_up0);
			bottom_menu[1].setBackgroundResource(R.drawable.main_tab_up1);
			bottom_menu[2].setBackgroundResource(R.drawable.main_tab_up2);
			bottom_menu[3].setBackgroundResource(R.drawable.main_tab_up3);
			break;
		}
	}
	public void setWidth(int width) {
		// getLayoutParams gives null until mainView has been added to a parent, so setWidth and
		// setHeight must be called only after the view is attached.
		ViewGroup.LayoutParams p  = mainView.getLayoutParams();
		p.width = width;
		mainView.setLayoutParams(p);
	}
	
	public void setHeight(int height) {
		ViewGroup.LayoutParams p  = mainView.getLayoutParams();
		p.height = height;
		mainView.setLayoutParams(p);
	}
	
	/**
	 * Returns the same inflated view on every call; the caller is the one that attaches it.
	 */
	public View getView(){
		return mainView;
	}
}
