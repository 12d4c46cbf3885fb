/*
 * Plain JUnit tests of Utility's static helpers: GetState, checked on both sides of a 90-day
 * boundary for its two date arguments, and the language lookups.
 */
package com.seltarix.recipes.other;

import static org.junit.Assert.*;

import com.seltarix.recipes.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UtilityTest {

	static String daysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
	}

	@Test
	public void stateGroupsByDatesThenViewedAndMark() {
		// A date 91 days back counts as old and one 90 days back as recent; in the cases below an
		// unparsable or null date is treated like an old one, and a nonzero second number becomes
		// the drawable's suffix, as in state3_2.
		String old = daysAgo(91), recent = daysAgo(90);
		assertEquals(R.drawable.state1, Utility.GetState(0, 0, old, null, "V"));
		assertEquals(R.drawable.state2, Utility.GetState(1, 0, old, old, "V"));
		assertEquals(R.drawable.state3_2, Utility.GetState(0, 2, old, "", "V"));
		assertEquals(R.drawable.state4_3, Utility.GetState(1, 3, "bad", old, "V"));
		assertEquals(R.drawable.state5, Utility.GetState(0, 0, recent, null, "V"));
		assertEquals(R.drawable.state8_1, Utility.GetState(1, 1, recent, old, "V"));
		assertEquals(R.drawable.state10, Utility.GetState(1, 0, old, recent, "V"));
		assertEquals(R.drawable.state11_3, Utility.GetState(0, 3, null, recent, "V"));
	}

	@Test
	public void languageIndexOfACodeOrTheFirst() {
		String[] codes = {"en", "ru", "de", "es", "fr", "it"};
		assertEquals(5, Utility.getIndexLanguageCode(codes, "it"));
		// A code that is not in the list gives index 0, the first language.
		assertEquals(0, Utility.getIndexLanguageCode(codes, "pt"));
		assertEquals("Italiano", Utility.getLanguageList().get(5).toString());
	}
}
