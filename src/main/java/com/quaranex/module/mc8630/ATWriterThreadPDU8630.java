/*
 * Drives an mc8630 module over a serial link on one background thread. The thread sends a status
 * query, waits on the shared SMSMessageMgr ready flag, and then polls that manager once a second
 * for queued send requests. Each message is split into chunks of at most 35 characters. Each chunk
 * goes out as three timed writes: the number command, the UCS2 body, and a reply built from the
 * manager's HCMGS value. start must run before shutdownRequest, because only start assigns t1.
 */
package com.quaranex.module.mc8630;

import com.quaranex.common.Serial_For_Smslib;
import com.quaranex.common.SmsUtils_sdk;
import com.quaranex.entity.SMSMessageMgr;
import com.quaranex.entity.SendSmsParam;
import com.quaranex.modulefactory.IsmsWriter;

import java.util.ArrayList;

public class ATWriterThreadPDU8630 implements IsmsWriter {

    Serial_For_Smslib SerialSmslib = null;

    private volatile boolean shutdown = false;
    /**
     * Tracks whether a queued request was found on the current pass, and is cleared after its
     * chunks are sent.
     */
    private volatile boolean sendMs = false;
    Thread t1 = null;

    public ATWriterThreadPDU8630(Serial_For_Smslib oSerialSmslib, boolean _shutdown) {
        super();
        this.SerialSmslib = oSerialSmslib;
        this.shutdown = _shutdown;
    }

    @Override
    public void start() {
        t1 = new Thread() {

            @Override
            public void run() {
                try {
                    // This class never sets the ready flag that the loop below waits on; it only
                    // reads it from the manager.
                    String s_CPIN = "AT+CPIN ? \r";
                    char[] atCPIN = s_CPIN.toCharArray();
                    SerialSmslib.writeByte(atCPIN);
                    System.out.println("[ATWriterThreadPDU8630]sSend-AT-Command:" + s_CPIN);

                    // Busy-waits with no sleep until the manager reports ready; the two checks in
                    // the condition are the same.
                    while (!SMSMessageMgr.getInstance().getREADY() && !SMSMessageMgr.getInstance().getREADY()) {

                    }

                    // The settings command goes out only if ready is already true when the wait
                    // ends.
                    if (SMSMessageMgr.getInstance().getREADY()) {

                        String s_CNMI = "AT^HSMSSS=0,0,1,0\r";
                        char[] atCNMI = s_CNMI.toCharArray();
                        SerialSmslib.writeByte(atCNMI);
                        System.out.println("[ATWriterThreadPDU8630]sSend-AT-Command: " + s_CNMI);
                    }

                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }

                while (!shutdown) {
                    try {

                        // While the module is not ready, nothing is taken from the queue and the
                        // thread just sleeps a second.
                        if (SMSMessageMgr.getInstance().getREADY()) {
                            String sSendContext = null;
                            String sReceivedNum = null;
                            // A null result leaves both content and number null, and nothing is
                            // sent this pass.
                            SendSmsParam oSendSmsParam = SMSMessageMgr.getInstance().delSendSmsParam();
                            if (oSendSmsParam != null) {
                                sSendContext = oSendSmsParam.getContent();
                                sReceivedNum = oSendSmsParam.getPhone();
                            }

                            // If the first take returned nothing, a second take is tried;
                            // otherwise sendMs is set until the chunks are done.
                            if (sSendContext == null && sReceivedNum == null && sendMs == false) {
                                oSendSmsParam = SMSMessageMgr.getInstance().delSendSmsParam();
                                if (oSendSmsParam != null) {
                                    sSendContext = oSendSmsParam.getContent();
                                    sReceivedNum = oSendSmsParam.getPhone();
                                }
                            } else {
                                sendMs = true;
                            }

                            // 有了sSendContext
                            String sTempContext = "";
                            ArrayList<String> lstSendContext = new ArrayList<>();
                            if (sSendContext != null) {

                                // split the content into chunks of at most 35 characters
                                if (sSendContext.length() > 35) {
                                    while (sSendContext.length() > 35) {
                                        sTempContext = sSendContext.substring(0, 35);
                                        lstSendContext.add(sTempContext);
                                        sSendContext = sSendContext.substring(35);
                                        // The remainder is added inside the loop, because the loop
                                        // exits as soon as it is 35 or shorter.
                                        if (sSendContext.length() <= 35) {
                                            lstSendContext.add(sSendContext);
                                        }
                                    }
                                } else {
                                    lstSendContext.add(sSendContext);

                                }

                                for (int i = 0; i < lstSendContext.size(); ++i) {
                                    sTempContext = lstSendContext.get(i);
                                    // Steps j = 0, 1 and 2 run in a fixed order, each followed by
                                    // a 2-second pause, so one chunk takes about 8 seconds
                                    // including the pause after the loop.
                                    for (int j = 0; j < 3; ++j) {
                                        System.out.println("SmsUtils.getInstance().getOK(): " + SMSMessageMgr.getInstance().getOK());
                                        System.out.println("SmsUtils.getInstance().getCR(): " + SMSMessageMgr.getInstance().getCR());
                                        if (j == 0) {
                                            String atCommand = "AT^HCMGS=\"" + sReceivedNum + "\"\r";
                                            char[] atOrder = atCommand.toCharArray();
                                            SerialSmslib.writeByte(atOrder);
                                            System.out.println("[ATWriterThreadPDU8630]sSend-AT-Command: " + atCommand);
                                            Thread.sleep(2000);
                                        } else if (j == 1) {
                                            byte[] atTempBody = SmsUtils_sdk.encode8630UCS2(sTempContext);
                                            // Two extra bytes are reserved for the 0x00 and 0x1a
                                            // terminators written below.
                                            byte[] newOrder = new byte[atTempBody.length + 2];
                                            System.arraycopy(atTempBody, 0, newOrder, 0, atTempBody.length);
                                            // terminate the body with 0x00 and Ctrl-Z
                                            newOrder[atTempBody.length] = 0x00;
                                            newOrder[atTempBody.length + 1] = 0x1a;
                                            SerialSmslib.writeByte8332(newOrder);
                                            System.out.println("[ATWriterThreadPDU8630]sSend-ContextBody:" + new String(newOrder));
                                            System.out.println("\r\n\r\n");
                                            Thread.sleep(2000);
                                        } else if (j == 2) {
                                            // The value is read from the manager at send time, so
                                            // it reflects whatever was last stored there.
                                            String sHCMGS = SMSMessageMgr.getInstance().getHCMGS();
                                            String sCMGS = "^HCMGS:" + sHCMGS + "\r";
                                            char[] atCMGS = sCMGS.toCharArray();
                                            SerialSmslib.writeByte(atCMGS);
                                            System.out.println("[ATWriterThreadPDU8630]sSend-AT-Command: " + sCMGS);
                                            Thread.sleep(2000);
                                            // The break ends the step loop right after the third
                                            // step.
                                            break;
                                        }
                                    }
                                    Thread.sleep(2000);
                                }

                                // Reset after every chunk is sent, so the next pass may take a new
                                // request again.
                                sendMs = false;
                            }
                        }

                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // This restores the interrupt flag; the loop exits only when shutdown is
                        // true, which shutdownRequest sets before interrupting.
                        Thread.currentThread().interrupt();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }

            }
        };
        t1.start();
    }

    @Override
    public final void shutdownRequest() {
        shutdown = true;
        // This throws NullPointerException if start was never called, since t1 is still null.
        t1.interrupt();
    }

}
