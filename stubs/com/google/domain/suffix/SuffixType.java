/*
 * Stand-in for the type of the public-suffix table (com.google.domain.suffix), shipped without
 * it: whether a suffix is a registry's or a private one, read from the codes of the packed trie
 * that TrieParser reads ('!' and '?' for registry suffixes, ':' and ',' for private ones; the
 * second of each pair ends a leaf).
 */
package com.google.domain.suffix;

public enum SuffixType {
	PRIVATE(':', ','), REGISTRY('!', '?');

	private final char innerNodeCode;
	private final char leafNodeCode;

	SuffixType(char innerNodeCode, char leafNodeCode) {
		this.innerNodeCode = innerNodeCode;
		this.leafNodeCode = leafNodeCode;
	}

	public static SuffixType fromCode(char code) {
		for (SuffixType t : values()) {
			if (t.innerNodeCode == code || t.leafNodeCode == code) {
				return t;
			}
		}
		throw new IllegalArgumentException("No enum corresponding to given code: " + code);
	}
}
