package com.quaranex;

import com.quaranex.entity.SMSRecvMsg;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Test helper: runs stubs/ModemStandIn.java behind socat on a pseudo-terminal, and collects what
 * the stand-in prints on stderr.
 */
public class StandInRunner {
    public final String PortPath;
    final Process oProcess;
    final List<String> lstLines = Collections.synchronizedList(new ArrayList<String>());

    public StandInRunner(String sModel, String sPortPath) throws Exception {
        PortPath = new File(sPortPath).getAbsolutePath();
        oProcess = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + PortPath,
                "EXEC:java stubs/ModemStandIn.java " + sModel).start();
        Thread t1 = new Thread() {
            public void run() {
                try {
                    BufferedReader oReader = new BufferedReader(new InputStreamReader(oProcess.getErrorStream(), "UTF-8"));
                    String sLine;
                    while ((sLine = oReader.readLine()) != null) {
                        System.err.println(sLine);
                        lstLines.add(sLine);
                    }
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                }
            }
        };
        t1.setDaemon(true);
        t1.start();
        assertTrue("stand-in ready", waitForSent(" ready", 1, 60000));
    }

    /** Waits until at least iCount stand-in lines contain sText. */
    public boolean waitForSent(String sText, int iCount, long lMillis) throws InterruptedException {
        long lEnd = System.currentTimeMillis() + lMillis;
        while (System.currentTimeMillis() < lEnd) {
            if (sent(sText).size() >= iCount) {
                return true;
            }
            Thread.sleep(200);
        }
        return false;
    }

    public List<String> sent(String sText) {
        List<String> lstFound = new ArrayList<String>();
        synchronized (lstLines) {
            for (String sLine : lstLines) {
                if (sLine.contains(sText)) {
                    lstFound.add(sLine);
                }
            }
        }
        return lstFound;
    }

    public void stop() {
        oProcess.destroy();
    }

    /** Polls recvSMSMsg until iCount messages came, then for lQuietMillis more; sorted by phone. */
    public static List<SMSRecvMsg> receive(FFSMSSdk oFFSMSSdk, int iCount, long lQuietMillis) throws InterruptedException {
        List<SMSRecvMsg> lstMessage = new ArrayList<SMSRecvMsg>();
        long lEnd = System.currentTimeMillis() + 90000;
        while (lstMessage.size() < iCount && System.currentTimeMillis() < lEnd) {
            lstMessage.addAll(oFFSMSSdk.recvSMSMsg());
            Thread.sleep(500);
        }
        Thread.sleep(lQuietMillis);
        lstMessage.addAll(oFFSMSSdk.recvSMSMsg());
        Collections.sort(lstMessage, new Comparator<SMSRecvMsg>() {
            public int compare(SMSRecvMsg a, SMSRecvMsg b) {
                return a.Phone.compareTo(b.Phone);
            }
        });
        return lstMessage;
    }

    /**
     * Sends one 105-character text, mixing Chinese and ASCII, to two numbers on a stand-in of the
     * model, and checks each part reaches it and each message comes back once, whole, with its
     * number. Its second part of 41 characters is listed with a TPDU length of 108.
     */
    public static void sendLongTextToTwoNumbers(String sModel, long lQuietMillis) throws Exception {
        String sText = "长短信测试 long SMS test: 这条短信有中文也有ASCII，长度超过六十四个字符，所以要分成两段发送，再在接收端按顺序拼接起来。 The second part has 41 characters.";
        StandInRunner oStandIn = new StandInRunner(sModel, "target/" + sModel);
        FFSMSSdk oFFSMSSdk = new FFSMSSdk(oStandIn.PortPath, 115200);
        try {
            assertTrue(oFFSMSSdk.startSMSServer());
            // the module answers the writer's start-up commands with OK before the send
            Thread.sleep(3000);
            assertTrue(oFFSMSSdk.sendSMSMsg(sText, "13900000000,13911112222"));
            assertTrue(oStandIn.waitForSent(" to 1391111222", 2, 90000));
            assertEquals(2, oStandIn.sent("(part 1/2): " + sText.substring(0, 64)).size());
            assertEquals(2, oStandIn.sent("(part 2/2): " + sText.substring(64)).size());

            List<SMSRecvMsg> lstMessage = receive(oFFSMSSdk, 2, lQuietMillis);
            assertEquals(2, lstMessage.size());
            assertEquals("13900000000", lstMessage.get(0).Phone);
            assertEquals("13911112222", lstMessage.get(1).Phone);
            assertEquals(sText, lstMessage.get(0).Msg);
            assertEquals(sText, lstMessage.get(1).Msg);
        } finally {
            oFFSMSSdk.stopSMSServer();
            oStandIn.stop();
        }
    }

    /** Runs the call with System.out captured, and returns what it printed. */
    public static String captureOut(Runnable oCall) {
        PrintStream oOld = System.out;
        ByteArrayOutputStream oBuffer = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(oBuffer, true, "UTF-8"));
            oCall.run();
            return new String(oBuffer.toByteArray(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setOut(oOld);
        }
    }
}
