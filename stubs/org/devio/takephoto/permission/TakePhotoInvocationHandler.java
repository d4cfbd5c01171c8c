/*
 * Stand-in for TakePhoto 4.x's TakePhotoInvocationHandler (no registry serves TakePhoto): wraps a
 * TakePhoto so that each pick first asks the InvokeListener for its permissions, and runs only when
 * they are there.
 */
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TakePhotoInvocationHandler implements InvocationHandler {
	private final InvokeListener listener;
	private Object delegate;

	private TakePhotoInvocationHandler(InvokeListener listener) {
		this.listener = listener;
	}

	public static TakePhotoInvocationHandler of(InvokeListener listener) {
		return new TakePhotoInvocationHandler(listener);
	}

	/** Returns a proxy implementing the delegate's interfaces. */
	public Object bind(Object delegate) {
		this.delegate = delegate;
		return Proxy.newProxyInstance(delegate.getClass().getClassLoader(), delegate.getClass().getInterfaces(), this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (PermissionManager.isPick(method)) {
			PermissionManager.TPermissionType type = listener.invoke(new InvokeParam(proxy, method, args));
			if (type != PermissionManager.TPermissionType.GRANTED && type != PermissionManager.TPermissionType.NOT_NEED) {
				return null;
			}
		}
		try {
			return method.invoke(delegate, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
