/*
 * Wraps one serial-port modem connection behind a small send and receive API. startSMSServer opens
 * the port, registers a writer and reader worker in SmsFactory for every supported model name,
 * asks the modem for its model with AT+GMM, and starts the pair registered under the reported
 * name. sendSMSMsg and recvSMSMsg do not touch the port directly; they queue outgoing messages in,
 * and take received ones from, the shared SMSMessageMgr singleton. The same manager also supplies
 * the detected model name, the error code and the send status. stopSMSServer shuts the current
 * pair down and closes the port.
 */
package com.quaranex;

import com.quaranex.common.Serial_For_Smslib;
import com.quaranex.entity.SMSMessageMgr;
import com.quaranex.entity.SMSRecvMsg;
import com.quaranex.entity.SendSmsParam;
import com.quaranex.logger.Logger;
import com.quaranex.module.ec200n.ATReaderThreadPduEC200N;
import com.quaranex.module.ec200n.ATWriterThreadPduEC200N;
import com.quaranex.module.m35.ATReaderThreadPduM35;
import com.quaranex.module.m35.ATWriterThreadPduM35;
import com.quaranex.module.mc8332.ATReaderThreadPDU8332;
import com.quaranex.module.mc8332.ATWriterThreadPDU8332;
import com.quaranex.module.mc8630.ATReaderThreadPDU8630;
import com.quaranex.module.mc8630.ATWriterThreadPDU8630;
import com.quaranex.module.mu509.ATReaderThreadPduMU509;
import com.quaranex.modulefactory.IsmsReader;
import com.quaranex.modulefactory.IsmsWriter;
import com.quaranex.modulefactory.SmsFactory;

import java.util.ArrayList;

public class FFSMSSdk {
	/**
	 * Replaced on every startSMSServer call and shared by every registered writer and reader; set
	 * to null once closed.
	 */
	Serial_For_Smslib SerialSmslib = null;
	String ComName = "COM10";
	int Baudrate = 115200;
	boolean RsBool = false;
	/**
	 * Send status; volatile because the delayed thread started in sendSMSMsg writes it while
	 * callers read it through getIsSend.
	 */
	volatile boolean FlagBool = false;

	public FFSMSSdk(String sComName, int iBaudrate) {
		ComName = sComName;
		Baudrate = iBaudrate;
		System.out.println("[FFSMSSdk]init");
	}

	public boolean startSMSServer() {
		boolean StartBool = false;
		try{
			// Any port from an earlier start is closed before a new one is opened.
			if(SerialSmslib != null){
				SerialSmslib.closePort();
				SerialSmslib = null;
			}
			SerialSmslib = new Serial_For_Smslib();
			RsBool = SerialSmslib.openPort(ComName, Baudrate);
			System.out.println("openPort:"+RsBool);
			if(RsBool){
				// Each model name maps to one writer and one reader built on the same serial
				// object. Several models reuse the M35 writer, and the MU509 reader serves MU509,
				// MU709, U7500 and MU609. popWriterInstance and popReaderInstance later select the
				// pair by the detected name.
				SmsFactory.getInstance().pushWriterInstance("M35", new ATWriterThreadPduM35(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("M35", new ATReaderThreadPduM35(SerialSmslib, ComName, false));  //PDU模式

				SmsFactory.getInstance().pushWriterInstance("MC37i", new ATWriterThreadPduM35(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("MC37i", new ATReaderThreadPduM35(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("GL868", new ATWriterThreadPduM35(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("GL868", new ATReaderThreadPduM35(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("GL865", new ATWriterThreadPduM35(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("GL865", new ATReaderThreadPduM35(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("MC8332", new ATWriterThreadPDU8332(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("MC8332", new ATReaderThreadPDU8332(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("MC8630", new ATWriterThreadPDU8630(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("MC8630", new ATReaderThreadPDU8630(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("MU509", new ATWriterThreadPduM35(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("MU509", new ATReaderThreadPduMU509(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("MU709", new ATWriterThreadPduM35(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("MU709", new ATReaderThreadPduMU509(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("U7500", new ATWriterThreadPduM35(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("U7500", new ATReaderThreadPduMU509(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("MU609", new ATWriterThreadPduM35(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("MU609", new ATReaderThreadPduMU509(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("SIM7600CE", new ATWriterThreadPduM35(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("SIM7600CE", new ATReaderThreadPduM35(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("N720", new ATWriterThreadPduM35(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("N720", new ATReaderThreadPduM35(SerialSmslib, ComName, false));


				SmsFactory.getInstance().pushWriterInstance("EC20F", new ATWriterThreadPduM35(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("EC20F", new ATReaderThreadPduM35(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("EC200N", new ATWriterThreadPduEC200N(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("EC200N", new ATReaderThreadPduEC200N(SerialSmslib, ComName, false));

				SmsFactory.getInstance().pushWriterInstance("EC200S", new ATWriterThreadPduEC200N(SerialSmslib, false));
				SmsFactory.getInstance().pushReaderInstance("EC200S", new ATReaderThreadPduEC200N(SerialSmslib, ComName, false));

				// query the module model
				for(int i = 0; i < 3; i++){
					// The model query is written three times, 100 ms apart, before its answer is
					// looked for.
					String s_GMM = "AT+GMM\r";
					char atGMM[] = s_GMM.toCharArray();
					SerialSmslib.writeByte(atGMM);
					System.out.println("[ATWriterThreadSmsType]sSend-AT-Command:" + s_GMM);
					Thread.sleep(100);
				}
				int NumModuleType = 0;
				String ModuleType = SMSMessageMgr.getInstance().getSmsType();
				// The name is polled without delay: one call before the loop and at most ten
				// inside it. If none of these eleven calls returns a name, no worker is started
				// and the method returns false.
				while(ModuleType == null){
					ModuleType = SMSMessageMgr.getInstance().getSmsType();
					NumModuleType += 1;
					if(ModuleType != null || NumModuleType == 10){
						break;
					}
				}
				// StartBool becomes true once any model name is known, even when no writer or
				// reader was registered for that name.
				if(ModuleType != null){
					System.out.println("[FFSMSSdk]startSMSServer ,sSmsType: "+ModuleType);
					IsmsWriter oIsmsWriter = SmsFactory.getInstance().popWriterInstance(ModuleType);
					if(oIsmsWriter != null) {
						oIsmsWriter.start();
					} else {
						Logger.error("[FFSMSSdk]Can not find the device type");
					}

					IsmsReader oIsmsReader = SmsFactory.getInstance().popReaderInstance(ModuleType);
					if(oIsmsReader != null) {
						oIsmsReader.start();
					}
					StartBool = true;
				}

				// This message prints whenever the port opened, whether or not a model was
				// detected.
				System.out.println("[FFSMSSdk]startSMSServer:open success");
			}
			else{
				// Error code 1 marks a port that failed to open; getLastError returns it.
				SMSMessageMgr.getInstance().setERROR(1);			
				System.out.println("[FFSMSSdk]startSMSServer:open error");
			}
			// Logger.init runs after either branch, but is skipped when an exception escapes
			// earlier.
			Logger.init("INFO", 3);
		}
		catch (Exception e){
			// Any exception, including an interrupted sleep, is only printed, and the result is
			// whatever StartBool held at that point.
			System.out.println(e.getMessage());			
		}
		return StartBool;
	}

	public void stopSMSServer(){

		try {
			// Only the pair for the currently reported model is asked to shut down; with no model
			// name known, just the port is closed.
			String ModuleType = SMSMessageMgr.getInstance().getSmsType();
			if(ModuleType != null) {
				System.out.println("[FFSMSSdk] stopSMSServer stop ,sSmsType:" + ModuleType);
				IsmsWriter oIsmsWriter = SmsFactory.getInstance().popWriterInstance(ModuleType);
				if (oIsmsWriter != null) {
					oIsmsWriter.shutdownRequest();
					oIsmsWriter = null;
				}

				IsmsReader oIsmsReader = SmsFactory.getInstance().popReaderInstance(ModuleType);
				if (oIsmsReader != null) {
					oIsmsReader.shutdownRequest();
					oIsmsReader = null;
				}
			}

			if(SerialSmslib != null) {
				SerialSmslib.closePort();
				SerialSmslib = null;
			}
		}catch (Exception e) {
			System.out.println("[FFSMSSdk]stopSMSServer " + e.getMessage());
		}
	}

	public boolean sendSMSMsg(String sMsg, String sPhone) {

		// A comma-separated list queues one message per number. For example,
		// "13900000000,,13800000000" queues two entries because the blank middle item fails the
		// trim check. A null or blank message queues nothing.
		if(sPhone != null) {
			String[] splitTel = sPhone.split(",");
			for (String sTelPhone : splitTel) {
				if(sMsg != null && sTelPhone != null) {
					if(sMsg.trim().length() > 0 && sTelPhone.trim().length() > 0) {
						SendSmsParam oSendSmsParam = new SendSmsParam();
						oSendSmsParam.setContent(sMsg);
						oSendSmsParam.setPhone(sTelPhone);
						SMSMessageMgr.getInstance().addSendSmsParam(oSendSmsParam);
					}
				}


			}
		}

		// Six seconds after the call, this thread overwrites FlagBool with whatever getOK reports
		// then, so getIsSend can later read false even though this method returned true.
		Thread t1 = new Thread() {
			public void run() {

					try {
						Thread.sleep(6000);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					boolean Bool = SMSMessageMgr.getInstance().getOK();
					if (Bool) {
						FlagBool = true;
						Logger.info("[FFSMSSdk.sendSMSMsg]: true");
					}else{
						FlagBool = false;
						Logger.info("[FFSMSSdk.sendSMSMsg]: flase");
					}
			}
		};
		t1.start();
		// The caller spins without sleeping until getOK is true. It only leaves this loop on true,
		// then sets FlagBool to true before returning it.
		while (!SMSMessageMgr.getInstance().getOK()) {
			boolean Bool = SMSMessageMgr.getInstance().getOK();
			if (Bool) {
				FlagBool = true;
				break;
			} else {
				SMSMessageMgr.getInstance().getOK();
			}
		}
		FlagBool = true;


		return FlagBool;
	}


	public ArrayList<SMSRecvMsg> recvSMSMsg(){
		// Returns whatever list the manager hands back; callers such as the demo treat null or an
		// empty list as nothing received.
		return SMSMessageMgr.getInstance().delRecvCMGLMessage();
	}


	public int getLastError(){ // 1-端口未打开
		return SMSMessageMgr.getInstance().getERROR();
	}

	public boolean getIsSend()
	{
		// Reflects the latest write by sendSMSMsg or by its delayed check thread.
		return FlagBool;
	}
	
	
}
