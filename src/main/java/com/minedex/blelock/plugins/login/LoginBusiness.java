package com.minedex.blelock.plugins.login;

import com.minedex.annotation.SupportEvent;
import com.minedex.blelock.base.BaseActivity;
import com.minedex.blelock.config.ConfigManager;
import com.minedex.blelock.core.BIZEvent;
import com.minedex.blelock.core.IBusiness;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.libs.DbHelper;
import com.minedex.blelock.plugins.login.view.LoginFragment;
import com.minedex.blelock.store.Store;

import org.xutils.ex.DbException;

public class LoginBusiness extends IBusiness{
    @Override
    public void onCreate(){

    }
    @SupportEvent({2017072703, 2017072704})
    @Override
    public void bizEvent(BIZEvent event){
        if(event.type() == 2017072703){
            quitAccount();
        }else if(event.type() == 2017072704){
            resetApp();
        }
    }

    public void showLogin(BaseActivity activity){
        LoginFragment loginFragment = BaseActivity.createFragment(LoginFragment.class, null);
        activity.clearBackStack();
        activity.replaceFragment(loginFragment, LoginFragment.class.getName(), false);
    }

    private void resetApp(){
        ConfigManager.self().reset();
        Store.self().clear();
        try {
            DbHelper.getDb().dropDb();
        } catch (DbException e) {
            e.printStackTrace();
        }

        MessageService.self().sendMessageSync(2017072701);
    }

    private void quitAccount(){
        ConfigManager.self().setCurUser(null);
        Store.self().setUser(null, null);
        MessageService.self().sendMessageSync(2017072701);
    }
}
