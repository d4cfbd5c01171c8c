package com.lanvinex.miracle.presenter.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 根据子类声明的泛型参数创建 P 层和 M 层的实例
 */
public class TypeArgumentResolver {

	/**
	 * Walks up from the object's class to the first generic superclass and makes a new instance of
	 * its type argument at the given index (through the no-argument constructor); null when that
	 * is not possible.
	 */
	public static <T> T resolveTypeArgument(Object o, int i) {
		Class<?> clazz = o.getClass();
		while (clazz != null && clazz != Object.class) {
			Type type = clazz.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType) type).getActualTypeArguments();
				if (i < args.length && args[i] instanceof Class) {
					try {
						return (T) ((Class<?>) args[i]).newInstance();
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			clazz = clazz.getSuperclass();
		}
		return null;
	}
}
