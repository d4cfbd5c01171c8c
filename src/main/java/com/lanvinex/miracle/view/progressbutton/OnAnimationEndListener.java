/*
 * Package-private callback run once an animation has finished.
 */
package com.lanvinex.miracle.view.progressbutton;

interface OnAnimationEndListener {

    public void onAnimationEnd();

}
