/*
 * Static conversions between hex, binary, decimal, float bit patterns and GBK-encoded text, built
 * on Long, BigInteger, the Float bit methods and Commons Codec and Lang helpers. The
 * binary-to-text and binary-to-float paths go through binaryToHex first.
 */
package com.ai.abc.util;

import java.math.BigInteger;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class BinaryUtil {
	
	/**
	 * Writes each byte as eight characters, most significant bit first. The mask starts at the
	 * lowest bit and fills from position 7 downward, so byte 5 gives 00000101.
	 */
	public  static String toBitString(byte[] b) {
	
	    char[] bits = new char[8 * b.length];
	    for(int i = 0; i < b.length; i++) {
	        byte byteval = b[i];
	        int bytei = i << 3;
	        int mask = 0x1;
	        for(int j = 7; j >= 0; j--) {
	            int bitval = byteval & mask;
	            if(bitval == 0) {
	                bits[bytei + j] = '0';
	            } else {
	                bits[bytei + j] = '1';
	            }
	            mask <<= 1;
	        }
	    }
	    return String.valueOf(bits);
	}
	
	/**
	 * The parsed int is narrowed to a byte, so 11111111 in radix 2 (255) comes back as -1.
	 */
	public static Byte bitStringToByte(String bitString, int radix) {
		return (byte) Integer.parseInt(bitString, radix);
	}
	
	/**
	 * Values above Long.MAX_VALUE throw NumberFormatException. Padding adds leading zeros but
	 * never shortens longer output, so hex A with length 8 gives 00001010.
	 */
	public static String hexToBinary(String hex, int length){
		long num = Long.parseLong(hex, 16);  
		return leftPadWith(Long.toBinaryString(num), "0", length);

	}
	
	public static String hexToBinary(String hex){
		long num = Long.parseLong(hex, 16);  
		return Long.toBinaryString(num);

	}
	
	public static String hexToDecimal(String hex){
		return String.valueOf(Long.parseLong(hex, 16));
	}
	
	/**
	 * Only the low 32 bits are used as IEEE 754 float bits, so 3f800000 yields 1.0.
	 */
	public static String  hexToFloat(String hex){
		Long value = Long.parseLong(hex, 16);
		Float fValue = Float.intBitsToFloat(value.intValue());
		return String.valueOf(fValue);

	}
	
	public static String  floatToHex(String value){
		return Integer.toHexString(Float.floatToIntBits(Float.valueOf(value)));
	}
	
	public static String  floatToBinary(String value){
		int intBits = Float.floatToIntBits(Float.valueOf(value));
		return Integer.toBinaryString(intBits);
	}
	
	
	/**
	 * Bytes are decoded as GBK and then trimmed, so spaces or NUL bytes at either end are dropped.
	 */
	public static String hexToAscii(String hex) throws Exception{
		byte[] bytes = Hex.decodeHex(hex.toCharArray());
		return new String(bytes,"GBK").trim();

	}
	
	public static String asciiToHex(String value) throws Exception{
		byte []bytes = value.getBytes("GBK");
		return Hex.encodeHexString(bytes);
	}
	
	public static String asciiToBinary(String value) throws Exception{
		return toBitString(value.getBytes("GBK"));
	}
	
	public static String binaryToDecimal(String binaryValue ){
		return String.valueOf(Long.parseLong(binaryValue, 2));

	}

	public static String binaryToAscii(String binaryValue ) throws Exception{
		String hexString = binaryToHex(binaryValue);
		
		return hexToAscii(hexString);

	}
	
	public static String binaryToFloat(String binaryValue ) throws Exception{
		String hexString = binaryToHex(binaryValue);
		
		return hexToFloat(hexString);

	}
	
	/**
	 * Pads to one hex digit per four input bits, rounding up, so leading zeros survive: 00001010
	 * has 8 bits, converts to a, and is padded to 0a.
	 */
	public static String binaryToHex(String bin) {  
		  return leftPadWithZero(new BigInteger(bin, 2).toString(16), (bin.length() + 3) / 4);  
	}  
	
	public static String leftPadWithZero(String value, int total){
		return StringUtils.leftPad(value, total, "0");
		
	}
	
	public static String leftPadWith(String value,String symbol, int total){
		return StringUtils.leftPad(value, total, symbol);
		
	}
	
	public static String rightPadWith(String value,String symbol, int total){
		return StringUtils.rightPad(value, total, symbol);
		
	}

}
