/*
 * Empty marker interface for views passed to presenters.
 */
package com.minedex.blelock.base;

public interface BaseView {

}
