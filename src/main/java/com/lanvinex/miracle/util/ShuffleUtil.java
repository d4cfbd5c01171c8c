/*
 * Produces shuffled index lists from one shared Random that resetShuffle replaces.
 */
package com.lanvinex.miracle.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 生成打乱顺序的位置列表, 用于列表头像随机配色
 */
public class ShuffleUtil {

    /**
     * Static and shared by all callers; resetShuffle swaps in a fresh instance.
     */
    private static Random random = new Random();

    /**
     * 0到count-1的随机排列
     */
    public static List<Integer> shuffledRange(int count) {
        List<Integer> positions = new ArrayList<Integer>();
        // A count of 0 or less gives an empty list. Count 3 gives a permutation of 0, 1 and 2, for
        // example [2, 0, 1].
        for (int i = 0; i < count; i++) {
            positions.add(i);
        }
        Collections.shuffle(positions, random);
        return positions;
    }

    /**
     * 重置随机数, 下次得到新的排列
     */
    public static void resetShuffle() {
        random = new Random();
    }
}
