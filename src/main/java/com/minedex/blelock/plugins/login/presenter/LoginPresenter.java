/*
 * Checks login input, looks up the user and, when the password matches, records the login and
 * makes that user current. Results go back to LoginFragment through showError, showNewUser and
 * hideKeyBoard, and a successful login is announced with EVENT_SHOW_MAIN.
 */
package com.minedex.blelock.plugins.login.presenter;

import com.minedex.blelock.R;
import com.minedex.blelock.common.CoreConstants;
import com.minedex.blelock.config.ConfigManager;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.model.User;
import com.minedex.blelock.plugins.login.view.LoginFragment;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.DeviceController;
import com.minedex.blelock.store.controller.UserController;
import com.minedex.blelock.utils.JavaUtil;

import java.util.Calendar;
import java.util.List;

import org.xutils.ex.DbException;

public class LoginPresenter implements LoginContract.Presenter {

    private LoginFragment mLoginView;

    public LoginPresenter(LoginFragment loginView){
        mLoginView = loginView;
    }

    /**
     * Checks run in this order: empty name, empty password, unknown user, then password match. The
     * first failure shows its message and stops.
     */
    public void login(String userName, String password) {
        if (JavaUtil.isEmpty(userName)) {
            mLoginView.showError(mLoginView.getString(R.string.username_check_empty));
            return;
        } else if (JavaUtil.isEmpty(password)) {
            mLoginView.showError(mLoginView.getString(R.string.password_check_empty));
            return;
        } else {
            User user = UserController.getUser(userName);
            // An unknown name is not shown as an error. The view instead offers to register that
            // name.
            if (user == null) {
                mLoginView.showNewUser();
                return;
            } else if (JavaUtil.equals(password, user.getPassword())) {
                // The login time is saved before the user is published. A failed save is only
                // printed, and login still goes ahead.
                user.setLastLoginDtm(Calendar.getInstance().getTime());
                try {
                    DbHelper.getDb().saveOrUpdate(user);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // The user's devices are loaded by id and handed to Store along with the user,
                // before ConfigManager and the main page see the new user.
                List<Device> deviceList = DeviceController.getDeviceList(user.getId());
                Store.self().setUser(user, deviceList);
                ConfigManager.self().setCurUser(user);
                MessageService.self().sendMessageSync(CoreConstants.EVENT_SHOW_MAIN, null);
                mLoginView.hideKeyBoard();
            } else {
                // error
                mLoginView.showError(mLoginView.getString(R.string.password_wrong));
            }
        }
    }
}
