/*
 * Times successive steps: start stamps the clock, and each logElapsed appends the milliseconds
 * since the last stamp, logs to the given class's logger at the given level, or otherwise at info
 * here, then restamps.
 */
package de.talrolor.text;

import app.logging.Level;
import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Utility class for testing performance
 */
public class PerfTimer {
    private static Logger log = LoggerFactory.getLogger(PerfTimer.class);

    static long startTime = -1;

    public static void start() {
        startTime = System.currentTimeMillis();
    }

    public static void logElapsed(Class clazz, Level level, String msg) {
        if (startTime != -1) {
            msg += ": " + (System.currentTimeMillis() - startTime) + "ms";
        }
        if (clazz != null && level != null) {
            LoggerFactory.getLogger(clazz).log(level,msg);
        } else {
            log.info(msg);
        }
        startTime = System.currentTimeMillis();
    }

}
