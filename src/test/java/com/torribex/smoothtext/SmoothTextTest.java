/*
 * Checks that the application's first timer run fills all four caches with what the server held
 * when it ran.
 */
package com.torribex.smoothtext;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmoothTextTest extends WithStandIn {

	@Test
	public void theBackgroundReReadFillsTheCaches() throws Exception {
		deliver("Terminal", "Load at dock 4");
		deliver("Safety", "Check the brakes");
		send("2026-12-15 09:00:00", "On my way", true);

		// app() waits for that first run; because the application starts lazily, the run comes
		// after the messages above and finds them.
		SmoothText app = app();
		assertEquals("Load at dock 4", app.getTerminalMessages().get(0).Message);
		assertEquals("Check the brakes", app.getSafetyMessages().get(0).Message);
		assertEquals("On my way", app.getSentTerminalMessages().get(0).Message);
		assertEquals(0, app.getSentSafetyMessages().size());
	}
}
