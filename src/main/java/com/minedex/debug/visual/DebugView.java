/*
 * Shows a full-screen overlay window on top of other content, with disk usage, device details and
 * a scrolling list of recent log lines. show() creates the handler, inflates the layout and adds
 * it through the WindowManager. appendLog, setDeviceInfo and close hand their work to that
 * handler, so view updates run on the thread that called show(). close() sets a flag that stops
 * new log lines, drops pending ones and queues one last message that removes the window. The
 * overlay takes no focus and passes touches through.
 */
package com.minedex.debug.visual;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.minedex.debug.R;
import com.minedex.debug.utils.DiskUtil;

public final class DebugView {
    private static final int MSG_ADD_LOG = 1;
    private static final int MSG_CLOSE = 2;

    private Context mContext;
    private WindowManager mWindowManager;

    private LinearLayout mRootView;
    private LogTextView mDeviceIdView;
    private LogTextView mDeviceNameLocationView;
    private LogTextView mDebugDiskView;
    private ListView mLogLv;

    /**
     * Set by close() and checked both when a log message is queued and when it is handled, so
     * lines that arrive after closing are dropped.
     */
    private boolean isCloseView = false;
    private LogAdapter mLogAdapter;
    /**
     * Created in show() with the no-argument Handler constructor, so it is bound to the Looper of
     * the thread that calls show(). setDeviceInfo, appendLog and close all use it, so show() must
     * run before them.
     */
    private Handler mHandler;

    public DebugView(Context context) {
        mContext = context;
    }

    /**
     * The disk line is rebuilt from DiskUtil on every call. The two device lines are filled and
     * made visible only when deviceInfo is non-null, so the call from show() with null refreshes
     * the disk figures alone.
     */
    public void setDeviceInfo(final DeviceInfo deviceInfo, final String logDir) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String str = getString(R.string.save_path) + logDir + "  "
                        + getString(R.string.total_space) + DiskUtil.getTotalDiskSpace() + "  "
                        + getString(R.string.left_space) + DiskUtil.getFreeDiskSpace() + "  "
                        + getString(R.string.use_rate) + DiskUtil.getUsageSpacePercentage() + "%";

                mDebugDiskView.setText(str);

                if (deviceInfo != null) {
                    str = getString(R.string.id) + deviceInfo.getId() + "   "
                            + getString(R.string.address) + deviceInfo.getAddress() + "   "
                            + getString(R.string.software_version_name) + deviceInfo.getSoftwareversionname();
                    mDeviceIdView.setText(str);
                    mDeviceIdView.setVisibility(View.VISIBLE);

                    str = getString(R.string.manager_id) + deviceInfo.getManagerid() + "   "
                            + getString(R.string.manager_name) + deviceInfo.getManagername();
                    mDeviceNameLocationView.setText(str);
                    mDeviceNameLocationView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Order matters: the handler and views must exist before addView attaches the root and before
     * setDeviceInfo posts to the handler.
     */
    public void show(String logDir) {
        initHandler();
        createFloatView();

        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        mWindowManager.addView(mRootView,
                getLayoutParams());

        setDeviceInfo(null, logDir);
    }

    /**
     * Can be called from another thread, because the text and priority travel inside the message
     * (priority in arg1) and are applied in handleMessage on the handler's thread.
     */
    public void appendLog(String logStr, int priority) {
        if (!isCloseView) {
            Message msg = mHandler.obtainMessage(MSG_ADD_LOG);
            msg.arg1 = priority;
            msg.obj = logStr;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Log lines still waiting are discarded rather than shown, and any earlier close message is
     * removed so that only one removal is queued.
     */
    public void close() {
        isCloseView = true;
        mHandler.removeMessages(MSG_ADD_LOG);
        mHandler.removeMessages(MSG_CLOSE);
        mHandler.sendEmptyMessage(MSG_CLOSE);
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_ADD_LOG) {
                    if (!isCloseView) {
                        String str = msg.obj != null ? msg.obj.toString() : "";
                        int priority = msg.arg1;
                        mLogAdapter.addData(str, priority);

                        // Scrolls to the last row, which LogAdapter maps to the newest line.
                        mLogLv.smoothScrollToPosition(mLogAdapter.getCount() - 1);
                    }
                } else if (msg.what == MSG_CLOSE) {
                    doClose();

                    // Clears anything queued between close() and this message, after the window is
                    // already gone.
                    mHandler.removeMessages(MSG_ADD_LOG);
                    mHandler.removeMessages(MSG_CLOSE);
                }
            }
        };
    }

    private void doClose() {
        mWindowManager.removeViewImmediate(mRootView);
    }

    private void createFloatView() {
        // Inflated with a null parent because the root is attached straight to the WindowManager
        // rather than to a view hierarchy.
        mRootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.debug_view, null);

        mDeviceIdView = mRootView.findViewById(R.id.debug_systeminfo);
        mDeviceNameLocationView = mRootView.findViewById(R.id.debug_net_delay);
        mDebugDiskView = mRootView.findViewById(R.id.debug_disk_space);
        mLogLv = mRootView.findViewById(R.id.log_lv);

        mLogAdapter = new LogAdapter(mContext);
        mLogLv.setAdapter(mLogAdapter);
    }

    private WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
        params.format = PixelFormat.RGBA_8888;
        // The overlay neither takes focus nor receives touches, so input reaches whatever lies
        // underneath while the logs stay visible.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        params.x = 0;
        params.y = 0;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        return params;
    }

    private String getString(int resId) {
        return mContext.getResources().getString(resId);
    }

    public interface OnCloseListener {
        void onClose();
    }

}
