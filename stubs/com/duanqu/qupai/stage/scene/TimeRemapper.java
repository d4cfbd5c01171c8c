/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.stage.scene), which no
 * registry serves and which the shipped scene classes use: maps spans of scene time (seconds) to
 * spans of source time, as a list of keys.
 */
package com.duanqu.qupai.stage.scene;

import java.util.ArrayList;
import java.util.List;

public class TimeRemapper {
	/** One key: scene time start..end shows source time from..to (hold: kept at from). */
	public static class Key {
		public final float start;
		public final float end;
		public final float from;
		public final float to;
		public final boolean hold;

		Key(float start, float end, float from, float to, boolean hold) {
			this.start = start;
			this.end = end;
			this.from = from;
			this.to = to;
			this.hold = hold;
		}
	}

	public final List<Key> keys = new ArrayList<Key>();

	public void addKey(float start, float end, float from, float to, boolean hold) {
		keys.add(new Key(start, end, from, to, hold));
	}
}
