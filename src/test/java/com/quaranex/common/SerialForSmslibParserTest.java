/*
 * Feeds hand-built reply text straight to the parsing methods of Serial_For_Smslib and checks what
 * each leaves in the SMSMessageMgr singleton and which AT+CMGD deletes it writes. All tests share
 * one port opened in @BeforeClass and one daemon thread copying the far end into sbWritten; that
 * buffer only grows, so checks search it. The singleton also carries over between tests, so most
 * tests first drain its received queue.
 */
package com.quaranex.common;

import com.quaranex.FFSMSSdk;
import com.quaranex.entity.SMSMessageMgr;
import com.quaranex.entity.SMSRecvMsg;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The reply parsers on a port opened on one end of a socat pair; the other end shows what is written. */
public class SerialForSmslibParserTest {
    static final String PORT = new File("target/parser-a").getAbsolutePath();
    static final StringBuffer sbWritten = new StringBuffer();
    static Process oSocat;
    static Serial_For_Smslib oSerial;

    static final String CENTRE = "0891683119325476F8";
    /**
     * The readBytesCMGL tests expect RecvTime to be "20" plus this value with each digit pair
     * swapped; readBytesMU509 expects the same without the last pair.
     */
    static final String STAMP = "62216191030032";

    @BeforeClass
    public static void openPortOnSocatPair() throws Exception {
        final File oOtherEnd = new File("target/parser-b");
        oSocat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PORT, "pty,raw,echo=0,link=" + oOtherEnd.getAbsolutePath()).start();
        while (!new File(PORT).exists() || !oOtherEnd.exists()) {
            Thread.sleep(100);
        }
        oSerial = new Serial_For_Smslib();
        assertTrue(oSerial.openPort(PORT, 115200));
        Thread t1 = new Thread() {
            public void run() {
                try {
                    // Reads the far end byte by byte; the daemon flag set below keeps this
                    // blocking thread from holding the JVM open.
                    InputStream oIn = new FileInputStream(oOtherEnd);
                    int iByte;
                    while ((iByte = oIn.read()) >= 0) {
                        sbWritten.append((char) iByte);
                    }
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        };
        t1.setDaemon(true);
        t1.start();
    }

    @AfterClass
    public static void closePort() {
        oSerial.closePort();
        oSocat.destroy();
    }

    /** An SMS-DELIVER PDU from 8613812345679 in international form. */
    static String deliver(String sFirstOctet, String sDcs, String sUserData) {
        // The originator field is 0D91 plus the digits, followed by PID 00 and the given DCS.
        // Callers pass first octet 04, or 44 when the user data starts with a header, and DCS 00
        // for 7-bit or 08 for UCS-2.
        return CENTRE + sFirstOctet + "0D91683118325476F9" + "00" + sDcs + STAMP + sUserData;
    }

    static String ucs2(String sText) throws Exception {
        // Gives the hex of the UCS-2 bytes with no length octet (compare encodeUCS2 in
        // SmsUtilsSdkTest), so callers write the user-data length themselves.
        return SmsUtils_sdk.bytesToHexString(SmsUtils_sdk.encodeUCS2_005100(sText));
    }

    static void waitForWritten(String sText) throws InterruptedException {
        for (int i = 0; i < 50 && sbWritten.indexOf(sText) < 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(sbWritten.toString(), sbWritten.indexOf(sText) >= 0);
    }

    static void assertOneQueued(String sMsg, String sPhone, String sRecvTime) {
        // Taking the queue also empties it, which is why each later assertOneQueued sees only the
        // messages just parsed.
        List<SMSRecvMsg> lstMessage = SMSMessageMgr.getInstance().delRecvCMGLMessage();
        assertEquals(1, lstMessage.size());
        assertEquals(sMsg, lstMessage.get(0).Msg);
        assertEquals(sPhone, lstMessage.get(0).Phone);
        assertEquals(sRecvTime, lstMessage.get(0).RecvTime);
    }

    @Test
    public void readBytesCMGLQueuesEachEntryDeletesItAndJoinsParts() throws Exception {
        SMSMessageMgr.getInstance().delRecvCMGLMessage();
        // The user-data length 0C (12 octets) is the 6-octet header 050003A10201 (reference A1,
        // part 1 of 2) plus 6 octets for three UCS-2 characters. Part 2's length of 10 hex (16) is
        // 6 + 5 × 2.
        String sPart1 = deliver("44", "08", "0C050003A10201" + ucs2("你好，"));
        String sPart2 = deliver("44", "08", "10050003A10202" + ucs2("world"));
        // This chunk holds a whole 7-bit message and only part 1 of the other, so both entries are
        // deleted yet only Hello is queued; part 1 waits until part 2 arrives in a later call.
        oSerial.readBytesCMGL(PORT, "\r\n+CMGL: 1,0,,25\r\n" + deliver("04", "00", SmsUtils_sdk.encode7bit("Hello"))
                + "\r\n+CMGL: 2,0,,32\r\n" + sPart1 + "\r\n\r\nOK\r\n");
        waitForWritten("AT+CMGD=1\r");
        waitForWritten("AT+CMGD=2\r");

        assertOneQueued("Hello", "13812345679", "2026121619300023");

        oSerial.readBytesCMGL(PORT, "\r\n+CMGL: 3,0,,36\r\n" + sPart2 + "\r\n\r\nOK\r\n");
        waitForWritten("AT+CMGD=3\r");
        assertOneQueued("你好，world", "13812345679", "2026121619300023");

        // The sender's digits hold "0008", which is not the coding.
        oSerial.readBytesCMGL(PORT, "\r\n+CMGL: 7,0,,25\r\n" + CENTRE + "040D91" + SmsUtils_sdk.addFandSwap("13800080008")
                + "0000" + STAMP + SmsUtils_sdk.encode7bit("Hello") + "\r\n\r\nOK\r\n");
        assertOneQueued("Hello", "13800080008", "2026121619300023");
    }

    @Test
    public void readBytesCMGLJoinsTenPartsListedLastFirst() throws Exception {
        SMSMessageMgr.getInstance().delRecvCMGLMessage();
        StringBuilder sbChunk = new StringBuilder();
        // Part 10 is listed first, yet the expected text runs p1 to p10, so parts are joined by
        // part number rather than by listing order.
        for (int i : new int[] {10, 1, 2, 3, 4, 5, 6, 7, 8, 9}) {
            sbChunk.append("\r\n+CMGL: " + (20 + i) + ",0,,30\r\n").append(deliver("44", "08", "0E050003A10A"
                    + SmsUtils_sdk.byte2hex((byte) i) + ucs2("p" + i + ",")));
        }
        oSerial.readBytesCMGL(PORT, sbChunk + "\r\n\r\nOK\r\n");
        assertOneQueued("p1,p2,p3,p4,p5,p6,p7,p8,p9,p10,", "13812345679", "2026121619300023");
    }

    @Test(timeout = 20000)
    public void serviceCentreIsReadAfterAnEarlierCommaAndACutReplyEnds() throws Exception {
        oSerial.readBytesCMGL(PORT, "\r\n+CSCA: \"+8613800200500\"\r\n");
        // The OK line's comma comes before +CSCA, yet the number must still be read from the +CSCA
        // line, with its +86 dropped.
        oSerial.readBytesMU509(PORT, "\r\nOK,\r\n+CSCA: \"+8613900001111\",145\r\n");
        assertEquals("13900001111", SMSMessageMgr.getInstance().getCSCA());
        oSerial.readByte(PORT, "\r\nOK,\r\n+CSCA: \"+8613800200500\",145\r\n");
        assertEquals("13800200500", SMSMessageMgr.getInstance().getCSCA());
    }

    @Test(timeout = 20000)
    public void readBytesCMGLReturnsOnAChunkCutInAnEntryAndKeepsItStored() throws Exception {
        SMSMessageMgr.getInstance().delRecvCMGLMessage();
        String sPdu = deliver("04", "00", SmsUtils_sdk.encode7bit("Hello"));
        // Entry 5 is cut off after 30 hex digits: entry 4 is still queued and deleted, while entry
        // 5 is neither queued nor deleted.
        oSerial.readBytesCMGL(PORT, "\r\n+CMGL: 4,0,,25\r\n" + sPdu + "\r\n+CMGL: 5,0,,25\r\n" + sPdu.substring(0, 30));
        waitForWritten("AT+CMGD=4\r");
        assertOneQueued("Hello", "13812345679", "2026121619300023");
        oSerial.readBytesCMGL(PORT, "\r\n+CMGL: 6,0,,24\r\n");
        oSerial.readBytesCMGL(PORT, "\r\n+CMGL: 5,0,,25\r\n" + sPdu + "\r\n\r\nOK\r\n");
        waitForWritten("AT+CMGD=5\r");
        assertOneQueued("Hello", "13812345679", "2026121619300023");
        // Equal first and last positions show that entry 5 was deleted once, and only after it
        // came whole.
        assertEquals(sbWritten.indexOf("AT+CMGD=5\r"), sbWritten.lastIndexOf("AT+CMGD=5\r"));
        assertFalse(sbWritten.toString().contains("AT+CMGD=6\r"));
    }

    @Test
    public void moduleAnsweringErrorGivesLastError2() throws Exception {
        SMSMessageMgr.getInstance().setERROR(0);
        oSerial.readBytesCMGL(PORT, "\r\nERROR\r\n");
        // A new FFSMSSdk on the same path reads this error, so the error is kept in the shared
        // state rather than in one instance.
        assertEquals(2, new FFSMSSdk(PORT, 115200).getLastError());
    }

    @Test(timeout = 20000)
    public void readBytesMU509ReadsTheNationalNumberLayout() throws Exception {
        SMSMessageMgr.getInstance().delRecvCMGLMessage();
        // National layout: 0B counts 11 digits with type 81 and no 86 prefix; DCS 08 and user-data
        // length 04 cover two UCS-2 characters.
        String sPdu = CENTRE + "04" + "0B81" + "3118325476F9" + "0008" + STAMP + "04" + ucs2("短信");
        oSerial.readBytesMU509(PORT, "\r\n+CMGL: 108,0,,23\r\n" + sPdu + "\r\n\r\nOK\r\n");
        assertOneQueued("短信", "13812345679", "20261216193000");
        sPdu = CENTRE + "04" + "0B81" + "3118325476F9" + "0000" + STAMP + SmsUtils_sdk.encode7bit("Hello MU509");
        oSerial.readBytesMU509(PORT, "\r\n+CMGL: 2,0,,23\r\n" + sPdu + "\r\n\r\nOK\r\n");
        assertOneQueued("Hello MU509", "13812345679", "20261216193000");
        oSerial.readBytesMU509(PORT, "\r\n+CMGL: 1,0,,23\r\n");
    }

    @Test(timeout = 20000)
    public void readBytes8332PDUQueuesNoticeIndexAndMessage() throws Exception {
        SMSMessageMgr.getInstance().delRecvCMGLMessage();
        // The returned value is the index of the last +CMTI notice; each notice's index is queued
        // as its own list.
        assertEquals("4", oSerial.readBytes8332PDU(PORT, "\r\n+CMTI: \"MT\",3\r\n\r\n+CMTI: \"MT\",4\r\n"));
        assertEquals(Arrays.asList("3"), SMSMessageMgr.getInstance().delCMGL8332());
        assertEquals(Arrays.asList("4"), SMSMessageMgr.getInstance().delCMGL8332());

        // The number here is ASCII hex rather than swapped digits, and the time is plain digits;
        // the expected RecvTime is "20" plus those digits.
        String sCMGR = "0B00" + SmsUtils_sdk.bytesToHexString("13812345679".getBytes("US-ASCII")) + "00"
                + "261216193000" + "00" + "06" + "000000000000" + "04" + ucs2("测试");
        oSerial.readBytes8332PDU(PORT, "\r\n+CMGR: 0\r\n" + sCMGR + "\r\n\r\nOK\r\n");
        assertOneQueued("测试", "13812345679", "20261216193000");
    }

    @Test(timeout = 20000)
    public void readBytes8332TEXTReadsTheTextReplyAsHex() throws Exception {
        SMSMessageMgr.getInstance().delRecvCMGLMessage();
        assertEquals("4", oSerial.readBytes8332TEXT(PORT, "\r\n+CMTI: \"MT\",3\r\n\r\n+CMTI: \"MT\",4\r\n".getBytes("US-ASCII")));
        assertEquals(Arrays.asList("3", "4"), SMSMessageMgr.getInstance().delCMGL8332());
        assertEquals(Arrays.asList("3", "4"), SMSMessageMgr.getInstance().delCMGL8332());
        oSerial.readBytes8332TEXT(PORT, ("\r\n+CMGR: \"REC UNREAD\",\"13812345679\",\"26/12/16 19:30:00\",0\r\n"
                + "Hello 8332\r\n\r\nOK\r\n").getBytes("US-ASCII"));
        assertOneQueued("Hello 8332", "13812345679", "26-12-16 19:30:00");
    }

    @Test
    public void readByteRecordsOnlyTheFirstMatchingAnswer() throws Exception {
        SMSMessageMgr.getInstance().setOK(false);
        // This reply also ends in OK, but only the model line is acted on: the type is set, OK
        // stays false, and the call returns true.
        assertTrue(oSerial.readByte(PORT, "\r\nMC8332\r\n\r\nOK\r\n"));
        assertEquals("MC8332", SMSMessageMgr.getInstance().getSmsType());
        assertFalse(SMSMessageMgr.getInstance().getOK());

        assertFalse(oSerial.readByte(PORT, "\r\n+CSCA: \"+8613912345678\",145\r\n\r\nOK\r\n"));
        assertEquals("13912345678", SMSMessageMgr.getInstance().getCSCA());
        assertFalse(SMSMessageMgr.getInstance().getOK());

        assertTrue(oSerial.readByte(PORT, "\r\nOK\r\n"));
        assertTrue(SMSMessageMgr.getInstance().getOK());
    }
}
