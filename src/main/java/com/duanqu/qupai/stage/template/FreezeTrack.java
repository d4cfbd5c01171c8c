/*
 * Turns freeze keyframes into time-remapping keys and builds a render group for an animated track.
 * getTimeRemapper walks frames in list order, pairs each frozen frame with the one after it, and
 * converts frame numbers to seconds with MvAnimation.FRAME_RATE. addAnimation builds a child group
 * with one pass using the AnimatedBlit vertex shader and Blit fragment shader, binds the given
 * source as sTexture, and attaches it to parent.
 */
package com.duanqu.qupai.stage.template;

import com.duanqu.qupai.stage.scene.ActorGroup;
import com.duanqu.qupai.stage.scene.MaterialBlendMode;
import com.duanqu.qupai.stage.scene.Pass;
import com.duanqu.qupai.stage.scene.TextureSource;
import com.duanqu.qupai.stage.scene.TimeRemapper;

import java.util.ArrayList;

public class FreezeTrack {
    public String name;
    public ArrayList<FreezeFrame> frames;

    public void addAnimation(ActorGroup parent,
                             TextureSource source, MaterialBlendMode blendMode,
                             int width, int height, boolean loop) {
        ActorGroup animTrack = new ActorGroup();

        Pass animatedBlit = animTrack.addPass();
        animatedBlit.addVertexShader("AnimatedBlit.vsh");
        animatedBlit.addFragmentShader("Blit.fsh");

        animatedBlit.addTexture("sTexture", source);

        parent.addChild(animTrack);
    }

    public TimeRemapper getTimeRemapper() {
        TimeRemapper remapper = new TimeRemapper();

        for(int i = 0; i < frames.size(); ++i) {
            final FreezeFrame frm = frames.get(i);

            // Only frozen frames with a successor make a key; a freeze flag on the last frame is
            // skipped because no end frame exists.
            if(!frm.freeze || i >= frames.size() - 1) {
                continue;
            }

            final FreezeFrame frmNext = frames.get(i + 1);

            // Start is this frame in seconds and end is one frame past the next frame so that
            // frame is covered, e.g. t=30 and next t=59 give 1.0s and 2.0s; the two following
            // arguments both repeat the start time.
            remapper.addKey(
                    frm.t / MvAnimation.FRAME_RATE,
                    (frmNext.t + 1) / MvAnimation.FRAME_RATE,
                    frm.t / MvAnimation.FRAME_RATE,
                    frm.t / MvAnimation.FRAME_RATE,
                    true
            );
        }

        return remapper;
    }
}
