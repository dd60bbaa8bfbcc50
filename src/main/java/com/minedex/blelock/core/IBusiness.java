/*
 * Base class for business modules. It stores the values passed to init and keeps the module's own
 * list of event codes in step with BusinessManager's routing table. Each change made through
 * setSupportEventType is mirrored into BusinessManager, and onDestroy withdraws every listed code
 * from routing. init must run first, since it creates the list the other methods read.
 */
package com.minedex.blelock.core;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class IBusiness {

	private Context mContext;

	private String mType;
	private int mVersionCode;
	private int mPriority;
	private boolean mLazyLoad = false;
	private List<Integer> mSupportEventList;

	public void init(Context context, String type, int versionCode, int priority, boolean lazyLoad ) {
		this.mContext = context;
		this.mType = type;
		this.mVersionCode = versionCode;
		this.mPriority = priority;
		this.mLazyLoad = lazyLoad;
		this.mSupportEventList = new ArrayList<>();
	}
	
	public abstract void onCreate();

	public void onLoaded() {

	}

	public void onDestroy() {

		// Leaves the local list intact; only the routing entries are removed.
		for (Integer eventType : mSupportEventList) {
			BusinessManager.self().supportBIZEvent4Business(eventType, this, false);
		}
	}
	public abstract void bizEvent(BIZEvent event);

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public Context getContext() {
		return mContext;
	}

	public String getType() {
		return mType;
	}

	public int getVersionCode() {
		return mVersionCode;
	}
	
	public int getPriority() {
		return mPriority;
	}
	
	public void setPriority(int priority) {
		this.mPriority = priority;
	}

	public boolean isLazyLoad() {
		return mLazyLoad;
	}

	/**
	 * 是否支持哪些事件（重载）
	 */
	public List<Integer> supportEventTypeList() {
		return mSupportEventList;
	}

	/**
	 * 设置支持的事件，并将支持的事件通知core管理器
	 */
	public void setSupportEventTypeList(List<Integer> eventTypes) {

		for (int eventType : eventTypes) {
			setSupportEventType(eventType, true);
		}
	}
	public void setSupportEventTypeList(int[] events) {

		for (int eventType : events) {
			setSupportEventType(eventType, true);
		}
	}
	
	public boolean isSupportEventType(int eventType) {
		return mSupportEventList.contains(eventType);
	}

	public void setSupportEventType(int eventType, boolean isAdd) {
		if (isAdd) {
			// Only codes not already listed are added and routed, so repeating a call has no
			// further effect.
			if (!mSupportEventList.contains(eventType)) {
				mSupportEventList.add(eventType);
				BusinessManager.self().supportBIZEvent4Business(eventType, this, true);
			}
		} else {
			// The cast picks List.remove(Object); with a plain int, the value would be taken as an
			// index.
			mSupportEventList.remove((Integer) eventType);
			BusinessManager.self().supportBIZEvent4Business(eventType, this, false);
		}
	}
}
