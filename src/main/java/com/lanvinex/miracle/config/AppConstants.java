package com.lanvinex.miracle.config;

/**
 * 应用常量
 */
public class AppConstants {
    /**
     * 列表每页条数(nPageSize)
     */
    public static final int PAGE_SIZE = 10;
    /**
     * 成员等较长列表每页条数
     */
    public static final int DEFAULT_PAGE_SIZE = 20;
}
