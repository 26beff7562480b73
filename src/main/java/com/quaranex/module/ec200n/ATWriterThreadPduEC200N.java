/*
 * Drives a cellular modem over a serial port in PDU mode from one worker thread that start
 * creates. The thread first sends a SIM query and spins until the shared READY flag in
 * SMSMessageMgr is set. It then asks for signal quality, network registration and the
 * service-centre number, and selects PDU mode. After that it loops every two seconds. When the
 * shared send queue is empty, it asks the modem for stored messages. Otherwise, it splits the text
 * into parts and sends each as a concatenated UCS2 PDU built around the service-centre number kept
 * in SMSMessageMgr. Modem replies are not read here; fixed pauses give the modem time between
 * commands.
 */
package com.quaranex.module.ec200n;

import com.quaranex.common.Serial_For_Smslib;
import com.quaranex.common.SmsUtils_sdk;
import com.quaranex.entity.SMSMessageMgr;
import com.quaranex.entity.SendSmsParam;
import com.quaranex.modulefactory.IsmsWriter;

import java.util.ArrayList;

public class ATWriterThreadPduEC200N implements IsmsWriter {

    Serial_For_Smslib SerialSmslib;
    private volatile boolean shutdown = false;
    private volatile boolean sendMs = false;
    /**
     * Counter behind each message's concatenation reference. Only the worker thread touches it.
     * The byte cast at its use keeps the low eight bits, so the reference repeats every 256
     * messages.
     */
    private int iRefNo = 0;
    /**
     * Characters per part. In UCS2 each character takes two octets, so 64 characters give 128
     * octets. Adding the 6 header octets gives 134 user-data octets, within the 140-octet limit of
     * one message.
     */
    static final int PDUlen = 64;
    static final int i7bitLen = 134;
    Thread t1 = null;

    /**
     * Passing true skips the whole send loop, though the setup commands are still written once.
     */
    public ATWriterThreadPduEC200N(Serial_For_Smslib oSerialSmslib, boolean _shutdown) {
        this.SerialSmslib = oSerialSmslib;
        this.shutdown = _shutdown;
    }

    @Override
    public void start() {
        t1 = new Thread() {
            public void run() {
                try {

                    // 获取CSCA，设置短信模式
                    String s_CPIN = "AT+CPIN ? \r";
                    char[] atCPIN = s_CPIN.toCharArray();
                    SerialSmslib.writeByte(atCPIN);
                    System.out.println("[ATReaderThreadPduEC200N]sSend-AT-Command:" + s_CPIN);

                    // 等待模块就绪
                    while (!SMSMessageMgr.getInstance().getREADY() && !SMSMessageMgr.getInstance().getREADY()) {
                    }
                    // The loop above exits only once READY is true, so this branch always runs.
                    // The four setup commands go out in a fixed order.
                    if (SMSMessageMgr.getInstance().getREADY()) {
                        // One command per pass: signal quality, registration, service-centre
                        // query, then PDU mode. The mode switch gets a 2000 ms pause instead of
                        // 500 ms.
                        for (int i = 0; i < 4; i++) {
                            if (i == 0) {
                                String sCNMI = "at+csq\r";
                                char[] atCNMI = sCNMI.toCharArray();
                                SerialSmslib.writeByte(atCNMI);
                                System.out.println("[ATReaderThreadPduEC200N]sSend-AT-Command:" + sCNMI);
                                Thread.sleep(500);
                            } else if (i == 1) {
                                String s_creg = "at+creg? \r";
                                char[] atCREG = s_creg.toCharArray();
                                SerialSmslib.writeByte(atCREG);
                                System.out.println("[ATReaderThreadPduEC200N]sSend-AT-Command:" + s_creg);
                                Thread.sleep(500);
                            } else if (i == 2) {
                                String s_CSCA = "AT+CSCA ? \r";
                                char[] atCSCA = s_CSCA.toCharArray();
                                SerialSmslib.writeByte(atCSCA);
                                System.out.println("[ATReaderThreadPduEC200N]sSend-AT-Command:" + s_CSCA);
                                Thread.sleep(500);
                            } else if (i == 3) {
                                String atCommand = "AT+CMGF=0\r";
                                char[] atOrder = atCommand.toCharArray();
                                SerialSmslib.writeByte(atOrder);
                                System.out.println("[ATReaderThreadPduEC200N]sSend-AT-Command:" + atCommand);
                                Thread.sleep(2000);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure in setup, including an interrupted sleep, only prints its
                    // message, and the send loop still starts.
                    System.out.println(e.getMessage());
                }

                while (!shutdown) {
                    try {
                        //短信发送---
                        if (SMSMessageMgr.getInstance().getREADY()) {

                            String sSendContext = null, sReceivedNum = null;
                            // Returns null when nothing is queued, which selects the polling
                            // branch below.
                            SendSmsParam oSendSmsParam = SMSMessageMgr.getInstance().delSendSmsParam();
                            if (oSendSmsParam == null) {
                                // Runs four passes and prints both flags on each. Commands go out
                                // only on passes 0 and 1: read the message at storage index 4,
                                // then list messages with status 4 (all messages in PDU mode).
                                for (int j = 0; j < 4; j++) {
                                    System.out.println("SmsUtils.getInstance().getOK():" + SMSMessageMgr.getInstance().getOK());
                                    System.out.println("SmsUtils.getInstance().getCR():" + SMSMessageMgr.getInstance().getCR());

                                    if (j == 0) {
                                        String s_CMGL = "AT+CMGR=4\r";
                                        char[] atCMGL = s_CMGL.toCharArray();
                                        SerialSmslib.writeByte(atCMGL);
                                        System.out.println("[ATReaderThreadPduEC200N]sSend-AT-Command:" + s_CMGL);
                                        Thread.sleep(2000);
                                    }
                                    if (j == 1) {
                                        String s_CMGL = "AT+CMGL=4\r";
                                        char[] atCMGL = s_CMGL.toCharArray();
                                        SerialSmslib.writeByte(atCMGL);
                                        System.out.println("[ATReaderThreadPduEC200N]sSend-AT-Command:" + s_CMGL);
                                        Thread.sleep(2000);
                                    }
                                }

                            } else {

                                sSendContext = oSendSmsParam.getContent();
                                sReceivedNum = oSendSmsParam.getPhone();
                                String sContent = null;
                                ArrayList<String> lstSendContext = new ArrayList<String>();
                                // A null text sends nothing, but the queued item is still
                                // consumed.
                                if (sSendContext != null) {

                                    /**
                                     * 按长短信头添加
                                     */
                                    if (sSendContext.length() > PDUlen) {
                                        // Cuts 64-character slices while more than 64 remain, and
                                        // adds the tail once it fits. For example, 130 characters
                                        // give parts of 64, 64 and 2, while 128 characters give 64
                                        // and 64. Text of 64 or fewer takes the else branch as a
                                        // single part.
                                        while (sSendContext.length() > PDUlen) {
                                            String sTempContext = sSendContext.substring(0, PDUlen);
                                            lstSendContext.add(sTempContext);
                                            sSendContext = sSendContext.substring(PDUlen);
                                            if (sSendContext.length() <= PDUlen) {
                                                lstSendContext.add(sSendContext);
                                            }
                                        }
                                    } else {
                                        lstSendContext.add(sSendContext);
                                    }

                                    // One reference number per message, the same in each of its parts
                                    String sRefNo = SmsUtils_sdk.byte2hex((byte) ++iRefNo);
                                    for (int i = 0; i < lstSendContext.size(); i++) {
                                        String sTempBody = lstSendContext.get(i);
                                        // Part number and total are one hex octet each, so 3
                                        // becomes "03" and 10 becomes "0A".
                                        String sSeriNo = SmsUtils_sdk.byte2hex((byte) (i + 1));
                                        // The total is the same for every part. Receivers need it,
                                        // together with the shared reference, to reassemble the
                                        // message.
                                        String sAllNo = SmsUtils_sdk.byte2hex((byte) lstSendContext.size());
                                        System.out.println("[ATReaderThreadPduEC200N]sAllNo: " + sAllNo + " , sSeriNo: " + sSeriNo);
                                        char[] chSendContext = null;

                                        // Three steps per part: reselect PDU mode, build the PDU
                                        // and announce its length with CMGS, then write the PDU
                                        // itself. The PDU is held in chSendContext, declared
                                        // outside this loop so step 2 can send what step 1 built.
                                        for (int j = 0; j < 3; j++) {
                                            System.out.println("SmsUtils.getInstance().getOK():" + SMSMessageMgr.getInstance().getOK());
                                            System.out.println("SmsUtils.getInstance().getCR():" + SMSMessageMgr.getInstance().getCR());

                                            if (j == 0) {
                                                String atCommand = "AT+CMGF=0\r";
                                                char[] atOrder = atCommand.toCharArray();
                                                SerialSmslib.writeByte(atOrder);
                                                System.out.println("[ATReaderThreadPduEC200N]sSend-AT-Command:" + atCommand);

                                                Thread.sleep(2000);
                                            } else if (j == 1) {
                                                // 获取短信中心号码
                                                String sCSCA = SMSMessageMgr.getInstance().getCSCA();
                                                // Spins without sleeping until some other thread
                                                // stores the service-centre number through setCSCA.
                                                while (sCSCA == null) {
                                                    sCSCA = SMSMessageMgr.getInstance().getCSCA();
                                                    if (sCSCA != null) {
                                                        break;
                                                    }
                                                }
                                                // 91 marks the service-centre number as
                                                // international format. The prefix that follows
                                                // counts the octets of type plus number: a
                                                // 16-hex-digit header is 8 octets, so "08" is
                                                // prepended.
                                                String sContextHeader = "91" + SmsUtils_sdk.addFandSwap(sCSCA);
                                                // Counts below 10 get a leading zero so the prefix
                                                // stays two characters. Larger counts are written in
                                                // decimal as they are.
                                                if ((sContextHeader.length() / 2) >= 10) {
                                                    sContextHeader = (sContextHeader.length() / 2) + sContextHeader;
                                                } else {
                                                    sContextHeader = ("0" + sContextHeader.length() / 2) + sContextHeader;
                                                }
                                                String sSendContextBody = null;
                                                String sTempReceivedNum = SmsUtils_sdk.sendReceivedNum(sReceivedNum);
                                                System.out.println(" [ATReaderThreadPduEC200N] SmsUtils.isUCS2(sTempBody) ");
                                                // The user-data length octet built from these bytes
                                                // is their count plus 6, for the six header octets.
                                                // If the encoder returns 128 bytes, the length octet
                                                // is 134.
                                                byte[] bySendContextPDU = SmsUtils_sdk.encodeUCS2_005100(sTempBody);

                                                // 长短信用户数据头：05 00 03 + 标识 + 总条数 + 序号
                                                sSendContextBody = SmsUtils_sdk.byte2hex((byte) (bySendContextPDU.length + 6)) + "05" + "0003" + sRefNo + sAllNo + sSeriNo + SmsUtils_sdk.bytesToHexString(bySendContextPDU);
                                                // After the destination field come 00 (protocol
                                                // identifier), 08 (the UCS2 data coding scheme) and
                                                // one more 00 octet, before the length and the user
                                                // data.
                                                sSendContextBody = sTempReceivedNum + "000800" + sSendContextBody;

                                                // The full PDU is the service-centre part followed
                                                // by the message part.
                                                sContent = sContextHeader + sSendContextBody;
                                                chSendContext = sContent.toCharArray();

                                                // The length counts only the message-part octets,
                                                // excluding the service-centre part, as PDU-mode
                                                // CMGS requires. A body of 300 hex characters gives
                                                // AT+CMGS=150.
                                                String atCommand = "AT+CMGS=" + sSendContextBody.length() / 2 + "\r";
                                                char[] atOrder = atCommand.toCharArray();
                                                SerialSmslib.writeByte(atOrder);
                                                System.out.println("[ATReaderThreadPduEC200N]sSend-ContextHeader:" + atCommand);

                                                Thread.sleep(2000);
                                            } else if (j == 2) {
                                                // The body goes out only after step 1 has built it.
                                                // The modem expects it after the CMGS line, ended by
                                                // the terminator.
                                                if (chSendContext != null) {
                                                    // PDU 后追加 Ctrl+Z 结束符
                                                    char[] newOrder = new char[chSendContext.length + 1];
                                                    System.arraycopy(chSendContext, 0, newOrder, 0, chSendContext.length);
                                                    newOrder[chSendContext.length] = 26;
                                                    SerialSmslib.writeByte(newOrder);
                                                    System.out.println("[ATReaderThreadPduEC200N]sSend-ContextBody:" + new String(chSendContext));
                                                    System.out.println("\r\n\r\n");
                                                    Thread.sleep(2000);
                                                }
                                            }
                                        }
                                        // Extra pause between parts, on top of the per-step
                                        // pauses.
                                        Thread.sleep(2000);
                                    }
                                    sendMs = false;
                                }
                            }
                        }
                        // Paces every pass, whether it polled or sent, to one command burst every
                        // two seconds or more.
                        Thread.sleep(2000);

                    } catch (InterruptedException ex) {
                        // Restores the interrupt flag. The loop then ends because shutdownRequest
                        // sets the stop flag before interrupting.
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
        // The flag must be set before the interrupt, so the thread sees it as soon as its sleep is
        // cut short.
        shutdown = true;
        t1.interrupt();
    }

}
