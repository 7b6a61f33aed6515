/*
 * Checks an 18-character id in this order: format, the first two digits against a fixed region
 * list, the birth date in characters 7 to 14, then a weighted check character. The first check
 * that fails picks the message returned.
 */
package com.ralnolia.bee.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 18 位居民身份证号校验：地区码、出生日期、校验位。
 */
public class IDCardValidate {

	private static final List<String> REGIONS = Arrays.asList(
			"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
			"41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64",
			"65", "71", "81", "82");
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECKS = "10X98765432";

	/**
	 * @return the id itself when it is valid, else the message to show
	 */
	public static String validate_effective(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return "身份证号码应为18位";
		}
		if (!REGIONS.contains(id.substring(0, 2))) {
			return "身份证地区编码错误";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates, such as a 30th of February, instead of rolling
		// them over.
		format.setLenient(false);
		try {
			Date birth = format.parse(id.substring(6, 14));
			if (birth.after(new Date()) || birth.before(format.parse("19000101"))) {
				return "身份证出生日期无效";
			}
		} catch (ParseException e) {
			return "身份证出生日期无效";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// Worked example: for 11010519491231002X the weighted sum is 167, and 167 % 11 = 2, where
		// CHECKS holds X, so the id passes.
		if (Character.toUpperCase(id.charAt(17)) != CHECKS.charAt(sum % 11)) {
			return "身份证校验码错误";
		}
		return id;
	}
}
