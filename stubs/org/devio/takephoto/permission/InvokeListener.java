/*
 * Stand-in for TakePhoto 4.x's InvokeListener (no registry serves TakePhoto): asked before each
 * pick whether its permissions are there.
 */
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

public interface InvokeListener {
	PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
