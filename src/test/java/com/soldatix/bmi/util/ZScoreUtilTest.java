package com.soldatix.bmi.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ZScoreUtilTest {

	@Test
	public void lmsZScoreAndItsInverseForBothFormsOfL() throws Exception {
		ZScoreUtil util = ZScoreUtil.getSingleton();
		// L = 0: z = ln(x / M) / S, so x = 20 e^0.1 is one S above M.
		assertEquals(1.0, util.getZScore((float) (20 * Math.exp(0.1)), 0, 20, 0.1), 1e-6);
		assertEquals(20 * Math.exp(0.1), util.getX(1.0, 0, 20, 0.1), 1e-9);
		// L = -2: z = ((20 / 16)^-2 - 1) / (-2 * 0.08) = (0.64 - 1) / -0.16 = 2.25.
		assertEquals(2.25, util.getZScore(20f, -2, 16, 0.08), 1e-6);
		assertEquals(20.0, util.getX(2.25, -2, 16, 0.08), 1e-9);
		// x = M is the median in either form.
		assertEquals(0.0, util.getZScore(16f, -2, 16, 0.08), 1e-9);
		assertEquals(50f, util.calculatePercentileFromZScore(0), 1e-4f);
		assertEquals(98.778f, util.calculatePercentile(20f, -2, 16, 0.08), 0.01f);
	}
}
