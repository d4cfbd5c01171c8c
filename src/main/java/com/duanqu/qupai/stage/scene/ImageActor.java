/*
 * Actor whose only added data is a source string.
 */
package com.duanqu.qupai.stage.scene;

public class ImageActor extends Actor {
    public String src;
}
