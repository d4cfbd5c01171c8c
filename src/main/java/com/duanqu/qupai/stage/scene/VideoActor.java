/*
 * Actor for a video source with a stream index, an optional blend mode and an optional time
 * remapper.
 */
package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

public final class VideoActor extends Actor {
    @JsonInclude(value = Include.NON_DEFAULT)
    public MaterialBlendMode blendMode;
    public String src;
    public int streamIndex;
    public TimeRemapper timeRemapper;
}
