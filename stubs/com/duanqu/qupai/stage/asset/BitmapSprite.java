/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.stage.asset), which no
 * registry serves and which the shipped sprite codec uses: a sprite from a picture file, maybe
 * cut round.
 */
package com.duanqu.qupai.stage.asset;

public class BitmapSprite extends Sprite {
	public String src;
	public boolean round;
}
