package com.quaranex;

import com.quaranex.entity.SMSRecvMsg;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MC8332SendRecvTest {

    @Test
    public void textModeMessageReachesTheModemAndComesBack() throws Exception {
        StandInRunner oStandIn = new StandInRunner("MC8332", "target/mc8332");
        FFSMSSdk oFFSMSSdk = new FFSMSSdk(oStandIn.PortPath, 115200);
        try {
            assertTrue(oFFSMSSdk.startSMSServer());
            assertTrue(oFFSMSSdk.sendSMSMsg("MC8332 文本模式 text", "13900000000"));
            assertTrue(oStandIn.waitForSent("AT+CMGS (text) to 13900000000: MC8332 文本模式 text", 1, 30000));

            // With a quiet time of 0, receive returns as soon as one message has arrived, after
            // one last poll.
            List<SMSRecvMsg> lstMessage = StandInRunner.receive(oFFSMSSdk, 1, 0);
            assertEquals(1, lstMessage.size());
            assertEquals("13900000000", lstMessage.get(0).Phone);
            assertEquals("MC8332 文本模式 text", lstMessage.get(0).Msg);
        } finally {
            oFFSMSSdk.stopSMSServer();
            oStandIn.stop();
        }
    }
}
