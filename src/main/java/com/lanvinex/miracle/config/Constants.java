/*
 * Re-exports the compile-time constant AppConstants.PAGE_SIZE, so both names give 10.
 */
package com.lanvinex.miracle.config;

/**
 * 常量, 同AppConstants
 */
public class Constants {
    public static final int PAGE_SIZE = AppConstants.PAGE_SIZE;
}
