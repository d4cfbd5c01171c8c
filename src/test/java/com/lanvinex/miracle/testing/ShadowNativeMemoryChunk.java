/*
 * Stands in under Robolectric for Fresco's native memory chunk calls, keeping each allocation as a
 * Java byte array under a made-up address. Allocation hands out rising addresses; copies and reads
 * find the block that starts at or below the address and index into it by the difference. The
 * block map and address counter are static, so all chunks share them.
 */
package com.lanvinex.miracle.testing;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fresco keeps decoded images in native memory through NativeMemoryChunk, whose natives are
 * Android-only. Under Robolectric they are kept here in Java arrays, addressed like pointers.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
	/**
	 * Keyed by each block's start address, so floorEntry finds the block an inner address belongs
	 * to.
	 */
	private static final TreeMap<Long, byte[]> blocks = new TreeMap<>();
	private static long next = 1 << 20;

	private static synchronized Map.Entry<Long, byte[]> block(long address) {
		return blocks.floorEntry(address);
	}

	@Implementation
	protected static synchronized long nativeAllocate(int size) {
		long address = next;
		// Leaves 16 unused addresses after each block: size 100 at 1048576 moves next to 1048692.
		next += size + 16;
		blocks.put(address, new byte[size]);
		return address;
	}

	@Implementation
	protected static synchronized void nativeFree(long address) {
		blocks.remove(address);
	}

	@Implementation
	protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
		Map.Entry<Long, byte[]> b = block(address);
		// Offset is the address minus the block start: address 1048586 in the block at 1048576
		// reads from index 10.
		System.arraycopy(b.getValue(), (int) (address - b.getKey()), array, offset, count);
	}

	@Implementation
	protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
		Map.Entry<Long, byte[]> b = block(address);
		System.arraycopy(array, offset, b.getValue(), (int) (address - b.getKey()), count);
	}

	@Implementation
	protected static void nativeMemcpy(long to, long from, int count) {
		// Source and destination are looked up separately, so they may be different blocks.
		Map.Entry<Long, byte[]> src = block(from), dst = block(to);
		System.arraycopy(src.getValue(), (int) (from - src.getKey()), dst.getValue(), (int) (to - dst.getKey()), count);
	}

	@Implementation
	protected static byte nativeReadByte(long address) {
		Map.Entry<Long, byte[]> b = block(address);
		return b.getValue()[(int) (address - b.getKey())];
	}
}
