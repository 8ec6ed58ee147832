/*
 * Error screen that keeps the url passed in its launching intent and retries loading it with
 * LoadUrlAsync. The retry runs from the top back button, the refresh button or the hardware back
 * key.
 */
package com.jalvato.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.jalvato.asynchronous.LoadUrlAsync;
import com.jalvato.shareviews.BottomButtons;

public class ErrorActivity extends Activity
{
	/**
	 * Static handle to the most recently created instance, set in initBottom.
	 */
	public static ErrorActivity instance;
	private String url;
	
	private void initBottom() {
		instance = this;
		BottomButtons bottomBtns = new BottomButtons(this);
		bottomBtns.hilightBottomBtn(9);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_activity);
		initBottom();
		init();
	}

	private void init(){
		// Read once; a missing extra leaves it null and that null is passed to every retry.
		url = getIntent().getStringExtra("url");
		Button topBack = (Button) this.findViewById(R.id.ad_top_back_bt);
		topBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadUrlAsync loadWeb = new LoadUrlAsync(ErrorActivity.this);
			    loadWeb.execute(url);
			}
		});
		ImageButton refresh = (ImageButton) this.findViewById(R.id.error_refresh_bt);
		refresh.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadUrlAsync loadWeb = new LoadUrlAsync(ErrorActivity.this);
			    loadWeb.execute(url);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = true;
		// The back key is consumed: instead of closing the screen, it retries the url. All other
		// keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			LoadUrlAsync loadWeb = new LoadUrlAsync(ErrorActivity.this);
		    loadWeb.execute(url);
		}else{
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}
}
