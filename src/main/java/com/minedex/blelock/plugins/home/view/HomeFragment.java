/*
 * Shows the user's stored lock devices in a list, keeps them updated from Bluetooth LE scans while
 * the page is resumed, and unlocks the selected one. Each scan hit goes to the adapter on the UI
 * thread. When the scan finishes, the adapter marks the devices that were found, sorts the list
 * and selects the first row if none is selected. An unlock goes through HomePresenter.openLock,
 * and its result code picks a progress message, a password-correction dialog that saves and
 * retries, or an offer to remove a reset device. The page also sets up the toolbar menu,
 * pull-to-refresh (which restarts the scan) and a left drawer that hosts MenuFragment.
 */
package com.minedex.blelock.plugins.home.view;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.minedex.blelock.R;
import com.minedex.blelock.base.PageActivity;
import com.minedex.blelock.base.PageFragment;
import com.minedex.blelock.base.ViewCallback;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.libs.bluetooth.BLEManager;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.plugins.device.view.BindDevFragment;
import com.minedex.blelock.plugins.device.view.DevSettingFragment;
import com.minedex.blelock.plugins.device.view.ScanBindActivity;
import com.minedex.blelock.plugins.home.presenter.HomeContract;
import com.minedex.blelock.plugins.home.presenter.HomePresenter;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.utils.JavaUtil;
import com.minedex.debug.LogUtil;
import com.minedex.widget.DialogHelper;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.nineoldandroids.view.ViewHelper;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import org.xutils.ex.DbException;

/**
 * My devices management
 */
public class HomeFragment extends PageFragment
    implements HomeContract.View {

    @BindView(R.id.drawerContent) RelativeLayout drawerContent;
    @BindView(R.id.drawerLayout) DrawerLayout drawerLayout;
    @BindView(R.id.device_list) RecyclerView deviceRecyclerView;
    @BindView(R.id.unlock_btn) ImageButton unlockBtn;
    @BindView(R.id.tool_bar) Toolbar toolBar;
    @BindView(R.id.swipe_container) MaterialRefreshLayout mRefreshLayout;

    Unbinder unbinder;
    OwnDevAdapter mOwnDevAdapter;
    HomePresenter mPresenter;

    /**
     * Ends the refresh spinner when a scan could not be started. It is posted with a delay, so the
     * view may already be unbound and mRefreshLayout set to null by then; that is why the null
     * check is there.
     */
    private Runnable delayFinishRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRefreshLayout != null) {
                mRefreshLayout.finishRefresh();
            }
        }
    };

    /**
     * One callback instance is shared by onResume, onPause and pull-to-refresh, so stopScan
     * receives the same object that startScan registered.
     */
    private BLEManager.BleScanner mLeScanCallback = new BLEManager.BleScanner(new BLEManager.BleScanner.Callback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            LogUtil.d("cwf", "--HomeFragment--find a ble device, name=" + device.getName()
                    + ", addr=" + device.getAddress() + "rssi=" + rssi);
            // The adapter's data changes on the UI thread only, where the list reads it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isUpdate = mOwnDevAdapter.updateDevice(device, rssi);
                    LogUtil.d("cwf", "---HomeFragment--onLeScan----updateDevice=" + isUpdate);
                    // The list is redrawn only when updateDevice returns true, so repeated hits
                    // for an unchanged device cost nothing.
                    if (isUpdate) {
                        updateListView();
                    }
                }
            });
        }

        @Override
        public void onFinish(List<BluetoothDevice> deviceList) {
            LogUtil.e("cwf", "--HomeFragment--onFinish----isAdded=" + isAdded() + "---deviceList=" + deviceList.size());
            // The results are dropped once the fragment is detached, so nothing touches an adapter
            // or layout that no longer shows.
            if (isAdded()) {
                mRefreshLayout.finishRefresh();
                mOwnDevAdapter.updateOnline(deviceList);
                mOwnDevAdapter.sortDeviceList();
                // Row 0 is selected only when nothing is selected yet, so the user's choice
                // survives each scan. Because this runs after sortDeviceList, row 0 is the first
                // row of the sorted order.
                if (mOwnDevAdapter.getSelected() == null) {
                    mOwnDevAdapter.setSelected(0);
                }

                updateListView();
            }
        }
    });

    @Nullable
    @Override
    public View onCreateView(
        LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_home, container, false);

        // Binding comes first because every init method below reads the bound view fields; the
        // unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        mPresenter = new HomePresenter(this);
        initDrawerLayout();
        initDeviceList();
        initRefreshLayout();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child is added once the view exists, because its container is part of this layout.
        // replace removes any fragment already in the container, so a re-created view still holds
        // one MenuFragment.
        insertNestedFragment();
    }

    private void insertNestedFragment() {
        MenuFragment childFragment = new MenuFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.child_fragment_container, childFragment).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields to null and removes the unlock button's click
        // listener.
        unbinder.unbind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                int lockMode= drawerLayout.getDrawerLockMode(Gravity.LEFT);
                // Back first closes an open left drawer and consumes the key by returning true;
                // otherwise the key goes to the base class.
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)){
                    drawerLayout.closeDrawer(Gravity.LEFT);
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning runs only while the page is resumed; onPause stops it with the same callback.
        // The list is redrawn from the adapter's current data on every resume.
        BLEManager.self().startScan(mLeScanCallback);
        mOwnDevAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        BLEManager.self().stopScan(mLeScanCallback);
    }

    private void initRefreshLayout() {
        mRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                boolean startScan = BLEManager.self().startScan(mLeScanCallback);
                LogUtil.d("cwf", "----BindDevFragment-------onRefresh------------startScan=" + startScan);
                // When startScan returns false, delayFinishRunnable ends the spinner after 3000
                // ms. Any pending post is removed first so only one stays queued.
                if (!startScan) {
                    mRefreshLayout.removeCallbacks(delayFinishRunnable);
                    mRefreshLayout.postDelayed(delayFinishRunnable, 3000);
                }
            }
        });
    }

    /**
     * Time in milliseconds of the last unlock accepted from a list tap, used for a 2-second
     * throttle. It starts at 0, so the first tap always passes.
     */
    private long mLastUnlockTime = 0;

    @OnClick(R.id.unlock_btn)
    public void quickUnlock() {
        final Device device = mOwnDevAdapter.getSelected();
        // With no selected device, nothing happens and no progress is shown.
        if (device == null) {
            return;
        }

        // The progress shown here is ended by each branch of the callback: progressSuccess,
        // hideProgress or progressError.
        showProgress(getString(R.string.unlock_doing));
        ViewCallback viewCallback = new ViewCallback() {
            @Override
            public void onResult(int resultCode, Object... args) {
                // 0: unlocked, 2: wrong password, 4: device was reset
                if (resultCode == BusinessConstants.RESULT_SUCCEED) {
                    progressSuccess(getString(R.string.unlock_success));

                } else {
                    if (resultCode == BusinessConstants.RESULT_WRONG_PASSWORD) {
                        hideProgress();
                        showCorrectDialog(device);

                    } else if (resultCode == BusinessConstants.RESULT_DEVICE_RESET) {
                        hideProgress();
                        showUnbindDialog(device);

                    } else {
                        progressError(getString(R.string.connect_failed));
                    }
                }
            }
        };
        // The presenter gets the device and the callback; the result arrives through onResult
        // above.
        mPresenter.openLock(getActivity(), device, viewCallback);
    }

    private void showUnbindDialog(final Device device) {
        DialogInterface.OnClickListener removeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The device is removed only when the positive button is pressed; any other
                    // button just closes the dialog.
                    mPresenter.removeDevice(device);
                }
            }
        };

        //显示恢复出厂设置提示框
        DialogHelper.showHintDialog(getActivity(), getString(R.string.message_had_reset), removeListener);
    }

    private void showCorrectDialog(final Device device) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The layout is inflated without a parent because the dialog takes ownership of the view.
        View viewPassword = inflater.inflate(R.layout.dialog_correct_pw, null);
        final MaterialEditText editText = ButterKnife.findById(viewPassword, R.id.password_1_et);
        DialogInterface.OnClickListener correctListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String password = editText.getText().toString();
                    if (JavaUtil.isEmpty(password)) {
                        showError(getString(R.string.password_check_empty));
                    } else {
                        // The new password is set on the device object before saving. A database
                        // failure is only printed, and the retry still runs with the in-memory
                        // password. quickUnlock reads the adapter's current selection again.
                        device.setPassword(password);
                        try {
                            DbHelper.getDb().saveOrUpdate(device);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        quickUnlock();
                    }
                }
            }
        };
        // For a device whose getRightName returns Door, the title is "Door" in quotes followed by
        // the password_wrong text.
        String title = "\"" + device.getRightName() + "\"" + getString(R.string.password_wrong);
        String negative = getString(R.string.qu_xiao);
        String positive = getString(R.string.que_ding);
        DialogHelper.showDialog(getActivity(), viewPassword, title, negative, positive, correctListener);
    }

    private void toAddDevice() {
        PageActivity.startWithFragment(getActivity(), BindDevFragment.class, null);
    }

    private void toScanDevice() {
        Intent intent = new Intent(getActivity(), ScanBindActivity.class);
        startActivity(intent);
    }

    private void updateListView() {
        // Callers may be on either thread; the log records which one, and the redraw is always
        // posted to the UI thread.
        LogUtil.d("cwf", "--updateListView---is mainThread=" + (Looper.myLooper() == Looper.getMainLooper()));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOwnDevAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initDeviceList() {
        // The adapter is built on the Store's device list; later scan updates and sorting act
        // through the adapter.
        List<Device> deviceList = Store.self().getDeviceList();
        mOwnDevAdapter = new OwnDevAdapter(getActivity(), deviceList);
        mOwnDevAdapter.setOnItemClickListener(new OwnDevAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                long now = System.currentTimeMillis();
                // Example: a tap at 10000 ms is accepted. A tap at 11500 ms is refused (1500 <
                // 2000) and leaves mLastUnlockTime at 10000. A tap at 12000 ms is accepted.
                if (now - mLastUnlockTime < 2000) {
                    LogUtil.e("cwf", "unlock refuse because last time less than 2 seconds");
                    return;
                }

                mLastUnlockTime = now;
                // The selection must be set before quickUnlock, because quickUnlock reads
                // getSelected.
                mOwnDevAdapter.setSelected(position);
                quickUnlock();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        mOwnDevAdapter.setOnMenuItemClickListener(new OwnDevAdapter.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View view, int position) {
                LogUtil.d("cwf", "---view=" + view.getId()
                        + "---position=" + position);
                Device device = mOwnDevAdapter.getDevice(position);
                // The device is packed into fragment arguments by Store. Only the device_more_iv
                // view opens settings; clicks from other ids are ignored.
                Bundle args = Store.self().toArguments(device);

                switch (view.getId()) {
                    case R.id.device_more_iv:
                        PageActivity.startWithFragment(getActivity(), DevSettingFragment.class, args);
                        break;
                }
            }
        });

        deviceRecyclerView.setAdapter(mOwnDevAdapter);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        deviceRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initDrawerLayout() {

        toolBar.inflateMenu(R.menu.toolbar_menu);
        toolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_add) {
                    toAddDevice();
                } else if (id == R.id.action_scan_code) {
                    toScanDevice();
                }
                // Returning true marks every toolbar item click as handled, including ids other
                // than the two matched.
                return true;
            }
        });
        //这个是左上角图标切换的那玩意
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
            toolBar, R.string.open, R.string.close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        mDrawerToggle.syncState();
        // The right drawer is locked closed so it cannot be swiped open. onDrawerClosed locks it
        // again after every close.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        drawerLayout.addDrawerListener(mDrawerToggle);
        //监听
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Child 0 of the DrawerLayout is taken as the main content. With slideOffset 0.5,
                // scale is 0.5, rightScale 0.9 and the menu alpha is 0.8, and the content shifts
                // right by half the menu's width.
                View mContent = drawerLayout.getChildAt(0);
                View mMenu = drawerView;
                float scale = 1 - slideOffset;
                float rightScale = 0.8f + scale * 0.2f;

                // Every drawer view needs a non-null tag, because getTag is dereferenced; "LEFT"
                // selects the left-drawer effect.
                if (drawerView.getTag().equals("LEFT")) {
                    float leftScale = 1 - 0.3f * scale;

                    ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
                    ViewHelper.setTranslationX(mContent,
                            mMenu.getMeasuredWidth() * (1 - scale));
                    ViewHelper.setPivotX(mContent, 0);
                    ViewHelper.setPivotY(mContent,
                            mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                } else {
                    // For the other drawer, the content slides left by menu width times the offset
                    // and shrinks about its right edge. A fully open drawer (offset 1) gives a
                    // rightScale of 0.8.
                    ViewHelper.setTranslationX(mContent,
                            -mMenu.getMeasuredWidth() * slideOffset);
                    ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                    ViewHelper.setPivotY(mContent,
                            mContent.getMeasuredHeight() / 2);
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, rightScale);
                    ViewHelper.setScaleY(mContent, rightScale);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

            }
        });
        toolBar.setNavigationIcon(R.drawable.icon_main);
    }
}
