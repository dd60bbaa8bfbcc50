/*
 * Shows the register form, filled in with a user name when one is passed in its arguments, and
 * hands the name and both password entries to RegisterPresenter on submit. createArgs builds the
 * argument bundle that initUI reads once ButterKnife has bound the views. A click on the title bar
 * goes to the inherited back listener.
 */
package com.minedex.blelock.plugins.login.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.minedex.blelock.R;
import com.minedex.blelock.base.PageFragment;
import com.minedex.blelock.plugins.login.presenter.RegisterContract;
import com.minedex.blelock.plugins.login.presenter.RegisterPresenter;
import com.minedex.widget.IconEditTextLayout;
import com.minedex.widget.PublicTitleLayout;

/**
 * 注册
 */
public class RegisterFragment extends PageFragment implements RegisterContract.View {
    /**
     * Bundle key shared by createArgs and initUI for the user name to fill in.
     */
    public static final String LOGIN_NAME = "login_name";
    @BindView(R.id.title_bar)
    PublicTitleLayout titleBar;
    @BindView(R.id.login_username_edit)
    IconEditTextLayout loginNameEdit;
    @BindView(R.id.register_password_1_et)
    IconEditTextLayout registerPassword1Et;
    @BindView(R.id.register_password_2_et)
    IconEditTextLayout registerPassword2Et;
    @BindView(R.id.register_submit_btn)
    Button registerSubmitBtn;
    Unbinder unbinder;

    private RegisterPresenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_register, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Must come after bind, because titleBar is null until then.
        titleBar.setOnClickListener(getBackListener());
        // A new presenter is made each time the view is created, unlike in LoginFragment.
        mPresenter = new RegisterPresenter(this);
        initUI();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.register_submit_btn)
    public void onRegisterSubmit(){
        Log.d("cwf", "---onRegisterSubmit---");
        String userName = loginNameEdit.getText();
        String password1 = registerPassword1Et.getText();
        String password2 = registerPassword2Et.getText();
        mPresenter.register(userName, password1, password2);
    }

    private void initUI() {
        Bundle args = getArguments();
        // With no arguments, or no name stored under LOGIN_NAME, the name field keeps its layout
        // default.
        if (args != null) {
            String userName = args.getString(RegisterFragment.LOGIN_NAME);
            if (userName != null) {
                loginNameEdit.setText(userName);
            }
        }
    }

    /**
     * A null name is stored as it is, and initUI then skips filling in the field.
     */
    public static Bundle createArgs(String userName){
        Bundle args = new Bundle();
        args.putString(LOGIN_NAME, userName);
        return args;
    }
}
