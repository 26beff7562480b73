/*
 * Pins the coding helpers to small worked values. encode7bit and encodeUCS2 put a length in front
 * (02 septets, 2 bytes), which the _005100 variants leave out.
 */
package com.quaranex.common;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SmsUtilsSdkTest {

    @Test
    public void sevenBitCoding() {
        // C8 is H (0x48) with i's lowest bit placed in bit 7, and 34 is i (0x69) shifted right by
        // one.
        assertEquals("02C834", SmsUtils_sdk.encode7bit("Hi"));
        assertEquals("Hi", SmsUtils_sdk.decode7bit("C834"));
        // the ninth character starts a new group of eight
        assertEquals("0141", SmsUtils_sdk.encode7bit("A"));
        assertEquals("123456789", SmsUtils_sdk.decode7bit(SmsUtils_sdk.encode7bit_005100("123456789")));
        // eight characters fill seven octets exactly
        assertEquals("Abcdefgh", SmsUtils_sdk.decode7bit(SmsUtils_sdk.encode7bit_005100("Abcdefgh")));
    }

    @Test
    public void ucs2Coding() throws Exception {
        assertArrayEquals(new byte[] {2, 0x4E, 0x2D}, SmsUtils_sdk.encodeUCS2("中"));
        assertEquals("4E2D00410020", SmsUtils_sdk.bytesToHexString(SmsUtils_sdk.encodeUCS2_005100("中A ")));
        assertEquals("中文 ok", SmsUtils_sdk.decodeUCS2("4E2D65870020006F006B"));
    }

    @Test
    public void numberSwappingForSendingAndReceiving() {
        // 86 is put in front, F pads the number to 14 digits, and then each pair swaps: 86 becomes
        // 68 and 0F becomes F0.
        assertEquals("683108108300F0", SmsUtils_sdk.addFandSwap("13800138000"));
        assertEquals("13800138000", SmsUtils_sdk.delFandSwap("683108108300F0"));
        // After 51 and 00, 0D counts the 13 digits of the number with its 86, and 91 marks it as
        // international.
        assertEquals("51000D91683108108300F0", SmsUtils_sdk.sendReceivedNum("13800138000"));
    }

    @Test
    public void senderAndTimeStampFromADeliverPdu() {
        String sPdu = "0891683119325476F8040D91683118325476F90008" + "62216191030032" + "02" + "4E2D";
        assertEquals("13812345679", SmsUtils_sdk.getReceivedPhoneNo(sPdu));
        assertEquals("2026121619300023", SmsUtils_sdk.getReceivedTime(sPdu));
    }
}
