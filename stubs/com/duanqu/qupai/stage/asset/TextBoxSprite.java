/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.stage.asset), which no
 * registry serves and which the shipped sprite codec uses: text laid out in a box.
 */
package com.duanqu.qupai.stage.asset;

public class TextBoxSprite extends TextSprite {
}
