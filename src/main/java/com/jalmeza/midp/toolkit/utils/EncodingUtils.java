/*
 * Picks a character encoding once, at class load: UTF-8 under either of two names, then the
 * microedition.encoding property, then an empty string.
 */
package com.jalmeza.midp.toolkit.utils;

import java.io.UnsupportedEncodingException;

public class EncodingUtils {

	public static String encoding = null ;

	private static final String UTF_8 = "UTF-8" ;

	private final static String UTF8 = "UTF8" ;

	static {
		try{
			(new String("A")).getBytes(UTF_8);
			encoding = UTF_8 ;
		}catch(UnsupportedEncodingException e){
			try{
				(new String("A")).getBytes(UTF8);
				encoding = UTF8 ;
			}catch(UnsupportedEncodingException ex){
				encoding = System.getProperty("microedition.encoding");
				if (encoding==null){
					encoding = "" ;
				}
			}
		}
	}

	public static String getEncoding(){
		return encoding ;
	}

}
