/*
 * Demonstrates the SMS SDK end to end: it opens the modem on a fixed serial port, sends one test
 * message, then leaves a background thread that logs the last error code and any received messages
 * once per second. A small helper formats the current time as a timestamp with a two-digit year.
 */
package com.quaranex;

import com.quaranex.entity.SMSRecvMsg;
import com.quaranex.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CMSMSSdkTest {
    public static void main(String[] args) {
        FFSMSSdk oFFSMSSdk = new FFSMSSdk("COM12", 115200);
        try {
            boolean bStart = oFFSMSSdk.startSMSServer();
            if(bStart){
                Logger.info(" is start success");
            }else {
                Logger.info(" is start false");
            }
            // The send is attempted even when start-up reported failure, and sendSMSMsg only
            // returns once the message manager reports OK.
            boolean bSend = oFFSMSSdk.sendSMSMsg("This is test context 12341", "13900000000");
            Logger.info("[FFSMSSdkDemo]bSend: "+bSend);
        } catch (Exception e) {
            Logger.info("[FFSMSSdkDemo]Exception  "+e.getMessage());
        }

        // The loop never exits, and because this is an ordinary non-daemon thread it keeps the JVM
        // running after main returns.
        Thread t1 = new Thread() {
            public void run() {
                while (true) {
                    try {
                        Logger.info("[FFSMSSdkDemo]getLastError: "+oFFSMSSdk.getLastError());
                        ArrayList<SMSRecvMsg> lstSMSMessage = oFFSMSSdk.recvSMSMsg();
                        // A null or empty list means there is nothing to log on this pass.
                        if(lstSMSMessage != null && lstSMSMessage.size() > 0) {
                            for (int i = 0; i < lstSMSMessage.size(); i++) {
                                SMSRecvMsg oSMSMessage = lstSMSMessage.get(i);
                                Logger.info("[FFSMSSdkDemo]得到短信猫接收短信的信息   Context = " + oSMSMessage.Msg + " time=" + oSMSMessage.RecvTime + "  phnoeNo= " + oSMSMessage.Phone);
                            }
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Logger.info("[FFSMSSdkDemo]InterruptedException  "+e.getMessage());
                    }
                }
            }
        };
        t1.start();
    }



    public static String genNowTimeString() {

        long ltime = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sDayTime = df.format(ltime);
        // Dropping the first two characters of the 19-character formatted text removes the century
        // digits, leaving yy-MM-dd HH:mm:ss in 17 characters.
        sDayTime = sDayTime.substring(2, sDayTime.length());

        return sDayTime;
    }
}
