/*
 * Stand-in for TakePhoto 4.x's TImage (no registry serves TakePhoto): the path of the file a take
 * produced.
 */
package org.devio.takephoto.model;

public class TImage {
	private final String compressPath;

	public TImage(String compressPath) {
		this.compressPath = compressPath;
	}

	public String getCompressPath() {
		return compressPath;
	}
}
