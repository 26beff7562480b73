/*
 * Plain holder for one received text: time, sender number and body.
 */
package com.quaranex.entity;

public class SMSRecvMsg {
		public String RecvTime;
		public String Phone;
		public String Msg;
}
