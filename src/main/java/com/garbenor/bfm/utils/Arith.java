package com.garbenor.bfm.utils;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on doubles: each value goes through its decimal string, so 0.1 + 0.2
 * gives 0.3.
 */
public class Arith {

	private static final int DEF_DIV_SCALE = 10;

	private Arith() {
	}

	private static BigDecimal decimal(double v) {
		return new BigDecimal(Double.toString(v));
	}

	public static double add(double v1, double v2) {
		return decimal(v1).add(decimal(v2)).doubleValue();
	}

	public static double sub(double v1, double v2) {
		return decimal(v1).subtract(decimal(v2)).doubleValue();
	}

	public static double mul(double v1, double v2) {
		return decimal(v1).multiply(decimal(v2)).doubleValue();
	}

	/**
	 * Rounded half up to 10 decimals.
	 */
	public static double div(double v1, double v2) {
		return div(v1, v2, DEF_DIV_SCALE);
	}

	/**
	 * Rounded half up to scale decimals, e.g. div(2, 3, 2) is 0.67.
	 */
	public static double div(double v1, double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("scale must not be negative");
		}
		return decimal(v1).divide(decimal(v2), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * -1, 0 or 1 as v1 is less than, equal to or greater than v2.
	 */
	public static int compareTo(double v1, double v2) {
		return decimal(v1).compareTo(decimal(v2));
	}

	/**
	 * Drops the fraction (towards zero): 5.9 gives 5.
	 */
	public static long convertsToLong(double v) {
		return decimal(v).longValue();
	}
}
