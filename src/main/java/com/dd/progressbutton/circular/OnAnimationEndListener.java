/*
 * Declares one package-private callback, onAnimationEnd, taking no arguments.
 */
package com.dd.progressbutton.circular;

interface OnAnimationEndListener {

  void onAnimationEnd();

}
