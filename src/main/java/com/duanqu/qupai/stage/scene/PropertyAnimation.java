/*
 * Animates one property, given by a PropertyID, through keyframes kept in the order addKey is
 * called; they are not sorted by time.
 */
package com.duanqu.qupai.stage.scene;

import java.util.ArrayList;

public final class PropertyAnimation extends Animation {
    public PropertyID property;
    public ArrayList<Keyframe> vKey;

    public PropertyAnimation(PropertyID propId) {
        this.property = propId;
    }

    @Override
    public Animation.Kind getKind() {
        return Animation.Kind.PropertyAnimation;
    }

    public void addKey(double time, Object value) {
        if (this.vKey == null) {
            this.vKey = new ArrayList();
        }
        this.vKey.add(new Keyframe(time, value));
    }
}
