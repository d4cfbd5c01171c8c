/*
 * Stand-in for TakePhoto 4.x's TResult (no registry serves TakePhoto): what a take hands to the
 * listener.
 */
package org.devio.takephoto.model;

public class TResult {
	private final TImage image;

	public TResult(TImage image) {
		this.image = image;
	}

	public TImage getImage() {
		return image;
	}
}
