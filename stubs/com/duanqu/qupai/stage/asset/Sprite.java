/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.stage.asset), which no
 * registry serves and which the shipped sprite codec uses: a picture drawn on the stage, its size.
 */
package com.duanqu.qupai.stage.asset;

public class Sprite {
	public int width;
	public int height;
}
