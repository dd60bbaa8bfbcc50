/*
 * Validates a new account's name and its two password entries, and on success registers the user
 * through UserController and makes that user current. Each failed check shows one message on
 * RegisterFragment and stops. Success hides the keyboard, fills Store and ConfigManager, then
 * sends EVENT_SHOW_MAIN.
 */
package com.minedex.blelock.plugins.login.presenter;

import android.text.TextUtils;

import com.minedex.blelock.R;
import com.minedex.blelock.common.CoreConstants;
import com.minedex.blelock.config.ConfigManager;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.model.User;
import com.minedex.blelock.plugins.login.view.RegisterFragment;
import com.minedex.blelock.store.Store;
import com.minedex.blelock.store.controller.UserController;
import com.minedex.blelock.utils.JavaUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterPresenter implements RegisterContract.Presenter {

    private RegisterFragment mRegisterView;

    public RegisterPresenter(RegisterFragment registerView){
        mRegisterView = registerView;
    }

    public void register(String userName, String password1, String password2){
        if (JavaUtil.isEmpty(userName)) {
            mRegisterView.showError(mRegisterView.getString(R.string.username_check_empty));
            return;
        } else if (userName.length() > mRegisterView.getResources().getInteger( R.integer.user_name_len)
                || userName.length() < mRegisterView.getResources().getInteger( R.integer.user_name_limit)) {
            mRegisterView.showError(mRegisterView.getString(R.string.phone_check_length));
            return;
        } else if (JavaUtil.isEmpty(password1) || JavaUtil.isEmpty(password2)) {
            mRegisterView.showError(mRegisterView.getString(R.string.password_check_empty));
            return;
        } else  {
            // Length is measured after trimming, so surrounding spaces do not count. For example,
            // " abc12 " trims to five characters and is rejected.
            int len1 = password1.trim().length();
            if (len1 < 6 || len1 > 16) {
                mRegisterView.showError(mRegisterView.getString(R.string.password_check_length));
                return;
            }
            // 6 到 16 位，至少含有一个字母
            String regex = "^(?=.*?[a-zA-Z]).{6,16}$";
            // The lookahead needs at least one ASCII letter anywhere in the string, so "123456"
            // fails and "12345a" passes. The 6 to 16 bound repeats the length check above.
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(password1.trim());
            boolean formatValid = m.matches();
            if(!formatValid){
                mRegisterView.showError(mRegisterView.getString(R.string.password_check_format));
            } else {
                // The two entries are compared after trimming, so "abc123" and "abc123 " count as
                // the same.
                if(!password1.trim().equals(password2.trim())) {
                    mRegisterView.showError(mRegisterView.getString(R.string.password_check_same));
                } else {
                    // 成功的时候
                    // 隐藏软键盘
                    mRegisterView.hideKeyBoard();
                    // Registration receives password1 as typed, not its trimmed form. Store
                    // receives the new user with a null device list.
                    User user = UserController.register(userName, password1);
                    Store.self().setUser(user, null);
                    ConfigManager.self().setCurUser(user);
                    MessageService.self().sendMessageSync(CoreConstants.EVENT_SHOW_MAIN, null);
                    return;
                }
            }

        }
    }

    /**
     * Returns true only for non-null input that is exactly 11 characters long after trimming and
     * made only of digits. The digit test runs on the untrimmed string, so " 12345678901" returns
     * false.
     */
    public static boolean isPhoneNumber(String num) {
        if (num != null && num.trim().length() == 11) {
            return TextUtils.isDigitsOnly(num);
        }
        return false;
    }
}
