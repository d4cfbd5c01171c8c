/*
 * Describes one render pass: geometry, a target layer name, a blend mode, shader lists, named
 * texture URLs and named string definitions. Each collection is created on its first add. Every
 * texture overload reduces to the string-URL form.
 */
package com.duanqu.qupai.stage.scene;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.util.ArrayList;
import java.util.HashMap;

public final class Pass {
    @JsonInclude(value = Include.NON_DEFAULT)
    public Geometry geometry;
    /**
     * A null layer leaves the pass unbound; ActorGroup.capture fills it in.
     */
    @JsonInclude(value = Include.NON_DEFAULT)
    public String layer;
    @JsonInclude(value = Include.NON_DEFAULT)
    public MaterialBlendMode blendMode;
    public HashMap<String, String> vDefinition;
    public ArrayList<String> vFragmentShader;
    public HashMap<String, String> vTexture;
    public ArrayList<String> vVertexShader;

    public void addFragmentShader(String shader) {
        if (this.vFragmentShader == null) {
            this.vFragmentShader = new ArrayList();
        }
        this.vFragmentShader.add(shader);
    }

    public void addVertexShader(String shader) {
        if (this.vVertexShader == null) {
            this.vVertexShader = new ArrayList();
        }
        this.vVertexShader.add(shader);
    }

    public void addTexture(String name, TextureSource texture) {
        this.addTexture(name, texture.getURL());
    }

    public void addTexture(String name, Actor actor, Layer layer) {
        // getName assigns a default name to an unnamed actor, so this URL and later findActor
        // lookups agree.
        this.addTexture(name, new ActorTexture(actor.getName(), layer.name));
    }

    public void addTexture(String name, String url) {
        if (this.vTexture == null) {
            this.vTexture = new HashMap();
        }
        // Keys are texture names, so adding an existing name replaces its URL.
        this.vTexture.put(name, url);
    }

    public void addDefinition(String name, String value) {
        if (this.vDefinition == null) {
            this.vDefinition = new HashMap();
        }
        this.vDefinition.put(name, value);
    }

    public void addDefinition(String name, int value) {
        // Numbers are stored in Java's string form; for example, 1.5f becomes "1.5".
        this.addDefinition(name, Integer.toString(value));
    }

    public void addDefinition(String name, float value) {
        this.addDefinition(name, Float.toString(value));
    }
}
