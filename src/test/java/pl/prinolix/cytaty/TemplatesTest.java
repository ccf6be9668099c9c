/*
 * Tests template switching. TemplateChangeScreen marks the current template's button and shows its
 * header. A click stores the template index in CURRENT_TEMPLATE and finishes the screen. After the
 * main looper is drained, the main screen that is already open and every screen built later use
 * the matching header drawable. A last test checks that Application.getLayout maps base layout and
 * drawable ids to the current template's variant and returns ids without a variant unchanged.
 */
package pl.prinolix.cytaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.prinolix.cytaty.gui.AddCitationScreen;
import pl.prinolix.cytaty.gui.CitationsListScreen;
import pl.prinolix.cytaty.gui.MainScreen;
import pl.prinolix.cytaty.gui.SettingsScreen;
import pl.prinolix.cytaty.gui.TemplateChangeScreen;

public class TemplatesTest extends AppTestCase {

	/**
	 * A new TemplateChangeScreen is built for every check, because each template click finishes
	 * the one before it.
	 */
	private static TemplateChangeScreen openTemplates(MainScreen main) {
		return Robolectric.buildActivity(TemplateChangeScreen.class, new Intent(main, TemplateChangeScreen.class)).setup().get();
	}

	/**
	 * Screens are compared by the drawable id behind their top bar, as returned by backgroundId.
	 */
	private static int header(Activity screen) {
		return backgroundId(screen.findViewById(R.id.linearLayoutTopMain));
	}

	@Test
	public void aChosenTemplateRestylesEveryScreen() {
		MainScreen main = launch(null);
		TemplateChangeScreen templates = openTemplates(main);
		// With no template chosen, button 0 carries temp3_hover and the header is belka.
		assertEquals(R.drawable.temp3_hover, backgroundId(templates.findViewById(R.id.buttonTemplate0)));
		assertEquals(R.drawable.belka, header(templates));

		// The three arrays line up by index: on pass i = 0, button 1 must store template 1, give
		// belka_pink and mark itself with temp2_hover; on pass i = 1, button 2 gives 2, belka_blue
		// and temp4_hover.
		int[] buttons = {R.id.buttonTemplate1, R.id.buttonTemplate2};
		int[] headers = {R.drawable.belka_pink, R.drawable.belka_blue};
		int[] marks = {R.drawable.temp2_hover, R.drawable.temp4_hover};
		for (int i = 0; i < buttons.length; i++) {
			templates.findViewById(buttons[i]).performClick();
			assertTrue(templates.isFinishing());
			assertEquals(i + 1, Application.getInstance().getSettings().getInt(Application.CURRENT_TEMPLATE, 0));
			// The main looper is drained so that work posted by the click has run before the main
			// screen that was already open is inspected.
			shadowOf(Looper.getMainLooper()).idle();
			View day = page(main, R.string.title_text_tip_of_day);
			assertEquals(headers[i], backgroundId(day.findViewById(R.id.linearLayoutTopMain)));

			templates = openTemplates(main);
			assertEquals(marks[i], backgroundId(templates.findViewById(buttons[i])));
			assertEquals(headers[i], header(templates));
			// This covers every other screen type, including both list modes and all four settings
			// panels, each of which must show the new header.
			Intent[] screens = {
				new Intent(main, AddCitationScreen.class),
				new Intent(main, CitationsListScreen.class).putExtra(CitationsListScreen.LIST_ONLY_MY, true),
				new Intent(main, CitationsListScreen.class).putExtra(CitationsListScreen.LIST_CAT_ID, 1),
				new Intent(main, SettingsScreen.class).putExtra(SettingsScreen.SETTINGS_TYPE, SettingsScreen.SETTINGS_FB),
				new Intent(main, SettingsScreen.class).putExtra(SettingsScreen.SETTINGS_TYPE, SettingsScreen.SETTINGS_INFO),
				new Intent(main, SettingsScreen.class).putExtra(SettingsScreen.SETTINGS_TYPE, SettingsScreen.SETTINGS_FRIENDS),
				new Intent(main, SettingsScreen.class).putExtra(SettingsScreen.SETTINGS_TYPE, SettingsScreen.SETTINGS_WIDGET)};
			for (Intent screen : screens) {
				Activity shown = Robolectric.buildActivity(screenClass(screen), screen).setup().get();
				assertEquals(headers[i], header(shown));
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> screenClass(Intent screen) throws RuntimeException {
		try {
			return (Class<? extends Activity>) Class.forName(screen.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void getLayoutMapsLayoutsAndDrawablesToTheChosenVariant() {
		launch(null);
		Application app = Application.getInstance();
		// Template 2 maps to the _blue variants. The same call maps drawables as well as layouts,
		// and main has no variant, so its id comes back unchanged.
		app.setCurrentTemplate(2);
		assertEquals(R.layout.box_blue, app.getLayout(R.layout.box));
		assertEquals(R.layout.settings_widget_blue, app.getLayout(R.layout.settings_widget));
		assertEquals(R.drawable.check_blue, app.getLayout(R.drawable.check));
		assertEquals(R.layout.main, app.getLayout(R.layout.main));
		// Template 1 maps to the _pink variants.
		app.setCurrentTemplate(1);
		assertEquals(R.layout.tip_random_pink, app.getLayout(R.layout.tip_random));
		assertEquals(R.drawable.bg_losuj_cytat_hover_pink, app.getLayout(R.drawable.bg_losuj_cytat_hover));
	}
}
