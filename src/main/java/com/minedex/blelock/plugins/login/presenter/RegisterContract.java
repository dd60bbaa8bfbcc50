/*
 * Declares empty View and Presenter contracts that link the register screen to its presenter
 * through the base types.
 */
package com.minedex.blelock.plugins.login.presenter;

import com.minedex.blelock.base.BasePresenter;
import com.minedex.blelock.base.BaseView;

public interface RegisterContract {
    interface View extends BaseView {

    }

    interface Presenter extends BasePresenter {

    }
}
