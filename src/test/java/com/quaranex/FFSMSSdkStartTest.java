package com.quaranex;

import com.quaranex.entity.SMSMessageMgr;
import org.junit.Test;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FFSMSSdkStartTest {

    @Test
    public void startFindsTheModelOnTheStandIn() throws Exception {
        StandInRunner oStandIn = new StandInRunner("EC200N", "target/start-ec200n");
        FFSMSSdk oFFSMSSdk = new FFSMSSdk(oStandIn.PortPath, 115200);
        try {
            assertTrue(oFFSMSSdk.startSMSServer());
            assertEquals("EC200N", SMSMessageMgr.getInstance().getSmsType());
        } finally {
            // Done in finally, so the port and the socat process are released even when an
            // assertion fails.
            oFFSMSSdk.stopSMSServer();
            oStandIn.stop();
        }
    }

    @Test
    public void startOnAPathThatIsNoSerialPortFailsWithError1() throws Exception {
        File oFile = new File("target/not-a-port");
        FileWriter oWriter = new FileWriter(oFile);
        oWriter.write("plain file");
        oWriter.close();
        FFSMSSdk oFFSMSSdk = new FFSMSSdk(oFile.getAbsolutePath(), 115200);
        assertFalse(oFFSMSSdk.startSMSServer());
        assertEquals(1, oFFSMSSdk.getLastError());
    }
}
