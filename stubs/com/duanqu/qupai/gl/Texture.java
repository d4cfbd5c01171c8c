/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.gl), which no registry
 * serves and which the shipped part of the SDK uses: an OpenGL texture, its target and name.
 */
package com.duanqu.qupai.gl;

public class Texture {
	public int target;
	public int id;
}
