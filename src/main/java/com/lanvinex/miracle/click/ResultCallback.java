package com.lanvinex.miracle.click;

/**
 * 结果回调: result为0表示成功, -1表示失败, extra为附带信息(如下载文件路径)
 */
public interface ResultCallback {
    void onResult(int result, String extra);
}
