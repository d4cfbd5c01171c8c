/*
 * Stand-in for a class of the Qupai video recorder SDK (com.duanqu.qupai.common), which no
 * registry serves and which the shipped part of the SDK calls: checks that fail with an
 * AssertionError.
 */
package com.duanqu.qupai.common;

public final class Assert {
	private Assert() {
	}

	public static void assertEquals(int expected, int actual) {
		if (expected != actual) {
			throw new AssertionError("expected " + expected + ", got " + actual);
		}
	}

	/** Fails unless value > bound. */
	public static void assertGreaterThan(int value, int bound) {
		if (value <= bound) {
			throw new AssertionError(value + " is not greater than " + bound);
		}
	}
}
