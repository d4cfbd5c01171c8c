/*
 * Shows one of three bundled HTML pages in a WebView with a matching title, chosen by the
 * EXTRA_PROTOCOL_TYPE extra, and closes on the back button.
 */
package com.lanvinex.miracle.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.activity.base.BaseUMFragmentActivity;

public class ProtocolActivity extends BaseUMFragmentActivity implements OnClickListener {
	
	public static final String EXTRA_PROTOCOL_TYPE = "protocol_type";
	
	public static final int PROTOCOL_PRIVATE = 0x01;
	public static final int PROTOCOL_USER = 0x02;
	public static final int PROTOCOL_INTRODUCE = 0x03;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		
		loadProtocol();
		bindBack();
	}
	
	public void loadProtocol() {
		// A missing extra gives PROTOCOL_PRIVATE. Any value other than the three constants leaves
		// the title unchanged and loads no page.
		int type = getIntent().getIntExtra(EXTRA_PROTOCOL_TYPE, PROTOCOL_PRIVATE);
		
		TextView titleText = (TextView) findViewById(R.id.tv_top_bar_title);
		WebView protocolWebView = (WebView) findViewById(R.id.web_view_protocol_content);
		protocolWebView.requestFocus();
		// The transparent background lets the layout behind the page show through.
		protocolWebView.setBackgroundColor(Color.TRANSPARENT);
		protocolWebView.getBackground().setAlpha(0);
		protocolWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); 
		
		WebSettings settings = protocolWebView.getSettings(); 
        settings.setJavaScriptEnabled(true); 
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true); 
        
        // setDisplayZoomControls exists only from API 11, so older versions keep the on-screen
        // zoom buttons while pinch zoom stays enabled.
        if (Build.VERSION.SDK_INT >= 11) {
        	settings.setDisplayZoomControls(false);
        }
        
		switch (type) {
		case PROTOCOL_PRIVATE:
			titleText.setText(getResources().getString(R.string.user_private_protocol));
			protocolWebView.loadUrl("file://" + "/android_asset/html/private_protocol.html");
			break;
			
		case PROTOCOL_USER:
			titleText.setText(getResources().getString(R.string.user_user_protocol));
			protocolWebView.loadUrl("file://" + "/android_asset/html/user_protocol.html");
			break;
			
		case PROTOCOL_INTRODUCE:
			titleText.setText(getResources().getString(R.string.activity_introduce));
			protocolWebView.loadUrl("file://" + "/android_asset/html/activity_introduce.html");
			break;

		default:
			break;
		}
			
		protocolWebView.setWebViewClient(new ProtocolWebViewClient(this));
	}
	
	public void bindBack() {
		findViewById(R.id.bt_top_bar_back).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		onBackPressed();
	}
}
