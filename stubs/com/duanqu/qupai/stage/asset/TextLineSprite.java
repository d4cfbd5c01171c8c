/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.stage.asset), which no
 * registry serves and which the shipped sprite codec uses: text on one line.
 */
package com.duanqu.qupai.stage.asset;

public class TextLineSprite extends TextSprite {
}
