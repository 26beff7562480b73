/*
 * Checks that a port answering as an MC8630 is reported as that model and that a sent text goes
 * out through AT^HCMGS.
 */
package com.quaranex;

import com.quaranex.entity.SMSMessageMgr;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MC8630SendTest {

    /** sendSMSMsg waits for an OK that only a started writer brings. */
    @Test(timeout = 60000)
    public void detectedMC8630SendsThroughHCMGS() throws Exception {
        StandInRunner oStandIn = new StandInRunner("MC8630", "target/mc8630");
        FFSMSSdk oFFSMSSdk = new FFSMSSdk(oStandIn.PortPath, 115200);
        try {
            assertTrue(oFFSMSSdk.startSMSServer());
            // The model is read from the SMSMessageMgr instance, so startSMSServer must have
            // finished detecting it before this check.
            assertEquals("MC8630", SMSMessageMgr.getInstance().getSmsType());
            assertTrue(oFFSMSSdk.sendSMSMsg("MC8630 测试 text", "13900000000"));
            assertTrue(oStandIn.waitForSent("AT^HCMGS to 13900000000: MC8630 测试 text", 1, 30000));
        } finally {
            oFFSMSSdk.stopSMSServer();
            oStandIn.stop();
        }
    }
}
