package pl.prinolix.cytaty;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.prinolix.cytaty.gui.MainScreen;
import pl.prinolix.cytaty.gui.StartScreen;

/**
 * Starts the app under Robolectric as the launcher does and prints what the main pages show. Not a
 * test: the README's start command runs it (mvn test -Dtest=RunApp).
 */
public class RunApp extends AppTestCase {

	@Test
	public void run() throws Exception {
		Robolectric.buildActivity(StartScreen.class).setup();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStartedActivity()) != null);
		MainScreen main = startMain(next[0]);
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
