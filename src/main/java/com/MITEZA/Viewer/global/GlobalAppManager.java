/*
 * Holds process-wide state for the viewer. The first getInstance call creates the singleton, and
 * that initializes the network SDK, takes the player SDK and builds a DeviceManager. After that it
 * serves the shared device, favorite and selected-channel lists, the item chosen for playback, the
 * database engine and the favorite and channel managers, which are built on first request.
 * configNetSDK and initDB each need a Context and are separate calls. getDbEngine returns null
 * until initDB has run. The list getters hand out the live lists, so callers edit the shared state
 * directly.
 */
package com.MITEZA.Viewer.global;

import android.content.Context;
import android.os.Environment;

import com.MITEZA.Viewer.channelmanager.FavoriteInfo;
import com.MITEZA.Viewer.channelmanager.FavoriteManager;
import com.MITEZA.Viewer.channelmanager.SelectedChannelManager;
import com.MITEZA.Viewer.channelmanager.SelectedItemInfo;
import com.MITEZA.Viewer.database.DBEngine;
import com.MITEZA.Viewer.devicemanager.DeviceInfo;
import com.MITEZA.Viewer.devicemanager.DeviceManager;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_SDKLOCAL_CFG;

import java.util.ArrayList;

import org.MediaPlayer.PlayM4.Player;

public class GlobalAppManager {
	private String TAG = "GlobalAppManager";
	private static GlobalAppManager singleton;
	private Player mPlaySDK;
	private DeviceManager mDeviceManager;
	private FavoriteManager mFavoriteManager;
	private SelectedChannelManager mSelectedChannelManager;
	private SelectedItemInfo mPlayBackSelectedItemInfo;
	private DBEngine mDBEngine;
	
	
	/*手机上的设备列表*/
	private final ArrayList<DeviceInfo> mDeviceList = new ArrayList<DeviceInfo>();
	/*手机上的收藏列表*/
	private ArrayList<FavoriteInfo> mFavoriteList = new ArrayList<FavoriteInfo>();
	/*手机上的选中通道列表*/
	private ArrayList<SelectedItemInfo> mSelectedChannelList = new ArrayList<SelectedItemInfo>();

	/**
	 * NET_DVR_Init runs before any other HCNetSDK call made through this class. The constructor is
	 * reached only from getInstance, so the first getInstance call is what starts the SDK.
	 */
	private GlobalAppManager(){
		/*1.初始化SDKNET*/
		HCNetSDK.getInstance().NET_DVR_Init();
		/*2.初始化SDKPlayer*/
		mPlaySDK = Player.getInstance();
		/*3.初始化设备列表*/
		mDeviceManager = new DeviceManager();
	}	

	
	public static GlobalAppManager getInstance()
	{
		if(singleton == null){
			singleton = new GlobalAppManager();
		}
		return singleton;
	}
	
	/**
	 * 初始化API配置
	 * @param context
	 */
	public void configNetSDK(Context context) {
		// API initial
        String strLibPath = context.getApplicationContext().getPackageResourcePath();
        // Passes the installed package path and the external storage root to the SDK as the two
        // paths for its ability lookup.
        HCNetSDK.getInstance().NET_DVR_SetSimAbilityPath(strLibPath, Environment.getExternalStorageDirectory().getPath());
        NET_DVR_SDKLOCAL_CFG struSdkCfg = new NET_DVR_SDKLOCAL_CFG();
        // Setting byEnableAbilityParse to 1 turns on ability parsing. The next line applies this
        // to the SDK's local config.
        struSdkCfg.byEnableAbilityParse = 1;
        HCNetSDK.getInstance().NET_DVR_SetSDKLocalConfig(struSdkCfg);
	}
	
	/**
	 * 获取Player的SDK
	 * @return
	 */
	public Player getPlaySDKInstance(){
		return mPlaySDK;
	}
	
	/**
	 * 初始化数据库
	 * @param context
	 */
	public void initDB(Context context){
		// Each call builds and opens a new engine and replaces the reference to any earlier one.
		mDBEngine = new DBEngine(context);
		mDBEngine.openDB();
	}
	/**
	 * 获取数据库的引擎
	 * @return
	 */
	public DBEngine getDbEngine(){
		return mDBEngine;
	}
	
	/**
	 * 获取设备列表
	 * @return
	 */
	public ArrayList<DeviceInfo> getDeviceList(){
		return mDeviceList;
	}
	
	/**
	 * 获得手机上的收藏列表
	 * @return
	 */
	public ArrayList<FavoriteInfo> getFavoriteList() {
		return mFavoriteList;
	}
	
	/**
	 * Replaces the list reference without copying it. A list obtained earlier from getFavoriteList
	 * still points at the old list after this call.
	 */
	public synchronized void setFavoriteList(ArrayList<FavoriteInfo> list){
		mFavoriteList  = list;
	}
	
	/**
	 * 获得手机上的选中通道列表
	 * @return
	 */
	public ArrayList<SelectedItemInfo> getSelectedList(){
		return mSelectedChannelList;
	}
	
	/**
	 * 设置选中通道列表
	 * @param list
	 */
	public void setSelectedList(ArrayList<SelectedItemInfo> list) {
		// Like setFavoriteList, this swaps the reference. Callers holding the previous list keep
		// editing that old object.
		mSelectedChannelList = list;
	}
	
	/**
	 * 设置录像回放时候被选中的项目
	 * @param item
	 */
	public void setPlayBackSelectedItem(SelectedItemInfo item){
		mPlayBackSelectedItemInfo = item;
	}
	
	/**
	 * 得到录像回放时候被选中的项目
	 * @return
	 */
	public SelectedItemInfo getPlayBackSelectedItem(){
		return mPlayBackSelectedItemInfo;
	}
	
	
	
	public DeviceManager getDeviceManager(){
		if(mDeviceManager==null){
			mDeviceManager = new DeviceManager();
		}
		return mDeviceManager;
	}
	/**
	 * Built on the first request and reused after that. Every later call returns the same
	 * FavoriteManager.
	 */
	public FavoriteManager getFavoriteManager(){
		if(mFavoriteManager==null){
			mFavoriteManager = new FavoriteManager();
		}
		return mFavoriteManager;
	}
	public SelectedChannelManager getSelectedChannelManager(){
		if(mSelectedChannelManager ==null){
			mSelectedChannelManager = new SelectedChannelManager();
		}
		return mSelectedChannelManager;
	}
}
