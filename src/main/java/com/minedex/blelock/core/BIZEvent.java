/*
 * A message-type code with a timestamp and optional MimeData, reused from a small pool. obtain()
 * pops a pooled event and resets its type, time and data, or builds a new one when the pool is
 * empty. release() drops the data and returns the event to the pool, so nothing may keep or use an
 * event after releasing it.
 */
package com.minedex.blelock.core;

import java.util.LinkedList;

/**
 * BIZ Event(outside business event. such startActivity result)
 * 	CEO模块除了本身对内在事件处理外，亦需要处理业务事件。
 * 但是其与外部模块如何通过统一规范或方式进行交互?
 * 是我们能否让通知CEO模块的事件与自身模块内部的事件
 * 能够在同一个通信平台，即都通过消息队列。
 *
 * 规范:在BIZEvent注释后面注明bizcode和name.如:
 * 1:key down
 * 2:startActivity result
 */

public class BIZEvent {
	private int mType;//bizcode
	/**
	 * Set at construction and reset by obtain() on reuse, so this is the time the event was last
	 * handed out.
	 */
	private long milliseconds = System.currentTimeMillis();
	private MimeData mMimeData;
	
	private BIZEvent(int type) {
		super();
		mType = type;
	}
	
	public void clear() {
		mMimeData = null;
	}
	
	public void release() {
		clear();
		BIZEventCache.ins.push(this);
	}
	
	public int type() {
		return mType;
	}
	
	public void setType(int type) {
		mType = type;
	}

	public long time() {
		return milliseconds;
	}

	protected void setTime(long time) {
		this.milliseconds = time;
	}

	public MimeData mimeData() {
		return mMimeData;
	}
	
	public void setMimeData(MimeData mimeData) {
		this.mMimeData = mimeData;
	}
	
	
	private static class BIZEventCache {
		private static final int MAX_CACHE = 5;
		
		private static final BIZEventCache ins = new BIZEventCache();
		private LinkedList<BIZEvent> mEventCache = new LinkedList<>();
		private Object mLock = new Object();
		
		private BIZEventCache() {
			
		}
		
		private BIZEvent pop() {
			synchronized (mLock) {
				BIZEvent e = null;
				if (!mEventCache.isEmpty()) {
					e = mEventCache.pop();
				}
				return e;
			}
		}
		
		private void push(BIZEvent event) {
			synchronized (mLock) {
				// The size check runs before the push, so the pool can reach six events; any
				// further released event is left to the garbage collector.
				if (mEventCache.size() <= MAX_CACHE) {
					mEventCache.push(event);
				}
			}
		}
		
	}

	public static BIZEvent obtain(int type, MimeData mimeData) {
		BIZEvent e = BIZEventCache.ins.pop();
		if (e == null) {
			e = new BIZEvent(type);
		} else {
			e.setType(type);
			e.setTime(System.currentTimeMillis());
		}
		e.setMimeData(mimeData);
		return e;
	}

}
