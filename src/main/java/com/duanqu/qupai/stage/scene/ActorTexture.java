package com.duanqu.qupai.stage.scene;

public class ActorTexture extends TextureSource {
    public static final String SCHEME_ACTOR = "actor";
    public String actor;
    public String layer;

    public ActorTexture(String actor, String layer) {
        this.actor = actor;
        this.layer = layer;
    }

    /**
     * getName() gives an unnamed actor its fallback name here, so the URL matches later lookups by
     * that name.
     */
    public ActorTexture(Actor actor, Layer layer) {
        this.actor = actor.getName();
        this.layer = layer.name;
    }

    @Override
    public String getURL() {
        return "actor://" + this.actor + "/" + this.layer;
    }
}
