/*
 * Process-wide shared state for the modem threads, created once at class load and reached through
 * getInstance. It holds three first-in, first-out queues, each guarded by its own lock: batches of
 * received messages, batches of lines, and outgoing messages. Besides the queues, it keeps
 * volatile status flags and strings that one thread sets and another polls. The writer thread, for
 * example, spins until READY is true and until the service-centre number is non-null. The public
 * longSMSMessage map has no lock of its own.
 */
package com.quaranex.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class SMSMessageMgr {

    /**
     * Eager creation at class load lets getInstance return the same object to every thread without
     * synchronisation.
     */
    private static SMSMessageMgr oInstance = new SMSMessageMgr();

    public static SMSMessageMgr getInstance() {
            return oInstance;
    }

    private SMSMessageMgr() {
    }


    /**
     * These fields are volatile because they are written by one thread and read in busy-wait or
     * polling loops by another. Without volatile, a loop could keep seeing a stale value.
     */
    private volatile boolean OkBool = false;
    private volatile boolean CrBool = false;
    private volatile String CSCAstr = null;
    private volatile String CMGLstr = null;
    private volatile int ErrorCode = 0;
    private volatile boolean READYbool = false;

    private volatile String SmsType = null;
    private volatile String HCMGSstr = null;

    // 接收来的短信，长短信模式进入集合
    private LinkedList<ArrayList<SMSRecvMsg>> LstRecvCMGLContext = new LinkedList<ArrayList<SMSRecvMsg>>();
    private ReentrantLock LockRecvCMGLContext = new ReentrantLock();

    // 接收8332的短信，长短信模式进入集合
    private LinkedList<ArrayList<String>> Lst8332CMGL = new LinkedList<ArrayList<String>>();
    private ReentrantLock Lock8332CMGL = new ReentrantLock();

    // 发送的短信
    private LinkedList<SendSmsParam> LstSendSmsParam = new LinkedList<SendSmsParam>();
    private ReentrantLock LockSendSmsParam = new ReentrantLock();

    // 长短信拼接
    public Map<Integer, String> longSMSMessage = new HashMap<Integer, String>();

    public void addRecCMGLMessage(ArrayList<SMSRecvMsg> mes) {
        try {
            this.LockRecvCMGLContext.lock();
            this.LstRecvCMGLContext.add(mes);
        } finally {
            this.LockRecvCMGLContext.unlock();
        }
    }

    /**
     * Drains every queued batch in arrival order into one new list. Null or empty batches add
     * nothing. Queued batches [a, b] and [c] come back as [a, b, c], and the queue is left empty.
     * When nothing is queued, the result is an empty list, never null.
     */
    public ArrayList<SMSRecvMsg> delRecvCMGLMessage() {
        ArrayList<SMSRecvMsg> mes = new ArrayList<SMSRecvMsg>();

        try {
            this.LockRecvCMGLContext.lock();
            while (!LstRecvCMGLContext.isEmpty()) {
                ArrayList<SMSRecvMsg> mes2 = LstRecvCMGLContext.removeFirst();

                if (null != mes2) {
                    if (mes2.size() > 0) {
                        for (SMSRecvMsg oSMSRecvMsg : mes2) {
                            mes.add(oSMSRecvMsg);
                        }
                    }
                }

            }

            // The list is built entirely under the lock. The finally block releases the lock after
            // the return value is fixed, so no batch added meanwhile can be half-copied.
            return mes;
        } finally {
            this.LockRecvCMGLContext.unlock();
        }
    }

    public void addCMGL8332(ArrayList<String> mes) {
        try {
            this.Lock8332CMGL.lock();
            this.Lst8332CMGL.add(mes);
        } finally {
            this.Lock8332CMGL.unlock();
        }
    }

    /**
     * Unlike delRecvCMGLMessage, this removes only the oldest batch. It returns null when the
     * queue is empty, so callers must test for null.
     */
    public ArrayList<String> delCMGL8332() {
        ArrayList<String> mes = null;

        try {
            this.Lock8332CMGL.lock();

            if (!this.Lst8332CMGL.isEmpty()) {
                mes = this.Lst8332CMGL.removeFirst();
            }
        } finally {
            this.Lock8332CMGL.unlock();
        }

        return mes;
    }

    public void addSendSmsParam(SendSmsParam mes) {
        try {
            this.LockSendSmsParam.lock();
            this.LstSendSmsParam.add(mes);
        } finally {
            this.LockSendSmsParam.unlock();
        }
    }

    /**
     * Returns the oldest queued outgoing message, or null when none is waiting. The writer thread
     * treats null as its cue to poll the modem instead of sending.
     */
    public SendSmsParam delSendSmsParam() {
        SendSmsParam mes = null;

        try {
            this.LockSendSmsParam.lock();

            if (!this.LstSendSmsParam.isEmpty()) {
                mes = this.LstSendSmsParam.removeFirst();
            }
        } finally {
            this.LockSendSmsParam.unlock();
        }

        return mes;
    }

    public void setOK(boolean bOK) {
        this.OkBool = bOK;
    }

    public boolean getOK() {
        return OkBool;
    }

    public void setERROR(int iERROR) {
        this.ErrorCode = iERROR;
    }

    public int getERROR() {
        return ErrorCode;
    }

    /**
     * The writer thread blocks its setup until this becomes true. After setup, it sends or polls
     * only on passes where this is still true.
     */
    public void setREADY(boolean bREADY) {
        this.READYbool = bREADY;
    }

    public boolean getREADY() {
        return READYbool;
    }

    public void setCR(boolean bCR) {
        this.CrBool = bCR;
    }

    public boolean getCR() {
        return CrBool;
    }

    /**
     * Message building in the writer spins until this value is non-null. A value that is never set
     * therefore stalls sending.
     */
    public void setCSCA(String sCSCA) {
        this.CSCAstr = sCSCA;
    }

    public String getCSCA() {
        return CSCAstr;
    }

    public void setCMGL(String sCMGL) {
        this.CMGLstr = sCMGL;
    }

    public String getCMGL() {
        return CMGLstr;
    }

    public void setSmsType(String sSmsType) {
        this.SmsType = sSmsType;
    }

    public String getSmsType() {
        return SmsType;
    }

    public void setHCMGS(String sHCMGS) {
        this.HCMGSstr = sHCMGS;
    }

    public String getHCMGS() {
        return HCMGSstr;
    }
}
