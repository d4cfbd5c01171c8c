/*
 * Root of a loaded template: canvas size, audio references and lists of effects, animations,
 * filters and freeze tracks. validate prepares it for use: after checking the canvas size it links
 * each effect to its sources, rebuilds the effect list in dependency order by depth-first sort so
 * each effect follows the effects it reads from, and then validates every animation. The content
 * URI is kept apart through setURI and getURI.
 */
package com.duanqu.qupai.stage.template;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.net.URI;
import java.util.ArrayList;

public class MvTemplate implements TemplateLoadable {

    private static final String TAG = "MVTemplate";

    public String name;
    public String music;
    public String musicName;
    public String musicIcon;
    public String icon;
    public String sound;

    /**
     * The 480x480 canvas applies when the template leaves width and height unset.
     */
    public int width = 480;
    public int height = 480;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ArrayList<MvEffect> effects;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public float[] time;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ArrayList<MvAnimation> animations;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ArrayList<MvFilter> filters;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public ArrayList<FreezeTrack> freeze;
    public ArrayList<Integer> musicId;

    @Override
    public boolean validate() {
        if(0 == width || 0 == height) {
            Log.e(TAG, "invalid canvas size: " + width + ", " + height);

            return false;
        }

        // Every effect is resolved before sorting, because topoVisit follows the src arrays that
        // resolve fills.
        if(null != effects) {
            for(MvEffect eff : effects) {
                eff.resolve(effects);
            }

            // The list is replaced by an empty one that topoVisit refills, sources first: if
            // effect 2 reads effect 1, the order becomes 1, 2.
            final ArrayList<MvEffect> effVisit = this.effects;
            this.effects = new ArrayList<MvEffect>();

            for(MvEffect eff : effVisit) {
                if(!topoVisit(eff)) {
                    return false;
                }
            }
        }

        // Animations are checked after effects, and the first failing one stops validation.
        if(null != animations) {
            for(MvAnimation an : animations) {
                if(!an.validate()) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void setURI(URI uri) {
        _ContentURI = uri;
    }

    public URI getURI() {
        return _ContentURI;
    }

    // depth-first topological sort: topoMark -1 = being visited, 1 = done
    private boolean topoVisit(MvEffect eff) {
        // Meeting a node still marked -1 means it is on the current path, so the graph has a
        // cycle.
        if(eff.topoMark < 0) {
            Log.e(TAG, "MVEffect graph is not a DAG: invalid node found:" + eff.eid);
            return false;
        } else if(eff.topoMark > 0) {
            return true;
        }

        // Marking before recursion lets cycles be caught; marking 1 afterwards makes a shared
        // source be added only once.
        eff.topoMark = -1;
        for(MvEffect src : eff.src) {
            if(!topoVisit(src)) {
                return false;
            }
        }

        eff.topoMark = 1;
        // Added only after all of its sources, which yields dependency order.
        this.effects.add(eff);
        return true;
    }

    private URI _ContentURI;
}
