/*
 * Builds an immutable map from names to PublicSuffixType by parsing a serialized trie whose labels
 * are stored reversed. parseSegment pushes each reversed label onto the front of a shared ancestor
 * list, recurses into its children and pops the label before returning, so joining the list yields
 * a node's full name. For a label ab with a child label cd, the list becomes [dc, ba] and the
 * child's name is dcba.
 */
package com.google.thirdparty.publicsuffix;

import com.google.common.annotations.GwtCompatible;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

@GwtCompatible
class TrieParser {
    private static final Joiner CONCATENATOR = Joiner.on("");

    static ImmutableMap<String, PublicSuffixType> parse(CharSequence string) {
        ImmutableMap.Builder<String, PublicSuffixType> builder = ImmutableMap.builder();
        int length = string.length();
        int position = 0;
        while (position < length) {
            // Each top-level call consumes one node and its subtree and returns the number of
            // characters it used.
            position += parseSegment(Lists.newLinkedList(), string.subSequence(position, length), builder);
        }
        return builder.build();
    }

    // Reads one trie node: its label runs up to a control character; '!', '?', ':' and ','
    // mark the joined name as an entry, and '?' or ',' also close the node.
    private static int parseSegment(List<CharSequence> reversedAncestors, CharSequence string, ImmutableMap.Builder<String, PublicSuffixType> builder) {
        int length = string.length();
        int index = 0;
        char c = 0;
        for (; index < length; index++) {
            c = string.charAt(index);
            if (c == '&' || c == '?' || c == '!' || c == ':' || c == ',') {
                break;
            }
        }
        // A label that ends at '&' or at the end of input records no entry, since c is then not
        // one of the marker characters.
        reversedAncestors.add(0, reverse(string.subSequence(0, index)));
        if (c == '!' || c == '?' || c == ':' || c == ',') {
            String name = CONCATENATOR.join(reversedAncestors);
            if (name.length() > 0) {
                builder.put(name, PublicSuffixType.fromCode(c));
            }
        }
        int next = index + 1;
        if (c == '?' || c == ',') {
            reversedAncestors.remove(0);
            return next;
        }
        while (next < length) {
            next += parseSegment(reversedAncestors, string.subSequence(next, length), builder);
            // A child returns just past its own terminator; a '?' or ',' found there closes this
            // node, is consumed, and ends the child loop.
            if (string.charAt(next) == '?' || string.charAt(next) == ',') {
                next++;
                break;
            }
        }
        // Popping restores the shared list for the caller's next sibling.
        reversedAncestors.remove(0);
        return next;
    }

    private static CharSequence reverse(CharSequence chars) {
        int count = chars.length();
        if (count <= 1) {
            return chars;
        }
        char[] value = new char[count];
        int last = count - 1;
        value[0] = chars.charAt(last);
        for (int i = 1; i < count; i++) {
            value[i] = chars.charAt(last - i);
            // Keep surrogate pairs in their original order.
            if (Character.isSurrogatePair(value[i], value[i - 1])) {
                swap(value, i - 1, i);
            }
        }
        return new String(value);
    }

    private static void swap(char[] value, int i, int j) {
        char temp = value[i];
        value[i] = value[j];
        value[j] = temp;
    }
}
