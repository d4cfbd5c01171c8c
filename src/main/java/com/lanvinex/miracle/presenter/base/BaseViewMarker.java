package com.lanvinex.miracle.presenter.base;

/**
 * 标记接口;
 *
 */
public interface BaseViewMarker {
}
