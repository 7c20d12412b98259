/*
 * Drives the MIDlet through the Ui helpers. Sound ends up on after the left soft key, and a
 * changed think time survives exiting through the menu and starting again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameTest extends Ui {
	@Test
	public void startShowsLogoSoundQuestionThenMenu() {
		start(-6);
		assertTrue(Audio.volume > 0);
	}

	@Test
	public void exitAsksAndSavesSettings() {
		start(-7);
		keys(DOWN, 2);
		keys(RIGHT, 2); // Think time: 8 s
		// From Think time, item 3, five downs reach Exit, item 8.
		keys(DOWN, 5);
		key(FIRE);
		waitFor(() -> DisplayInfo.current == DisplayInfo.textScreen);
		key(-7);
		waitFor(() -> DisplayInfo.current == DisplayInfo.menuScreen);
		key(FIRE);
		waitFor(() -> DisplayInfo.current == DisplayInfo.textScreen);
		key(-6);
		waitFor(() -> DisplayInfo.thread == null);
		start(-7);
		assertEquals(2, CMidlet.instance.thinkTime);
	}
}
