/*
 * Shows a four-page swipeable guide. A ViewPager with a FragmentPagerAdapter creates one
 * GuideFragment per page, and a PageIndicatorsView follows the selected page. Each fragment
 * inflates a Chinese or English layout based on the default locale language. It then attaches the
 * activity's static click listener to that page's go-to image. A click either closes the guide,
 * when the launch intent set new_feature to true, or opens RealPlayActivity and finishes. The
 * static listener and image fields are the link between fragments and activity, and onDestroy
 * clears them.
 */
package com.MITEZA.Viewer.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.MITEZA.Viewer.R;
import com.MITEZA.Viewer.component.PageIndicatorsView;
import com.MITEZA.Viewer.realplay.RealPlayActivity;

import java.util.Locale;

public class GuideActivity extends FragmentActivity {
    private static final String TAG = "GuideActivity";
    /**
     * Sets the adapter's page count. onCreateView has real layouts only for indices 0 to 3.
     */
    private static final int PAGE_COUNT = 4;
    private static final String INDEX_KEY = "INDEX";
    /**
     * Holds the position last reported by onPageSelected.
     */
    private int mSelectedPageIndex;

    private PageAdapter mPageAdapter;
    private ViewPager mViewPager;
    private PageIndicatorsView mPageIndicator;
    /**
     * True when the launch intent carries new_feature set to true. In that case the go-to image
     * only finishes this activity.
     */
    private boolean mIsFromHelp = false;
    /**
     * These static fields are cleared when the activity is destroyed. The image fields are
     * overwritten each time a page view is inflated, so they point at the most recently created
     * views.
     */
    public static ImageView mGoToImageView1,mGoToImageView2,mGoToImageView3,mGoToImageView4;
    public static OnClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; Android rejects it once
        // content has been set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_activity);
        Intent it = getIntent();
        if (it != null) {
            // A missing extra defaults to false, so a plain launch leads on to the live view.
            mIsFromHelp = it.getBooleanExtra("new_feature", false);
        }

        mPageAdapter = new PageAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mPageAdapter);
        mPageIndicator = (PageIndicatorsView) findViewById(R.id.page_indicator);
        // Installs the page-change listener and creates the shared clickListener.
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics drops references to this activity's views and listener, which would
        // otherwise outlive the activity.
        mGoToImageView1 = mGoToImageView2 = mGoToImageView3 = mGoToImageView4 = null;
        clickListener = null;
    }

    /**
     * Because super is not called, neither view nor fragment state is written to the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mSelectedPageIndex = position;
                // Passes the zero-based position straight to the indicator. Swiping to the third
                // page sends 2.
                mPageIndicator.setSelectIndex(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The fragments read this static field when their views are inflated. If it is still null
        // at that point, the page's image gets a null click listener.
        clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // From help, closing returns to whatever launched the guide. Otherwise the live
                // view opens instead.
                if (mIsFromHelp){
                    GuideActivity.this.finish();
                } else {
                    startMainActivity();
                }
            }
        };
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager. getItem is called only
     * for a page whose fragment does not exist yet.
     */
    private class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return GuideFragment.getInstance(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    public static class GuideFragment extends Fragment {
        private int mPageIndex;

        /**
         * The page index goes into the arguments Bundle, so it survives when the framework
         * recreates the fragment.
         */
        public static GuideFragment getInstance(int i) {
            GuideFragment gf = new GuideFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(INDEX_KEY, i);
            gf.setArguments(bundle);
            return gf;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // If arguments are missing, the fragment falls back to page 0.
            mPageIndex = (getArguments() != null) ? getArguments().getInt(INDEX_KEY) : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 ViewGroup container, Bundle savedInstanceState) {
        	// Only the language code is compared. Every locale with language zh gets the Chinese
        	// layouts; every other language gets the _en layouts.
        	String str_language = Locale.getDefault().getLanguage();
        	View iv;
        	if("zh".equals(str_language)){
        		switch (mPageIndex) {
                case 0:
                    iv = inflater.inflate(R.layout.guide_layout_1, container, false);
                    mGoToImageView1 = (ImageView) iv.findViewById(R.id.guide_goto1);
                    // The listener is read from the static field at inflation time, so a page
                    // built before setListener runs would not react to clicks.
                    mGoToImageView1.setOnClickListener(clickListener);
                    return iv;
                case 1:
                    iv = inflater.inflate(R.layout.guide_layout_2, container, false);
                    mGoToImageView2 = (ImageView) iv.findViewById(R.id.guide_goto2);
                    mGoToImageView2.setOnClickListener(clickListener);
                    return iv;
                case 2:
                    iv = inflater.inflate(R.layout.guide_layout_3, container, false);
                    mGoToImageView3 = (ImageView) iv.findViewById(R.id.guide_goto3);
                    mGoToImageView3.setOnClickListener(clickListener);
                    return iv;
                case 3:
                    iv = inflater.inflate(R.layout.guide_layout_4, container, false);
                    mGoToImageView4 = (ImageView) iv.findViewById(R.id.guide_goto4);
                    mGoToImageView4.setOnClickListener(clickListener);
                    return iv;
                // Not reached while PAGE_COUNT is 4. It would return the page-one layout without
                // any click listener.
                default:
                    return inflater.inflate(R.layout.guide_layout_1, container, false);
	        	}
        	}else{
        		switch (mPageIndex) {
                case 0:
                    iv = inflater.inflate(R.layout.guide_layout_1_en, container, false);
                    mGoToImageView1 = (ImageView) iv.findViewById(R.id.guide_goto1);
                    mGoToImageView1.setOnClickListener(clickListener);
                    return iv;
                case 1:
                    iv = inflater.inflate(R.layout.guide_layout_2_en, container, false);
                    mGoToImageView2 = (ImageView) iv.findViewById(R.id.guide_goto2);
                    mGoToImageView2.setOnClickListener(clickListener);
                    return iv;
                case 2:
                    iv = inflater.inflate(R.layout.guide_layout_3_en, container, false);
                    mGoToImageView3 = (ImageView) iv.findViewById(R.id.guide_goto3);
                    mGoToImageView3.setOnClickListener(clickListener);
                    return iv;
                case 3:
                    iv = inflater.inflate(R.layout.guide_layout_4_en, container, false);
                    mGoToImageView4 = (ImageView) iv.findViewById(R.id.guide_goto4);
                    mGoToImageView4.setOnClickListener(clickListener);
                    return iv;
                default:
                    return inflater.inflate(R.layout.guide_layout_1_en, container, false);
	        	}
        	}
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }
    }

    /**
     * Finishing after starting RealPlayActivity removes the guide from the back stack, so Back
     * from the live view does not return here.
     */
    private void startMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, RealPlayActivity.class);
        startActivity(intent);
        finish();
    }
}
