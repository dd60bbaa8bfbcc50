/*
 * Changes a lock's password. The fragment reads the Device from its arguments and validates the
 * old entry and both new entries through PasswordPresenter. It then asks the presenter to write
 * the new password and reports the outcome on the submit button. The button's progress value
 * doubles as state: 50 means a request is running, 100 success and -1 failure, and onSubmit
 * branches on it so one button starts, retries or closes the screen.
 */
package com.minedex.blelock.plugins.device.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.minedex.blelock.R;
import com.minedex.blelock.base.PageFragment;
import com.minedex.blelock.base.ViewCallback;
import com.minedex.blelock.common.BusinessConstants;
import com.minedex.blelock.model.Device;
import com.minedex.blelock.plugins.device.presenter.DevSettingContract;
import com.minedex.blelock.plugins.device.presenter.PasswordPresenter;
import com.minedex.blelock.store.Store;
import com.minedex.widget.IconEditTextLayout;
import com.minedex.widget.PublicTitleLayout;
import com.dd.processbutton.iml.ActionProcessButton;

public class PasswordFragment extends PageFragment implements DevSettingContract.View {
    PasswordPresenter mPresenter;
    Device mDevice;
    @BindView(R.id.title_bar)
    PublicTitleLayout titleBar;
    @BindView(R.id.modify_password_1_et)
    IconEditTextLayout modifyPassword1Et;
    @BindView(R.id.modify_password_2_et)
    IconEditTextLayout modifyPassword2Et;
    @BindView(R.id.modify_password_3_et)
    IconEditTextLayout modifyPassword3Et;
    @BindView(R.id.modify_submit_btn)
    ActionProcessButton modifySubmitBtn;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_modify_lock_pw, container, false);
        unbinder = ButterKnife.bind(this, view);
        titleBar.setLeftClickListener(getBackListener());
        mDevice = Store.self().getDevice(getArguments());
        mPresenter = new PasswordPresenter(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.modify_submit_btn)
    public void onSubmit() {
        {
            // Progress -1 after a failure is reset to 0 and the submit runs again; 100 after
            // success makes the tap close the screen; any other positive value means a request is
            // pending, so the tap is ignored.
            if (modifySubmitBtn.getProgress() == -1) {
                modifySubmitBtn.setProgress(0);
            } else if (modifySubmitBtn.getProgress() == 100) {
                quit();
                return;
            } else if (modifySubmitBtn.getProgress() > 0) {
                return;
            }
        }

        String oldPassword = modifyPassword1Et.getText();
        String newPassword1 = modifyPassword2Et.getText();
        String newPassword2 = modifyPassword3Et.getText();

        // The device's stored password goes to checkPassword with the three entries; when it
        // returns false nothing is sent and the button is left as it is.
        if (mPresenter.checkPassword(oldPassword, newPassword1, newPassword2,
                mDevice.getPassword())) {
            // ENDLESS mode animates while progress sits at 50, and that value also makes the check
            // above ignore further taps until the callback runs.
            modifySubmitBtn.setMode(ActionProcessButton.Mode.ENDLESS);
            modifySubmitBtn.setProgress(50);
            ViewCallback callback = new ViewCallback() {
                @Override
                public void onResult(int resultCode, Object... values) {
                    // Only RESULT_SUCCEED counts as success; a wrong password or a failed
                    // connection shows its message, and any other code just ends in the -1 state.
                    boolean success = resultCode == BusinessConstants.RESULT_SUCCEED;
                    if (resultCode == BusinessConstants.RESULT_WRONG_PASSWORD) {
                        showError(getString(R.string.password_wrong));
                    } else if (resultCode == BusinessConstants.RESULT_CONNECT_FAILED) {
                        showError(getString(R.string.connect_failed));
                    }

                    modifySubmitBtn.setProgress(success ? 100 : -1);
                }
            };

            // Only the first new entry is sent, since checkPassword has already been given both
            // copies.
            mPresenter.modifyPassword(getActivity(), mDevice, newPassword1, callback);
        }
    }
}
