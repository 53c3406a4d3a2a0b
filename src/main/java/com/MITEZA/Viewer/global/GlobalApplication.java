/*
 * Android Application subclass that acts as a global store for live-view layout sizes and UI
 * state. onCreate publishes the instance through the static getInstance and registers a
 * NetStatusReceiver for connectivity broadcasts. Other code writes screen, bar and window sizes,
 * padding rectangles, orientation, a Handler and a running flag through setters, then reads them
 * back through getters. Each value stays zero, false or null until its setter runs. InfoManager
 * and ConnectivityManager are created on first request and cached.
 */
package com.MITEZA.Viewer.global;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.MITEZA.Viewer.info.InfoManager;
import com.MITEZA.Viewer.receiver.NetStatusReceiver;

/**
 * 由于直播时，任何地方都需要获知屏幕的高度，因此使用application对象全局保存，且初始化时由主界面传进来
 *
 */

public class GlobalApplication extends Application {
	/**
	 * Set in onCreate. Until the system creates the Application, getInstance returns null.
	 */
	private static GlobalApplication singleton;
	/**
	 * 屏幕宽
	 */
	private int mScreenWidth;
	/**
	 * 屏幕高
	 */
	private int mScreenHeight;
	/**
	 * 标题栏的高度
	 */
	private int mTitlebarHeight;
	/***
	 * 控制条高度
	 */
	private int mControlbarHeight;
	/**
	 * mToolbarHeight
	 */
	private int mToolbarHeight;
	/**
	 * 所有直播区域的高度
	 */
	private int mAllLiveContainerHeight;	
	/**
	 * 某个直播区域的宽
	 */
	private int mLiveWindowWidth;
	/**
	 * 某个直播区域的高度
	 */
	private int mLiveWindowHeight;	
	/**
	 * 直播区域信息栏的高度
	 */
	private int mWindowInfoHeight;
	/**
	 * 直播界面的位置和padding。初始化设置，和直播界面的三种轮播 是不同的，所以在下面添加了个mControlBarPaddingRect进行区分
	 */
	private Rect mLiveWindowPaddingRect;	
	/**
	 * 控制条的位置和padding
	 */
	private Rect mControlBarPaddingRect;
	/**
	 * Stored and returned unchanged through setSkateRect and getSkateRect. It has no default and
	 * is null until set.
	 */
	private Rect mSkatePaddingRect;
	/**
	 * 是否是平板
	 */
	private boolean mIsTablet;
	/**
	 * 状态条高度
	 */
	private int mStatusBarHeight;
	
	private int mSurfaceViewFramePadding;
	/**
	 * 传统的InfoManager
	 */
	private InfoManager mInfoManager;
	/**
	 * 窗口直接 隔开的距离
	 */
	private int mWindowSpace;
	
	/**
	 * Supplied by other code through setHandler. It is null until then.
	 */
	private Handler mHandler;
	/**
	 * 是否横屏
	 */
	private boolean mIsLandScape;
	/**
	 * 横屏尺寸，需要在旋转横屏的时候记录，用于直播窗口界面的所有控件的初始化
	 */
	private int mLandscapeControlWidth,mLandscapeControlHeight;
	
	/**
	 * Cached after the first call to getConnectivityManager.
	 */
	private ConnectivityManager mConnectivityManager;
	
	/**
	 * Starts false and changes only through setProcessRunning.
	 */
	private boolean mIsProcessRunning = false;
	
	public static GlobalApplication getInstance() {
		return singleton;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so any code reached from the receiver registration below can already
		// call getInstance.
		singleton = this;
		// The receiver gets CONNECTIVITY_ACTION broadcasts from here on. No reference to it is
		// kept in this class.
		registerReceiver(new NetStatusReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	public void setScreenWidth(int width){
		mScreenWidth = width;
	}
	
	public int getScreenWidth(){
		return mScreenWidth;
	}
	public void setScreenHeight(int height){
		mScreenHeight = height;
	}
	
	public int getScreenHeight(){
		return mScreenHeight;
	}
	
	public void setTitlebarHeight(int height){
		this.mTitlebarHeight = height;
	}
	
	public int getTitlebarHeight(){
		return this.mTitlebarHeight;
	}
	
	public void setControlbarHeight(int height){
		this.mControlbarHeight = height;
	}
	
	public int getControlbarHeight(){
		return this.mControlbarHeight;
	}
	
	public void setToolbarHeight(int height){
		this.mToolbarHeight = height;
	}
	
	public int getToolbarHeight(){
		return this.mToolbarHeight;
	}
	
	public void setAllWindowContainerHeight(int height){
		this.mAllLiveContainerHeight = height;
	}
	public int getAllWindowContainerHeight(){
		return this.mAllLiveContainerHeight;
	}
	public void setLiveWindowWidth(int width){
		this.mLiveWindowWidth = width;
	}
	
	public int getLiveWindowWidth(){
		return this.mLiveWindowWidth;
	}
	
	public void setLiveWindowHeight(int height){
		this.mLiveWindowHeight =height;
	}
	
	public int getLiveWindowHeight(){
		return this.mLiveWindowHeight;
	}
	
	public void setWindowInfoHeight(int height){
		this.mWindowInfoHeight = height;
	}
	
	public int getWindowInfoHeight(){
		return this.mWindowInfoHeight;
	}
	
	/**
	 * Stores the caller's Rect object itself, not a copy. Later changes to that Rect show up
	 * through getLiveRect.
	 */
	public void setLiveRect(Rect rect){
		this.mLiveWindowPaddingRect = rect;
	}
	
	public Rect getLiveRect(){
		return this.mLiveWindowPaddingRect;
	}
	
	public void setControlBarRect(Rect rect){
		this.mControlBarPaddingRect = rect;
	}
	
	public Rect getControlBarRect(){
		return this.mControlBarPaddingRect;
	}
	
	public void setSkateRect(Rect rect){
		this.mSkatePaddingRect = rect;
	}
	
	public Rect getSkateRect(){
		return this.mSkatePaddingRect;
	}
	
	public void setIsTablet(boolean isTablet){
		this.mIsTablet = isTablet;
	}
	
	public boolean isTablet(){
		return this.mIsTablet;
	}
	
	public void setStatusBarHeight(int height){
		this.mStatusBarHeight = height;
	}
	
	public int getStatusBarHeight(){
		return mStatusBarHeight;
	}
	
	public void setSurfaceFramePadding(int padding){
		this.mSurfaceViewFramePadding = padding;
	}
	
	public int getSurfaceFramePadding(){
		return this.mSurfaceViewFramePadding;
	}
	
	/**
	 * Created on the first call with this Application as its context, then reused.
	 */
	public InfoManager getInfoManager(){
		if(mInfoManager==null){
			mInfoManager = new InfoManager(this);
		}
		return mInfoManager;
	}
	
	public int getWindowSpace() {
		return mWindowSpace;
	}
	
	public void setWindowSpace(int windowSpace) {
		this.mWindowSpace = windowSpace;
	}

	public void setHandler(Handler handler){
		this.mHandler = handler;
	}
	
	public Handler getHandler(){
		return this.mHandler;
	}

	public void setIsLandScape(boolean isLandScape) {
		this.mIsLandScape = isLandScape;
	}
	
	public boolean isLandScape(){
		return this.mIsLandScape;
	}

	public void setLandscapeControlWidth(int landscapeControlWidth) {
		this.mLandscapeControlWidth = landscapeControlWidth;
	}
	
	public int getLandscapeControlWidth(){
		return this.mLandscapeControlWidth;
	}
	
	public void setLandscapeControlHeight(int landscapeControlHeight) {
		this.mLandscapeControlHeight = landscapeControlHeight;
	}
	
	public void setProcessRunning(boolean isRunning){
		this.mIsProcessRunning = isRunning;
	}
	
	public boolean isProcessRunning(){
		return this.mIsProcessRunning;
	}
	
	public int getLandscapeControlHeight(){
		return this.mLandscapeControlHeight;
	}

	/**
	 * getSystemService is asked only while the cached field is null. Later calls return the stored
	 * manager.
	 */
	public ConnectivityManager getConnectivityManager() {
		if (mConnectivityManager == null) {
			mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return mConnectivityManager;
	}

}
