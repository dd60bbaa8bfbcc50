/*
 * Buffers log lines in memory and writes them in batches through one background thread. appendLog
 * adds to a pending list; when the list passes CACHE_MAX, or flush is called, it is moved onto a
 * write queue under mLock. WriteTask pops batches from that queue and appends them to the file
 * named by getFileName. init must run before appendLog, because it creates the pending list and
 * the writer thread.
 */
package com.minedex.debug.filestore;

import android.util.Log;

import com.minedex.debug.utils.DebugUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 本地日志存储器
 */
public final class StoreManager {

    private static final String TAG = StoreManager.class.getSimpleName();

    private static volatile StoreManager ins ;

    public static final String LOG_PREFIX = "applog";
    public static final String LOG_SUFFIX = "txt";

    /**
     * A batch is queued once the pending list grows past this, so a full batch holds 21 lines.
     */
    public static final int CACHE_MAX = 20;

    private List<String> mPendingList;
    private String mStrLogDir;
    private LinkedList<List<String>> mWriteQueue;
    private WriteTask mWriteTask;

    private boolean mSaveEnable = true;
    /**
     * Guards only mWriteQueue and the swap of mPendingList, because the writer thread never takes
     * the instance lock.
     */
    private final Object mLock = new Object();

    private StoreManager(){
        mWriteQueue = new LinkedList<>();
    }
    public static StoreManager self() {
        if (ins == null) {
            synchronized (StoreManager.class) {
                if (ins == null) {
                    ins = new StoreManager();
                }
            }
        }
        return ins;
    }

    /**
     *
     * @param strLogDir 根目录
     */
    public synchronized void init(String strLogDir) {
        mStrLogDir = strLogDir;

        mPendingList = new ArrayList<>();
        mSaveEnable = true;

        // The old writer still drains the queue it shares with the new one before it exits, so two
        // threads may write for a while.
        if (mWriteTask != null) {
            mWriteTask.destrory();
        }
        mWriteTask = new WriteTask();
        mWriteTask.start();
    }

    public synchronized void clear() {
        // Lines appended after this are dropped, while queued batches are still written, because
        // the writer exits only on an empty queue.
        mSaveEnable = false;

        if (mWriteTask != null) {
            mWriteTask.destrory();
            mWriteTask = null;
        }
    }

    /**
     * 将缓存加入写入队列
     */
    public synchronized void flush() {
        // Null until init has run, so a flush before init does nothing; an empty pending list is
        // still queued.
        if (mPendingList != null) {
            synchronized (mLock) {
                mWriteQueue.add(mPendingList);
                mPendingList = new ArrayList<String>();
            }
        }
    }

    /**
     * Synchronized like init and flush, so no add races another add or the swap of the cache; the
     * hand-off of the list to the queue is also guarded by mLock against the writer.
     */
    public synchronized void appendLog(String logMessage) {
        if (this.mSaveEnable) {
            mPendingList.add(logMessage);

            if (mPendingList.size() > CACHE_MAX) {
                synchronized (mLock) {
                    mWriteQueue.add(mPendingList);
                    mPendingList = new ArrayList<>();
                }
            }
        }
    }


    private String getFileName() {
        // The name is "applog_", then DebugUtil.getToday(), then ".txt"; a new getToday value
        // starts a new file, and ClearUtil matches the same prefix.
        return LOG_PREFIX + "_" + DebugUtil.getToday() + "." + LOG_SUFFIX;
    }

    class WriteTask extends Thread{

        volatile boolean keepRunning = true;
        public WriteTask() {

        }

        public void destrory() {
            keepRunning = false;
        }

        @Override
        public void run() {
            Log.d("dbg",TAG+"-----WriteTask------start---");

            // Leaves the loop only when the queue is empty and destrory was called, polling once a
            // second while idle.
            while (true) {

                List<String> writingList = null;
                synchronized (mLock) {
                    if (!mWriteQueue.isEmpty()) {
                        writingList = mWriteQueue.pop();
                    }
                }
                if (writingList == null) {
                    if (!keepRunning)
                        break;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    continue;
                }

                if (canWriteToDisk()) {
                    saveMessagesToDisk(writingList);
                }
                // Cleared even when the directory was not writable, so that batch is lost.
                writingList.clear();
            }
        }

        /**
         * Returns true if the log directory exists, or can be made, and is writable
         */
        private boolean canWriteToDisk() {
            File file = new File(mStrLogDir);
            return (file.exists() || file.mkdirs()) && file.canWrite();
        }

        private void saveMessagesToDisk(List<String> writingList) {
            StringBuilder sb = new StringBuilder();
            for (String log : writingList) {
                sb.append(log);
            }

            doWriteMessage(sb.toString());
        }

        private void doWriteMessage(String message) {
            File parentDir = new File(mStrLogDir);
            if (!parentDir.exists()) parentDir.mkdirs();
            try {
                File out = new File(parentDir, getFileName());
                Log.d(TAG, "logFile name = " + out.getAbsolutePath());
                // Opened in append mode and closed after each batch, so every batch adds to the
                // same file.
                FileOutputStream eventStream = new FileOutputStream(out, true);
                try {
                    eventStream.write(message.getBytes());
                    Log.v(TAG, "writeMessage " + message.getBytes());
                } finally {
                    eventStream.close();
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "writeMessage", e);
            } catch (IOException e) {
                Log.e(TAG, "writeMessage", e);
            } catch (Exception e) {
                Log.e(TAG, "writeMessage", e);
            }
        }
    }
}
