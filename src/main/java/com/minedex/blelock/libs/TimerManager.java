/*
 * Runs one shared java.util.Timer that ticks once a second and passes each tick to registered
 * listeners, each with its own period counted in ticks. startTimer schedules the task only once.
 * cancelTimer stops ticking, builds a fresh Timer and task, and drops every listener, so listeners
 * must be added again after a restart. The tick and the list changes synchronize on mLock.
 */
package com.minedex.blelock.libs;

import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class TimerManager {
	private static final String TAG = "lmye";
	/**
	 * 定时任务运行间隔
	 */
	private static final long WAIT_TIME = 1000L;
	private static TimerManager instance;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private Object mLock = new Object();
	/**
	 * Guards startTimer, because scheduling the same TimerTask twice throws IllegalStateException.
	 */
	private boolean isRun = false;
	// copy-on-write: addListener and removeListener walk it while other threads change it
	private List<MyTimer> mList = new CopyOnWriteArrayList<MyTimer>();

	public interface TimerListener {
		/**
		 * Timer
		 * @param currentTime 当前次数
		 */
		void onTimer(int currentTime);
	}

	/**
	 * 单例实现
	 * @return
	 */
	public static TimerManager self() {
		if (instance == null) {
			instance = new TimerManager();
		}
		return instance;
	}

	private TimerManager() {
		initTimer();
	}

	/**
	 * 清空任务
	 */
	private void clear() {
		synchronized (mLock) {
			mList.clear();
		}
	}

	/**
	 * 定时任务初始化
	 */
	private void initTimer() {
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				if (mList == null || mList.size() == 0) {
					return;
				}

				synchronized (mLock) {
					MyTimer myTimer = null;
					TimerListener listener = null;

					for (int i = 0; i < mList.size(); i++) {
						myTimer = mList.get(i);
						// repeatTime is a divisor, so it must be at least 1. Counts start at 0, so
						// a new entry fires on its first tick; with repeatTime 3 it fires at
						// counts 0, 3 and 6, passing 1, 2 and 3.
						if (myTimer.getCount() % myTimer.getRepeatTime() == 0) {
							listener = myTimer.getListener();
							// Runs on the Timer thread with mLock held; an exception thrown by a
							// listener ends that thread and all later ticks.
							listener.onTimer((myTimer.getCount()/myTimer.getRepeatTime()) + 1);
						}
						myTimer.addCount();
					}
				}
			}
		};
	}

	/**
	 * 启动定时任务
	 */
	public void startTimer() {
		Log.d(TAG, "--->startTimer");
		try {
			if (!isRun) {
				mTimer.schedule(mTimerTask, 0, WAIT_TIME);
				isRun = true;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消定时任务
	 */
	public void cancelTimer() {
		Log.d(TAG, "--->cancelTimer");
		// A cancelled Timer cannot be scheduled again, so a new one is made for a later startTimer.
		mTimer.cancel();
		initTimer();
		isRun = false;
		clear();
	}

	/**
	 * 添加定时任务
	 * @param listener
	 * @param repeatTime 任务触发间隔（定时周期数）
	 */
	public void addListener(TimerListener listener, int repeatTime) {
		if (listener == null) {
			return;
		}

		if (mList != null && mList.size() > 0) {
			for (MyTimer myTimer : mList) {
				// Duplicates are matched on the same listener object and the same period; the same
				// listener with another period gets a second entry.
				if (myTimer.getListener() == listener&&myTimer.getRepeatTime()==repeatTime) {
					return;
				}
			}
		}

		MyTimer myTimer = new MyTimer();
		myTimer.setListener(listener);
		myTimer.setRepeatTime(repeatTime);

		synchronized (mLock) {
			mList.add(myTimer);
		}
	}

	/**
	 * 移除定时任务
	 * @param listener
	 */
	public void removeListener(TimerListener listener) {
		if (listener == null) {
			return;
		}

		MyTimer myTimer = null;
		if (mList != null && mList.size() > 0) {
			// Keeps only the last match, so one call removes just one entry when a listener was
			// added with several periods.
			for (MyTimer timer : mList) {
				if (timer.getListener() == listener) {
					myTimer = timer;
				}
			}
		}

		synchronized (mLock) {
			if (mList != null) {
				if (myTimer != null && mList.contains(myTimer)) {
					mList.remove(myTimer);
				}
			}
		}
	}

	/**
	 * 定时器封装
	 */
	private class MyTimer {
		private TimerListener mListener;
		private int mCount;
		private int repeatTime;

		public TimerListener getListener() {
			return mListener;
		}

		public void setListener(TimerListener mListener) {
			this.mListener = mListener;
		}

		public int getCount() {
			return mCount;
		}

		public void addCount() {
			mCount++;
		}

		public int getRepeatTime() {
			return repeatTime;
		}

		public void setRepeatTime(int repeatTime) {
			this.repeatTime = repeatTime;
		}

	}
}
