/*
 * Robolectric tests of the main pager's pages (random, day, categories, favorites and search) and
 * of the list screen they open, including the favorite star and navigation. Each test launches
 * MainScreen, finds a page by its title, acts on its views, then checks both the views and the
 * database. List screens are built from the intent the page started. In the citation rows from
 * Database, index 1 holds the author, 2 the content and 3 the favorite flag.
 */
package pl.prinolix.cytaty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pl.prinolix.cytaty.gui.CitationsListScreen;
import pl.prinolix.cytaty.gui.MainScreen;

public class MainPagesTest extends AppTestCase {

	private static Database db() {
		return Application.getInstance().getDatabase();
	}

	/**
	 * The favorite star carries the shown citation's id as a tag under box_tag_id, which is how
	 * tests learn what a page shows.
	 */
	private static String shownId(View page) {
		return (String) page.findViewById(R.id.boxButtonFavorite).getTag(R.string.box_tag_id);
	}

	/**
	 * Idling after the switch lets the pager create the page before page() looks it up.
	 */
	private static void showPage(MainScreen main, int position) {
		((ViewPager) main.findViewById(R.id.mainpager)).setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks a new row view through the list so the item listener runs.
	 */
	private static View row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
		return row;
	}

	private static CitationsListScreen openList(Intent intent) {
		return Robolectric.buildActivity(CitationsListScreen.class, intent).setup().get();
	}

	@Test
	public void randomPageShowsTheStartCitationAndATapDrawsAnother() {
		// Launching with id 7 puts that citation on the random page, which is pager item 0.
		MainScreen main = launch("7");
		assertEquals(0, ((ViewPager) main.findViewById(R.id.mainpager)).getCurrentItem());
		View page = page(main, R.string.title_text_tip_random);
		assertEquals("7", shownId(page));
		assertEquals(db().getCitation(main, 7)[2], text(page, R.id.boxContentTextView));

		View tap = page.findViewById(R.id.tapLayout);
		View background = page.findViewById(R.id.tipRandomLayout);
		// A touch down switches the background to its hover image, and the clicks that follow
		// restore the normal one.
		tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.bg_losuj_cytat_hover, backgroundId(background));
		// A draw may repeat the current id, so this taps up to 50 times until another id shows.
		for (int i = 0; i < 50 && "7".equals(shownId(page)); i++) {
			tap.performClick();
		}
		assertNotEquals("7", shownId(page));
		assertEquals(R.drawable.bg_losuj_cytat, backgroundId(background));
		String[] shown = db().getCitation(main, Integer.parseInt(shownId(page)));
		assertEquals(shown[1], text(page, R.id.boxAuthorTextView));
		assertEquals(shown[2], text(page, R.id.boxContentTextView));
	}

	@Test
	public void randomDrawsOnlyExistingCitationsAfterAnOwnOneIsRemoved() {
		MainScreen main = launch(null);
		db().addCitation("Pierwszy", "Raz", new String[] {"1", null, null});
		db().addCitation("Drugi", "Dwa", new String[] {"2", null, null});
		// Deleting the first own citation leaves a gap in the ids. Each of the 300 draws below
		// must still resolve to a stored citation.
		db().deleteCitation(Integer.parseInt(db().getMyCitations(main).get(0)[0]));
		View page = page(main, R.string.title_text_tip_random);
		for (int i = 0; i < 300; i++) {
			page.findViewById(R.id.tapLayout).performClick();
			assertNotNull(db().getCitation(main, Integer.parseInt(shownId(page))));
		}
	}

	@Test
	public void starTogglesTheFavoriteOnBothPages() {
		MainScreen main = launch("3");
		// The random page and the day page share the star logic. A tap sets the flag to 1 and
		// shows the active image, and a second tap sets both back.
		for (int title : new int[] {R.string.title_text_tip_random, R.string.title_text_tip_of_day}) {
			View page = page(main, title);
			ImageButton star = (ImageButton) page.findViewById(R.id.boxButtonFavorite);
			int id = Integer.parseInt(shownId(page));
			star.performClick();
			assertEquals("1", db().getCitation(main, id)[3]);
			assertEquals(R.drawable.star_active, drawableId(star));
			star.performClick();
			assertEquals("0", db().getCitation(main, id)[3]);
			assertEquals(R.drawable.star, drawableId(star));
		}
	}

	@Test
	public void categoriesPageListsAllSortedAndOpensACategory() {
		MainScreen main = launch(null);
		ListView list = (ListView) page(main, R.string.title_text_tip_categories).findViewById(R.id.categoriesListView);
		String[] expected = {"Mądrość", "Miłość", "Praca", "Przyjaźń", "Życie"};
		// The list holds the five categories sorted by name, followed by two extra rows.
		assertEquals(expected.length + 2, list.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], text(list.getAdapter().getView(i, null, list), R.id.categoriesListRowTextView));
		}
		// Row 3 is Przyjaźń, whose category id is 2. The intent names that id and does not ask for
		// favorites only.
		row(list, 3);
		Intent intent = nextStartedActivity();
		assertEquals(2, intent.getIntExtra(CitationsListScreen.LIST_CAT_ID, -1));
		assertFalse(intent.getBooleanExtra(CitationsListScreen.LIST_ONLY_FAVORITE, false));

		CitationsListScreen screen = openList(intent);
		assertEquals("Przyjaźń", text(screen.getWindow().getDecorView(), R.id.titleTextView));
		ListView citations = (ListView) screen.findViewById(R.id.citationsListView);
		// Four citations in that category, plus the two extra rows.
		assertEquals(4 + 2, citations.getAdapter().getCount());
		View box = citations.getAdapter().getView(0, null, citations);
		ImageButton star = (ImageButton) box.findViewById(R.id.boxButtonFavorite);
		int id = Integer.parseInt((String) star.getTag(R.string.box_tag_id));
		star.performClick();
		assertEquals("1", db().getCitation(main, id)[3]);
		assertEquals(R.drawable.star_active, drawableId(star));
	}

	@Test
	public void favoritesPageListsOnlyCategoriesWithFavoritesAndOnlyFavorites() {
		MainScreen main = launch(null);
		showPage(main, 3);
		ListView list = (ListView) page(main, R.string.title_text_tip_favorite).findViewById(R.id.categoriesFavoriteListView);
		// Before any favorite is set, the favorites list holds only its two extra rows.
		assertEquals(2, list.getAdapter().getCount());

		db().setCitationFavorite(main, 6, 1);
		// The pager adapter is refreshed by hand so the favorites page is rebuilt from the new
		// data.
		Application.getInstance().refreshMainPagerAdapter();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) page(main, R.string.title_text_tip_favorite).findViewById(R.id.categoriesFavoriteListView);
		// After citation 6 is marked, two categories are listed, sorted by name. A category
		// appears only once it holds a favorite.
		assertEquals(2 + 2, list.getAdapter().getCount());
		assertEquals("Mądrość", text(list.getAdapter().getView(0, null, list), R.id.categoriesListRowTextView));
		assertEquals("Przyjaźń", text(list.getAdapter().getView(1, null, list), R.id.categoriesListRowTextView));

		row(list, 1);
		Intent intent = nextStartedActivity();
		assertTrue(intent.getBooleanExtra(CitationsListScreen.LIST_ONLY_FAVORITE, false));
		ListView citations = (ListView) openList(intent).findViewById(R.id.citationsListView);
		// The favorites-only list of that category shows just the one favorite, plus the two extra
		// rows.
		assertEquals(1 + 2, citations.getAdapter().getCount());
		assertEquals("Arystoteles", text(citations.getAdapter().getView(0, null, citations), R.id.boxAuthorTextView));
	}

	@Test
	public void searchShowsTheFieldThenListsMatchesOfAuthorOrText() throws Exception {
		MainScreen main = launch(null);
		View page = page(main, R.string.title_text_tip_of_day);
		EditText field = (EditText) page.findViewById(R.id.searchEditText);
		View button = page.findViewById(R.id.searchButton);
		// The field starts hidden, and the first tap only reveals it. Focus clears its hint text,
		// and losing focus while empty restores it.
		assertEquals(View.INVISIBLE, field.getVisibility());
		button.performClick();
		assertEquals(View.VISIBLE, field.getVisibility());
		field.requestFocus();
		assertEquals("", field.getText().toString());
		field.clearFocus();
		assertEquals(main.getString(R.string.search_citation_default), field.getText().toString());
		field.setText("ARYSTOTELES");
		// A tap with a keyword hides the field again and starts the search list.
		button.performClick();
		assertEquals(View.INVISIBLE, field.getVisibility());

		final CitationsListScreen screen = openList(nextStartedActivity());
		final ListView citations = (ListView) screen.findViewById(R.id.citationsListView);
		// The search runs on another thread, so the adapter is set only after its result reaches
		// the main looper.
		waitFor(() -> citations.getAdapter() != null);
		// Two matches plus the two extra rows. The keyword in capitals still matches.
		assertEquals(2 + 2, citations.getAdapter().getCount());
		assertEquals(main.getString(R.string.found_citations_list_title), text(screen.getWindow().getDecorView(), R.id.titleTextView));
	}

	@Test
	public void aRecreatedSearchScreenShowsItsOwnResult() throws Exception {
		MainScreen main = launch(null);
		Intent intent = new Intent(main, CitationsListScreen.class).putExtra(CitationsListScreen.LIST_SEARCH_KEYWORD, "ARYSTOTELES");
		// While the test holds the database, the first screen's search thread waits.
		SQLiteDatabase held = db().getWritableDatabase();
		// The open transaction is what holds the first search back. It stays open through recreate
		// and is ended only afterwards, so both searches then run.
		held.beginTransaction();
		ActivityController<CitationsListScreen> controller = Robolectric.buildActivity(CitationsListScreen.class, intent).setup();
		final ListView first = (ListView) controller.get().findViewById(R.id.citationsListView);
		Dialog firstProgress = ShadowDialog.getLatestDialog();
		controller.recreate();
		// Recreating must close the first screen's progress dialog. Afterwards both the old and
		// the new list get adapters, and the new one shows its own result.
		assertFalse(firstProgress.isShowing());
		held.endTransaction();
		final ListView second = (ListView) controller.get().findViewById(R.id.citationsListView);
		waitFor(() -> first.getAdapter() != null && second.getAdapter() != null);
		assertEquals(2 + 2, second.getAdapter().getCount());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void searchWithoutAKeywordStartsNothing() {
		MainScreen main = launch(null);
		View page = page(main, R.string.title_text_tip_of_day);
		EditText field = (EditText) page.findViewById(R.id.searchEditText);
		View button = page.findViewById(R.id.searchButton);
		// An empty keyword and the unchanged hint text both count as no keyword. The tap hides the
		// field and starts nothing.
		for (String keyword : new String[] {"", main.getString(R.string.search_citation_default)}) {
			button.performClick();
			field.setText(keyword);
			button.performClick();
			assertNull(nextStartedActivity());
			assertEquals(View.INVISIBLE, field.getVisibility());
		}
	}

	@Test
	public void searchMatchesTextOrAuthorIgnoringCase() {
		MainScreen main = launch(null);
		// Matching ignores case. PŁYNIE in capitals finds one citation, and a lower-case keyword
		// finds five.
		Vector<String[]> byText = db().searchCitations(main, "PŁYNIE");
		assertEquals(1, byText.size());
		assertEquals("Heraklit z Efezu", byText.get(0)[1]);
		assertEquals(5, db().searchCitations(main, "przysłowie").size());
		assertEquals(0, db().searchCitations(main, "nie ma takiego").size());
	}

	@Test
	public void arrowsAndLogoMoveThePagerAndCloseAList() {
		MainScreen main = launch(null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.mainpager);
		// From the day page (item 1) the right arrow goes to item 2, the logo on that page returns
		// to item 1, and the left arrow goes to item 0.
		page(main, R.string.title_text_tip_of_day).findViewById(R.id.navigationButtonRight).performClick();
		assertEquals(2, pager.getCurrentItem());
		// Idling lets the pager create the categories page before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		page(main, R.string.title_text_tip_categories).findViewById(R.id.linearLayoutTopLogo).performClick();
		assertEquals(1, pager.getCurrentItem());
		page(main, R.string.title_text_tip_of_day).findViewById(R.id.navigationButtonLeft).performClick();
		assertEquals(0, pager.getCurrentItem());

		Intent category = new Intent(main, CitationsListScreen.class).putExtra(CitationsListScreen.LIST_CAT_ID, 1);
		CitationsListScreen list = openList(category);
		// On a list screen both the left arrow and the logo finish it, and the logo leaves the
		// pager on the day page.
		list.findViewById(R.id.navigationButtonLeft).performClick();
		assertTrue(list.isFinishing());
		list = openList(category);
		list.findViewById(R.id.linearLayoutTopLogo).performClick();
		assertTrue(list.isFinishing());
		assertEquals(1, pager.getCurrentItem());
		list = openList(category);
		View citations = list.findViewById(R.id.citationsListView);
		long t = SystemClock.uptimeMillis();
		// A leftward swipe across the list, from x 300 to 100 at a fixed y, also finishes it.
		citations.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		citations.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 200, 0));
		citations.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
		assertTrue(list.isFinishing());
	}
}
