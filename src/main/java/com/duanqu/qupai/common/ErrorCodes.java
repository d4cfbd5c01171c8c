/*
 * Shared integer error codes: an out-of-range error, a generic error and two network failures.
 */
package com.duanqu.qupai.common;

public class ErrorCodes {
    /** 越界 */
    public static final int RANGE_ERROR = 101;

    public static final int ERROR = 100001;

    public static final int NETWORK_ERROR = 502;

    public static final int NETWORK_ERROR_TIMEOUT = 504;
}
