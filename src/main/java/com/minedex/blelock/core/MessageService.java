/*
 * Posts work and event codes onto one Handler and turns each delivered code into a BIZEvent for
 * the modules that BusinessManager routes it to. init() creates the Handler on the calling
 * thread's Looper. Until then, and after clear(), sendMessage, postRunnable and the remove methods
 * do nothing. One-shot sends go straight to the Handler. A repeating send is wrapped in a
 * LoopBundle, kept in mLoopBundles under mLock, and driven by TYPE_MSG_LOOP messages whose obj is
 * that bundle. After each run a bundle reschedules itself only while it is still in the list, so
 * removing it from the list ends the loop.
 */
package com.minedex.blelock.core;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息管理类
 * 模式:见Android api
 * 
 */
public final class MessageService {
	private static final int TYPE_MSG_LOOP = 2017987601;

	private static final MessageService ins = new MessageService();
	
	public static MessageService self() {
		return ins;
	}
	
	private final Object mLock = new Object();
	private List<LoopBundle> mLoopBundles = new ArrayList<>();

	private Handler mHandler;
	
	private MessageService() {
		
	}
	
	public void clear() {
		// loop ticks still queued on the old handler would reschedule themselves on none
		if (mHandler != null) {
			mHandler.removeMessages(TYPE_MSG_LOOP);
		}
		mHandler = null;
		mLoopBundles.clear();
	}
	
	@SuppressLint("HandlerLeak")
	public void init() {
		// new Handler() binds to the Looper of the thread that runs init, so every delivery below
		// happens on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == TYPE_MSG_LOOP) {
					LoopBundle bundle = (LoopBundle) msg.obj;
					bundle.doNext();
				} else {
					MimeData args = null;
					if (msg.obj != null && msg.obj instanceof MimeData) {
						args = (MimeData) msg.obj;
					}
					notifyMessage(msg.what, args);
				}
			}
		};
	
	}
	
	private void sendLoopTask(MessageService.LoopBundle bundle, long delayMillis) {
		Message m = mHandler.obtainMessage(TYPE_MSG_LOOP);
		m.obj = bundle;
		mHandler.sendMessageDelayed(m, delayMillis);
	}

	/**
	 * 异步执行
	 * @param runnable
	 * @param delayMillis
	 */
	public void postRunnable(Runnable runnable, long delayMillis) {
		if (mHandler != null) {
			mHandler.postDelayed(runnable, delayMillis);
		}
	}
	
	/**
	 * start is the delay before the first run and periodMillis the gap between runs. loopCount 3
	 * gives three runs, and 0 gives one run, because doNext removes the bundle once the count is
	 * zero.
	 */
	public void postRunnable(Runnable runnable, long start, long periodMillis, int loopCount) {
		if (mHandler != null) {
			LoopBundle bundle = pushLoopBundle(runnable, periodMillis, loopCount);
			sendLoopTask(bundle, start);
		}
	}
	
	/**
	 * 异步移除待执行Runnable
	 * @param runnable
	 */
	public void removeRunnable(Runnable runnable) {
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
			synchronized(mLock) {
				LoopBundle bundle;
				int index = mLoopBundles.size();
				// Walks backwards so that removing an index does not shift the entries still to be
				// checked.
				while (--index >= 0) {
					bundle = mLoopBundles.get(index);
					if (bundle.runnable == runnable) {
						mLoopBundles.remove(index);
						// 同时取消已排队的循环消息
						mHandler.removeMessages(TYPE_MSG_LOOP, bundle);
					}
				}
			}
		}
	}

	/**
	 * 同步执行
	 * @param runnable
	 */
	public void executeRunnable(Runnable runnable) {
		// Runs at once when called on the main thread; from any other thread it posts to the
		// handler, so the run happens later on the handler's thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}

	/**
	 * This code is reserved for loop ticks: handleMessage casts the obj of such a message to
	 * LoopBundle, so a user message carrying it would be misread.
	 */
	private boolean isReserveMsg(int msgType) {
		boolean isReserve = msgType == TYPE_MSG_LOOP;
		if (isReserve) {
			Log.e("devlog","--MessageService---msgType invalid, it can not be Reserve Type=" + msgType);
		}
		return isReserve;
	}
	
	public void sendMessage(int msgType) {
		sendMessage(msgType, null, 0);
	}
	
	public void sendMessage(int msgType, MimeData args) {
		sendMessage(msgType, args, 0);
	}
	
	public void sendMessage(int msgType, MimeData args, int delayMillis) {
		if (!isReserveMsg(msgType) && mHandler != null) {
			Message m = mHandler.obtainMessage(msgType);
			m.obj = args;
			mHandler.sendMessageDelayed(m, delayMillis);
		}
	}
	
	public void sendMessage(int msgType, MimeData args, int start, long periodMillis, int loopCount) {
		if (!isReserveMsg(msgType) && mHandler != null) {
			LoopBundle bundle = pushLoopBundle(msgType, args, periodMillis, loopCount);
			sendLoopTask(bundle, start);
		}
	}
	
	public void removeMessage(int msgType) {
		if (mHandler != null) {
			mHandler.removeMessages(msgType);
			// a periodic send of this type stops too, with its queued tick
			synchronized(mLock) {
				// Iterates over a copy so that removing from mLoopBundles inside the loop cannot
				// throw ConcurrentModificationException. Only message bundles match, since
				// runnable bundles have runnable set.
				for (LoopBundle bundle : new ArrayList<>(mLoopBundles)) {
					if (bundle.runnable == null && bundle.msgType == msgType) {
						mLoopBundles.remove(bundle);
						mHandler.removeMessages(TYPE_MSG_LOOP, bundle);
					}
				}
			}
		}
	}
	
	public void sendMessageSync(int msgType) {
		// Delivers at once on the caller's thread, bypassing the handler, but still reaches no one
		// before BusinessManager.startSchedule.
		notifyMessage(msgType, null);
	}
	
	public void sendMessageSync(int msgType, MimeData args) {
		notifyMessage(msgType, args);
	}
	
	private void notifyMessage(int msgType, MimeData args) {
		List<IBusiness> businessList = BusinessManager.self().getBusinessHandleBIZEvent(msgType);
		if (businessList != null) {
			// One pooled event is shared by every listener in list order and released afterwards,
			// so a listener must not keep it past bizEvent.
			BIZEvent e = BIZEvent.obtain(msgType, args);
			for (int i = 0; i < businessList.size(); i++) {
				businessList.get(i).bizEvent(e);
			}
			e.release();
		}
	}

	/**
	 * This is an inner class rather than a static one, so doNext can call the service's send,
	 * execute and remove methods.
	 */
	private class LoopBundle {
		int msgType;
		MimeData args;
		Runnable runnable;
		long periodMillis;
		int count;
		
		private LoopBundle(int msgType, MimeData args, long periodMillis, int count) {
			this.msgType = msgType;
			this.args = args;
			this.periodMillis = periodMillis;
			this.count = count;
		}
		
		private LoopBundle(Runnable runnable, long periodMillis, int count) {
			this.runnable = runnable;
			this.periodMillis = periodMillis;
			this.count = count;
		}
		
		private void doNext() {
			if (this.runnable != null) {
				executeRunnable(this.runnable);
			} else {
				// This queues a fresh message with no delay, so listeners get it on a later turn
				// of the loop rather than inside doNext.
				sendMessage(this.msgType, this.args);
			}
			
			// Only positive counts go down. A negative count never reaches zero, so the loop keeps
			// rescheduling itself until it is removed, which may happen during the run above.
			count = count > 0 ? count - 1 : count;
			// With loopCount 2, the first tick leaves 1 and reschedules; the second leaves 0 and
			// removes the bundle.
			if (count == 0) {
				removeLoopBundle(this);
			} else {
				synchronized(mLock) {
					if (mLoopBundles.contains(this)) {
						sendLoopTask(this, this.periodMillis);
					}
				}
			}
		}
	}

	private LoopBundle pushLoopBundle(int msgType, MimeData args, long periodMillis, int loopCount) {
		LoopBundle bundle = new LoopBundle(msgType, args, periodMillis, loopCount);
		synchronized(mLock) {
			mLoopBundles.add(bundle);
		}
		return bundle;
	}
	
	private LoopBundle pushLoopBundle(Runnable runnable, long periodMillis, int loopCount) {
		LoopBundle bundle = new LoopBundle(runnable, periodMillis, loopCount);
		synchronized(mLock) {
			mLoopBundles.add(bundle);
		}
		return bundle;
	}

	private void removeLoopBundle(LoopBundle bundle) {
		synchronized(mLock) {
			mLoopBundles.remove(bundle);
		}
	}
}
