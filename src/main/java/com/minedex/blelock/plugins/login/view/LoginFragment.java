/*
 * Shows the login form, passes the entered name and password to LoginPresenter, and opens the
 * register page either directly or after asking about an unknown account. Views are bound with
 * ButterKnife when the view is created and released in onDestroyView. The presenter holds this
 * fragment and calls back into showNewUser, showError and hideKeyBoard.
 */
package com.minedex.blelock.plugins.login.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.minedex.blelock.R;
import com.minedex.blelock.base.PageFragment;
import com.minedex.blelock.plugins.login.presenter.LoginContract;
import com.minedex.blelock.plugins.login.presenter.LoginPresenter;
import com.minedex.widget.DialogHelper;
import com.minedex.widget.IconEditTextLayout;

public class LoginFragment extends PageFragment implements LoginContract.View {

    @BindView(R.id.login_username_edit)
    IconEditTextLayout loginNameEdit;
    @BindView(R.id.login_password_edit)
    IconEditTextLayout loginPasswordEdit;
    @BindView(R.id.btn_login_submit)
    Button loginSubmitBtn;
    @BindView(R.id.tv_forget_password)
    TextView forgetPasswordTv;
    @BindView(R.id.tv_go_register)
    TextView goRegisterTv;

    /**
     * Kept from bind so that onDestroyView can release the bound views and their click listeners.
     */
    Unbinder unbinder;

    LoginPresenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_login, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // The presenter is created once per fragment instance and kept when the view is rebuilt,
        // since it holds the fragment and not its views.
        if(mPresenter==null){
            mPresenter = new LoginPresenter(this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call the bound view fields are null, so nothing may touch them until
        // onCreateView runs again.
        unbinder.unbind();
    }

    @OnClick(R.id.btn_login_submit)
    public void onLoginSubmit(View view){
        Log.d("cwf", "onLoginSubmit----"+view);
        mPresenter.login(loginNameEdit.getText(), loginPasswordEdit.getText());
    }

    @OnClick(R.id.tv_go_register)
    public void onRegister(){
        Log.d("cwf", "----onRegister----");
        enterFragment(RegisterFragment.class, null);
    }

    /**
     * Called by LoginPresenter when no user has the entered name. Only the positive button acts
     * here: it opens RegisterFragment with the typed name filled in. The other button does nothing
     * in this listener.
     */
    public void showNewUser(){
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==DialogInterface.BUTTON_POSITIVE){
                    Bundle args = RegisterFragment.createArgs(loginNameEdit.getText());
                    enterFragment(RegisterFragment.class, args);
                }
            }
        };
        DialogHelper.showQueryDialog(getActivity(),
                getString(R.string.account_unregister_hint),
                getString(R.string.register_reject),
                getString(R.string.register_now), listener);
    }
}
