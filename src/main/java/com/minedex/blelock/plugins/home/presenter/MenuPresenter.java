/*
 * Forwards the menu's reset-app and quit-account actions to MessageService as events, through its
 * sendMessageSync call, and does no other work.
 */
package com.minedex.blelock.plugins.home.presenter;

import com.minedex.blelock.common.CoreConstants;
import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.plugins.home.view.MenuFragment;

public class MenuPresenter implements MenuContract.Presenter {

    private MenuFragment mMenuView;

    public MenuPresenter(MenuFragment menuView) {
        mMenuView = menuView;
    }

    public void resetApp() {
        MessageService.self().sendMessageSync(CoreConstants.EVENT_APP_RESET);
    }

    public void quitAccount() {
        MessageService.self().sendMessageSync(CoreConstants.EVENT_ACCOUNT_QUIT);
    }
}
