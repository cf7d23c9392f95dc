// Stand-in for loading-button-android's OnAnimationEndListener.
package br.com.simplepass.loading_button_lib.interfaces;

public interface OnAnimationEndListener {
    void onAnimationEnd();
}
