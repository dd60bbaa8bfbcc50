/*
 * Handles account-quit and app-reset events for the login module, and puts the login page on
 * screen. Both event paths clear the user state held in ConfigManager and Store, then send
 * EVENT_SHOW_MAIN so that another handler decides the next page. Reset also wipes all
 * configuration, the store and the database.
 */
package com.minedex.blelock.plugins.login;

import com.minedex.annotation.SupportEvent;
import com.minedex.blelock.base.BaseActivity;
import com.minedex.blelock.common.CoreConstants;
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
    /**
     * Only the two event types listed in SupportEvent are expected here. Any other type falls
     * through both branches and is ignored.
     */
    @SupportEvent({CoreConstants.EVENT_ACCOUNT_QUIT, CoreConstants.EVENT_APP_RESET})
    @Override
    public void bizEvent(BIZEvent event){
        if(event.type() == CoreConstants.EVENT_ACCOUNT_QUIT){
            quitAccount();
        }else if(event.type() == CoreConstants.EVENT_APP_RESET){
            resetApp();
        }
    }

    /**
     * Clears the activity's back stack before it swaps in a fresh LoginFragment built with no
     * arguments.
     */
    public void showLogin(BaseActivity activity){
        LoginFragment loginFragment = BaseActivity.createFragment(LoginFragment.class, null);
        activity.clearBackStack();
        activity.replaceFragment(loginFragment, LoginFragment.class.getName(), false);
    }

    private void resetApp(){
        ConfigManager.self().reset();
        Store.self().clear();
        // A failed database drop is only printed, and the reset still goes on to send
        // EVENT_SHOW_MAIN.
        try {
            DbHelper.getDb().dropDb();
        } catch (DbException e) {
            e.printStackTrace();
        }

        MessageService.self().sendMessageSync(CoreConstants.EVENT_SHOW_MAIN);
    }

    /**
     * Clears the current user in both ConfigManager and Store so the two agree. The device list is
     * passed as null as well.
     */
    private void quitAccount(){
        ConfigManager.self().setCurUser(null);
        Store.self().setUser(null, null);
        MessageService.self().sendMessageSync(CoreConstants.EVENT_SHOW_MAIN);
    }
}
