/*
 * Registry of business modules and router of event codes to them. createBusiness builds a module
 * through Factory, runs init, records its event codes and calls onCreate; registerBusiness then
 * files it by its type string. Event subscriptions reach mBIZEventMap when
 * IBusiness.setSupportEventType calls supportBIZEvent4Business. MessageService asks
 * getBusinessHandleBIZEvent for the listeners of a code, and the answer stays null until
 * startSchedule has been called.
 */
package com.minedex.blelock.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.minedex.annotation.SupportEvent;
import com.minedex.annotation.holder.BusinessHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 业务管理类
 *
 */
public class BusinessManager {
	private static BusinessManager ins = new BusinessManager();
	
	public static BusinessManager self() {
		return ins;
	}
	
	private List<BusinessHolder> mHolderList;
	private boolean mSchedulable = false;
	
	/**
	 * Keyed by IBusiness.getType(), so a second module with the same type replaces the first.
	 */
	private Map<String, IBusiness> mBusinessMap = new HashMap<>();
	/**
	 * Maps each event code to the modules that listen for it, in subscription order;
	 * MessageService walks these lists directly.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<IBusiness>> mBIZEventMap = new HashMap<>();

	private BusinessManager() {
		
	}
	
	/**
	 * Each onDestroy unsubscribes that module's events before both maps are emptied.
	 */
	public void clear() {
		Collection<IBusiness> businesses = mBusinessMap.values();
		for (IBusiness business : businesses) {
			business.onDestroy();
		}
		mBusinessMap.clear();
		mBIZEventMap.clear();
	}
	
	public void setBusinessHolderList(List<BusinessHolder> holderList) {
		this.mHolderList = holderList;
	}
	
	/**
	 * Returns the module without registering it. Its event codes are already routed by then,
	 * because setSupportEventTypeList runs before onCreate. Returns null when Factory has nothing
	 * for the type.
	 */
	public IBusiness createBusiness(Context context, BusinessHolder businessHolder) {
		IBusiness business = Factory.createBusiness(businessHolder.getType());
		if (business == null) {
			return null;
		}
		
		//初始化
		business.init(context, businessHolder.getType(), businessHolder.getVersion(), businessHolder.getPriority(), businessHolder.isLazy());
		business.setSupportEventTypeList(businessHolder.getSupportEvents());
		
		business.onCreate();

		return business;
	}
	
	public void registerBusiness(IBusiness business) {
		if (business == null) {
			return;
		}
		mBusinessMap.put(business.getType(), business);
	}
	
	public void unregisterBusiness(IBusiness business) {
		if (business == null) {
			return;
		}
		mBusinessMap.remove(business.getType());
	}
	
	public Map<String, IBusiness> getBusinessMap() {
		return mBusinessMap;
	}
	
	public IBusiness findBusiness(String businessType) {
		return mBusinessMap.get(businessType);
	}


	public static <T> T findBusiness(Class<T> businessClass) {
		// Finds a module only when its type string is the class's full name, because the map is
		// keyed by type; for any other module it returns null.
		return (T) BusinessManager.self().getBusinessMap().get(businessClass.getName());
	}

	public List<IBusiness> getBusinessHandleBIZEvent(int eventType) {
		// Hands back the live list, not a copy. Returns null when scheduling has not started or
		// when no module listens for the code.
		return mSchedulable ? mBIZEventMap.get(eventType) : null;
	}
	
	public void startSchedule() {
		mSchedulable = true;
	}
	
	/**
	 * 通知业务是否监听处理某个业务事件
	 * @param eventType
	 * @param business
	 * @param isSupport
	 */
	protected void supportBIZEvent4Business(int eventType, IBusiness business, boolean isSupport) {
		List<IBusiness> businessList = mBIZEventMap.get(eventType);
		if (isSupport) {
			if (businessList == null) {
				businessList = new ArrayList<>();
				mBIZEventMap.put(eventType, businessList);
			}
			// The contains check keeps a module from being listed twice, which would make it
			// receive each event twice.
			if (!businessList.contains(business)) {
				businessList.add(business);
			}
		} else {
			if (businessList != null) {
				businessList.remove(business);
			}
		}
	}
	
	private void initSupportEvent(IBusiness business) {
		Class<?> businessClass = business.getClass();
        Method[] methods = businessClass.getDeclaredMethods();
        for (Method method : methods) {
        	SupportEvent supportEvent = method.getAnnotation(SupportEvent.class);
        	if (supportEvent == null) {
        		continue;
        	}
        	
        	Log.d("devlog", "--supportEvent---method=" + method.getName() + "--methodAnnotation=" + supportEvent);
        	int[] events = supportEvent.value();
        	business.setSupportEventTypeList(events);
        }
        
	}
	
}
