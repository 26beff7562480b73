package com.quaranex.module.mc8332;

import com.quaranex.common.Serial_For_Smslib;
import com.quaranex.modulefactory.IsmsReader;

public class ATReaderThreadPDU8332 implements IsmsReader {
	Serial_For_Smslib SerialSmslib;
	String comName;
	private volatile  boolean shutdown = false;
    Thread t1 = null;
/**
 * 接口待补充实现
 * @param oSerialSmslib
 * @param _comName
 * @param _shutdown
 */
	public ATReaderThreadPDU8332(Serial_For_Smslib oSerialSmslib,String _comName,boolean _shutdown) {
		this.SerialSmslib = oSerialSmslib;
		this.comName = _comName;
		this.shutdown = _shutdown;
	}


	public void start(){

	}

	/**
	 * 终止线程函数
	 */
	public final void shutdownRequest() {
		shutdown = true;
		if (t1 != null) {
            t1.interrupt();
		}
	}

}
