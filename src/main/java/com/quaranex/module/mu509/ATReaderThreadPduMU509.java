/*
 * Holds the serial link, port name and shutdown flag for an MU509 reader, but start creates no
 * thread, so shutdownRequest can only set the flag.
 */
package com.quaranex.module.mu509;

import com.quaranex.common.Serial_For_Smslib;
import com.quaranex.modulefactory.IsmsReader;

public class ATReaderThreadPduMU509 implements IsmsReader {

    Serial_For_Smslib SerialSmslib = null;

    String comName;
    private volatile boolean shutdown = false;

    Thread t1 = null;

    public ATReaderThreadPduMU509(Serial_For_Smslib oSerialSmslib,String _comName,boolean _shutdown) {
        super();
        this.SerialSmslib = oSerialSmslib;
        this.comName =_comName;
        this.shutdown = _shutdown;
    }

    @Override
    public void start() {
    }

    @Override
    public final void shutdownRequest() {
        shutdown = true;
        // t1 is never assigned in this class, so this check keeps shutdownRequest from throwing.
        if (t1 != null) {
            t1.interrupt();
        }
    }

}
