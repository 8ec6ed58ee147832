/*
 * Builds the main screen as one FrameLayout: the GameCenterMain view fills it, the bottom buttons
 * sit along the bottom, and the left and menu panels lie on top. Opening a panel also shows the
 * two masks exposed by GameCenterMain and BottomButtonView. The left-come image opens the left
 * panel, and a click on either mask closes all panels through moveToMain. The constructor leaves
 * everything closed, without animation.
 */
package com.jalvato.side;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvato.gamecenter.R;

/**
 * 主界面: 网页与底部按钮, 其上是左侧面板和菜单面板; 面板打开时遮罩盖住主界面, 点击遮罩关闭面板
 */
public class MyMoveView extends FrameLayout implements View.OnClickListener {
	public static ImageView img_left_come;
	private View leftPanel;
	private View menuPanel;

	public MyMoveView(Activity activity) {
		super(activity);
		GameCenterMain gameCenterMain = new GameCenterMain(activity, this);
		BottomButtonView bottomButtonView = new BottomButtonView(activity, this);
		leftPanel = new LeftView(activity, this).getView();
		menuPanel = new BottomMenuView(activity, this).getView();
		// Children are drawn in the order they are added, so the panels added last draw above the
		// page and the bottom buttons.
		addView(gameCenterMain.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(bottomButtonView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		addView(leftPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(menuPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		// The static is replaced each time a MyMoveView is built, and onClick compares against it,
		// so only the latest view's image opens the panel.
		img_left_come = (ImageView) gameCenterMain.getView().findViewById(R.id.left_button_come_img);
		img_left_come.setOnClickListener(this);
		// Any click this view receives other than on the image closes the panels.
		GameCenterMain.mask.setOnClickListener(this);
		BottomButtonView.mask.setOnClickListener(this);
		moveToMain(false);
	}

	@Override
	public void onClick(View v) {
		if (v == img_left_come) {
			moveToPanel(leftPanel);
		} else {
			moveToMain(true);
		}
	}

	/** 打开左侧面板或菜单面板 */
	public void moveToPanel(View panel) {
		// Both masks become visible whichever panel opens, so either mask can be clicked to close
		// it.
		panel.setVisibility(VISIBLE);
		GameCenterMain.mask.setVisibility(VISIBLE);
		BottomButtonView.mask.setVisibility(VISIBLE);
	}

	public void moveToMenu() {
		moveToPanel(menuPanel);
	}

	/** 关闭打开的面板, 回到主界面; animate时面板淡出 */
	public void moveToMain(boolean animate) {
		for (View panel : new View[] { leftPanel, menuPanel }) {
			// Only a panel that was showing gets the fade-out animation.
			if (animate && panel.getVisibility() == VISIBLE) {
				panel.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
			}
			panel.setVisibility(GONE);
		}
		GameCenterMain.mask.setVisibility(GONE);
		BottomButtonView.mask.setVisibility(GONE);
	}
}
