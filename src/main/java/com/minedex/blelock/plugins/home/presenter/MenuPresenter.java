package com.minedex.blelock.plugins.home.presenter;

import com.minedex.blelock.core.MessageService;
import com.minedex.blelock.plugins.home.view.MenuFragment;

public class MenuPresenter implements MenuContract.Presenter {

    private MenuFragment mMenuView;

    public MenuPresenter(MenuFragment menuView) {
        mMenuView = menuView;
    }

    public void resetApp() {
        MessageService.self().sendMessageSync(2017072704);
    }

    public void quitAccount() {
        MessageService.self().sendMessageSync(2017072703);
    }
}
