/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.stage.asset), which no
 * registry serves and which the shipped sprite codec uses: a sprite of text.
 */
package com.duanqu.qupai.stage.asset;

import android.text.Layout;

public class TextSprite extends Sprite {
	public String text;
	public String fontFamily;
	public int textColor;
	public int textStrokeColor;
	public Layout.Alignment textAlignment;
}
