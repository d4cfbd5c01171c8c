/*
 * Stand-in for TakePhoto 4.x (org.devio.takephoto), which no registry serves: the TakePhoto
 * interface under the obfuscated name util/photo/TakePhotoUtils calls it by. TakePhoto extends it.
 */
package org.devio.takephoto.app;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TakePhotoOptions;

public interface a_2 {
	/** Sets the take-photo options. */
	void a(TakePhotoOptions options);

	/** Compresses every result with the config; the flag (a progress dialog) is not used. */
	void a(CompressConfig config, boolean showCompressDialog);
}
