/*
 * Checks how sendSMSMsg queues into the shared SMSMessageMgr when no port is open. Blank text
 * returns true but queues nothing, and a comma list queues one SendSmsParam per nonblank number,
 * in list order.
 */
package com.quaranex;

import com.quaranex.entity.SMSMessageMgr;
import com.quaranex.entity.SendSmsParam;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FFSMSSdkSendRulesTest {

    @Test
    public void queuesOneMessagePerNumberAndSkipsBlankTextOrNumbers() {
        // Sets the shared OK flag first, because no started writer is here to bring it.
        SMSMessageMgr.getInstance().setOK(true);
        FFSMSSdk oFFSMSSdk = new FFSMSSdk("COM12", 115200);
        assertTrue(oFFSMSSdk.sendSMSMsg("  ", "13900000000"));
        assertNull(SMSMessageMgr.getInstance().delSendSmsParam());

        assertTrue(oFFSMSSdk.sendSMSMsg("hello", "13900000000, ,13911112222,"));
        SendSmsParam oFirst = SMSMessageMgr.getInstance().delSendSmsParam();
        SendSmsParam oSecond = SMSMessageMgr.getInstance().delSendSmsParam();
        // Null here shows that the blank entry and the trailing empty entry were skipped.
        assertNull(SMSMessageMgr.getInstance().delSendSmsParam());
        assertEquals("13900000000", oFirst.getPhone());
        assertEquals("13911112222", oSecond.getPhone());
        assertEquals("hello", oSecond.getContent());
    }
}
