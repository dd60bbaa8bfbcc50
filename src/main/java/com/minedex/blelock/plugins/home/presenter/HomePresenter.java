/*
 * Runs a manual unlock for the home screen on a background CommandThread and reports the result
 * code back on the UI thread. openLock makes up to two connect-and-open attempts. When a
 * wrong-password answer comes with a new-user or new-device role, it reports the lock as reset.
 * The final code goes to the caller's callback and to saveRecord, which ShakeUnlock also calls.
 */
package com.minedex.blelock.plugins.home.presenter;

import android.content.Context;

import com.minedex.blelock.base.BasePresenterImpl;
import com.minedex.blelock.base.ViewCallback;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.libs.bluetooth.BluetoothPublish;
import com.minedex.blelock.libs.bluetooth.CommandThread;
import com.minedex.blelock.libs.bluetooth.Result;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.User;
import com.minedex.blelock.plugins.home.view.HomeFragment;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.RecordController;
import com.minedex.debug.LogUtil;

public class HomePresenter extends BasePresenterImpl implements HomeContract.Presenter {

    HomeFragment mView;

    public HomePresenter(HomeFragment view) {
        super(view);
        this.mView = view;
    }

    public void openLock(final Context context, final Device device, final ViewCallback viewCallback) {
        // One Result is shared by both attempts, so a code set in the first pass stays unless the
        // second pass overwrites it.
        final Result result = new Result();
        //为了保证开锁指令一定执行, 有两次机会
        new CommandThread() {
            @Override
            public void runTask() {
                boolean haveResult = false;
                // The loop runs at most twice: after a failed first pass, --tryCount gives 1 and
                // the loop repeats; after a failed second pass, it gives 0 and the loop stops.
                int tryCount = 2;
                byte[] devSN = null;
                do {
                    this.setBluetoothContract(new BluetoothPublish());
                    devSN = prepareDevice(context, getBluetoothDevice(device));
                    if (devSN != null) {
                        LogUtil.d("cwf", "-------openLock------");
                        haveResult = openLock(devSN, device.getPassword(), result);
                    }
                    LogUtil.d("cwf", "-----waiting---open------executing=" + haveResult);

                    // 密码不匹配时检查用户角色, 角色为3或0则按已被重置处理
                    if (result.getResult() == BusinessConstants.RESULT_WRONG_PASSWORD) {
                        Device model = new Device();
                        Result tmpResult = new Result();
                        // The role is read into a scratch Device and Result so that neither the
                        // real device nor the reported result is overwritten.
                        getUserRole(devSN, device.getUserId(), model, tmpResult, true);
                        if (model.getUserRole() == BusinessConstants.ROLE_NEW_USER || model.getUserRole() == BusinessConstants.ROLE_NEW_DEVICE) {
                            result.setResult(BusinessConstants.RESULT_DEVICE_RESET);
                        }
                    }
                    // Disconnect runs after every attempt, whether it succeeded or not, before
                    // waitToRedo.
                    boolean disconnected = disconnect(context);
                    LogUtil.d("cwf", "---------bluetoothGatt----------disconnect=" + disconnected);

                    waitToRedo(haveResult);
                } while (!haveResult && --tryCount > 0);

                // With no result from either attempt, the code is forced to RESULT_CONNECT_FAILED,
                // replacing any wrong-password or reset code set earlier.
                if (!haveResult) {
                    result.setResult(BusinessConstants.RESULT_CONNECT_FAILED);
                }
                // The callback and the record save both run on the UI thread through mView.
                mView.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int resultCode = result.getResult();
                        viewCallback.onResult(resultCode);
                        saveRecord(device, resultCode);
                    }
                });
            }
        }.start();
    }

    public static void saveRecord(Device model, int result) {
        // Any code other than RESULT_SUCCEED is stored as a failed unlock, with the raw code kept
        // alongside; for example, RESULT_WRONG_PASSWORD is saved as RST_UNLOCK_FAILED plus
        // RESULT_WRONG_PASSWORD.
        int unlockResult = (result == BusinessConstants.RESULT_SUCCEED) ? BusinessConstants.RST_UNLOCK_SUCCEED : BusinessConstants.RST_UNLOCK_FAILED;
        User user = Store.self().getUser();
        RecordController.saveRecord(model, user, unlockResult, result);
    }
}
