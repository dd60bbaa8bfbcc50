/*
 * Scans for nearby Bluetooth LE devices whose name contains a filter string and lists the ones not
 * already held in Store, so the user can bind one or join it as a user. initDeviceList sets up the
 * adapter, then initRefreshLayout starts a scan at once; each scan result is filtered, then added
 * to the adapter on the UI thread. Tapping an entry asks the presenter for the user's role on that
 * device, and the role picks the bind or add-user dialog. Submitting that dialog validates the
 * fields and calls bindDevice or addUser, with the submit button's progress value tracking the
 * request state. The scan is stopped on pause and when the view is destroyed.
 */
package com.minedex.blelock.plugins.device.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.minedex.blelock.R;
import com.minedex.blelock.base.PageFragment;
import com.minedex.blelock.base.ViewCallback;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.libs.bluetooth.BLEManager;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.plugins.device.presenter.BindDevContract;
import com.minedex.blelock.plugins.device.presenter.BindDevPresenter;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.utils.JavaUtil;
import com.minedex.debug.LogUtil;
import com.minedex.widget.DialogHelper;
import com.minedex.widget.PublicTitleLayout;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.dd.processbutton.iml.ActionProcessButton;
import com.dd.progressbutton.android.iml.AutoQuitProcessButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

/**
 * Implements the contract's view so the presenter created in onCreateView can report back to this
 * fragment.
 */
public class BindDevFragment extends PageFragment implements BindDevContract.View {
    @BindView(R.id.title_bar) PublicTitleLayout titleBar;
    @BindView(R.id.device_list) ListView deviceListView;
    /**
     * Pull-to-refresh here starts a new scan instead of loading data; its spinner is ended by the
     * scan's onFinish or by delayFinishRunnable.
     */
    @BindView(R.id.swipe_container) MaterialRefreshLayout mRefreshLayout;

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    BindDevPresenter mPresenter;
    NewDevAdapter mNewDevAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_bind_device, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        titleBar.setLeftClickListener(getBackListener());
        mPresenter = new BindDevPresenter(this);

        // initDeviceList must run first: initRefreshLayout calls startScan, which clears
        // mNewDevAdapter and would hit a null adapter if the order were swapped.
        initDeviceList();
        initRefreshLayout();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // Stops the scan begun in startScan, so results stop arriving after the bound views have
        // been unbound.
        BLEManager.self().stopScan(mLeScanCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing in this class restarts the scan on resume; only pull-to-refresh or a successful
        // bind starts it again.
        BLEManager.self().stopScan(mLeScanCallback);
    }

    private void initDeviceList() {
        mNewDevAdapter = new NewDevAdapter(getActivity(), null);
        mNewDevAdapter.setOnItemClickListener(new NewDevAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter holds Device items, so the clicked position is cast straight to
                // Device.
                Device device = (Device) mNewDevAdapter.getItem(position);
                showQueryUserRole(device);
            }
        });
        deviceListView.setAdapter(mNewDevAdapter);
    }

    private void initRefreshLayout() {
        mRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // When startScan returns false, no scan is running that could close the spinner
                // through onFinish. So the spinner is closed after 3000 ms instead; the earlier
                // pending runnable is removed first, so repeated pulls leave only one timer.
                boolean startScan = startScan();
                LogUtil.d("cwf", "----BindDevFragment-------onRefresh------------startScan="+startScan);

                if (!startScan) {
                    mRefreshLayout.removeCallbacks(delayFinishRunnable);
                    mRefreshLayout.postDelayed(delayFinishRunnable, 3000);
                }

            }
        });
        // Scans once as soon as the page opens, without a pull gesture; the result is only logged
        // because no spinner is showing yet.
        boolean startScan = startScan();
        LogUtil.d("cwf", "----BindDevFragment-------initRefreshLayout------------startScan="+startScan);
    }

    /**
     * Passes the same callback object that onPause and onDestroyView stop, along with 4000 as the
     * scan limit. The list is cleared only when the scan actually started, so a refused start
     * keeps the entries already shown.
     */
    private boolean startScan() {
        boolean started = BLEManager.self().startScan(mLeScanCallback, 4000);
        if (started) {
            mNewDevAdapter.setDataList(null);
            mNewDevAdapter.notifyDataSetChanged();
        }
        return started;
    }

    /**
     * The null check covers the timer firing after onDestroyView, when ButterKnife's unbind has
     * set the bound fields to null.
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
     * Kept in a field so that startScan and stopScan always refer to the same scanner instance.
     */
    private BLEManager.BleScanner mLeScanCallback = new BLEManager.BleScanner(new BLEManager.BleScanner.Callback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            LogUtil.d("cwf", "---BindDevFragment---find a ble device, name="+ device.getName()
                    +", addr="+device.getAddress()
                    +"rssi="+ rssi);

            String name = device.getName();
            // Matches case-insensitively anywhere in the name, so any casing of the filter text
            // inside a longer name passes; devices with a null name are dropped.
            if (name != null && name.toLowerCase().contains(BusinessConstants.FILTER_DEVICE.toLowerCase())) {
                // Devices already stored are skipped by comparing each stored unique id with the
                // scanned MAC address, so a bound lock never shows up again in this list.
                List<Device> list = Store.self().getDeviceList();
                if (list != null) {
                    for (Device dev : list) {
                        if (JavaUtil.equals(dev.getUniqueId(), device.getAddress())) {
                            return;
                        }
                    }
                }

                // The adapter's data changes on the UI thread only, where the list reads it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // notifyDataSetChanged runs only when the adapter reports the device as
                        // newly added, so repeat results for a device already listed do not redraw
                        // the list.
                        boolean addDevice = mNewDevAdapter.addDevice(device, rssi);
                        LogUtil.d("cwf", "---BindDevFragment--onLeScan----addDevice="+addDevice);
                        if (addDevice) {
                            updateListView();
                        }
                    }
                });

            } else {
                LogUtil.d("cwf", "---BindDevFragment---find a ble device, but is not our device----");
            }
        }

        @Override
        public void onFinish(List<BluetoothDevice> deviceList) {
            LogUtil.d("cwf", "---BindDevFragment--onFinish----isAdded="+isAdded()+"---deviceList="+deviceList.size());
            // The scan can end after the fragment has left its activity, so the refresh layout is
            // only touched while the fragment is added.
            if (isAdded()) {
                mRefreshLayout.finishRefresh();
            }
        }
    });

    private void updateListView() {
        // Used only for the log line below; the refresh is posted to the UI thread either way.
        boolean ui = (Looper.myLooper() == Looper.getMainLooper());
        LogUtil.d("cwf", "--updateListView---is mainThread="+ui);
        // Scan callbacks are not assumed to arrive on the main thread, so the adapter refresh is
        // always run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNewDevAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showQueryUserRole(final Device device) {
        final ProgressDialog progressDialog = DialogHelper.showProgressDialog(getActivity(), getString(R.string.obtain_device_info_ing), false);

        ViewCallback callback = new ViewCallback() {
            @Override
            public void onResult(int resultCode, Object... args) {
                // The progress dialog is closed first, whatever the result code.
                progressDialog.dismiss();

                if (resultCode == BusinessConstants.RESULT_SUCCEED) {
                    // The device's role is read after the presenter reports success.
                    // ROLE_NEW_DEVICE leads to the bind wording and bindDevice; any other role
                    // leads to addUser.
                    boolean isNewDevice = device.getUserRole() == BusinessConstants.ROLE_NEW_DEVICE;
                    showBindPopup(device, isNewDevice);
                } else if (resultCode == BusinessConstants.RESULT_CONNECT_FAILED) {
                    showError(getString(R.string.connect_failed));
                } else {
                    showInfo(getString(R.string.get_role_failed));
                }
            }
        };

        mPresenter.getUserRole(getActivity(), device, callback);
    }

    private void showBindPopup(final Device device, final boolean isNewDevice) {
        // Inflated without a parent because the view becomes the content of the dialog created
        // below.
        View popupView = getActivity().getLayoutInflater().inflate(R.layout.frag_bind_new_dev, null);
        final MaterialEditText nickNameEt = ButterKnife.findById(popupView, R.id.nickname_et);
        final MaterialEditText password_1_et = ButterKnife.findById(popupView, R.id.password_1_et);
        final ImageView password_1_act_iv = ButterKnife.findById(popupView, R.id.password_1_act_iv);

        if (isNewDevice) {
            password_1_et.setHint(getString(R.string.input_dev_pw_man));
        }

        final Dialog dialog = DialogHelper.showDialog(getActivity(), popupView, null);
        dialog.setCanceledOnTouchOutside(false);
        final AutoQuitProcessButton modifySubmitBtn = ButterKnife.findById(popupView, R.id.submit_btn);
        if (isNewDevice) {
            modifySubmitBtn.setText(getString(R.string.bang_ding_man));
        }

        password_1_act_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon's tag stores whether the password is shown. A null tag counts as
                // hidden, so the first tap gives toVisible = true and shows the text; the next tap
                // reads true and hides it again.
                boolean toVisible = !(password_1_act_iv.getTag() != null && (boolean)password_1_act_iv.getTag());
                if (toVisible) {
                    //显示密码
                    password_1_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    password_1_act_iv.setImageResource(R.drawable.password_show);
                } else {
                    //隐藏密码
                    password_1_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    password_1_act_iv.setImageResource(R.drawable.password_hide);
                }
                password_1_act_iv.setTag(toVisible);
            }
        });
        modifySubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickName = nickNameEt.getText().toString();
                String pw1 = password_1_et.getText().toString();

                // Checks run in order and stop at the first error: nickname empty, then password
                // empty, then a trimmed password shorter than DEV_PWD_LEN. The password is still
                // passed on untrimmed.
                String error = null;
                if (JavaUtil.isEmpty(nickName)) {
                    error = getString(R.string.input_name);
                }
                if (error == null) {
                    if (JavaUtil.isEmpty(pw1)) {
                        error = getString(R.string.input_password);
                    } else if (pw1.trim().length() < BusinessConstants.DEV_PWD_LEN) {
                        error = getString(R.string.password_check_length);
                    }
                }
                if (error == null) {
                    onSubmit(dialog, modifySubmitBtn, password_1_et, device, nickName, pw1, isNewDevice);
                } else {
                    showError(error);
                }
            }
        });
    }

    private void onSubmit(final Dialog dialog, final AutoQuitProcessButton modifySubmitBtn, final MaterialEditText passwordEt, final Device device, final String nickName, final String password, final boolean isNewDevice) {
        // The button's progress serves as state. A value of -1 (last try failed) is reset to 0 and
        // the request runs again. A value of 100 (already bound) closes the dialog and leaves the
        // page. Values between 0 and 100, such as the 50 set below, mean a request is in flight,
        // so the tap is ignored.
        if (modifySubmitBtn.getProgress() == -1) {
            modifySubmitBtn.setProgress(0);
        } else if (modifySubmitBtn.getProgress() == 100) {
            dialog.dismiss();
            quit();
            return;
        } else if (modifySubmitBtn.getProgress() > 0){
            return;
        }

        ViewCallback callback = new ViewCallback() {
            @Override
            public void onResult(int resultCode, Object... args) {
                if (resultCode == BusinessConstants.RESULT_SUCCEED) {
                    AutoQuitProcessButton.OnCountDownListener listener = new AutoQuitProcessButton.OnCountDownListener() {
                        @Override
                        public void onFinish() {
                            dialog.dismiss();
                            quit();
                        }
                    };
                    // The button counts down 3 before onFinish closes the dialog and quits; with
                    // progress at 100, a tap during the countdown quits at once through onSubmit.
                    modifySubmitBtn.setCountDown(3, getString(R.string.quit_after_few_second), listener);
                    modifySubmitBtn.setProgress(100);

                    // Rescans so the list is rebuilt; a device the presenter has stored is then
                    // skipped by the Store check in onLeScan.
                    startScan();
                } else if (resultCode == BusinessConstants.RESULT_WRONG_PASSWORD) {
                    showError(getString(R.string.password_wrong));
                    // Clears the wrong password and sets the error state -1, so the next tap
                    // passes the guard in onSubmit and retries.
                    passwordEt.setText("");
                    modifySubmitBtn.setProgress(-1);
                } else {
                    modifySubmitBtn.setProgress(-1);
                }
            }
        };

        // Endless mode with progress 50 shows a running request and puts the button in the
        // in-flight range that onSubmit ignores.
        modifySubmitBtn.setMode(ActionProcessButton.Mode.ENDLESS);
        modifySubmitBtn.setProgress(50);

        if (isNewDevice) {
            mPresenter.bindDevice(getActivity(), device, nickName, password, callback);
        } else {
            mPresenter.addUser(getActivity(), device, nickName, password, callback);
        }
    }
}
