/*
 * Pairs the menu screen's view and presenter types, which add nothing to their bases.
 */
package com.minedex.blelock.plugins.home.presenter;

import com.minedex.blelock.base.BasePresenter;
import com.minedex.blelock.base.BaseView;

public interface MenuContract {
    interface View extends BaseView{}
    interface Presenter extends BasePresenter{}
}
