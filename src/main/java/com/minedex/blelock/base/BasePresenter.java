/*
 * Empty marker interface for presenters; it declares no methods.
 */
package com.minedex.blelock.base;

public interface BasePresenter {


}
