/*
 * Goes through StartScreen's timed handover to MainScreen, then prints the day page's citation and
 * the titles of the other pages to standard output. The pages array lists the pager positions in
 * the same order as titles. Each page is shown and the looper idled before page() looks it up,
 * because pages not yet created cannot be found. It checks nothing beyond the base helpers.
 */
package pl.prinolix.cytaty;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;

import pl.prinolix.cytaty.gui.MainScreen;

/**
 * Starts the app under Robolectric as the launcher does and prints what the main pages show. Not a
 * test: the README's start command runs it (mvn test -Dtest=RunApp).
 */
public class RunApp extends AppTestCase {

	@Test
	public void run() throws Exception {
		MainScreen main = throughStartScreen(null);
		View day = page(main, R.string.title_text_tip_of_day);
		System.out.println("Strona 1: " + text(day, R.id.titleTextView));
		System.out.println("  " + text(day, R.id.boxContentTextView));
		System.out.println("  -- " + text(day, R.id.boxAuthorTextView));
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainpager);
		int[] titles = {R.string.title_text_tip_random, R.string.title_text_tip_categories, R.string.title_text_tip_favorite};
		int[] pages = {0, 2, 3};
		for (int i = 0; i < pages.length; i++) {
			pager.setCurrentItem(pages[i]);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Strona " + pages[i] + ": " + text(page(main, titles[i]), R.id.titleTextView));
		}
	}
}
