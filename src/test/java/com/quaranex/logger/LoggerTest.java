/*
 * Logger.init accepts WARN once and returns false for a second init. After that, info and debug
 * lines never reach log/yyyyMM/yyyyMMdd.log, while an error line lands there under [ERROR][. The
 * file is re-read every 100 ms for up to 5 s, and a nanoTime mark tells this run's lines apart
 * from older ones in the same day's file.
 */
package com.quaranex.logger;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoggerTest {

    @Test
    public void fileOutputGoesToTheDatedFileAndDropsLowerLevels() throws Exception {
        assertTrue(Logger.init("WARN", 2));
        assertFalse(Logger.init("DEBUG", 1));
        String sMark = "mark-" + System.nanoTime();
        Logger.info(sMark + " info");
        Logger.debug(sMark + " debug");
        Logger.error(sMark + " error");

        Date oNow = new Date();
        File oFile = new File("log/" + new SimpleDateFormat("yyyyMM").format(oNow) + "/"
                + new SimpleDateFormat("yyyyMMdd").format(oNow) + ".log");
        String sLog = "";
        for (int i = 0; i < 50 && !sLog.contains(sMark + " error"); i++) {
            Thread.sleep(100);
            sLog = oFile.exists() ? new String(Files.readAllBytes(oFile.toPath()), "UTF-8") : "";
        }
        assertTrue(sLog.contains("[ERROR]["));
        assertTrue(sLog.contains(sMark + " error"));
        assertFalse(sLog.contains(sMark + " info"));
        assertFalse(sLog.contains(sMark + " debug"));
    }
}
