package com.lanvinex.miracle.click;

/**
 * 防止快速重复点击, 同ClickGuardListener
 */
public abstract class ViewClickGuard extends ClickGuardListener {
}
