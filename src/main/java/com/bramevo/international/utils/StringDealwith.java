/*
 * Lenient string helpers. The null test also treats blank text and the literal "null" as empty,
 * and the number parsers return a default instead of throwing.
 */
package com.bramevo.international.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringDealwith {
	String[] parts = new String[2];

	/**
	 * 安全的获取Int值,转不了返回0,
	 *
	 * */
	public static int parseIntOrZero(String num) {
		int result = 0;
		// Only plain digits pass, so signs and spaces give 0: "42" gives 42 and "-3" gives 0. A
		// digit string too large for int is caught and also gives 0.
		final String regex = "[0-9]*";
		if (!isNullOrEmpty(num)) {
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(num);
			if (matcher.matches()) {
				try {
					result = Integer.parseInt(num);
				} catch (NumberFormatException e) {
				}
			}
		}
		return result;
	}

	public static boolean isNullOrEmpty(String str) {
		if (str == null)
			return true;

		// Whitespace-only strings count as empty, as does the exact four-letter text null.
		if (str.trim().equals(""))
			return true;

		if (str.equals("null"))
			return true;

		if (str == " ")
			return true;

		return false;
	}

	/**
	 * 安全的获取Int值,转不了返回默认值.
	 *
	 * */
	public static int parseIntOrDefault(String intNum, int defValue) {
		int result = defValue;
		if (!isNullOrEmpty(intNum)) {
			try {
				// Unlike parseIntOrZero, signed input works: "-3" gives -3. Anything unparsable
				// prints the exception and returns defValue.
				result = Integer.valueOf(intNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 对于任何一个字符串，即使是null或者空字符串，都给返回一个空字符串 **/
	public static String emptyIfNull(String originStr) {
		// Whitespace is kept: " " is returned unchanged, although isNullOrEmpty would treat it as
		// empty.
		return TextUtils.isEmpty(originStr) ? "" : originStr;
	}

	/**
	 * 安全的获取short值,转不了返回默认值.
	 *
	 * */
	public static short parseShortOrDefault(String intNum, short defValue) {
		short result = defValue;
		if (!isNullOrEmpty(intNum)) {
			try {
				// Out-of-range text such as "40000" fails and yields defValue.
				result = Short.valueOf(intNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 给浮点类型的方法
	public static float parseFloatOrDefault(String intNum, float defValue) {
		float result = defValue;
		if (!isNullOrEmpty(intNum)) {
			try {
				result = Float.valueOf(intNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	// 给Long类型的方法
	public static long parseLongOrDefault(String longNum, long defValue) {
		long result = defValue;
		if (!isNullOrEmpty(longNum)) {
			try {
				result = Long.valueOf(longNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	public static String intToString(int intNum, String stringNum){
		try {
			// String.valueOf on an int does not fail, so the decimal text of intNum is returned
			// and the incoming stringNum is not used.
			stringNum = String.valueOf(intNum);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringNum;
	}

	// 给double类型的方法
	public static double parseDoubleOrDefault(String dNum, double defValue) {
		double result = defValue;
		if (!isNullOrEmpty(dNum)) {
			try {
				result = Double.valueOf(dNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
