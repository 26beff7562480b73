package com.quaranex.module.mc8332;

import com.quaranex.common.Serial_For_Smslib;
import com.quaranex.common.SmsUtils_sdk;
import com.quaranex.entity.SMSMessageMgr;
import com.quaranex.entity.SendSmsParam;
import com.quaranex.modulefactory.IsmsWriter;

import java.util.ArrayList;

public class ATWriterThreadPDU8332 implements IsmsWriter{
	Serial_For_Smslib SerialSmslib;
	private volatile  boolean shutdown = false;
	private volatile  boolean sendMs = false;
	Thread t1 = null;

	public ATWriterThreadPDU8332(Serial_For_Smslib oSerialSmslib,boolean _shutdown){
		this.SerialSmslib = oSerialSmslib;
		this.shutdown = _shutdown;
	}
	
	public void start(){
		t1 = new Thread(){
			public void run(){
				try {
					// 检测并确认SIM卡的存在
					String s_CPIN = "AT+CPIN ? \r";
					char[] atCPIN = s_CPIN.toCharArray();
					SerialSmslib.writeByte(atCPIN);
					System.out.println("[ATWriterThreadPDU8332]sSend-AT-Command:" + s_CPIN);
					
					while (SMSMessageMgr.getInstance().getREADY() != true && SMSMessageMgr.getInstance().getREADY() != true) {
						//阻塞
					}
					if (SMSMessageMgr.getInstance().getREADY() == true) {
						
						for (int i = 0; i < 2; i++) {
							if (i == 0) {
								String s_CNMI = "AT+CNMI=2,1,1,1,0" + "\r";
								char[] atCNMI = s_CNMI.toCharArray();
								SerialSmslib.writeByte(atCNMI);
								System.out.println("[ATWriterThreadPDU8332]sSend-AT-Command: " + s_CNMI);
							}else if(i == 1){
								String s_CMGF = "AT+CMGF=1" + "\r";
								char[] atCMGF = s_CMGF.toCharArray();
								SerialSmslib.writeByte(atCMGF);
								System.out.println("[ATWriterThreadPDU8332]sSend-AT-Command: " + s_CMGF);
							}
						}
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				
				while(shutdown == false){
					try {
						//发送短信
						if(SMSMessageMgr.getInstance().getREADY() == true){
							String sSendContext = null;
							String sReceivedNum = null;
							SendSmsParam oSendSmsParam = SMSMessageMgr.getInstance().delSendSmsParam();
							if(oSendSmsParam != null){
								sSendContext = oSendSmsParam.getContent();
								sReceivedNum = oSendSmsParam.getPhone();
							}
							if(sSendContext == null && sReceivedNum == null && sendMs == false){
								//读取未读短信
								String s_CMGL = "AT+CMGL=0"+ "\r";// 未读短信AT指令,0为PDU
								char[] atCMGL = s_CMGL.toCharArray();
								SerialSmslib.writeByte(atCMGL);
								System.out.println("[ATWriterThreadPDU8332]sSend-AT-Command: " + s_CMGL);
								oSendSmsParam = SMSMessageMgr.getInstance().delSendSmsParam();
								if (oSendSmsParam != null){
									sSendContext = oSendSmsParam.getContent();
								    sReceivedNum = oSendSmsParam.getPhone();
								}
							}else{
								sendMs = true;//判断是否正在发现短信 
							}
							
							ArrayList<String> lstSendContext = new ArrayList<String>();
							String sTempContext = null;
							if(sSendContext != null){
								if(sSendContext.length() > 35){
									while(sSendContext.length() > 35){
										sTempContext = sSendContext.substring(0, 35);
										lstSendContext.add(sTempContext);
										sSendContext = sSendContext.substring(35);
										if(sSendContext.length() <= 35){
											lstSendContext.add(sSendContext);
										}	
									}
								}else{
									lstSendContext.add(sSendContext);
								}
								// i 只在发送正文后递增
								int i = 0;
								while(i < lstSendContext.size()){
									String sTempBody = lstSendContext.get(i);
									for(int j = 0; j < 3; j++){
										System.out.println("SmsUtils.getInstance().getOK(): " + SMSMessageMgr.getInstance().getOK());
										System.out.println("SmsUtils.getInstance().getCR(): " + SMSMessageMgr.getInstance().getCR());
										if (j == 0) {
											String atCommand = "AT+CMGF=1"+"\r";// 设置TXT格式
											char[] atOrder = atCommand.toCharArray();
											SerialSmslib.writeByte(atOrder);
											System.out.println("[ATWriterThreadPDU8332]sSend-AT-Command: " + atCommand);
											Thread.sleep(2000);
	
										}else if(j == 1){
											String sZMSGL = "AT+ZMSGL=6,4" + "\r";
											char[] atZMSGL = sZMSGL.toCharArray();
											SerialSmslib.writeByte(atZMSGL);
											System.out.println("[ATWriterThreadPDU8332]sSend-AT-Command: " + sZMSGL);
											Thread.sleep(2000);
										}else if(j == 2){
											String sCMGS = "AT+CMGS=" + "\"" + sReceivedNum + "\"" + "\r";									
									        byte[] byCMGS = sCMGS.getBytes();
									        byte[] byTempBody = SmsUtils_sdk.encode8332UCS2(sTempBody);	
									        
									        byte[] chSendContextByte = new byte[byCMGS.length + byTempBody.length];
									        System.arraycopy(byCMGS, 0, chSendContextByte, 0, byCMGS.length);
									        System.arraycopy(byTempBody, 0, chSendContextByte, byCMGS.length, byTempBody.length);
									        
											if (chSendContextByte != null){
                                            	 byte[] newOrder = new byte[chSendContextByte.length + 2];
                                            	 System.arraycopy(chSendContextByte, 0, newOrder, 0, chSendContextByte.length);
                                            	 
                                            	 newOrder[chSendContextByte.length] = 0x00;
                                            	 newOrder[chSendContextByte.length + 1] = 0x1A;
                                          
                                            	 SerialSmslib.writeByte8332(newOrder);
												 System.out.println("[ATWriterThreadPDU8332]sSend-ContextBody:"+ new String(newOrder) );
												 System.out.println( "\r\n\r\n");
                                             }
											i++;
											Thread.sleep(2000);
										}
										
										
									}
									Thread.sleep(2000);
								}
								sendMs = false;
							}
						}
						Thread.sleep(1000);
						
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					} catch (Exception e) {
						sendMs = false;
						System.out.println(e.getMessage());
					}
					
				}
				
				
				
			}
		};
		t1.start();
		
	}

	/**
	 * 终止线程函数
	 */
	public final void shutdownRequest() {
		shutdown = true;
        t1.interrupt();
	}

	
}
