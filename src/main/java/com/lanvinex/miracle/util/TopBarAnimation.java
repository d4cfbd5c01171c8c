package com.lanvinex.miracle.util;

/**
 * 仅作为MiracleOnScrollListener中未使用字段的类型(顶栏的隐藏和显示动画)
 */
public class TopBarAnimation {
}
