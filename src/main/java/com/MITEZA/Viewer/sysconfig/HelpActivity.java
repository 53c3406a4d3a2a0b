package com.MITEZA.Viewer.sysconfig;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.BaseActivity;
import com.hikvision.netsdk.HCNetSDK;

import java.util.Locale;

public class HelpActivity extends BaseActivity {

	private static final String TAG = "HelpActivity";
    private static boolean		mIsLogOpen = false;
    
	private WebView             mWebView       = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help_activity);
		initViews();
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		String language = Locale.getDefault().getLanguage();
		if ("zh".equals(language)) {
			mWebView.loadUrl("file:///android_asset/help/index_cn.html");
		} else {
			mWebView.loadUrl("file:///android_asset/help/index_en.html");
		}
	}

	private void initViews() {
		mWebView = (WebView) findViewById(R.id.help_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// init navigation bar
		super.setTitle(R.string.help);
		super.setToolbarVisible(false);
		super.setUnderBarVisible(false);
		super.getLeftButton().setBackgroundResource(R.drawable.navigationbar_back_button_selector);
		super.setRightButtonVisibility(View.INVISIBLE);
	}

	private void setListener() {
		super.getLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// long press on the title toggles SDK logging to external storage
		super.getTitleView().setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v)
            {
                String   strFile = Environment.getExternalStorageDirectory().getPath();
                mIsLogOpen = !mIsLogOpen;
                if (mIsLogOpen)
                {
                    HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, strFile + "/netsdklog/", true);
                }
                else
                {
                    HCNetSDK.getInstance().NET_DVR_SetLogToFile(0, strFile + "/netsdklog/", true);
                }
                
                return true;
            }
        });
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up
		// to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}
}
