/*
 * Converts phone numbers, timestamps and message texts to and from the hex strings of SMS PDUs
 * used by several modem variants. The receive-side getters cut fixed character ranges out of a PDU
 * hex string, with offsets that depend on the variant suffix. They then undo nibble swapping, or
 * decode the user data through decode7bit, decodeUCS2 or hexString2intString. The send-side
 * helpers build the destination-number field and encode text as packed 7-bit hex or as UTF-16BE
 * bytes. Shared hex helpers convert between hex text and bytes, and the only state is two constant
 * lookup tables.
 */
package com.quaranex.common;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SmsUtils_sdk {
	/**
	 * Maps a nibble value 0..15 to its uppercase hex digit; bytesToHexString and byte2hex index it
	 * with the masked halves of a byte.
	 */
	private static char[] HexArray="0123456789ABCDEF".toCharArray();
	/**
	 * ASCII codes of the hex digits; hexChar2int reads only index 0 ('0') and index 10 ('A').
	 */
	public static final byte[] HEX_CHAR_TABLE = {
		'0', '1', '2', '3', '4', '5',
		'6', '7',
		'8', '9', 'A', 'B', 'C', 'D',
		'E', 'F'    
		};
	      
	
	/**
	 * Prefixes 86, pads the string to an even length with F, then swaps each pair of characters.
	 * Example: 13800138000 becomes 8613800138000F and then 683108108300F0. Because of the padding,
	 * the swap loop reaches every character.
	 */
	public static String addFandSwap(String sNum) {   
		sNum="86"+sNum;
		
		
		if ( (sNum.length()%2)!=0)
		{
			sNum=sNum+"F";
		}
		
		  char[] cchar = new char[sNum.length()];   
	        //String转换为char数组   
	        for (int i = 0; i < sNum.length(); i++) {   
	            cchar[i] = sNum.charAt(i);   
	        }   
	        //奇偶互换，最后一位为单当加F准备   
	        for (int i = 0; i < cchar.length-1; i=i+2) {   
	            char temp = cchar[i];   
	            cchar[i] = cchar[i + 1];   
	            cchar[i + 1] = temp;   
	        }   
	        //char 数组转换为String   
	        String newNum = new String(cchar);   
	      
	        return newNum;   
	    }   
	 
	/**
	 * Reverses addFandSwap on a field that still has its two leading characters: it drops them,
	 * swaps the pairs back and cuts the last character whatever it is. Example: 683108108300F0
	 * gives 3108108300F0, then 13800138000F, then 13800138000. An input of fewer than three
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public static String delFandSwap(String sNum) {
		sNum=sNum.substring(2);
		
		  char[] cchar = new char[sNum.length()];   
	        //String转换为char数组   
	        for (int i = 0; i < sNum.length(); i++) {   
	            cchar[i] = sNum.charAt(i);   
	        }   
	        //奇偶互换   
	        for (int i = 0; i < cchar.length-1; i=i+2) {   
	            char temp = cchar[i];   
	            cchar[i] = cchar[i + 1];   
	            cchar[i + 1] = temp;   
	        }   
	        //char 数组转换为String   
	        String newNum = new String(cchar);   
	           
	        //去掉最后一位F
	        newNum=newNum.substring(0,newNum.length()-1);
	        return newNum;
	}
	
	/**
	 * Works like delFandSwap but keeps the first two characters. With an odd length, the last
	 * character stays unswapped and is then removed.
	 */
	public static String delFandSwapMU509(String sNum) {
		
		  char[] cchar = new char[sNum.length()];   
	        //String转换为char数组   
	        for (int i = 0; i < sNum.length(); i++) {   
	            cchar[i] = sNum.charAt(i);   
	        }   
	        //奇偶互换   
	        for (int i = 0; i < cchar.length-1; i=i+2) {   
	            char temp = cchar[i];   
	            cchar[i] = cchar[i + 1];   
	            cchar[i + 1] = temp;   
	        }   
	        //char 数组转换为String   
	        String newNum = new String(cchar);   
	           
	        //去掉最后一位
	        newNum=newNum.substring(0,newNum.length()-1);
	        return newNum;
	}
	

	/**
	 * Whole seconds since the epoch, cast to int.
	 */
	public  static int getNowTime()
	{
		return (int) (System.currentTimeMillis()/1000);
	}
	
	public  static long getNowTimeMS()
	{
		return System.currentTimeMillis();
	}
	
	public static String getNowTimeString()
	{
		Date date = new Date();
		
		return getDateStr(date,"yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * Builds a new SimpleDateFormat on each call, so it uses the default time zone and locale.
	 */
	private static String getDateStr(Date date,String formatStr)
	{
	       SimpleDateFormat df = new SimpleDateFormat(formatStr);
		   return df.format(date);
	}
	
	public static String getNowDateString()
	{

		Date date = new Date();
		
		return getDateStr(date,"yyyyMMdd");
	}
	
	public static String getNowYMString()
	{

		Date date = new Date();
		
		return getDateStr(date,"yyyyMM");
	}
	
	
	//去F,调换
	public static String getReceivedPhoneNo(String sCMGL)
	{
		// Characters 24..38 are the 14-character swapped field, leading pair included, in the form
		// delFandSwap expects.
		String CMGL=sCMGL.substring(24, 38);
		CMGL=delFandSwap(CMGL);
		
		return CMGL;
		 
	}
	
	public static String getReceivedPhoneNoMU509(String sCMGL)
	{
		// A 12-character field with no leading pair; for example, 3108108300F0 gives 13800138000.
		String CMGL=sCMGL.substring(24, 36);
		CMGL=delFandSwapMU509(CMGL);
		
		return CMGL;
		 
	}
	
	public static String getReceivedPhoneNo8332(String sCMGL)
	{
		// Characters 4..26 are 22 hex digits, that is 11 bytes read as UTF-8; for example, 3133
		// gives 13.
		String CMGL=sCMGL.substring(4, 26);
		return hexString2intString(CMGL);
	}
	
	public static String getReceivedTime(String sCMGL)
	{
		// Seven digit pairs, each flipped in place while the pairs keep their order, so
		// 01020304050607 becomes 10203040506070 and, with 20 in front, a 16-character string.
		String CMGL=sCMGL.substring(42,56);
		
		  char[] cchar = new char[CMGL.length()];   
	        //String转换为char数组   
	        for (int i = 0; i < CMGL.length(); i++) {   
	            cchar[i] = CMGL.charAt(i);   
	        }   
	        //奇偶互换   
	        for (int i = 0; i < cchar.length-1; i=i+2) {   
	            char temp = cchar[i];   
	            cchar[i] = cchar[i + 1];   
	            cchar[i + 1] = temp;   
	        }   
	        //char 数组转换为String   
	        String newCMGL = new String(cchar);   
	           

		 newCMGL="20"+newCMGL;
		
		return newCMGL;
	}
	
		public static String getReceivedTimeMU509(String sCMGL)
		{
			// Same steps as getReceivedTime on the 12 characters at 40..52, which gives 14
			// characters after the 20.
			String CMGL=sCMGL.substring(40,52);
			
			  char[] cchar = new char[CMGL.length()];   
		        //String转换为char数组   
		        for (int i = 0; i < CMGL.length(); i++) {   
		            cchar[i] = CMGL.charAt(i);   
		        }   
		        //奇偶互换   
		        for (int i = 0; i < cchar.length-1; i=i+2) {   
		            char temp = cchar[i];   
		            cchar[i] = cchar[i + 1];   
		            cchar[i + 1] = temp;   
		        }   
		        //char 数组转换为String   
		        String newCMGL = new String(cchar);   
		           

			 newCMGL="20"+newCMGL;
			
			return newCMGL;
		}

	public static String getReceivedTime8332(String sCMGL)
	{
		// The 12 characters at 28..40 are kept as they are, with no pair swapping.
		String CMGL=sCMGL.substring(28,40);
		
		CMGL="20"+CMGL;
		return CMGL;
	}
	
	/**
	 * Reads the coding code at 40..42 and decodes everything from 58 to the end: 00 as packed
	 * 7-bit, 08 as UTF-16BE, and any other code leaves the hex undecoded. A non-hex count at
	 * 56..58 throws NumberFormatException.
	 */
	public static String getSMSMessageContent(String sCMGL)
	{
		
		String CMGL="";
		//取编码方式
		String sPDU7bit=sCMGL.substring(40,42);
		System.out.println("sPDU7bit="+sPDU7bit);
		//获取发送的字符串长度
		int iLen=0;
		String sLen=sCMGL.substring(56,58);
		 iLen=Integer.parseInt(sLen, 16);
		 CMGL=sCMGL.substring(58,sCMGL.length());
		 
		 // 截取的字符串内容
		if (sPDU7bit.equals("00"))
		{
			 CMGL=decode7bit(CMGL);
		
		}
		else if (sPDU7bit.equals("08"))
		{
			CMGL=decodeUCS2(CMGL);
		}
		
		return CMGL;
	}
	public static String getSMSMessageContentEC200N(String sCMGL)
	{
		
		String CMGL="";
		// "0008" is UCS2, "0000" 7-bit.
		int iPID = getEC200NPIDIndex(sCMGL);
		int index0008 = sCMGL.startsWith("0008", iPID) ? iPID : -1;
		int index0000 = sCMGL.startsWith("0000", iPID) ? iPID : -1;
		//跳过编码标志、时间戳和长度
		if (index0008>0) {
			CMGL = sCMGL.substring(index0008+20,sCMGL.length());
			
			CMGL = decodeUCS2(CMGL);
		}else if (index0000 >0) {
			CMGL = sCMGL.substring(index0000+20,sCMGL.length());
			CMGL=decode7bit(CMGL);
		}else {
			// Unrecognised octets: the raw hex from 56 onward is returned undecoded.
			CMGL = sCMGL.substring(56,sCMGL.length());
		}
			
		return CMGL;
	}
	
	/**
	 * The protocol and coding octets follow the sender number, whose digit count is at 20..22
	 * after the 18-character service centre part.
	 */
	private static int getEC200NPIDIndex(String sCMGL)
	{
		// Example: a count of 0B (11 digits) is rounded up to 12, so the index is 24 + 12 = 36.
		// Odd counts round up because a padding F fills the last byte.
		return 24 + (Integer.parseInt(sCMGL.substring(20, 22), 16) + 1) / 2 * 2;
	}
	
	/**
	 * Uses the same detection as getSMSMessageContentEC200N, prints the result to standard output
	 * and returns UCS2, 7bit or other.
	 */
	public static String getEC200N7bitorUCS2(String sCMGL)
	{
		
		String sCoding="other";
		int iPID = getEC200NPIDIndex(sCMGL);
		int index0008 = sCMGL.startsWith("0008", iPID) ? iPID : -1;
		int index0000 = sCMGL.startsWith("0000", iPID) ? iPID : -1;
		if (index0008>0) {
			sCoding = "UCS2";
			System.out.println("sPDU7bit="+sCoding);
			   
		}else if (index0000 >0) {
			sCoding = "7bit";
			System.out.println("sPDU7bit="+sCoding);
			   
		}else {
			sCoding = "other";
			System.out.println("sPDU7bit="+sCoding);
			   
		}
			
		return sCoding;
	}
	
	
	/**
	 * The coding code is at 38..40, the count at 54..56 and the payload from 56. Only 00 and 08
	 * are decoded; any other code returns the hex slice.
	 */
	public static String getSMSMessageContentMU509(String sCMGL)
	{
		
		String CMGL="";
		//取编码方式
		String sPDU7bit=sCMGL.substring(38,40);
		//获取发送的字符串长度
		int iLen=0;
		String sLen=sCMGL.substring(54,56);
		 iLen=Integer.parseInt(sLen, 16);
		 // iLen counts bytes for UCS2 and septets for 7-bit, which pack 8 to 7 bytes. Throws if the
		 // PDU is shorter.
		 if (sPDU7bit.equals("00"))
		 {
			 // Example: 10 septets take (70+7)/8 = 9 bytes, or 18 hex characters, and 8 septets
			 // take 63/8 = 7 bytes.
			 iLen=(iLen*7+7)/8;
		 }
		 CMGL = sCMGL.substring(56, 56+iLen*2);
		 
		 // 截取的字符串内容
		if (sPDU7bit.equals("00"))
		{
			 CMGL=decode7bit(CMGL);
			 
		}
		else if (sPDU7bit.equals("08"))
		{
			CMGL=decodeUCS2(CMGL);
		}
		return CMGL;
	}
	
	/**
	 * The coding code is at 42..44 and a byte count at 56..58, and exactly that many bytes (twice
	 * as many hex characters) are taken from 58. Code 01 decodes them as UTF-8, 06 as UTF-16BE,
	 * and any other code returns the hex slice.
	 */
	public static String getSMSMessageContent8332(String sCMGL)
	{
		
		String CMGL="";
		//取编码方式
		String sPDU7bit=sCMGL.substring(42,44);
		//获取发送的字符串长度
		int iLen=0;
		String sLen=sCMGL.substring(56,58);
		 iLen=Integer.parseInt(sLen, 16);
		 CMGL = sCMGL.substring(58, 58+iLen*2);
		 
		 // 截取的字符串内容
		if (sPDU7bit.equals("01"))
		{
			CMGL=hexString2intString(CMGL);
			   
		}
		else if (sPDU7bit.equals("06"))
		{
			CMGL=decodeUCS2(CMGL);
			   
		}
		
		return CMGL;
	}
	
	
	/**
	 * Unpacks 7-bit characters from hex: each byte, shifted up by j, is joined with the bits
	 * carried from the byte before it. Example: E8329BFD06 gives h, e, l, l, o. Each septet is
	 * appended as the char with that code, with no alphabet table, and a null src gives an empty
	 * string.
	 */
	public static String decode7bit(String src) 
	{
		StringBuilder sb=new StringBuilder();
		if(src!=null)
		{
			int[] bsrc = hexString2ints(src);
			
			int left=0;
			int j=0;
			for(int i=0;i<bsrc.length;i++)
			{
				byte value=(byte)((bsrc[i]<<j|left)&0x7F);
				sb.append((char)value);	
				// left keeps the top j+1 bits of this byte, which become the low bits of the next
				// character.
				left=(byte)(bsrc[i]>>>(7-j));
				j++;
				//每7个字节解出第8个字符
				if(j==7)
				{
					j=0;
					value=(byte)left;
					// After a last byte the 7 bits left are padding when they are 0.
					if(i<bsrc.length-1||value!=0)
						sb.append((char)value);	
					left=0;
				}
			}
			 
		}
		return sb.toString();
		
	}
	 /**
	  * Packs the default-charset bytes of src eight into seven and puts a one-byte character count
	  * in front. Example: hello (68 65 6C 6C 6F) gives 05E8329BFD06, which decode7bit turns back
	  * into hello. Only the low 8 bits of the length are kept, so 300 characters give the prefix
	  * 2C. An empty src gives 00, and a null one gives null.
	  */
	 public static String encode7bit(String src)
	    {
	            String result = null;
	            String hex = null;
	            if(src!=null)
	            {
	                result = "";
	                
	                byte left = 0;
	                byte value = 0;
	                byte[] bsrc = src.getBytes();
	                int j = 0;
	                for(int i=0;i<bsrc.length;i++)
	                {
	                    j = i & 7;
	                    if(j == 0)
	                    {
	                        left = bsrc[i];
	                    }
	                    else
	                    {
	                        // The bits carried from the previous character fill the low 8-j bits,
	                        // the low j bits of this character fill the rest, and the cast keeps 8
	                        // bits.
	                        value = (byte)((bsrc[i]<<(8-j))|left);
	                        left = (byte)(bsrc[i]>>>(j));
	                        hex = byte2hex(value);
	                        result += hex;
	                    }
	                    // The last byte flushes its carry, unless it ended a group of eight and
	                    // so already fit whole into value.
	                    if(i==bsrc.length-1&&j<7)
	                    {
	                        result += byte2hex(left);
	                    }
	                }
	                result = byte2hex((byte)src.length())+result;
	                result = result.toUpperCase();
	                
	            }
	            return result;        
	            
	    }
	 /**
	  * Same packing as encode7bit but with no length prefix, so an empty src gives an empty
	  * string.
	  */
	 public static String encode7bit_005100(String src)
	    {
	            String result = null;
	            String hex = null;
	            if(src!=null)
	            {
	                result = "";
	                
	                byte left = 0;
	                byte value = 0;
	                byte[] bsrc = src.getBytes();
	                int j = 0;
	                for(int i=0;i<bsrc.length;i++)
	                {
	                    j = i & 7;
	                    if(j == 0)
	                    {
	                        left = bsrc[i];
	                    }
	                    else
	                    {
	                        value = (byte)((bsrc[i]<<(8-j))|left);
	                        left = (byte)(bsrc[i]>>>(j));
	                        hex = byte2hex(value);
	                        result += hex;
	                    }
	                    // The last byte flushes its carry, unless it ended a group of eight and
	                    // so already fit whole into value.
	                    if(i==bsrc.length-1&&j<7)
	                    {
	                        result += byte2hex(left);
	                    }
	                }
	                result = result.toUpperCase();
	                
	            }
	            return result;        
	            
	    }
	 /**
	  * Turns each pair of hex characters into one byte and reads the bytes as UTF-16BE; for
	  * example, 0041 gives A. An odd-length src throws StringIndexOutOfBoundsException at the last
	  * pair. UTF-16BE is a charset every Java platform must support, so in practice the catch is
	  * not reached.
	  */
	 public static String decodeUCS2(String src) 
	 {     

		 	byte[] bytes = new byte[src.length() / 2];    
		 	for (int i = 0; i < src.length(); i += 2) 
		 	{    //将每2位16进制整数组装成一个字节
	            bytes[(i / 2)] = (byte) Integer.parseInt(src.substring(i, i + 2), 16);
		 	}  
		 	
		 	String reValue = "";
		    try 
		   {
		          reValue= new String(bytes, "UTF-16BE");
		    }
		    catch (UnsupportedEncodingException e) 
		    {
		          System.out.println(e.getMessage());
		    }
		    
		    return reValue; 
	    
	 }
	 
	 
	/**
	 * Returns the UTF-16BE bytes of message after one count byte; for example, AB gives 04 00 41
	 * 00 42. The count is the byte length masked to 8 bits, so 300 bytes give 2C.
	 */
	public static byte[] encodeUCS2(String message) throws UnsupportedEncodingException
	{
	    byte[] userData = message.getBytes("UTF-16BE");
	    
	    byte[] ret = new byte[userData.length + 1];
	    ret[0] = (byte) (userData.length & 0xff);
	    System.arraycopy(userData, 0, ret, 1, userData.length);
	        
	    return ret;
	}
	
	public static byte[] encodeUCS2_005100(String message) throws UnsupportedEncodingException
	{
	    return message.getBytes("UTF-16BE");
	}

	/**
	 * Rebuilding message one char at a time leaves it unchanged, so the result is its UTF-16BE
	 * bytes, two per char.
	 */
	public static byte[] encode8332UCS2(String message) throws UnsupportedEncodingException
	{
	    StringBuffer sb=new StringBuffer();
	    for (int i = 0; i < message.length(); i = i + 1) {
	    	sb.append(message.substring(i, i + 1));
	    }
	    String src = sb.toString();
	    
	    return src.getBytes("UTF-16BE");
	}
	
	/**
	 * Encodes each char on its own and joins the bytes; for example, AB gives 00 41 00 42.
	 */
	public static byte[] encode8630UCS2(String message) throws UnsupportedEncodingException
	{
	    byte[] userData;
	    String sTemp = "";
	    ArrayList<Byte> lstByte = new ArrayList<Byte>();
	    for (int i = 0; i < message.length(); i = i + 1) {
	    	sTemp = message.substring(i, i + 1);
	    	byte[] byTemps= sTemp.getBytes("UTF-16BE");
	    	for (byte byTemp : byTemps) {
	    		lstByte.add(byTemp);
			}
	    	
	    }
	    userData = new byte[lstByte.size()];
        for (int i = 0; i < lstByte.size(); i++) {
        	userData[i] = lstByte.get(i);
		}
	        
	    return userData;
	}
	
	/**
	 * Widens each hex byte to a UTF-16BE unit by putting 00 in front, so only code points 0..255
	 * come out; for example, 41E9 gives A and é. An odd-length src throws at the last pair.
	 */
	public static String decode8332UCS2(String src) 
	{
		StringBuffer sb=new StringBuffer();
	    for (int i = 0; i < src.length(); i = i + 2) {
	    	//每个字节前补00组成UTF-16BE字符
	    	sb.append("00"+src.substring(i, i + 2));
	    }
		String SrcSb = sb.toString();
		
		byte[] bytes = new byte[SrcSb.length() / 2];    
		for (int i = 0; i < SrcSb.length(); i += 2) 
		{
			//将每2位16进制整数组装成一个字节

			bytes[(i / 2)] = (byte) Integer.parseInt(SrcSb.substring(i, i + 2), 16);
		}
		
		String reValue = "";
		try {
			reValue= new String(bytes, "UTF-16BE");
		}
		catch (UnsupportedEncodingException e) 
		{
			System.out.println(e.getMessage());
		}
		
		return reValue;
	}
	/**
	 * Writes two uppercase hex digits per byte, high nibble first. Masking before the shift keeps
	 * negative bytes right, so -1 gives FF, and an empty array gives an empty string.
	 */
	public static String bytesToHexString(byte[] src){   
	    int size = src.length;
	    char [] c=new char[size*2];
	    int  bint;
	    for (int i = 0; i < size; i++) {
	    	bint = src[i];
	        c[i*2]=HexArray[(bint&0xf0)>>>4];
	        c[i*2+1]=HexArray[bint&0x0f];
		}
	    String s=new String(c).toUpperCase();
	    return s;
	}   
	    
	    /**
	     * Single-byte form of bytesToHexString; for example, (byte) 0xC8 gives C8.
	     */
	    public static String byte2hex(byte src){
	        char []c=new char[2];
	        int bint;
	        bint=src;
	        c[0]=HexArray[(bint&0xf0)>>>4];
	        c[1]=HexArray[bint&0x0f];
	        String s=new String(c).toUpperCase();
	        return s;
	    }
	    /**
	     * Expects the ASCII code of 0-9 or uppercase A-F. Below A it subtracts '0', otherwise it
	     * subtracts 'A' and adds 10, so A gives 10 and lowercase a gives 42.
	     */
	    public static int hexChar2int(byte hexChar) {
	        if (hexChar < HEX_CHAR_TABLE[10]) {
	            return hexChar - HEX_CHAR_TABLE[0];
	        } else {
	            return hexChar - HEX_CHAR_TABLE[10] + 10;
	        }
	    }
	    /**
	     * Pairs the default-charset bytes of s through hexChar2int, so only uppercase digits map
	     * to 10..15, and a trailing odd character is ignored.
	     */
	    public static byte[] hexString2Byte(String s) {
	        byte[] raw=s.getBytes();
	        byte[] hex=new byte[raw.length/2];
	        for (int i = 0; i < hex.length; ++i) {
	            int leftBit4 = hexChar2int(raw[2 * i]) << 4;
	            hex[i] = (byte) (leftBit4 | hexChar2int(raw[2 * i + 1]));
	        }
	        return hex;
	    }
	    
    /**
     * Parses each pair with Integer.parseInt, which accepts either case, and ignores a trailing
     * odd character. A bad pair's exception is swallowed, leaving that slot and all later ones at
     * 0. A null value fails before allocation, so null is returned.
     */
    public static byte[] hexString2Bytes(String value)
    {
        byte[] ret = null;
        int len=0;
        int iTemp = 0;
        try
        {
            len = value.length() / 2;

            ret = new byte[len];
            for (int i = 0; i < len; i++)
            {
                 iTemp = Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
                ret[i] = (byte) iTemp;
            }
        }
        catch (Exception e)
        {

        }

        return ret;
    }
    
    /**
     * Same as hexString2Bytes but returns ints 0..255, so the shifts in decode7bit see no sign
     * bits.
     */
    public static int[] hexString2ints(String value)
    {
        int[] ret = null;
        int len=0;
        int iTemp = 0;
        try
        {
            len = value.length() / 2;
            ret = new int[len];
            for (int i = 0; i < len; i++)
            {
            	iTemp = Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
            	ret[i] = iTemp;                
            }
        }
        catch (Exception e)
        {

        }
        return ret;
    }    
	/**
	 * Parses hex pairs into bytes and decodes them as UTF-8; for example, 3133 gives 13. A bad
	 * pair prints its message and leaves a 0 byte, and because UTF-8 is always supported the
	 * decode does not fail.
	 */
	public static String hexString2intString(String s)
	{
		byte[] baKeyword = new byte[s.length()/2];
		for(int i = 0; i < baKeyword.length; i++){
			try{
				baKeyword[i] = (byte)(0xff & Integer.parseInt(s.substring(i*2, i*2+2),16));
			}catch(Exception e){
				System.out.println(e.getMessage());
			}
		}
		try{
			s = new String(baKeyword,"utf-8");
		}catch(Exception e1){
			System.out.println(e1.getMessage());
		}
		return s;
	}

	/**
	 * Builds the destination field: 5100, then the digit count plus 2 as two uppercase hex digits,
	 * then 91, then the addFandSwap output. The +2 counts the 86 that addFandSwap adds. Example:
	 * 13800138000 (11 digits) gives 5100 0D 91 683108108300F0.
	 */
	public static String sendReceivedNum(String sReceivedNum)
	{
		String sTempReceivedNum=addFandSwap(sReceivedNum);
		String sReceivedNumLen=Integer.toHexString(sReceivedNum.length()+2).toUpperCase();
		if (sReceivedNumLen.trim().length()==1)
		{
			sReceivedNumLen="0"+sReceivedNumLen;
		}
		sTempReceivedNum="5100"+sReceivedNumLen+"91"+sTempReceivedNum;
		return sTempReceivedNum;
	}
	public static String sendReceivedNum8332(String sReceivedNum)
	{
		String sTempReceivedNum="";
		// The hex length of the raw number, padded to two digits and followed by the number in
		// double quotes; for example, 12345 gives 05"12345".
		String sReceivedNumLen=Integer.toHexString(sReceivedNum.length()).toUpperCase();
		if (sReceivedNumLen.trim().length()==1)
		{
			sReceivedNumLen="0"+sReceivedNumLen;
		}
		sTempReceivedNum=sReceivedNumLen+"\""+sReceivedNum+"\"";
		return sTempReceivedNum;
	}
	
	/**
	 * Formats the current time as yyyyMMddHHmmss and drops the first two year digits, which leaves
	 * 12 digits. Two calls in the same second give the same id. format accepts the long
	 * millisecond count as a Number.
	 */
	public static String genImageId()
	{
		long ltime=System.currentTimeMillis();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		
		String sDayTime=df.format(ltime);
		sDayTime=sDayTime.substring(2, sDayTime.length());
		return sDayTime;
	}
	
}
