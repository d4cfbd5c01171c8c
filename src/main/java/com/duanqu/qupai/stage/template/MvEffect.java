/*
 * One node of an effect graph. JSON supplies its source ids as a comma-separated string, resolve
 * swaps those ids for references into the template's effect list, and MvTemplate then orders the
 * graph using topoMark.
 */
package com.duanqu.qupai.stage.template;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class MvEffect {
    public int eid;
    public String video;
    public String range;
    public String filterName;
    public EffectInfo info;

    public int topoMark;
    public MvEffect[] src;
    private int[] sourceIDList;

    /**
     * Parses "3,7" into ids 3 and 7; null or empty means no sources, and a non-numeric entry
     * throws NumberFormatException.
     */
    @JsonProperty("src")
    public void setSourceList(String srcList) {
        if(TextUtils.isEmpty(srcList)) {
            sourceIDList = null;
            return;
        }

        final String[] idgen = srcList.split(",");

        sourceIDList = new int[idgen.length];
        for(int i = 0; i < idgen.length; ++i) {
            sourceIDList[i] = Integer.parseInt(idgen[i]);
        }
    }

    /**
     * Each id is found by a linear scan; an id with no match leaves a null slot, and when eids
     * repeat the last match wins since the scan does not stop.
     */
    public void resolve(ArrayList<MvEffect> effects) {
        if(null ==sourceIDList) {
            src = new MvEffect[0];
            return;
        }

        src = new MvEffect[sourceIDList.length];

        for(int i = 0; i < sourceIDList.length; ++i) {
            for(MvEffect eff : effects) {
                if(eff.eid == sourceIDList[i]) {
                    src[i] = eff;
                }
            }
        }
    }
}
