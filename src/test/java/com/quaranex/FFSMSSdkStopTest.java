package com.quaranex;

import com.quaranex.common.Serial_For_Smslib;
import com.quaranex.entity.SMSMessageMgr;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FFSMSSdkStopTest {

    @Test
    public void stopEndsTheWriterAndClosesThePort() throws Exception {
        StandInRunner oStandIn = new StandInRunner("EC200N", "target/stop-ec200n");
        FFSMSSdk oFFSMSSdk = new FFSMSSdk(oStandIn.PortPath, 115200);
        try {
            assertTrue(oFFSMSSdk.startSMSServer());
            // lets the writer finish its start-up commands
            Thread.sleep(4000);
            // Taken before the stop so that the closed port can still be written to afterwards.
            final Serial_For_Smslib oSerial = oFFSMSSdk.SerialSmslib;
            oFFSMSSdk.stopSMSServer();

            oFFSMSSdk.sendSMSMsg("sent after stop", "13900000000");
            Thread.sleep(8000);
            assertNotNull("the stopped writer took a queued message", SMSMessageMgr.getInstance().delSendSmsParam());
            assertTrue(oStandIn.sent(" to ").isEmpty());

            // Output is captured because writeByte reports the closed port on System.out; if it
            // threw instead, the Runnable would rethrow and the test would fail.
            String sOut = StandInRunner.captureOut(new Runnable() {
                public void run() {
                    try {
                        oSerial.writeByte("AT\r".toCharArray());
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
            assertTrue(sOut, sOut.contains("发送串口数据失败，数据串口未启动"));
        } finally {
            oStandIn.stop();
        }
    }
}
