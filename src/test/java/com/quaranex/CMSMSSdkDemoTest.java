package com.quaranex;

import org.junit.Assume;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import static org.junit.Assert.assertTrue;

public class CMSMSSdkDemoTest {

    /** The demo opens COM12, which jSerialComm takes as /dev/COM12; creating that link needs root. */
    @Test
    public void demoSendsItsTextAndPrintsItReceived() throws Exception {
        Assume.assumeTrue(new File("/dev").canWrite());
        StandInRunner oStandIn = new StandInRunner("EC200N", "/dev/COM12");
        PrintStream oOld = System.out;
        ByteArrayOutputStream oBuffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(oBuffer, true, "UTF-8"));
        try {
            CMSMSSdkTest.main(new String[0]);
            long lEnd = System.currentTimeMillis() + 60000;
            while (!oBuffer.toString("UTF-8").contains("Context = This is test context 12341") && System.currentTimeMillis() < lEnd) {
                Thread.sleep(500);
            }
        } finally {
            // Restored in finally, so a failing main still leaves later tests printing to the
            // console.
            System.setOut(oOld);
            oStandIn.stop();
        }
        String sOut = oBuffer.toString("UTF-8");
        assertTrue(sOut.contains(" is start success"));
        assertTrue(sOut.contains("[FFSMSSdkDemo]bSend: true"));
        assertTrue(sOut.contains("Context = This is test context 12341"));
        assertTrue(sOut.contains("phnoeNo= 13900000000"));
        assertTrue(oStandIn.sent(" to 13900000000 (part 1/1): This is test context 12341").size() == 1);
    }
}
