/*
 * Abstract base for scene-graph nodes that Jackson reads and writes polymorphically, using a
 * "kind" property whose value names one of four subclasses. Each actor carries a size, a
 * transform, visibility, an in/out time pair and an animation list that is created on first add.
 * findActor here matches only this node's own name; ActorGroup overrides it to search children as
 * well.
 */
package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;

@JsonSubTypes({@JsonSubTypes.Type(name="VideoView", value=VideoActor.class), @JsonSubTypes.Type(name="ActorGroup", value=ActorGroup.class), @JsonSubTypes.Type(name="ImageView", value=ImageActor.class), @JsonSubTypes.Type(name="RGBAPlanarVideo", value=PlanarVideoActor.class)})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "kind", use = JsonTypeInfo.Id.NAME)
public abstract class Actor {
    @JsonInclude(value = Include.NON_DEFAULT)
    public float height;
    private String name;
    @JsonInclude(value = Include.NON_EMPTY)
    public ArrayList<Animation> vAnimation;
    @JsonInclude(value = Include.NON_DEFAULT)
    public float width;
    @JsonInclude(value = Include.NON_DEFAULT)
    public float[] transform;
    @JsonInclude(value = Include.NON_DEFAULT)
    public boolean visible = true;
    @JsonInclude(value = Include.NON_DEFAULT)
    public double inPoint = Double.NEGATIVE_INFINITY;
    @JsonInclude(value = Include.NON_DEFAULT)
    public double outPoint = Double.POSITIVE_INFINITY;

    @JsonProperty(value="name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty(value="name")
    public String getName() {
        // Unnamed actors fall back to their default object string.
        if (this.name == null) {
            // Storing the fallback keeps the name stable across calls, and it also lets findActor
            // match this actor afterwards.
            this.name = this.toString();
        }
        return this.name;
    }

    public void addAnimation(Animation animation) {
        if (this.vAnimation == null) {
            this.vAnimation = new ArrayList();
        }
        this.vAnimation.add(animation);
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public Actor findActor(String name) {
        Actor actor;
        // An actor whose name was never set or read matches nothing, not even a null query.
        if (this.name == null) {
            return null;
        }
        if (this.name.equals(name)) {
            actor = this;
        }
        else {
            actor = null;
        }
        return actor;
    }
}
