/*
 * Holds one public, mutable static integer code that other classes can read.
 */
package com.lanvinex.miracle.config2;

public class AppCodes {
	public static int CODE = 10001;
}
