/*
 * Base of the Robolectric tests. Before each test it clears the Application singleton's private
 * static field through reflection, and after each test it closes that instance's database and
 * clears the field again. Subclasses start screens with launch or throughStartScreen. They read
 * the intents the app started, in order, through nextStartedActivity, and look up views with the
 * small helpers. waitFor bridges background threads: it keeps idling the main looper until their
 * posted results have arrived.
 */
package pl.prinolix.cytaty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.prinolix.cytaty.gui.MainScreen;
import pl.prinolix.cytaty.gui.StartScreen;

/**
 * Base of the tests: each test starts from a fresh install, as the app does on a new device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void freshInstall() throws Exception {
		// An instance left by an earlier test would otherwise still be set when this test starts.
		setApplicationInstance(null);
	}

	@After
	public void closeDatabase() throws Exception {
		// A test that never launched leaves the instance null, so there is no database to close.
		if (Application.getInstance() != null) {
			Application.getInstance().getDatabase().close();
		}
		setApplicationInstance(null);
	}

	private static void setApplicationInstance(Application value) throws Exception {
		// The field is private and static, so it is reached by reflection and set with a null
		// target object.
		Field instance = Application.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, value);
	}

	/** Runs the main looper until the condition holds, for work that other threads post there. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and idles the main looper after each sleep so posted results are
		// delivered. It fails after 5 s so that a stuck thread cannot hang the test.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 5 s");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static Intent nextStartedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts StartScreen with the given intent and MainScreen once its timer has handed over. */
	protected static MainScreen throughStartScreen(Intent intent) throws InterruptedException {
		Robolectric.buildActivity(StartScreen.class, intent).setup();
		// The one-element array lets the lambda keep the intent it found, since a lambda may
		// capture only effectively final locals.
		final Intent[] next = new Intent[1];
		// StartScreen hands over on a timer, so this polls until the next activity has been
		// started.
		waitFor(() -> (next[0] = nextStartedActivity()) != null);
		assertEquals(MainScreen.class.getName(), next[0].getComponent().getClassName());
		return startMain(next[0]);
	}

	/** Starts MainScreen the way StartScreen hands over to it, optionally on one citation. */
	protected static MainScreen launch(String citationId) {
		// startApp starts the MainScreen intent that is then read back and built. A null id asks
		// for no particular citation.
		Application.init(RuntimeEnvironment.getApplication());
		Application.getInstance().startApp(citationId);
		return startMain(nextStartedActivity());
	}

	protected static int drawableId(ImageView view) {
		// The resource id the drawable was created from, which tests compare with R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	protected static int backgroundId(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	protected static MainScreen startMain(Intent intent) {
		return Robolectric.buildActivity(MainScreen.class, intent).setup().get();
	}

	/** The page of the main pager whose header shows the given title. */
	protected static View page(MainScreen main, int titleRes) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainpager);
		String title = main.getString(titleRes);
		// Only pages the pager has already created are its children, so a test shows a distant
		// page first before looking it up here.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			TextView titleView = (TextView) child.findViewById(R.id.titleTextView);
			if (title.contentEquals(titleView.getText())) {
				return child;
			}
		}
		throw new AssertionError("no page titled " + title);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
