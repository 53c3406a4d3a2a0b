/*
 * Each screen that extends this class gets the shared frame from onCreate. It places its own
 * layout in the content area through the overridden setContentView, then shapes the frame through
 * the getters and visibility setters. The menu entries open the other screens, and the stop flag
 * tracks whether the screen is stopped. A receiver registered in onCreate and unregistered in
 * onDestroy passes screen on and off broadcasts to a hook that screens can override.
 */
package com.MITEZA.Viewer.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.playback.PlayBackActivity;
import com.MITEZA.Viewer.realplay.RealPlayActivity;
import com.MITEZA.Viewer.sysconfig.CheckUpdates;
import com.MITEZA.Viewer.sysconfig.HelpActivity;
import com.MITEZA.Viewer.sysconfig.PasswordCleanActivity;

/**
 * Frame of the main screens: navigation bar (left button, title, right button), the screen's
 * content, an under bar and a toolbar. The left button opens the menu bar unless the screen
 * replaces it.
 */
public class BaseActivity extends Activity {
    private View mNavigationBar;
    private Button mLeftButton;
    private Button mRightButton;
    private TextView mTitleView;
    private FrameLayout mContentView;
    private Toolbar mToolbar;
    private View mUnderBar;
    private View mMenuBar;
    /**
     * Backgrounds as set by the frame layout, kept so onPostCreate can tell whether a screen
     * replaced them.
     */
    private Drawable mLeftDefaultBackground;
    private Drawable mRightDefaultBackground;
    /**
     * True from onStop until the next onStart.
     */
    private boolean mIsActivityStop = false;

    private final BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveScreenBroadcastStatus(context, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super is called directly because the overridden setContentView only fills the content
        // area, and that area does not exist yet.
        super.setContentView(R.layout.base_activity);
        mNavigationBar = findViewById(R.id.base_navigationbar);
        mLeftButton = (Button) findViewById(R.id.navigationbar_left_button);
        mRightButton = (Button) findViewById(R.id.navigationbar_right_button);
        mTitleView = (TextView) findViewById(R.id.navigationbar_title);
        mContentView = (FrameLayout) findViewById(R.id.base_content);
        mToolbar = (Toolbar) findViewById(R.id.base_toolbar);
        mUnderBar = findViewById(R.id.base_underbar);
        mMenuBar = findViewById(R.id.base_menubar);
        // Read here, before a subclass's own onCreate code runs after super.onCreate returns and
        // can change the backgrounds.
        mLeftDefaultBackground = mLeftButton.getBackground();
        mRightDefaultBackground = mRightButton.getBackground();
        setMenuListeners();

        // Screen on and off broadcasts reach only receivers registered in code, so this one stays
        // registered until onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, filter);
    }

    /** A screen that gave a nav button the back or save picture gets the matching word on it. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This is a reference comparison, so any new background object counts as replaced,
        // whatever picture it shows.
        if (mLeftButton.getBackground() != mLeftDefaultBackground) {
            mLeftButton.setText(R.string.nav_back);
        }
        if (mRightButton.getBackground() != mRightDefaultBackground) {
            mRightButton.setText(R.string.nav_save);
        }
    }

    private void setMenuListeners() {
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMenuBar.getVisibility() == View.VISIBLE) {
                    hideMenuBar();
                } else {
                    showMenuBar();
                }
            }
        });
        // One listener serves all five entries and picks the action by view ID. The menu bar is
        // hidden first, so it closes whichever entry is chosen.
        View.OnClickListener entryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenuBar();
                int id = v.getId();
                if (id == R.id.menu_liveview) {
                    // REORDER_TO_FRONT brings an existing live view or playback screen forward
                    // instead of stacking a new one. Help and password clean start a new screen
                    // each time.
                    startActivity(new Intent(BaseActivity.this, RealPlayActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else if (id == R.id.menu_playback) {
                    startActivity(new Intent(BaseActivity.this, PlayBackActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else if (id == R.id.menu_help) {
                    startActivity(new Intent(BaseActivity.this, HelpActivity.class));
                } else if (id == R.id.menu_password_clean) {
                    startActivity(new Intent(BaseActivity.this, PasswordCleanActivity.class));
                } else if (id == R.id.menu_check_update) {
                    new CheckUpdates(BaseActivity.this).startCheckUpdatesTask(false, null);
                }
            }
        };
        findViewById(R.id.menu_liveview).setOnClickListener(entryListener);
        findViewById(R.id.menu_playback).setOnClickListener(entryListener);
        findViewById(R.id.menu_help).setOnClickListener(entryListener);
        findViewById(R.id.menu_password_clean).setOnClickListener(entryListener);
        findViewById(R.id.menu_check_update).setOnClickListener(entryListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Replaces any earlier content, so calling it twice leaves only the second layout.
        // Attaching during inflation lets the layout's own parameters apply inside the frame.
        mContentView.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContentView, true);
    }

    @Override
    public void setTitle(int titleId) {
        // Keeps the window title and the navigation bar text the same.
        super.setTitle(titleId);
        mTitleView.setText(titleId);
    }

    public Button getLeftButton() {
        return mLeftButton;
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void setToolbarVisible(boolean visible) {
        mToolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setUnderBarVisible(boolean visible) {
        mUnderBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNavigationbarVisible(boolean visible) {
        mNavigationBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showMenuBar() {
        mMenuBar.setVisibility(View.VISIBLE);
    }

    public void hideMenuBar() {
        mMenuBar.setVisibility(View.GONE);
    }

    public boolean isLandscape() {
        // Read from the current resources, so the result follows the configuration at the time of
        // the call.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isActivityStop() {
        return mIsActivityStop;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsActivityStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsActivityStop = true;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        unregisterReceiver(mScreenReceiver);
        super.onDestroy();
    }

    /** Called on screen on and screen off while the screen exists. */
    protected void onReceiveScreenBroadcastStatus(Context context, Intent intent) {
    }
}
