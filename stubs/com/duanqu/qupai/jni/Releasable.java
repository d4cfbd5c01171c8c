/*
 * Stand-in for a type of the Qupai video recorder SDK (com.duanqu.qupai.jni), which no registry
 * serves and which the shipped part of the SDK uses: something whose resources are given back
 * with release().
 */
package com.duanqu.qupai.jni;

public interface Releasable {
	void release();
}
