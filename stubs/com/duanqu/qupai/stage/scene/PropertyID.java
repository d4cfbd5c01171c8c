/*
 * Stand-in for a type of the Qupai video recorder SDK (com.duanqu.qupai.stage.scene), which no
 * registry serves and which the shipped scene classes name: the property that an animation
 * drives. The shipped code names no property, so none is listed.
 */
package com.duanqu.qupai.stage.scene;

public enum PropertyID {
}
