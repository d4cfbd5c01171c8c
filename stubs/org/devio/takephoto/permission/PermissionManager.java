/*
 * Stand-in for TakePhoto 4.x's PermissionManager (no registry serves TakePhoto): a pick needs
 * storage, a capture the camera too. Missing ones are asked for, and the held-back call runs once
 * they are granted.
 */
package org.devio.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager {
	static final int REQUEST_CODE = 2000;

	public enum TPermissionType {
		GRANTED, DENIED, WAIT, NOT_NEED
	}

	/** Whether the method is a pick (it takes an output Uri and crop options). */
	static boolean isPick(Method method) {
		return Arrays.equals(method.getParameterTypes(), new Class<?>[]{Uri.class, CropOptions.class});
	}

	public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
		if (!isPick(method)) {
			return TPermissionType.NOT_NEED;
		}
		List<String> wanted = new ArrayList<String>();
		wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (method.getName().equals("onPickFromCaptureWithCrop")) {
			wanted.add(Manifest.permission.CAMERA);
		}
		List<String> missing = new ArrayList<String>();
		for (String permission : wanted) {
			if (ContextCompat.checkSelfPermission(contextWrap.getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return TPermissionType.GRANTED;
		}
		contextWrap.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
		return TPermissionType.WAIT;
	}

	public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE) {
			return TPermissionType.NOT_NEED;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return TPermissionType.DENIED;
			}
		}
		return grantResults.length > 0 ? TPermissionType.GRANTED : TPermissionType.DENIED;
	}

	/** Runs the held-back call once granted, or tells the listener it failed when denied. */
	public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
			TakePhoto.TakeResultListener listener) {
		if (invokeParam == null) {
			return;
		}
		if (type == TPermissionType.GRANTED) {
			try {
				invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
			} catch (Exception e) {
				listener.takeFail(null, String.valueOf(e.getMessage()));
			}
		} else if (type == TPermissionType.DENIED) {
			listener.takeFail(null, "permission denied");
		}
	}
}
