/*
 * Checks that passing through the start screen opens the main screen on page 1. The citation of
 * the day must be chosen then, with its id and time stored in the settings. The tip-of-day page
 * must show that citation's author and text, read from the database by its id.
 */
package pl.prinolix.cytaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import pl.prinolix.cytaty.gui.MainScreen;

public class StartTest extends AppTestCase {

	@Test
	public void startHandsOverToMainScreenOnTheCitationOfTheDay() throws Exception {
		MainScreen main = throughStartScreen(null);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.mainpager)).getCurrentItem());
		SharedPreferences settings = Application.getInstance().getSettings();
		int dayId = settings.getInt(Application.TIP_OF_DAY_ID, 0);
		// The stored time must fall within the last minute, so it was written during this run.
		assertTrue(settings.getLong(Application.TIP_OF_DAY_TIME, 0) > System.currentTimeMillis() - 60000);
		String[] day = Application.getInstance().getDatabase().getCitation(main, dayId);
		View page = page(main, R.string.title_text_tip_of_day);
		assertEquals(day[1], text(page, R.id.boxAuthorTextView));
		assertEquals(day[2], text(page, R.id.boxContentTextView));
		assertTrue(day[2].length() > 5);
	}
}
