/*
 * Checks that Arith computes on doubles as exact decimals: sums, half-up division to a scale, sign
 * comparison and conversion to long by truncation.
 */
package com.garbenor.bfm.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ArithTest {

	@Test
	public void sumsAreExactDecimals() {
		// A delta of 0 demands exact equality; plain double addition of 0.1 and 0.2 gives
		// 0.30000000000000004.
		assertEquals(0.3, Arith.add(0.1, 0.2), 0);
		assertEquals(0.9, Arith.sub(1.0, 0.1), 0);
		assertEquals(1990.0, Arith.mul(19.9, 100), 0);
		assertEquals(0, Arith.compareTo(Arith.add(0.1, 0.2), 0.3));
	}

	@Test
	public void divisionRoundsHalfUpToTheScale() {
		assertEquals(0.33, Arith.div(1, 3, 2), 0);
		assertEquals(0.67, Arith.div(2, 3, 2), 0);
		assertEquals(3.0, Arith.div(5, 2, 0), 0);
		assertEquals(33.3333333333, Arith.div(100, 3), 0);
	}

	@Test
	public void compareGivesTheSignAndLongDropsTheFraction() {
		assertEquals(1, Arith.compareTo(1.1, 1.0));
		assertEquals(-1, Arith.compareTo(2, 3));
		assertEquals(5L, Arith.convertsToLong(5.9));
		// a third of 100 in cents, as BUtils.calcutePiecePrice takes it
		assertEquals(3333L, Arith.convertsToLong(Arith.mul(Arith.div(100, 3), 100)));
	}
}
