/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.gl), which no registry
 * serves and which the shipped part of the SDK calls: OpenGL ES 2 helpers.
 */
package com.duanqu.qupai.gl;

import android.opengl.GLES20;

public final class GLES20Util {
	private GLES20Util() {
	}

	/** Fails with the pending OpenGL error, if any. */
	public static void checkGLError() {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			throw new IllegalStateException("GL error 0x" + Integer.toHexString(error));
		}
	}

	public static int genTexture() {
		int[] names = new int[1];
		GLES20.glGenTextures(1, names, 0);
		return names[0];
	}

	public static int genFramebuffer() {
		int[] names = new int[1];
		GLES20.glGenFramebuffers(1, names, 0);
		return names[0];
	}
}
