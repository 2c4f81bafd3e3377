package com.renlatro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilTest {

	@Test
	public void savedChargeTimeIsTheOneTheChargeLimitReads() {
		PrefsUtil.init(RuntimeEnvironment.getApplication());
		assertEquals(0L, ChargeTimeUtil.getLastChargeTime());
		PrefsUtil.saveTime(12345L);
		assertEquals(12345L, ChargeTimeUtil.getLastChargeTime());
	}

	@Test
	public void authTipsShowOnceADay() {
		PrefsUtil.init(RuntimeEnvironment.getApplication());
		assertTrue(AuthTipsHelper.canShow());
		AuthTipsHelper.markShown();
		assertFalse(AuthTipsHelper.canShow());
	}
}
