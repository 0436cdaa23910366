/*
 * Replaces each byte found in a key with another key byte at a shifted index, copies other bytes
 * unchanged, and decodes the result as UTF-8 with NUL characters turned into spaces.
 */
package com.dalrozo.vj.net;

import java.io.UnsupportedEncodingException;

public class StringCodec {
	
	
	public static String translate(String input, String key) {  //传入要编码的字符串和keys
		byte[] keyBytes = key.getBytes();

		byte[] inputBytes = input.getBytes();

		byte[] result = new byte[input.getBytes().length];  //这个存储转换后的值
		StringBuffer sb = new StringBuffer();

		int inputLen = inputBytes.length;

		int keyLen = keyBytes.length;

		int count = inputLen;


		for (int i = 0; i < inputLen; i++) {

			int index = indexOf(inputBytes[i], keyBytes);

			if (index != -1) {

				// The shift starts at the input length and drops by one only after a match; for
				// key "abc" and input "ab", 'a' goes 0+2=2 to 'c', then 'b' goes 1+1=2 to 'c',
				// giving "cc".
				index += count;

				if (((index / keyLen) >= 1)) //如果当前的索引已经超过keylen就取余数
						{

					index = (index % keyLen);
				}

				result[i] = keyBytes[index];
				count--;
			} else {

				result[i] = inputBytes[i];
			}


		}


		return toText(result, "utf-8");
	}


	/**
	 * Returns the first match, so repeated key bytes always map from their first position.
	 */
	private static int indexOf(byte b, byte[] bs) {

		for (int i = 0; i < bs.length; i++) {

			if (b == bs[i])

				return i;
		}

		return -1;
	}

	public static String toText(byte[] bBulk, String charSet) {
		String text = null;

		try {
			text = new String(bBulk, charSet);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		text = text.replaceAll("\0", " ");

		return text;
	}


}
