package com.quaranex.module.m35;

import com.quaranex.common.Serial_For_Smslib;
import com.quaranex.modulefactory.IsmsReader;

public class ATReaderThreadPduM35 implements IsmsReader {
    Serial_For_Smslib SerialSmslib;
    String ComName;
    private volatile boolean ShutDown = false;
    Thread t1 = null;

	public  ATReaderThreadPduM35(
			Serial_For_Smslib oSerialSmslib, String sComName,
			boolean bShutDown) {
		this.SerialSmslib = oSerialSmslib;
		this.ComName = sComName;
		this.ShutDown = bShutDown;
	}
	
	
 
	public void start() {
    }
		

    public final void shutdownRequest(){
    	ShutDown = true;
    	if (t1 != null) {
            t1.interrupt();
    	}
    }//shutdownRequest


}//class
