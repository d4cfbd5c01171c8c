/*
 * Actor that owns child actors plus the render layers, passes and time remapper that belong to it.
 * The child, layer and pass lists stay null until their first add, and hasLayer and hasPass treat
 * null and empty alike. capture adds a layer that gets its identity-hash name from Layer's
 * constructor, then binds every pass that has no layer to it.
 */
package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.ArrayList;
import java.util.Iterator;

public class ActorGroup extends Actor {
    @JsonInclude(value = Include.NON_DEFAULT)
    public ArrayList<Actor> vChild;
    @JsonInclude(value = Include.NON_DEFAULT)
    public ArrayList<Layer> vLayer;
    @JsonInclude(value = Include.NON_DEFAULT)
    public ArrayList<Pass> vPass;
    public TimeRemapper vRemapper;

    public ActorGroup addChild(Actor actor) {
        if (this.vChild == null) {
            this.vChild = new ArrayList();
        }
        this.vChild.add(actor);
        return this;
    }

    @Override
    public Actor findActor(String name) {
        // A group whose own name matches wins over any descendant with the same name.
        Actor actor = super.findActor(name);
        if (actor != null) {
            return actor;
        }
        if (this.vChild == null) {
            return null;
        }
        Iterator iterator = this.vChild.iterator();
        while (iterator.hasNext()) {
            // Recursing through each child's findActor searches nested groups to any depth,
            // depth-first in insertion order; the first match ends the search.
            actor = ((Actor)iterator.next()).findActor(name);
            if (actor != null) {
                return actor;
            }
        }
        return null;
    }

    public Pass addPass() {
        if (this.vPass == null) {
            this.vPass = new ArrayList();
        }
        Pass pass = new Pass();
        this.vPass.add(pass);
        return pass;
    }

    public void addPass(Pass pass) {
        if (this.vPass == null) {
            this.vPass = new ArrayList();
        }
        this.vPass.add(pass);
    }

    public Layer addLayer(String name, int width, int height) {
        if (this.vLayer == null) {
            this.vLayer = new ArrayList();
        }
        Layer layer = new Layer();
        layer.name = name;
        layer.width = width;
        layer.height = height;
        this.vLayer.add(layer);
        return layer;
    }

    public void addLayer(Layer layer) {
        if (this.vLayer == null) {
            this.vLayer = new ArrayList();
        }
        this.vLayer.add(layer);
    }

    public Layer findLayer(String name) {
        if (this.vLayer == null) {
            return null;
        }
        // Returns the first layer with an equal name; later layers with a duplicate name are never
        // reached.
        for (Layer layer : this.vLayer) {
            if (!layer.name.equals(name)) {
                layer = null;
            }
            if (layer == null) continue;
            return layer;
        }
        return null;
    }

    public boolean hasLayer() {
        if (this.vLayer == null || this.vLayer.size() <= 0) {
            return false;
        }
        return true;
    }

    public boolean hasPass() {
        if (this.vPass == null || this.vPass.size() <= 0) {
            return false;
        }
        return true;
    }

    public Layer capture(int width, int height) {
        Layer layer = new Layer();
        this.addLayer(layer);
        // Passes without a target layer render into the new capture layer.
        if (this.vPass != null) {
            // Passes that already target a layer keep it, so a second capture binds nothing new
            // and passes added later stay unbound.
            for (Pass pass : this.vPass) {
                if (pass.layer != null) continue;
                pass.layer = layer.name;
            }
        }
        layer.width = width;
        layer.height = height;
        return layer;
    }

    public Layer lastLayer() {
        // Needs at least one layer: a null or empty vLayer makes this throw rather than return
        // null.
        return this.vLayer.get(-1 + this.vLayer.size());
    }

    public void setTimeRemmaper(TimeRemapper remmaper) {
        this.vRemapper = remmaper;
    }

}
