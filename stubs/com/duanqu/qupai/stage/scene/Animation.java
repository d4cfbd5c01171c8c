/*
 * Stand-in for a type of the Qupai video recorder SDK (com.duanqu.qupai.stage.scene), which no
 * registry serves and which the shipped scene classes extend: an animation of an actor, of some
 * kind.
 */
package com.duanqu.qupai.stage.scene;

public abstract class Animation {
	public enum Kind {
		PropertyAnimation
	}

	public abstract Kind getKind();
}
