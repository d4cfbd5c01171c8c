/*
 * Holds one process-wide Logger, starting as a LoggerDefault; setLogger replaces it for every
 * later getLogger call.
 */
package com.lanvinex.miracle.view.photoview.log;

/**
 * <p/>Logger管理类
 */

public final class LogManager {

    private static Logger logger = new LoggerDefault();

    public static void setLogger(Logger newlogger) {
        logger = newlogger;
    }

    public static Logger getLogger() {
        return logger;
    }

}
