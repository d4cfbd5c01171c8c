/*
 * Groups a flat keyframe list into named tracks and answers queries about them. validate must run
 * first: it buckets frames by their track string, rejects any track with fewer than two frames,
 * then fills the sorted name array and the name-to-AnimationTrack map read by getTrackList and
 * getTrack. Each AnimationTrack turns its first and last frame times into seconds at FRAME_RATE
 * and records whether any frame is translucent. isTrivial reads the raw frames list and needs no
 * validation.
 */
package com.duanqu.qupai.stage.template;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MvAnimation {
    public static final int FRAME_RATE = 30;

    public String name;
    public ArrayList<AnimationFrame> frames;

    private static final String TAG = "MVAnimation";

    /**
     * Returns the internal array itself, in sorted order; it is null until validate gets past its
     * track-size checks.
     */
    public String[] getTrackList() {
        return _TrackList;
    }

    public AnimationTrack getTrack(String name) {
        return _TrackMap.get(name);
    }

    /**
     * Null frames count as trivial; otherwise exactly two frames that both pass
     * AnimationFrame.isTrivial are required, and any other count is not trivial.
     */
    public boolean isTrivial(float cwidth, float cheight) {
        if(null == frames) {
            return true;
        }

        if(frames.size() != 2) {
            return false;
        }

        final AnimationFrame f0 = frames.get(0);
        final AnimationFrame f1 = frames.get(1);

        // A null entry in the two-frame list is treated as trivial.
        if(null == f0 || null == f1) {
            return true;
        }

        return f0.isTrivial(cwidth, cheight) && f1.isTrivial(cwidth, cheight);
    }

    public boolean validate() {
        if(null == frames) {
            Log.e(TAG, "no animation frames");
            return false;
        }

        // Frames keep their original list order within each track bucket.
        final HashMap<String, ArrayList<AnimationFrame>> trackMap = new HashMap<String, ArrayList<AnimationFrame>>();

        for(AnimationFrame frame : frames) {
            ArrayList<AnimationFrame> anim = trackMap.get(frame.track);

            if(null == anim) {
                anim = new ArrayList<AnimationFrame>();
                trackMap.put(frame.track, anim);
            }
            anim.add(frame);
        }

        // A single track with under two frames fails the whole call, and the previous track list
        // and map stay as they were since they are assigned later.
        for(Map.Entry<String, ArrayList<AnimationFrame>> entry : trackMap.entrySet()) {
            final ArrayList<AnimationFrame> track = entry.getValue();
            if (track.size() < 2) {
                Log.e(TAG, "track size too small: " + entry.getKey());
                return false;
            }
        }

        // Sorting gives getTrackList an order that does not depend on HashMap iteration.
        _TrackList = trackMap.keySet().toArray(new String[0]);
        Arrays.sort(_TrackList);

        _TrackMap = new HashMap<String, AnimationTrack>();

        for(String key : _TrackList) {
            final AnimationTrack track = new AnimationTrack(trackMap.get(key));
            _TrackMap.put(key, track);
        }

        return true;
    }


    /**
     * Fixed view of one track, built from the two or more frames validate guarantees.
     */
    public static class AnimationTrack {
        public final AnimationFrame[] frames;
        public final boolean translucent;
        public final double inPoint;
        public final double outPoint;
        public final String filter;

        public AnimationTrack(ArrayList<AnimationFrame> track) {
            frames = track.toArray(new AnimationFrame[0]);
            translucent = isTranslucent(frames);
            // Frame numbers divided by FRAME_RATE give seconds; the out point adds one frame so
            // the last frame is included, so frames at t=0 and t=59 span 0.0 to 2.0 seconds.
            inPoint = frames[0].t / FRAME_RATE;
            outPoint = (frames[frames.length - 1].t + 1) / FRAME_RATE;
            // The first frame's filter stands for the whole track.
            filter = frames[0].filter;
        }

        /**
         * A track is translucent if any frame's alpha is below 100, the default value.
         */
        private static boolean isTranslucent(AnimationFrame[] frames) {
            for(AnimationFrame frm : frames) {
                if(frm.alpha < 100) {
                    return true;
                }
            }

            return false;
        }
    }

    private String[] _TrackList;
    private HashMap<String, AnimationTrack> _TrackMap;   // holds all tracks
}
