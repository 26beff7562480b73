/*
 * Reader side of the module's serial link, holding the port object and the port name. start has an
 * empty body. shutdownRequest raises the volatile stop flag and interrupts the worker thread when
 * one has been assigned.
 */
package com.quaranex.module.ec200n;

import com.quaranex.common.Serial_For_Smslib;
import com.quaranex.modulefactory.IsmsReader;

public class ATReaderThreadPduEC200N implements IsmsReader {

    Serial_For_Smslib SerialSmslib;
    String ComName;
    private volatile boolean ShutDown = false;

    Thread t1 = null;

    public ATReaderThreadPduEC200N(Serial_For_Smslib oSerialSmslib,  String sComName, boolean bShutDown) {
        this.SerialSmslib = oSerialSmslib;
        this.ComName = sComName;
        this.ShutDown = bShutDown;
    }

    @Override
    public void start() {
    }

    @Override
    public final void shutdownRequest() {
        ShutDown = true;
        if (t1 != null) {
            t1.interrupt();
        }
    }

}
