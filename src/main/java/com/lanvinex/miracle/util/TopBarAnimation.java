package com.lanvinex.miracle.util;

/**
 * 仅作为MiracleOnScrollListener中未使用字段的类型
 */
public class b_2 {
}
