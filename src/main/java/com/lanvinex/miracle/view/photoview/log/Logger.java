package com.lanvinex.miracle.view.photoview.log;

/**
 * <p/>日志接口
 */

public interface Logger {

    /**
     * @param tag ：key
     * @param msg ：Value
     */
    public int v(String tag, String msg);

    /**
     * @param tag ：key
     * @param msg ：Value
     * @param tr  ：Tr
     */
    public int v(String tag, String msg, Throwable tr);

    /**
     * @param tag ：key
     * @param msg ：Value
     */
    public int d(String tag, String msg);

    /**
     * @param tag ：key
     * @param msg ：Value
     * @param tr  ：Tr
     */
    public int d(String tag, String msg, Throwable tr);

    /**
     * @param tag ：key
     * @param msg ：Value
     */
    public int i(String tag, String msg);

    /**
     * @param tag ：key
     * @param msg ：Value
     * @param tr  ：Tr
     */
    public int i(String tag, String msg, Throwable tr);

    /**
     * @param tag ：key
     * @param msg ：Value
     */
    public int w(String tag, String msg);

    /**
     * @param tag ：key
     * @param msg ：Value
     * @param tr  ：Tr
     */
    public int w(String tag, String msg, Throwable tr);

    /**
     * @param tag ：key
     * @param msg ：Value
     */
    public int e(String tag, String msg);

    /**
     * @param tag ：key
     * @param msg ：Value
     * @param tr  ：Tr
     */
    public int e(String tag, String msg, Throwable tr);

}
