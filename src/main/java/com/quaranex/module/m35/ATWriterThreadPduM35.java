package com.quaranex.module.m35;

import com.quaranex.common.Serial_For_Smslib;
import com.quaranex.common.SmsUtils_sdk;
import com.quaranex.entity.SMSMessageMgr;
import com.quaranex.entity.SendSmsParam;
import com.quaranex.modulefactory.IsmsWriter;

import java.util.ArrayList;

public class ATWriterThreadPduM35 implements IsmsWriter {
	Serial_For_Smslib SerialSmslib;
    private volatile  boolean shutdown = false;
    private volatile  boolean sendMs = false;
    private int iRefNo = 0;
    final static int PDUlen= 64;
    final static int i7bitLen = 134;
    Thread t1 = null;

	public  ATWriterThreadPduM35(Serial_For_Smslib oSerialSmslib,boolean _shutdown){
		this.SerialSmslib = oSerialSmslib;
		this.shutdown = _shutdown;
	}
	
	public void start() {
		t1 = new Thread() {
			public void run() {
				try {

					// 检测并确认SIM卡的存在
					String s_CPIN = "AT+CPIN ? \r";
					char[] atCPIN = s_CPIN.toCharArray();
					SerialSmslib.writeByte(atCPIN);
					System.out.println("[ATWriterThreadPduM35]sSend-AT-Command:"
							+ s_CPIN);
					while (SMSMessageMgr.getInstance().getREADY() != true
							&& SMSMessageMgr.getInstance().getREADY() != true) {
					}
					if (SMSMessageMgr.getInstance().getREADY() == true) {

						for (int i = 0; i < 2; i++) {
							if (i == 0) {
								String sCNMI = "AT+CNMI=1,0,0,0,1" + "\r";
								char[] atCNMI = sCNMI.toCharArray();
								SerialSmslib.writeByte(atCNMI);
								System.out
										.println("[ATWriterThreadPduM35]sSend-AT-Command:"
												+ sCNMI);
								Thread.sleep(500);
							} else if (i == 1) {
								// 自动检测短信服务中心号码
								String s_CSCA = "AT+CSCA ? \r";
								char[] atCSCA = s_CSCA.toCharArray();
								SerialSmslib.writeByte(atCSCA);
								System.out
										.println("[ATWriterThreadPduM35]sSend-AT-Command:"
												+ s_CSCA);
								Thread.sleep(500);
							}
						}

					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				
				
				while (shutdown == false) {
					try {
						// 发送未读短信
						if (SMSMessageMgr.getInstance().getREADY()) {
							     
							String sSendContext = null;
							String sReceivedNum = null;
							SendSmsParam oSendSmsParam = SMSMessageMgr.getInstance().delSendSmsParam();
							if (oSendSmsParam != null){
								sSendContext = oSendSmsParam.getContent();
							    sReceivedNum = oSendSmsParam.getPhone();
							}
							
							if (sSendContext == null && sReceivedNum == null && sendMs == false) {
								// 读取未读短信
								String s_CMGL = "AT+CMGL=0"+ "\r";// 未读短信AT指令,0为PDU
								char[] atCMGL = s_CMGL.toCharArray();
								SerialSmslib.writeByte(atCMGL);
								System.out
										.println("[ATWriterThreadPduM35]sSend-AT-Command:"
												+ s_CMGL);
								oSendSmsParam = SMSMessageMgr.getInstance().delSendSmsParam();
								if (oSendSmsParam != null){
									sSendContext = oSendSmsParam.getContent();
								    sReceivedNum = oSendSmsParam.getPhone();
								}
							} else {
								sendMs = true;// 判断是否正在发现短信
							}
							
							
							
							 
							
							ArrayList<String> lstSendContext = new ArrayList<String>();
							String sTempContext = null;
							if (sSendContext != null) {
								
								if (sSendContext.length() > PDUlen) {
									while (sSendContext.length() > PDUlen) {
										sTempContext = sSendContext.substring(
												0, PDUlen);
										lstSendContext.add(sTempContext);
										sSendContext = sSendContext
												.substring(PDUlen);
										if (sSendContext.length() <= PDUlen) {
											lstSendContext.add(sSendContext);
										}
									}
								} else {
									lstSendContext.add(sSendContext);
								}

								// One reference number per message, the same in each of its parts
								String sRefNo = SmsUtils_sdk.byte2hex((byte) ++iRefNo);
								// i 只在发送正文后递增
								int i = 0;
								while (i < lstSendContext.size()) {
									String sTempBody = lstSendContext.get(i);
									String sSeriNo = SmsUtils_sdk.byte2hex((byte) (i + 1));
									String sAllNo = SmsUtils_sdk.byte2hex((byte) lstSendContext.size());
									System.out
											.println("[ATWriterThreadPduM35]sAllNo: "
													+ sAllNo
													+ " , sSeriNo: "
													+ sSeriNo);
									char[] chSendContext = null;
									for (int j = 0; j < 3; j++) {
										System.out
												.println("SmsUtils.getInstance().getOK():"
														+ SMSMessageMgr
																.getInstance()
																.getOK());
										System.out
												.println("SmsUtils.getInstance().getCR():"
														+ SMSMessageMgr
																.getInstance()
																.getCR());
										if (j == 0) {
											String atCommand = "AT+CMGF=0"+"\r";// 设置PDU格式
											char[] atOrder = atCommand
													.toCharArray();
											SerialSmslib.writeByte(atOrder);
											System.out
													.println("[ATWriterThreadPduM35]sSend-AT-Command:"
															+ atCommand);
											Thread.sleep(2000);
										} else if (j == 1) {
											
											//短信中心号
											String sCSCA = SMSMessageMgr
													.getInstance().getCSCA();
											while (true) {
												if (sCSCA == null) {
													sCSCA = SMSMessageMgr.getInstance().getCSCA();
													if (sCSCA != null) {
														break;
													}
												} else {
													break;
												}
											}
											String sContextHeader = ("91"
													+ SmsUtils_sdk.addFandSwap(sCSCA) );
											if (sContextHeader.length() / 2 >= 10) {
												sContextHeader = sContextHeader.length() / 2
														+ sContextHeader;
											} else {
												sContextHeader = "0"
														+ (sContextHeader.length() / 2)
														+ sContextHeader;
											}
											// -----------------------短信容器
											
											String sSendContextBody = null;
											
											//发送字符串
											String sTempReceivedNum = SmsUtils_sdk.sendReceivedNum(sReceivedNum);
											// 正文按UCS2编码
											System.out
													.println(" [ATWriterThreadPduM35] SmsUtils.isUCS2(sTempBody) ");
											byte[] bySendContextPDU = SmsUtils_sdk
													.encodeUCS2_005100(sTempBody);
											
											sSendContextBody = 
													 SmsUtils_sdk.byte2hex((byte)(bySendContextPDU.length + 6))+ "050003"+sRefNo + sAllNo + sSeriNo+ SmsUtils_sdk.bytesToHexString(bySendContextPDU);
											
											sSendContextBody = sTempReceivedNum + "000800"+sSendContextBody;
											
											String sContextTemp = sContextHeader
													+ sSendContextBody;
											
											chSendContext = sContextTemp.toCharArray();
											String atCommand = "AT+CMGS=" + sSendContextBody.length() / 2 + "\r";
											char[] atOrder = atCommand.toCharArray();
											SerialSmslib.writeByte(atOrder);
											System.out
													.println("[ATWriterThreadPduM35]sSend-ContextHeader:"
															+ atCommand);
											Thread.sleep(2000);
										} else if (j == 2) {
                                             if (chSendContext != null){
                                            	 char[] newOrder = new char[chSendContext.length+1];
                                            	 System.arraycopy(chSendContext, 0, newOrder, 0, chSendContext.length);
                                            	 newOrder[chSendContext.length] = 26;
                                            	 SerialSmslib.writeByte(newOrder);
												 System.out.println("[ATWriterThreadPduM35]sSend-ContextBody:"+ new String(chSendContext) );
												 System.out.println( "\r\n\r\n");
                                            	 Thread.sleep(2000);
                                             }
                                             i++;
                                             
										}
									}
									Thread.sleep(2000);
								}
								sendMs = false;
							}
						}
						Thread.sleep(2000);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					}catch (Exception ex1){
						sendMs = false;
						System.out.println(ex1.getMessage());
					}
				}//while
			}
		};
		t1.start();

	}

	public final void shutdownRequest() {
		shutdown = true;
		t1.interrupt();
	}
	

	

}//class
