/*
 * Drives an AT-command SMS modem over one jSerialComm serial port, shared through a lazily created
 * static instance. openPort derives a post-write pause from the baud rate, registers a listener
 * that reads whatever bytes are waiting, decodes them as UTF-8 and passes each chunk to
 * readBytesCMGL, then sets 8N1 with no flow control and opens the port. The parsers search a chunk
 * for modem replies: listed or read messages, send confirmations, the service centre number, SIM
 * ready, model names, OK, ERROR and the > prompt. They record what they find in the SMSMessageMgr
 * singleton and queue received messages through addRecCMGLMessage. Writes serialize on WriterLock
 * and pause FrameInterval ms, and readBytesCMGL itself writes AT+CMGD deletions from the listener
 * thread; the other parsers are public methods that nothing in this class calls.
 */
package com.quaranex.common;

import com.quaranex.entity.SMSMessageMgr;
import com.quaranex.entity.SMSRecvMsg;
import com.quaranex.logger.Logger;
import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance owns at most one SerialPort at a time; closePort releases it and a later openPort
 * can fetch a fresh one by name.
 */
public class Serial_For_Smslib  {
    /**
     * Null until the first openPort and again after closePort; every write and parse method checks
     * it and skips its work when it is null, though the parsers still sleep FrameInterval.
     */
    private SerialPort serialPort;
    /**
     * Created on the first getInstance call; being public and non-final, it can also be replaced
     * or cleared directly by outside code.
     */
    public static Serial_For_Smslib SerialSmslib = null;
    /**
     * Taken by the data listener around each read-and-parse, so two data events are handled one
     * after the other; it stays held through any AT+CMGD writes and the closing sleep inside
     * readBytesCMGL.
     */
    ReentrantLock ReaderLock=new ReentrantLock();
    /**
     * Held across a write and the FrameInterval sleep that follows it, so writes from different
     * threads never interleave and each starts at least FrameInterval ms after the previous one
     * finished.
     */
    ReentrantLock WriterLock=new ReentrantLock();

    int PortId;// 串口号COM
    int Baudrate;// 串口波特率
    int TimeOut=10;// 串口超时
    int FunCode=3;// 串口功能码
    int DataLen=4;// 串口发送数据字节数
    /**
     * Extra milliseconds that getFrameInterval adds on top of the transmit time of Bytes bytes;
     * openPort passes both values.
     */
    int AppendMillsec=38;// 帧间隔附加毫秒数
    /**
     * Byte count passed to getFrameInterval as the data length; with the 4 bytes the formula adds,
     * it times 94 bytes per frame.
     */
    int Bytes=90;
    /**
     * Zero until openPort runs; every write sleeps this long while holding WriterLock, and each
     * parser sleeps it before returning unless an exception cut it short, so both the send and
     * receive paths are throttled by it.
     */
    int FrameInterval;
    /**
     * Lazily creates the shared instance on the first call; later calls return that same object
     * unless SerialSmslib has been reassigned.
     */
    public static Serial_For_Smslib getInstance(){
        if(SerialSmslib == null){
            SerialSmslib = new Serial_For_Smslib();
        }
        return SerialSmslib;
    }
    /**
     * 打开串口
     * @param sPortStr 串口名称（根据实际串口名称输入）
     * @param iBaudrate 波特率（根据实际串口波特率输入）
     */
    public boolean openPort(final String sPortStr, final int iBaudrate ) {

        // Computed before the port is fetched or opened, so FrameInterval reflects this baud rate
        // even when opening fails; at 115200 baud it comes to 48 ms, as traced in
        // getFrameInterval.
        FrameInterval=getFrameInterval(AppendMillsec ,Bytes, iBaudrate);
        // A port object kept from an earlier openPort is reused; after closePort has nulled it, a
        // new one is looked up by name.
        if(serialPort == null){
            serialPort= SerialPort.getCommPort(sPortStr);
        }

        // The listener is attached before the port is opened and calls readBytesCMGL for every
        // chunk, so incoming data is parsed with the EC200N listing rules whatever model the modem
        // reports.
        serialPort.addDataListener(new SerialPortDataListener() {
            @Override
            public int getListeningEvents() {
                // Only data-available notifications are requested, which the event-type check
                // below also enforces.
                return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
            }

            // Runs on the library's event thread for each data-available event; one event can
            // carry part of a reply or several replies, and each chunk is parsed on its own with
            // nothing carried over to the next event.
            @Override
            public void serialEvent(SerialPortEvent serialPortEvent) {
                if(serialPortEvent.getEventType()!=SerialPort.LISTENING_EVENT_DATA_AVAILABLE){
                    return;
                }
                try {
                    // Released in the finally block, so an exception from the read or the parse
                    // does not leave later events blocked on this lock.
                    ReaderLock.lock();
                    // The buffer is sized to the count waiting at this moment; bytes that arrive
                    // afterwards raise a later event. A negative count would make this allocation
                    // throw, which the catch below prints.
                    byte[] newData =new byte[serialPort.bytesAvailable()];
                    serialPort.readBytes(newData,newData.length);
                    // Bytes are decoded as UTF-8 one chunk at a time, so a multi-byte character
                    // split between two events decodes to replacement characters on both sides.
                    String strData = new String(newData, StandardCharsets.UTF_8);

                    // The leftover text that readBytesCMGL returns is discarded here.
                    readBytesCMGL( sPortStr, strData);       // EC200N

                } catch (Exception e) {
                    // readBytesCMGL catches its own exceptions, so this mainly reports failures of
                    // the buffer allocation or the read; the finally still releases ReaderLock
                    // after this return.
                    e.printStackTrace();
                    return;
                }finally {
                    ReaderLock.unlock();
                }
            }
        });
        // Settings are applied before openPort: 8 data bits, one stop bit, no parity and no flow
        // control at the given baud rate.
        serialPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
        serialPort.setComPortParameters(iBaudrate,8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        //readTimeout– the amount of time to wait before the read call returns with no data
        //writeTimeout– specifies transmission timeout behavior for the write operation
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 1000,1000);

        // The boolean that openPort returns is not used; isOpen below reports the outcome to the
        // caller instead.
        serialPort.openPort();

        return  serialPort.isOpen();

    }


    /**
     * 向串口发送字符数据（按UTF-8编码）
     *
     * @param ch 要发送的字符
     * @throws Exception
     */

    public void writeByte(char[] ch) throws Exception {

        // When the port is missing or closed, nothing is sent, no exception is thrown and only the
        // console line below is printed; the pause is skipped too.
        if(serialPort!=null&&serialPort.isOpen()) {
            try {
                WriterLock.lock();
                String str;
                str = new String(ch);
                // Characters are encoded as UTF-8, so ASCII AT commands go out byte for byte while
                // any non-ASCII character becomes two to four bytes; "AT+CMGD=3\r" is 10 bytes.
                byte[] data = str.getBytes(StandardCharsets.UTF_8);
                // serialPort is read again because closePort on another thread can set it to null
                // after the check above.
                if(serialPort!=null) {
                    serialPort.writeBytes(data, data.length);
                }
                // The pause happens while WriterLock is still held; an interrupt throws
                // InterruptedException out of the method after the finally releases the lock, and
                // a negative FrameInterval would make sleep throw IllegalArgumentException.
                Thread.sleep(FrameInterval);
            }
            finally {
                WriterLock.unlock();
            }
        }else
        {
            System.out.println("发送串口数据失败，数据串口未启动");
        }
    }



    /**
     * Sends raw bytes unchanged, with the same port check, lock and pause as writeByte; the caller
     * supplies the exact bytes the modem should receive.
     */
    public void writeByte8332(byte[] data) throws Exception {

        if(serialPort!=null&&serialPort.isOpen()) {
            try {
                WriterLock.lock();
                if(serialPort!=null) {
                    serialPort.writeBytes(data, data.length);
                }
                Thread.sleep(FrameInterval);
            }
            finally {
                WriterLock.unlock();
            }
        }else
        {
            System.out.println("发送串口数据失败，数据串口未启动");
        }
    }

    /**
     * readByte是接受串口返回的信息
     *
     * @throws Exception
     */
    public boolean readByte(String sPortStr, String strData) throws Exception {

        // Becomes true for every recognised reply except the service centre number; the CSCA
        // branch and unrecognised text leave it false.
        boolean Rsbool =false;
        String RsStr = strData;  //初始化本地变量
        // With no port, nothing is parsed, but the method still sleeps FrameInterval and returns
        // false.
        if (serialPort!=null) {

            // Text that is null or only whitespace is logged with the port name and yields false.
            if (RsStr != null && RsStr.trim().length()>0) {
                System.out.println("  readByte()rsStr:" +RsStr);// 在控制台打印返回的AT指令
                // The branches form one if-else chain tested in order, so only the first matching
                // pattern in a chunk is acted on; a chunk holding both a service centre reply and
                // OK sets the number but not the OK flag.
                if (RsStr.indexOf("CSCA:") >=0){
                    int beginIndex=RsStr.indexOf("CSCA:");// 前缀位置开始
                    int endIndex=RsStr.indexOf(",", beginIndex);// 后缀位置结束
                    // The comma must come after CSCA:; without it, the number is left unset and
                    // false is returned.
                    if(beginIndex>=0&&endIndex>=0&&endIndex>beginIndex)
                    {
                        // The offsets assume +CSCA: "<number>",<type>, where the first comma
                        // after CSCA: follows the closing quote. For +CSCA:
                        // "+8612345678901",145, beginIndex is 1, so +10 starts three characters
                        // after the opening quote and endIndex-1 drops the closing quote, giving
                        // 12345678901. When that cut is 8 characters long, +7 keeps everything
                        // from the '+' instead.
                        String sCSCA= RsStr.substring(beginIndex+10, endIndex-1);
                        if(sCSCA.trim().length()==8)
                        {
                            sCSCA= RsStr.substring(beginIndex+7, endIndex-1);
                        }

                        SMSMessageMgr.getInstance().setCSCA(sCSCA);
                        System.out.println("sCSCA= "+SMSMessageMgr.getInstance().getCSCA());// 短信中心号码
                        RsStr = "";
                    }
                }
                else if (RsStr.indexOf("CPIN: READY") >=0)
                {
                    System.out.println("找到"+sPortStr+":短信模块串口");
                    Rsbool= true;
                    SMSMessageMgr.getInstance().setREADY(true);
                    RsStr = "";
                    System.out.println("SMSMessageMgr.getInstance().getREADY()" + SMSMessageMgr.getInstance().getREADY());
                }
                else if (RsStr.indexOf("ERROR") >=0)
                {
                    System.out.println("找到"+sPortStr+":短信模块串口");
                    Rsbool=  true;
                    SMSMessageMgr.getInstance().setERROR(2);
                    RsStr = "";
                }
                else if  (RsStr.indexOf("M35") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("M35");
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("MG323") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("MC37i");		// MC37i 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("MC37iR3") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("MC37i");		// MC37i 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("MC8332") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("MC8332");		// MC8332 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("MC8630") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("MC8630");		// MC8630 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("MU509") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("MU509");		// MU509 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("MU709") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("MU709");		// MU709 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("U7500") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("U7500");		// U7500 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("MU609") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("MU609");		// MU609 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("MC8630") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("MC8630");		// MC8630 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("GL868") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("GL868");		// GL868 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("GL865") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("GL865");		// GL865 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("SIM7600CE") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("SIM7600CE");		// SIM7600CE 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("N720") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("N720");		// N720 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("EC20F") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("EC20F");		// EC20F 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("EC200N") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("EC200N");		// EC200N 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if  (RsStr.indexOf("EC200S") >=0)
                {
                    SMSMessageMgr.getInstance().setSmsType("EC200S");		// EC200S 短信猫
                    Rsbool=  true;
                    RsStr = "";
                }
                else if (RsStr.indexOf("OK") >=0)
                {
                    System.out.println("找到"+sPortStr+":短信模块串口");
                    Rsbool=  true;
                    SMSMessageMgr.getInstance().setOK(true);
                    RsStr = "";
                }
                else if (RsStr.indexOf(">") >=0)
                {
                    System.out.println("找到"+sPortStr+":短信模块串口");
                    Rsbool=  true;
                    SMSMessageMgr.getInstance().setCR(true);
                    RsStr = "";
                }
                else  {
                    RsStr = "";
                }
            }else
            {
                System.out.println(sPortStr+":readByte");
            }
        }

        // Sleeps even when no port is set or nothing matched, so every call takes at least
        // FrameInterval ms.
        Thread.sleep(FrameInterval);
        return Rsbool;
    }



    /**
     * Processes one chunk in sections run in sequence: message listings, CMGS confirmations, CSCA,
     * CPIN, ERROR, model names, OK and >. The sections after the listings mostly clear RsStr on
     * their first match, so a later section sees text only when no earlier clearing section
     * matched. Any exception is printed, and the method returns whatever RsStr held at that point,
     * skipping the pause.
     */
    public String readBytesCMGL(String sPortStr, String strData) throws Exception {

        String RsStr = strData;  //初始化本地变量
        try {

            if (serialPort!=null) {
                // Null or blank text is logged with the port name and returned as it is.
                if (RsStr != null && RsStr.trim().length()>0) {
                    System.out.println(SmsUtils_sdk.getNowTimeString()+"  readBytesCMGL()rsStr:" +RsStr);// 在控制台打印返回的AT指令
                    // 收取短信内容
                    while (RsStr.indexOf("CMGL:") >=0){

                        // A fresh list for each outer pass collects the messages completed in that
                        // pass and is queued at its end only when it is non-empty.
                        ArrayList<SMSRecvMsg> lstSMSMessage=new ArrayList<SMSRecvMsg>();
                        int beginIndex=RsStr.indexOf("CMGL:");// 前缀位置开始
                        if(beginIndex>=0) {
                            // Drops everything before "CMGL:", so RsStr now begins with it, which
                            // delCMGL relies on to find the storage index at offset 5.
                            RsStr=RsStr. substring(beginIndex);// 前缀位置开始
                            // The deletion command for a whole entry goes out before the message
                            // body is parsed, so a failure later in this pass does not leave the
                            // message on the module.
                            delCMGL(RsStr);

                            // The message line runs from the first "08" after the end of the
                            // "+CMGL:" header line up to the next CRLF. Both must be in this chunk,
                            // or no message comes out of this pass, which then cuts off "CMGL:".
                            int endIndex=RsStr.indexOf("08", RsStr.indexOf("\r\n"));// 后缀位置结束
                            if(endIndex>=0) {
                                RsStr=RsStr. substring(endIndex,RsStr.length());// 后缀位置结束
                                // The offset is relative to the text starting at "08", so
                                // endIndexCR is the length of the message line.
                                int endIndexCR= RsStr.indexOf("\r\n");
                                System.out.println("[readBytesCMGL]endIndexCR:"+endIndexCR);
                                // Each pass handles one message line, then finds the next "CMGL:"
                                // entry in the remaining text and repeats until none is left or
                                // its line is incomplete.
                                while (endIndexCR >= 0) {
                                    String sCMGL = RsStr.substring(0, endIndexCR);

                                    // After "050003", the hex digits at +6..+8 are skipped, the
                                    // total part count is at +8, this part's number is at +10 and
                                    // its payload starts at +12. For "050003A40302..." the total
                                    // is 3 and this is part 2.
                                    int index050003 = sCMGL.indexOf("050003");
                                    // setCMGL stores the raw line of every message, single or
                                    // part, replacing the previous one.
                                    SMSMessageMgr.getInstance().setCMGL(sCMGL);
                                    String sReceivedPhoneNo = SmsUtils_sdk.getReceivedPhoneNo(sCMGL);
                                    String sReceivedTime = SmsUtils_sdk.getReceivedTime(sCMGL);
                                    System.out.println("[readBytesCMGL]index050003="+index050003);
                                    // A single-part message takes the else branch; because sCMGL
                                    // starts with "08", a match at index 0 cannot occur, so > 0
                                    // behaves like >= 0 here.
                                    if (index050003 > 0) {
                                        String sCoding = SmsUtils_sdk.getEC200N7bitorUCS2(sCMGL);

                                        String sSeriNo = sCMGL.substring(index050003 + 10, index050003 + 12);
                                        System.out.println("[readBytesCMGL]sSeriNo:"+sSeriNo);
                                        String sAllNo = sCMGL.substring(index050003 + 8, index050003 + 10);
                                        System.out.println("[readBytesCMGL]sAllNo:"+sAllNo);
                                        String sCMGL2 = sCMGL.substring(index050003 + 12);
                                        System.out.println("[readBytesCMGL]sCMGL2:"+sCMGL2);

                                        // Both fields are parsed as hex; a non-hex pair throws
                                        // NumberFormatException, which abandons the whole chunk
                                        // through the catch at the end of the method.
                                        int iSeriNo = Integer.parseInt(sSeriNo, 16);
                                        int iAllNo = Integer.parseInt(sAllNo, 16);
                                        System.out.println("[readBytesCMGL]iSeriNo:"+iSeriNo);
                                        System.out.println("[readBytesCMGL]iAllNo:"+iAllNo);
                                        // A zero part number or zero total skips storing the part.
                                        if (iSeriNo > 0 && iAllNo > 0) {
                                            // Parts are keyed by part number alone in the shared
                                            // longSMSMessage map and stored decoded as 7bit or
                                            // UCS2 text, or as raw hex when the coding is neither.
                                            if ("7bit".equals(sCoding)){

                                                String decode= SmsUtils_sdk.decode7bit( sCMGL2);
                                                System.out.println("decode="+decode);
                                                SMSMessageMgr.getInstance().longSMSMessage.put(iSeriNo,decode);
                                            }
                                             else if ("UCS2".equals(sCoding))
                                            {

                                                String decode= SmsUtils_sdk.decodeUCS2( sCMGL2);
                                                System.out.println("decode="+decode);

                                                SMSMessageMgr.getInstance().longSMSMessage.put(iSeriNo,decode);

                                            }else{
                                                SMSMessageMgr.getInstance().longSMSMessage.put(iSeriNo, sCMGL2);
                                            }
                                            int isize= SMSMessageMgr.getInstance().longSMSMessage.size();
                                            System.out.println("[readBytesCMGL]isize:"+isize);
                                            // Assembly starts once parts 1..total are all stored,
                                            // in whatever order they were listed; they are then
                                            // removed in order.
                                            int iHave = 0;
                                            for (int i = 1; i <= iAllNo; i++) {
                                                if (SMSMessageMgr.getInstance().longSMSMessage.containsKey(i)) {
                                                    iHave++;
                                                }
                                            }
                                            // With a total of 3 and only parts 1 and 3 stored,
                                            // iHave is 2 and nothing is assembled; once part 2
                                            // arrives, it reaches 3 and the message is built.
                                            if (iHave == iAllNo) {

                                                StringBuffer sb = new StringBuffer();
                                                for (int i = 1; i <= iAllNo; i++) {
                                                    // remove returns the stored part and frees its key,
                                                    // so keys 1 to total are empty again for the next
                                                    // long message.
                                                    sb.append(SMSMessageMgr.getInstance().longSMSMessage.remove(i));
                                                }

                                                String sSMSMessageContent= sb.toString();
                                                System.out.println("sSMSMessageContent= "+sSMSMessageContent);


                                                // The phone number and time come from the line of
                                                // the part that completed the set, which need not be
                                                // part 1.
                                                SMSRecvMsg oSMSMessage=new SMSRecvMsg();
                                                oSMSMessage.Phone = sReceivedPhoneNo;
                                                oSMSMessage.RecvTime = sReceivedTime;
                                                oSMSMessage.Msg = sSMSMessageContent;

                                                lstSMSMessage.add(oSMSMessage);
                                            }
                                        }


                                    } else {
                                        // A single-part message is decoded by the EC200N helper
                                        // from its whole line.
                                        String sSMSMessageContent= SmsUtils_sdk.getSMSMessageContentEC200N(sCMGL);
                                        System.out.println("sSMSMessageContent= "+sSMSMessageContent);

                                        SMSRecvMsg oSMSMessage=new SMSRecvMsg();
                                        oSMSMessage.Phone = sReceivedPhoneNo;
                                        oSMSMessage.RecvTime = sReceivedTime;
                                        oSMSMessage.Msg = sSMSMessageContent;
                                        lstSMSMessage.add(oSMSMessage);

                                    }
                                    // The cut keeps the CRLF at the start of RsStr, so the next
                                    // header search begins right after this message line.
                                    RsStr=RsStr. substring(endIndexCR, RsStr.length());// 后缀位置结束

                                    // Further entries in the same chunk are deleted and handled
                                    // inside this loop. If a CMGL: remains but no "08" follows its
                                    // header line, it is cut off and the outer loop goes on with
                                    // the rest.
                                    beginIndex=RsStr.indexOf("CMGL:");// 前缀位置开始
                                    if(beginIndex>=0) {
                                        RsStr=RsStr. substring(beginIndex);// 前缀位置开始
                                        delCMGL(RsStr);
                                        endIndex=RsStr.indexOf("08", RsStr.indexOf("\r\n"));// 后缀位置结束
                                        if(endIndex>=0) {

                                            RsStr=RsStr. substring(endIndex,RsStr.length());// 后缀位置结束
                                            // If no CRLF follows the new "08", endIndexCR is -1
                                            // and the inner loop ends; the outer loop then checks
                                            // for any further "CMGL:".
                                            endIndexCR= RsStr.indexOf("\r\n");
                                        }else{
                                            RsStr=RsStr. substring(5);
                                            break;
                                        }
                                    }else{
                                        break;
                                    }
                                }
                            }else{
                                RsStr=RsStr. substring(5);
                            }
                        }
                        // Messages finished in this pass are handed over together as one list.
                        if(lstSMSMessage.size()>0)
                            SMSMessageMgr.getInstance().addRecCMGLMessage(lstSMSMessage);
                        lstSMSMessage=null;
                    } //End While

                    // Writes one log line for each "CMGS:" found; the loop cuts past each one so
                    // that it ends, and the rest of the text is kept for the later sections.
                    while (RsStr.indexOf("CMGS:") >=0){

                        int beginIndex=RsStr.indexOf("CMGS:");// 前缀位置开始
                        RsStr=RsStr. substring(beginIndex+5,RsStr.length());// 前缀位置开始
                        Logger.info("[readBytesCMGL]SendSMStime: "+ SmsUtils_sdk.getNowTimeString() );
                    }

                    // Uses the same CSCA offsets as readByte; when no comma follows, the loop cuts
                    // past this CSCA: and looks for another.
                    while (RsStr.indexOf("CSCA:") >=0){
                        int beginIndex=RsStr.indexOf("CSCA:");// 前缀位置开始
                        int endIndex=RsStr.indexOf(",", beginIndex);// 后缀位置结束
                        if(beginIndex>=0&&endIndex>=0&&endIndex>beginIndex)
                        {
                            String sCSCA= RsStr.substring(beginIndex+10, endIndex-1);
                            if(sCSCA.trim().length()==8)
                            {
                                sCSCA= RsStr.substring(beginIndex+7, endIndex-1);
                            }
                            SMSMessageMgr.getInstance().setCSCA(sCSCA);
                            System.out.println("sCSCA= "+SMSMessageMgr.getInstance().getCSCA());// 短信中心号码
                            RsStr = "";// 清空以脱离循环
                        }else{
                            // No comma follows CSCA: in this chunk, so its number is not read.
                            RsStr=RsStr. substring(beginIndex+5);
                        }
                    }	// End While
                    // This loop and the next accept the SIM-ready reply with or without a space
                    // after the colon.
                    while (RsStr.indexOf("CPIN: READY") >=0){

                        System.out.println("找到"+sPortStr+":短信模块串口");

                        SMSMessageMgr.getInstance().setREADY(true);
                        RsStr = "";// 清空以脱离循环
                        System.out.println("SMSMessageMgr.getInstance().getREADY() " + SMSMessageMgr.getInstance().getREADY());
                    }
                    while (RsStr.indexOf("CPIN:READY") >=0){
                        System.out.println("找到"+sPortStr+":短信模块串口");
                        SMSMessageMgr.getInstance().setREADY(true);
                        RsStr = "";// 清空以脱离循环
                        System.out.println("SMSMessageMgr.getInstance().getREADY() " + SMSMessageMgr.getInstance().getREADY());
                    }
                    // Clearing here means a chunk with ERROR never also sets a model or the OK
                    // flag.
                    while (RsStr.indexOf("ERROR") >=0){
                        System.out.println("找到"+sPortStr+":短信模块串口");
                        SMSMessageMgr.getInstance().setERROR(2);
                        RsStr = "";// 清空以脱离循环
                    }
                    // Each model loop runs at most once because it clears RsStr; the first name
                    // found in this order wins and the rest are skipped.
                    while  (RsStr.indexOf("M35") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("M35");
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("MG323") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("MC37i");		// MC37i 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("MC37iR3") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("MC37i");		// MC37i 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("MC8332") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("MC8332");		// MC8332 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("MC8630") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("MC8630");		// MC8630 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("MU509") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("MU509");		// MU509 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("MU709") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("MU709");		// MU709 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("U7500") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("U7500");		// U7500 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("MU609") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("MU609");		// MU609 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("MC8630") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("MC8630");		// MC8630 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("GL868") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("GL868");		// GL868 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("GL865") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("GL865");		// GL865 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("SIM7600CE") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("SIM7600CE");		// SIM7600CE 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("N720") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("N720");		// N720 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("EC20F") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("EC20F");		// EC20F 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("EC200N") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("EC200N");		// EC200N 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    while  (RsStr.indexOf("EC200S") >=0)
                    {
                        SMSMessageMgr.getInstance().setSmsType("EC200S");		// EC200S 短信猫
                        RsStr = "";// 清空以脱离循环
                    }
                    // After a message listing, the text left after the last message line is what
                    // is searched here, so an OK that follows the list is still recorded.
                    while (RsStr.indexOf("OK") >=0)
                    {
                        System.out.println("找到"+sPortStr+":短信模块串口");

                        SMSMessageMgr.getInstance().setOK(true);
                        RsStr = "";// 清空以脱离循环
                    }
                    // The > prompt is recognised only when no earlier section cleared the text.
                    while (RsStr.indexOf(">") >=0)
                    {
                        System.out.println("找到"+sPortStr+":短信模块串口");
                        SMSMessageMgr.getInstance().setCR(true);
                        RsStr = "";// 清空以脱离循环
                    }

                }else
                {
                    System.out.println(sPortStr+" :readBytesCMGL");
                }
            }
            // Skipped when an exception was caught, so a failed parse returns without pausing.
            Thread.sleep(FrameInterval);
        } catch (Exception e) {
                // 打印错误

                e.printStackTrace();

        }

        // Empty when any clearing section matched; otherwise the text left after the listing and
        // CMGS: cuts.
        return RsStr;
    }

    /**
     * Sends AT+CMGD for the listed entry that RsStr starts with ("CMGL: ..."), once its message
     * line ends in this chunk. An entry cut off by the end of the chunk stays stored on the module
     * and is read when it is listed again.
     */
    private void delCMGL(String RsStr) throws Exception {
        // The check mirrors the line search in readBytesCMGL: a comma, an "08" after the first
        // CRLF and a CRLF after that "08" must all be present before any deletion is sent.
        int iCommaIndex=RsStr.indexOf(",");// 后缀位置结束
        int iPduIndex=RsStr.indexOf("08", RsStr.indexOf("\r\n"));
        if(iCommaIndex>=0&&iPduIndex>=0&&RsStr.indexOf("\r\n", iPduIndex)>=0) {
            // The storage index is the text between "CMGL:" (5 characters) and the first comma,
            // so "CMGL: 3,1,,24" gives 3. A non-numeric index throws NumberFormatException, which
            // ends the whole readBytesCMGL through its catch and skips the final pause.
            String sSmsIndex= RsStr.substring(5, iCommaIndex);
            int iSmsIndex= Integer.parseInt(sSmsIndex.trim());
            System.out.println("ismsi="+iSmsIndex);
            // The command ends with a carriage return only; storage index 3 gives "AT+CMGD=3\r".
            String s_CMGL="AT+CMGD="+iSmsIndex+"\r";
            char[] atCMGL=s_CMGL.toCharArray();
            // writeByte takes WriterLock and sleeps FrameInterval, so each deletion also delays
            // the listener thread, which still holds ReaderLock.
            writeByte(atCMGL);
            System.out.println("[readBytesCMGL]sSend-AT-Command:"+s_CMGL);
        }
    }

    /**
     * Handles MU509 listings with the MU509 helpers: one message per pass, with no deletion and no
     * multi-part assembly. The sections after it match those of readBytesCMGL without the model
     * names. Exceptions are not caught here; they reach the caller and skip the pause.
     */
    public String readBytesMU509(String sPortStr, String strData) throws Exception {

        String RsStr = strData;  //初始化本地变量
        if (serialPort!=null) {

            if (RsStr != null && RsStr.trim().length()>0) {
                System.out.println("  readBytesMU509()rsStr:" +RsStr);// 在控制台打印返回的AT指令
                // 收取短信内容
                while (RsStr.indexOf("CMGL:") >=0){

                // A fresh list for each pass holds at most the one message read in that pass.
                ArrayList<SMSRecvMsg> lstSMSMessage=new ArrayList<SMSRecvMsg>();
                int beginIndex=RsStr.indexOf("CMGL:");// 前缀位置开始
                // When no CRLF follows "CMGL:", the inner search yields -1 and indexOf("08", -1)
                // searches from the start, so an "08" before the header can be found; the endIndex
                // > beginIndex test below rejects that case.
                int endIndex=RsStr.indexOf("08", RsStr.indexOf("\r\n", beginIndex));// 后缀位置结束
                // Here the "08" must lie after the "+CMGL:" header line, and only one entry is
                // taken per pass of the loop; without it the loop is left.
                if(beginIndex>=0&&endIndex>=0&&endIndex>beginIndex)// 如果有短信内容
                {

                // Cutting from "08" drops this "CMGL:", so each pass makes progress and the loop
                // ends.
                RsStr=RsStr. substring(endIndex,RsStr.length());// 后缀位置结束
                int endIndexCR= RsStr.indexOf("\r\n");
                // If the message line has no CRLF yet, the pass ends with RsStr starting at "08"
                // and nothing is queued.
                if(endIndexCR>=0) {
                    String sCMGL = RsStr.substring(0, endIndexCR);
                    SMSMessageMgr.getInstance().setCMGL(sCMGL);
                    System.out.println("[readBytesMU509]sCMGL= " + SMSMessageMgr.getInstance().getCMGL());
                    String sReceivedPhoneNo= SmsUtils_sdk.getReceivedPhoneNoMU509(sCMGL);
                    System.out.println("sReceviedPhoneMU509= "+sReceivedPhoneNo);
                    String sReceivedTime=  SmsUtils_sdk.getReceivedTimeMU509(sCMGL);
                    System.out.println("sReceivedTimeMU509= "+sReceivedTime);
                    String sSMSMessageContent= SmsUtils_sdk.getSMSMessageContentMU509(sCMGL);
                    System.out.println("sSMSMessageContentMU509= "+sSMSMessageContent);


                    SMSRecvMsg oSMSMessage=new SMSRecvMsg();
                    oSMSMessage.Phone = sReceivedPhoneNo;
                    oSMSMessage.RecvTime = sReceivedTime;
                    oSMSMessage.Msg = sSMSMessageContent;
                    lstSMSMessage.add(oSMSMessage);
                    RsStr=RsStr. substring(endIndexCR,RsStr.length());// 后缀位置结束
                }
            }else{
                // Without an "08" after the header, the loop stops and this "CMGL:" stays in RsStr
                // for the later sections.
                break;
            }
            if(lstSMSMessage.size()>0)
                SMSMessageMgr.getInstance().addRecCMGLMessage(lstSMSMessage);	//将内容添加到短信内容队列中
            lstSMSMessage=null;
        } //End While

        // Writes one log line for each send confirmation, as readBytesCMGL does.
        while (RsStr.indexOf("CMGS:") >=0){

            int beginIndex=RsStr.indexOf("CMGS:");// 前缀位置开始
            RsStr=RsStr. substring(beginIndex+5,RsStr.length());// 前缀位置开始

            Logger.info("[readBytesMU509]SendSMStime: "+ SmsUtils_sdk.getNowTimeString() );
        }

        // Uses the same CSCA offsets and no-comma handling as readBytesCMGL.
        while (RsStr.indexOf("CSCA:") >=0){
            int beginIndex=RsStr.indexOf("CSCA:");// 前缀位置开始
            int endIndex=RsStr.indexOf(",", beginIndex);// 后缀位置结束
            if(beginIndex>=0&&endIndex>=0&&endIndex>beginIndex)
            {
                String sCSCA= RsStr.substring(beginIndex+10, endIndex-1);
                if(sCSCA.trim().length()==8)
                {
                    sCSCA= RsStr.substring(beginIndex+7, endIndex-1);
                }
                SMSMessageMgr.getInstance().setCSCA(sCSCA);
                System.out.println("sCSCA= "+SMSMessageMgr.getInstance().getCSCA());// 短信中心号码
                RsStr = "";// 清空以脱离循环
            }else{
                RsStr=RsStr. substring(beginIndex+5);
            }
        }	// End While
        while (RsStr.indexOf("CPIN: READY") >=0){

            System.out.println("找到"+sPortStr+":短信模块串口");

            SMSMessageMgr.getInstance().setREADY(true);
            RsStr = "";// 清空以脱离循环
            System.out.println("SMSMessageMgr.getInstance().getREADY() " + SMSMessageMgr.getInstance().getREADY());
        }
        while (RsStr.indexOf("CPIN:READY") >=0){
            System.out.println("找到"+sPortStr+":短信模块串口");
            SMSMessageMgr.getInstance().setREADY(true);
            RsStr = "";// 清空以脱离循环
            System.out.println("SMSMessageMgr.getInstance().getREADY() " + SMSMessageMgr.getInstance().getREADY());
        }
        // ERROR clears the text, so OK and > are not recorded from the same chunk.
        while (RsStr.indexOf("ERROR") >=0){
            System.out.println("找到"+sPortStr+":短信模块串口");
            SMSMessageMgr.getInstance().setERROR(2);
            RsStr = "";// 清空以脱离循环
        }
        while (RsStr.indexOf("OK") >=0)
        {
            System.out.println("找到"+sPortStr+":短信模块串口");

            SMSMessageMgr.getInstance().setOK(true);
            RsStr = "";// 清空以脱离循环
        }
        while (RsStr.indexOf(">") >=0)
        {
            System.out.println("找到"+sPortStr+":短信模块串口");
            SMSMessageMgr.getInstance().setCR(true);
            RsStr = "";// 清空以脱离循环
        }

    }else
    {
        System.out.println(sPortStr+" :readBytesMU509");
    }
}

        // Runs even when no port is set, as in the other parsers.
        Thread.sleep(FrameInterval);
        return RsStr;
    }



    /**
     * Handles new-message notices and read-message replies in PDU form. It returns the last
     * storage index taken from a CMTI notice in this chunk, or null when there was none, rather
     * than leftover text. Exceptions are not caught here.
     */
    public String readBytes8332PDU(String sPortStr, String strData) throws Exception {


        String rsStr = strData;
        String sMT = null;
        if (serialPort != null) {

            if (rsStr != null && rsStr.trim().length()>0) {
                System.out.println("  readBytes8332PDU()rsStr:" + rsStr);// 在控制台打印返回的AT指令

                // 收取新短信通知
                while (rsStr.indexOf("CMTI") > 0) {
                    ArrayList<String> lstMT= new ArrayList<String>();
                    // Each pass cuts off the CMTI it handles, so the loop ends.
                    rsStr = rsStr.substring(rsStr.indexOf("CMTI") + 4);

                    // Searches for "\"MT\"," after the cut; substring(5) below skips those five
                    // characters, so "\"MT\",3\r\n" gives the index "3".
                    int beginIndex = rsStr.indexOf("\"MT\",");// 前缀位置开始
                    if (beginIndex >= 0) {
                        rsStr = rsStr.substring(beginIndex,rsStr.length());// 后缀位置结束
                        int endIndex = rsStr.indexOf("\r\n");
                        if (endIndex >= 0) {
                            sMT = rsStr.substring(5,endIndex);
                            lstMT.add(sMT);
                        }
                    }
                    // Called on every pass, with an empty list when no complete index was found.
                    SMSMessageMgr.getInstance().addCMGL8332(lstMT);
                }
                // 收取短信内容
                while (rsStr.indexOf("CMGR:") > 0) {

                    ArrayList<SMSRecvMsg> lstSMSMessage = new ArrayList<SMSRecvMsg>();

                    int beginIndex = rsStr.indexOf("CMGR:");// 前缀位置开始
                    if (beginIndex >= 0) {
                        rsStr = rsStr.substring(beginIndex, rsStr.length());// 后缀位置结束

                        // The message line is taken from the first "0B" after "CMGR:" up to the
                        // next CRLF and handed whole to the 8332 helpers.
                        int endIndex = rsStr.indexOf("0B");
                        if (endIndex >= 0) {

                            rsStr = rsStr.substring(endIndex, rsStr.length());// 后缀位置结束
                            int endIndexCR = rsStr.indexOf("\r\n");
                            if (endIndexCR >= 0) {
                                String sCMGR = rsStr.substring(0, endIndexCR);

                                SMSMessageMgr.getInstance().setCMGL(sCMGR);
                                System.out.println("[readBytes8332PDU]sCMGL= " + SMSMessageMgr.getInstance().getCMGL());
                                String sReceivedPhoneNo = SmsUtils_sdk.getReceivedPhoneNo8332(sCMGR);
                                System.out.println("sReceviedPhone= " + sReceivedPhoneNo);
                                String sReceivedTime = SmsUtils_sdk.getReceivedTime8332(sCMGR);
                                System.out.println("sReceivedTime= " + sReceivedTime);
                                String sSMSMessageContent = SmsUtils_sdk.getSMSMessageContent8332(sCMGR);
                                System.out.println("sSMSMessageContent= " + sSMSMessageContent);


                                SMSRecvMsg oSMSMessage = new SMSRecvMsg();
                                oSMSMessage.Phone = sReceivedPhoneNo;
                                oSMSMessage.RecvTime = sReceivedTime;
                                oSMSMessage.Msg = sSMSMessageContent;


                                lstSMSMessage.add(oSMSMessage);
                                // Keeps the CRLF, so any later "CMGR:" sits past index 0 and the
                                // loop handles it.
                                rsStr = rsStr.substring(endIndexCR, rsStr.length());// 后缀位置结束

                            }
                        }

                    }


                    if (lstSMSMessage.size() > 0)
                        SMSMessageMgr.getInstance().addRecCMGLMessage(lstSMSMessage);    //将内容添加到短信内容队列中

                    lstSMSMessage = null;

                } //End While

                // ERROR is tested first and clears the text, so a chunk containing both sets only
                // the error code.
                while (rsStr.indexOf("ERROR") >= 0) {
                    System.out.println("找到" + sPortStr + ":短信模块串口");
                    SMSMessageMgr.getInstance().setERROR(2);
                    rsStr = "";// 清空以脱离循环
                }
                while (rsStr.indexOf("OK") >= 0) {
                    System.out.println("找到" + sPortStr + ":短信模块串口");
                    SMSMessageMgr.getInstance().setOK(true);
                    rsStr = "";// 清空以脱离循环
                }
            }else
            {
                System.out.println(sPortStr+" :readBytes8332PDU");
            }
        }
        // Sleeps even when no port is set or the text was blank.
        Thread.sleep(FrameInterval);
        return sMT;
    }



    /**
     * Works on the hex form of the raw bytes rather than on decoded text: markers such as CMTI,
     * CMGL:, CMGR: and CDS: are searched for as hex, and field offsets count hex digits, two per
     * byte. A converted copy, sResultStr, is searched for the plain-text replies. Any exception is
     * printed with its message only, and the method returns the last CMTI index found, or null.
     */
    public String readBytes8332TEXT(String sPortStr, byte[] byData) throws Exception {

        String rsStr ="";
        String sMT = null;
        try {

            if (serialPort != null) {

                if (byData!= null) {
                    // Every marker and offset below refers to hex digits of this string, so
                    // skipping a five-byte marker moves 10 positions.
                    rsStr=SmsUtils_sdk.bytesToHexString(byData);
                    System.out.println("  readBytes8332TEXT()  rsStr:" + rsStr);// 在控制台打印返回的AT指令
                    String sResultStr=SmsUtils_sdk.hexString2intString( rsStr);
                    System.out.println("  readBytes8332TEXT()  SmsUtils.hexString2intString(rsStr): " + sResultStr);// 在控制台打印返回的AT指令

                    // 收取新短信通知
                    ArrayList<String> lstMT= new ArrayList<String>();
                    while (rsStr.indexOf("434D5449") >= 0) {   //CMTI

                        // Each pass cuts off the CMTI it handles, so the loop ends.
                        rsStr = rsStr.substring(rsStr.indexOf("434D5449") + 8);
                        int beginIndex = rsStr.indexOf("224D54222C");// 前缀位置开始	"MT",

                        if (beginIndex >= 0) {
                            rsStr = rsStr.substring(beginIndex,rsStr.length());// 后缀位置结束
                            int endIndex = rsStr.indexOf("0D0A");// \r\n
                            if (endIndex >= 0) {
                                // Skips the 10 hex digits of the "MT", marker and converts the
                                // rest up to the CRLF.
                                sMT = rsStr.substring(10,endIndex);
                                sMT=SmsUtils_sdk.hexString2intString( sMT);
                                lstMT.add(sMT);
                            }

                            // Called whenever the "MT", marker was found, even if its line was not
                            // complete.
                            SMSMessageMgr.getInstance().addCMGL8332(lstMT);


                        }



                    }
                    lstMT=null;

                    // As with lstMT, one list is shared by every addCMGL8332 call in the loop
                    // below.
                    ArrayList<String> lstCMGL= new ArrayList<String>();
                    while (rsStr.indexOf("434D474C3A") >= 0) {   //CMGL:


                        int beginIndex = rsStr.indexOf("434D474C3A");// 前缀位置开始	CMGL:
                        if (beginIndex >= 0) {
                            // Cuts past the 10 digits of "CMGL:"; the storage index is the hex up
                            // to the next "2C".
                            rsStr = rsStr.substring(beginIndex+10,rsStr.length());// 后缀位置结束
                            int endIndex = rsStr.indexOf("2C");// 2C	,
                            if (endIndex >= 0) {
                                String sCMGL = rsStr.substring(0,endIndex);
                                sCMGL=SmsUtils_sdk.hexString2intString( sCMGL);
                                lstCMGL.add(sCMGL);
                            }
                            SMSMessageMgr.getInstance().addCMGL8332(lstCMGL);
                        }
                    }

                    lstCMGL=null;
                    // Each pass cuts past one "CMGR:". The phone is the hex between the first and
                    // second commas, from 4 digits after the first to 1 before the second. The
                    // time lies between the second and third, and the content between the first
                    // two CRLFs.
                    while (rsStr.indexOf("434D47523A") >= 0) {   //CMGR:

                        int beginIndex = rsStr.indexOf("434D47523A");// 前缀位置开始
                        if (beginIndex >= 0) {
                            ArrayList<SMSRecvMsg> lstSMSMessage = new ArrayList<SMSRecvMsg>();

                            rsStr = rsStr.substring(beginIndex+10, rsStr.length());// 后缀位置结束
                            int iIndex2C1=rsStr.indexOf("2C");
                            if(iIndex2C1>=0) {

                                int iIndex2C2=rsStr.indexOf("2C",iIndex2C1+1);
                                int iIndex2C3=rsStr.indexOf("2C",iIndex2C2+1);
                                int iIndexCR1 = rsStr.indexOf("0D0A");
                                int iIndexCR2 = rsStr.indexOf("0D0A",iIndexCR1+1);
                                String sReceivedPhoneNo="";
                                String sReceivedTime="";
                                String sSMSMessageContentUCS2="";

                                if (iIndex2C2 >= 0) {
                                      sReceivedPhoneNo = rsStr.substring(iIndex2C1+4, iIndex2C2-1);
                                    sReceivedPhoneNo=SmsUtils_sdk.hexString2intString( sReceivedPhoneNo);
                                    if(iIndex2C3>=0){
                                        sReceivedTime= rsStr.substring(iIndex2C2+4, iIndex2C3-1);
                                        sReceivedTime=SmsUtils_sdk.hexString2intString( sReceivedTime);
                                        // Slashes in the converted time become dashes.
                                        sReceivedTime=sReceivedTime.replace("/","-");
                                    }
                                }


                                if (iIndexCR1 >= 0 && iIndexCR2 >= 0 && iIndexCR2 > iIndexCR1) // 如果有短信内容
                                {

                                    // The +4 skips the four hex digits of the CRLF itself.
                                    String sSMSMessageContent = rsStr.substring(iIndexCR1 + 4, iIndexCR2);
                                    sSMSMessageContentUCS2 = SmsUtils_sdk.decode8332UCS2(sSMSMessageContent);
                                    System.out.println("sSMSMessageContentus2: " + sSMSMessageContentUCS2);//读取到的短信内容

                                }
                                // A message is queued only when the phone, time and content are
                                // all non-blank, so a reply whose fields fell outside the expected
                                // commas is dropped without notice.
                                if(sReceivedPhoneNo.trim().length()>0&&sReceivedTime.trim().length()>0&&sSMSMessageContentUCS2.trim().length()>0) {
                                    SMSRecvMsg	oSMSMessage=new SMSRecvMsg();
                                    oSMSMessage.Phone = sReceivedPhoneNo;
                                    oSMSMessage.RecvTime = sReceivedTime;
                                    oSMSMessage.Msg = sSMSMessageContentUCS2;
                                    lstSMSMessage.add(oSMSMessage);
                                }

                                if(lstSMSMessage.size()>0)
                                    SMSMessageMgr.getInstance().addRecCMGLMessage(lstSMSMessage);

                                lstSMSMessage=null;
                            }

                        }

                    }

                    // Each pass cuts past one "CDS:" and only logs the send time found between its
                    // fourth and fifth commas; nothing is stored.
                    while (rsStr.indexOf("4344533A") >= 0) {   //CDS:

                        int beginIndex = rsStr.indexOf("4344533A");// 前缀位置开始
                        if (beginIndex >= 0) {
                            rsStr = rsStr.substring(beginIndex+8,rsStr.length());// 后缀位置结束
                            int iIndex2C1=rsStr.indexOf("2C");
                            if(iIndex2C1>=0) {

                                int iIndex2C2=rsStr.indexOf("2C",iIndex2C1+1);
                                int iIndex2C3=rsStr.indexOf("2C",iIndex2C2+1);
                                int iIndex2C4=rsStr.indexOf("2C",iIndex2C3+1);
                                int iIndex2C5=rsStr.indexOf("2C",iIndex2C4+1);
                                String sSendTime="";
                                if (iIndex2C2 >= 0  && iIndex2C3 >= 0&& iIndex2C3 > iIndex2C2&& iIndex2C4 >= 0 && iIndex2C5 >= 0&&iIndex2C5>iIndex2C4) {


                                    // Guards the substring so that its start never passes its end.
                                    if(iIndex2C5-2>=iIndex2C4+4) {
                                        sSendTime=rsStr.substring(iIndex2C4+4, iIndex2C5-2);
                                        sSendTime=SmsUtils_sdk.hexString2intString( sSendTime);
                                        sSendTime=sSendTime.replace("/","-");
                                    }

                                    if(sSendTime.trim().length()>0){
                                        Logger.info("[readBytes8332TEXT]SendSMStime: "+ sSendTime );
                                    }
                                }
                            }
                        }

                    }


                    // These loops search sResultStr, and each clears both strings on its first
                    // match, so of CPIN, HCMGSS, HCMGS, ERROR and OK, only the first present in
                    // that order is acted on.
                    while (sResultStr.indexOf("CPIN: READY") >=0){
                        System.out.println("找到"+sPortStr+":短信模块串口");

                        SMSMessageMgr.getInstance().setREADY(true);

                        rsStr = "";
                        sResultStr = "";
                        System.out.println("  readBytes8332TEXT()  SMSMessageMgr.getInstance().getREADY()" + SMSMessageMgr.getInstance().getREADY());
                    }
                    while (sResultStr.indexOf("CPIN:READY") >=0){
                        System.out.println("找到"+sPortStr+":短信模块串口");
                        SMSMessageMgr.getInstance().setREADY(true);
                        rsStr = "";
                        sResultStr = "";
                        System.out.println("  readBytes8332TEXT()  SMSMessageMgr.getInstance().getREADY()" + SMSMessageMgr.getInstance().getREADY());
                    }

                    // Logs the current time only; nothing is stored.
                    while (sResultStr.indexOf("^HCMGSS:") >=0){

                        Logger.info("[readBytes8332TEXT]HCMGSS SendSMStime: "+ SmsUtils_sdk.getNowTimeString() );

                        rsStr = "";
                        sResultStr = "";
                  }
                    while (sResultStr.indexOf("^HCMGS:") >=0){
                        System.out.println("找到"+sPortStr+":短信模块串口");
                        int iBegin=sResultStr.indexOf("^HCMGS:");

                        // The search starts one character after the marker; if the line end is
                        // missing, the value is not stored, but the strings are still cleared.
                        int endIndexCR= sResultStr.indexOf("\r\n",iBegin+1);
                        if(endIndexCR>0&&endIndexCR>iBegin) {

                            // Takes the text after the 7-character "^HCMGS:" up to the line end,
                            // so "^HCMGS: 12\r\n" stores " 12" with its leading space.
                            String sHCMGS = sResultStr.substring(iBegin + 7, endIndexCR);
                            SMSMessageMgr.getInstance().setHCMGS(sHCMGS);
                        }
                        rsStr = "";
                        sResultStr = "";
                        System.out.println("  readBytes8332TEXT()  SMSMessageMgr.getInstance().getHCMGS()" + SMSMessageMgr.getInstance().getHCMGS());
                    }
                    while (sResultStr.indexOf("ERROR") >=0){
                        System.out.println("找到"+sPortStr+":短信模块串口");
                        SMSMessageMgr.getInstance().setERROR(2);
                        rsStr = "";
                        sResultStr = "";
                    }
                    while (sResultStr.indexOf("OK") >=0)
                    {
                        System.out.println("找到"+sPortStr+":短信模块串口");
                        SMSMessageMgr.getInstance().setOK(true);
                        rsStr = "";
                        sResultStr = "";
                    }
                }else
                {
                    System.out.println(sPortStr+":readBytes8332TEXT");
                }
            }
            Thread.sleep(FrameInterval);
        } catch (Exception e) {

            // Only the exception message is printed; the pause above is skipped, and the last CMTI
            // index, if any, is still returned.
            System.out.println("[Serial_For_Smslib . readBytes8332TEXT]" + e.getMessage());
        }
        return sMT;
    }


    /**
     * 关闭COM口
     */
    public void closePort() {
        // After closing, the field is nulled, so writes print their failure line and the parsers
        // skip parsing until openPort fetches a new port object and attaches a new listener.
        if (serialPort != null) {
            serialPort.closePort();

            serialPort =null;
        }
    }


    /**
     * 获取串口数据报文帧间隔
     * @param iAppendMillsec 多余附加毫秒数 int
     * @param iDataLen 长度（data） int
     * @param iBaudrate 波特率 int
     * @return int 毫秒
     */
    public static int getFrameInterval(int iAppendMillsec ,int iDataLen,int  iBaudrate)
    {
        // 每字节按12位计算，数据长度另加4字节
        int  rsInt= (int) Math.ceil( (float)(12*( iDataLen+ 4)*1000)/iBaudrate) +iAppendMillsec;
        // For Bytes 90 at 115200 baud: 12 × 94 × 1000 / 115200 ≈ 9.79, rounded up to 10, plus 38
        // gives 48 ms; at 9600 baud, 117.5 rounds up to 118, giving 156 ms. A baud rate of 0 gives
        // infinity, which casts to Integer.MAX_VALUE and overflows to a negative value when 38 is
        // added.
        return rsInt;
    }

    /**
     * Each char is masked to its low 8 bits and written as two uppercase hex digits followed by a
     * space, so {'A', '\n'} gives "41 0A ". A char above 0xFF keeps only its low byte, so U+4E2D
     * gives "2D ".
     */
    public static final String bytesToHexString(char[] chs) {
        // The capacity is only a starting size; the buffer grows to three characters per input
        // char.
        StringBuffer sb = new StringBuffer(chs.length);
        String sTemp;
        for (int i = 0; i <chs.length; i++) {
            sTemp = Integer.toHexString(0xFF &chs[i]);   
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase()+" ");
        }
        return sb.toString();
    }

}
