/*
 * Stand-in for a type of the Qupai video recorder SDK (com.duanqu.qupai.stage.scene), which no
 * registry serves and which the shipped scene classes name: how a pass blends onto what is below.
 * The shipped code names no mode, so none is listed.
 */
package com.duanqu.qupai.stage.scene;

public enum MaterialBlendMode {
}
