/*
 * Shows the ad_select layout and closes when its top back button is tapped.
 */
package com.jalvato.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * 免费领取; 优惠本身来自广告服务, 这里没有
 */
public class AdSelectActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_select);
		// The layout must contain ad_top_back_bt, or setting the listener fails on null.
		Button topBack = (Button) findViewById(R.id.ad_top_back_bt);
		topBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
