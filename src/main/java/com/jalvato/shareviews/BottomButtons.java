/*
 * Tab bar wired onto views already present in the given activity's layout. Clicking one of the
 * four tab images starts a LoadUrlAsync for that tab's page. The bar is then redrawn so the chosen
 * tab shows its pressed drawable. hilightBottomBtn is public, so callers can also set the
 * highlight directly, and index 9 draws every tab unpressed.
 */
package com.jalvato.shareviews;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvato.asynchronous.LoadUrlAsync;
import com.jalvato.gamecenter.R;

public class BottomButtons implements View.OnClickListener{
	private Activity activity;
	/**
	 * Slots 0 to 3 match view ids main_tab0 to main_tab3 and the drawable suffixes used in
	 * hilightBottomBtn.
	 */
	public ImageView[] bottom_menu = new ImageView[4];
	public LinearLayout bottom_layout ;
	/**
	 * Last tab chosen by a click; it defaults to 0 and stays unchanged for clicks whose id matches
	 * no tab case.
	 */
	private int index ;

	public BottomButtons(Activity activity){
		this.activity = activity;

		init();
	}

	private void init() {
		// findViewById runs on the activity itself, so the activity's content view must already be
		// set before this object is built, or every lookup returns null.
		bottom_layout = (LinearLayout)activity.findViewById(R.id.main_bottom_view);
		bottom_menu[0] = (ImageView)activity.findViewById(R.id.main_tab0);
		bottom_menu[1] = (ImageView)activity.findViewById(R.id.main_tab1);
		bottom_menu[2] = (ImageView)activity.findViewById(R.id.main_tab2);
		bottom_menu[3] = (ImageView)activity.findViewById(R.id.main_tab3);
		bottom_menu[0].setOnClickListener(this);
		bottom_menu[1].setOnClickListener(this);
		bottom_menu[2].setOnClickListener(this);
		bottom_menu[3].setOnClickListener(this);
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
			loadWeb.execute("http://client.portal.example/default/default/plaza/mid/0");
			break;

		default:
			break;
		}
		// The highlight follows the stored index, so a click on an id that matches no case
		// repaints the tab chosen before it.
		hilightBottomBtn(index);
	}
	/**
	 * 重新加载网页的同时调用底部加亮
	 * @param index
	 */
	public void hilightBottomBtn(int index) {
		// Each case sets all four images: the selected slot gets its "down" drawable and the other
		// three get "up". Values other than 0 to 3 or 9 leave the images as they are.
		switch (index) {

		case 0:
			bottom_menu[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_down0));
			bottom_menu[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up1));
			bottom_menu[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up2));
			bottom_menu[3].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up3));
			break;
		case 1:
			bottom_menu[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up0));
			bottom_menu[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_down1));
			bottom_menu[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up2));
			bottom_menu[3].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up3));
			break;
		case 2:
			bottom_menu[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up0));
			bottom_menu[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up1));
			bottom_menu[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_down2));
			bottom_menu[3].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up3));
			break;
		case 3:
			bottom_menu[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up0));
			bottom_menu[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up1));
			bottom_menu[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up2));
			bottom_menu[3].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_down3));
			break;
		// Case 9 clears the highlight, e.g. hilightBottomBtn(9) shows all four tabs unpressed.
		case 9:
			bottom_menu[0].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up0));
			bottom_menu[1].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up1));
			bottom_menu[2].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up2));
			bottom_menu[3].setImageDrawable(activity.getResources().getDrawable(R.drawable.main_tab_up3));
			break;
		}
	}
}
