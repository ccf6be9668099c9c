/*
 * Robolectric tests of the own-citation flow: the add form opened from the day page, its category
 * picker and checks, saving, and the list of own citations with its remove and mail actions. Each
 * test launches MainScreen through AppTestCase. It then builds each following screen from the
 * intent the previous one started, so nextStartedActivity must be read in the order screens are
 * started. Dialogs are read back as the latest one shown, and clicks that post work are followed
 * by idling the main looper.
 */
package pl.prinolix.cytaty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pl.prinolix.cytaty.gui.AddCitationScreen;
import pl.prinolix.cytaty.gui.CitationsListScreen;
import pl.prinolix.cytaty.gui.MainScreen;

public class AddCitationTest extends AppTestCase {

	private MainScreen main;

	/**
	 * Taps the add tile on the day page and builds AddCitationScreen from the intent that tap
	 * started.
	 */
	private AddCitationScreen openAdd() {
		main = launch(null);
		page(main, R.string.title_text_tip_of_day).findViewById(R.id.tapLayoutAddCitation).performClick();
		return Robolectric.buildActivity(AddCitationScreen.class, nextStartedActivity()).setup().get();
	}

	/**
	 * Gets a new row view from the adapter and clicks it through the list so the item listener
	 * runs. The tests then read the row's check image from the returned view to see the state
	 * after the click.
	 */
	private static View chooseRow(AddCitationScreen add, int position) {
		ListView list = (ListView) add.findViewById(R.id.listViewChooseCategory);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
		return row;
	}

	private static void fill(AddCitationScreen add, String author, String content) {
		((EditText) add.findViewById(R.id.addCitationTextAuthor)).setText(author);
		((EditText) add.findViewById(R.id.addCitationTextContent)).setText(content);
	}

	/**
	 * Taps save, reads the text of the error dialog that appears, then closes it with its own
	 * button. Because the dialog is closed first, the next call reads a new latest dialog and not
	 * this one.
	 */
	private static String errorAfterSave(AddCitationScreen add) {
		add.findViewById(R.id.buttonAddCitationSave).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = text(dialog.getWindow().getDecorView(), R.id.errorDialogText);
		dialog.findViewById(R.id.errorDialogButton).performClick();
		assertFalse(dialog.isShowing());
		return message;
	}

	/**
	 * Drives the running animation by hand. The first call fixes its start time at now, and a call
	 * 1000 ms later lies past the end of any shorter animation, so the final height is applied.
	 */
	private static void finishAnimation(View box) {
		Animation animation = box.getAnimation();
		long now = AnimationUtils.currentAnimationTimeMillis();
		animation.getTransformation(now, new Transformation());
		animation.getTransformation(now + 1000, new Transformation());
	}

	/**
	 * Stores two own citations with one category each and opens the list in own-only mode directly
	 * from an intent. The two null entries leave the other category slots empty.
	 */
	private CitationsListScreen openTwoOfMine() {
		main = launch(null);
		Database db = Application.getInstance().getDatabase();
		db.addCitation("Pierwszy", "Raz", new String[] {"1", null, null});
		db.addCitation("Drugi", "Dwa", new String[] {"2", null, null});
		Intent intent = new Intent(main, CitationsListScreen.class).putExtra(CitationsListScreen.LIST_ONLY_MY, true);
		return Robolectric.buildActivity(CitationsListScreen.class, intent).setup().get();
	}

	/**
	 * Idling after the click lets work that the button posts to the main looper run before the
	 * test checks its effect.
	 */
	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void formShowsDefaultsAndTheCategoryBoxOpensAndCloses() {
		AddCitationScreen add = openAdd();
		EditText author = (EditText) add.findViewById(R.id.addCitationTextAuthor);
		assertEquals(add.getString(R.string.add_citation_author_default), author.getText().toString());
		// Focusing the author field clears the default text. Moving focus to the content field
		// puts the default back while the field is empty.
		author.requestFocus();
		assertEquals("", author.getText().toString());
		add.findViewById(R.id.addCitationTextContent).requestFocus();
		assertEquals(add.getString(R.string.add_citation_author_default), author.getText().toString());

		View box = add.findViewById(R.id.chooseCategoryLayout);
		View arrow = add.findViewById(R.id.expandCategoriesLayout);
		arrow.performClick();
		finishAnimation(box);
		// The box ends at height 300 when open and 60 when closed, and the arrow's background
		// follows. Tapping the header text closes the box just as the arrow opens it.
		assertEquals(300, box.getLayoutParams().height);
		assertEquals(R.drawable.box_kategorie_down_open, backgroundId(arrow));
		add.findViewById(R.id.chooseCategoryTextView).performClick();
		finishAnimation(box);
		assertEquals(60, box.getLayoutParams().height);
		assertEquals(R.drawable.box_kategorie_down_close, backgroundId(arrow));
	}

	@Test
	public void atMostThreeCategoriesAreCheckedAndASecondTapUnchecks() {
		AddCitationScreen add = openAdd();
		// Five rows, one per category.
		assertEquals(5, ((ListView) add.findViewById(R.id.listViewChooseCategory)).getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(R.drawable.check, drawableId((ImageView) chooseRow(add, i).findViewById(R.id.choosecategoryListRowImage)));
		}
		// A fourth pick is refused while three rows are checked, so row 3 stays unchecked.
		// Unchecking row 0 frees a slot, and the same pick then succeeds.
		View fourth = chooseRow(add, 3);
		assertEquals(R.drawable.checkbox, drawableId((ImageView) fourth.findViewById(R.id.choosecategoryListRowImage)));
		assertEquals(R.drawable.checkbox, drawableId((ImageView) chooseRow(add, 0).findViewById(R.id.choosecategoryListRowImage)));
		assertEquals(R.drawable.check, drawableId((ImageView) chooseRow(add, 3).findViewById(R.id.choosecategoryListRowImage)));
	}

	@Test
	public void saveNamesTheFirstMissingFieldAndSavesNothing() {
		AddCitationScreen add = openAdd();
		// With author and content filled but no category chosen, the category error is reported.
		fill(add, "Ktoś", "Coś");
		assertEquals(add.getString(R.string.add_citation_error_no_categories), errorAfterSave(add));
		chooseRow(add, 0);
		// With a category chosen and both fields still at their default texts, the author error
		// comes before the content error.
		fill(add, add.getString(R.string.add_citation_author_default), add.getString(R.string.add_citation_content_default));
		assertEquals(add.getString(R.string.add_citation_error_no_author), errorAfterSave(add));
		fill(add, "Ktoś", add.getString(R.string.add_citation_content_default));
		assertEquals(add.getString(R.string.add_citation_error_no_content), errorAfterSave(add));
		EditText content = (EditText) add.findViewById(R.id.addCitationTextContent);
		content.requestFocus();
		// The content counts as missing whether it shows its default text or has been cleared by
		// focus.
		assertEquals(add.getString(R.string.add_citation_error_no_content), errorAfterSave(add));
		// No failed save starts an activity or stores a citation.
		assertNull(nextStartedActivity());
		assertEquals(0, Application.getInstance().getDatabase().getMyCitations(add).size());
	}

	@Test
	public void saveStoresTheCitationAndOpensMyCitations() {
		AddCitationScreen add = openAdd();
		// Rows 0 and 3 stand for category ids 3 and 2, which the loop below checks. Rows follow
		// the list order, not the ids.
		chooseRow(add, 0);
		chooseRow(add, 3);
		fill(add, "Anna Nowak", "Własna myśl na dziś");
		add.findViewById(R.id.buttonAddCitationSave).performClick();
		// A save finishes the form and starts the citation list in own-only mode.
		assertTrue(add.isFinishing());
		Intent intent = nextStartedActivity();
		assertTrue(intent.getBooleanExtra(CitationsListScreen.LIST_ONLY_MY, false));

		CitationsListScreen list = Robolectric.buildActivity(CitationsListScreen.class, intent).setup().get();
		ListView citations = (ListView) list.findViewById(R.id.citationsListView);
		View row = citations.getAdapter().getView(0, null, citations);
		assertEquals("Anna Nowak", text(row, R.id.boxAuthorTextView));
		// The row shows the content in double quotes and the author as typed.
		assertEquals("\"Własna myśl na dziś\"", text(row, R.id.boxContentTextView));
		// Every own citation must appear in the lists of both chosen categories. Index 0 of each
		// row holds the citation id.
		for (String[] mine : Application.getInstance().getDatabase().getMyCitations(add)) {
			for (int category : new int[] {3, 2}) {
				boolean listed = false;
				for (String[] c : Application.getInstance().getDatabase().getCitationsByCategory(add, category, false)) {
					listed |= c[0].equals(mine[0]);
				}
				assertTrue(listed);
			}
		}
	}

	@Test
	public void removeAsksAndDeletesOnlyThatCitation() {
		CitationsListScreen list = openTwoOfMine();
		Database db = Application.getInstance().getDatabase();
		ListView citations = (ListView) list.findViewById(R.id.citationsListView);
		View remove = citations.getAdapter().getView(1, null, citations).findViewById(R.id.boxButtonRemove);
		// In own-only mode each row shows a remove button.
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		// Declining keeps both citations. Confirming deletes only the row at position 1, the
		// second one added, so the first remains.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, db.getMyCitations(list).size());
		remove.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, db.getMyCitations(list).size());
		assertEquals("Pierwszy", db.getMyCitations(list).get(0)[1]);
		// The adapter reports two rows more than it has citations, so one citation gives 1 + 2.
		assertEquals(1 + 2, citations.getAdapter().getCount());
	}

	@Test
	public void sendMailsAllMyCitations() {
		CitationsListScreen list = openTwoOfMine();
		// In own-only mode the header's search button acts as the send button. It is visible here
		// because the list is not empty.
		View send = list.findViewById(R.id.searchButton);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent mail = nextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The body holds one "content -- author" line per citation, in the order they were added,
		// each ending in a newline.
		assertEquals("Raz -- Pierwszy\nDwa -- Drugi\n", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(list.getString(R.string.my_citations_list_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] {list.getString(R.string.my_citations_send_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void emptyMyCitationsOffersToAddOne() {
		main = launch(null);
		page(main, R.string.title_text_tip_of_day).findViewById(R.id.tapLayoutMyCitations).performClick();
		CitationsListScreen list = Robolectric.buildActivity(CitationsListScreen.class, nextStartedActivity()).setup().get();
		// With no own citations the send button is hidden and the list has a single row, a link to
		// the add form. Following it starts the form and finishes the list.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.searchButton).getVisibility());
		ListView citations = (ListView) list.findViewById(R.id.citationsListView);
		assertEquals(1, citations.getAdapter().getCount());
		citations.getAdapter().getView(0, null, citations).findViewById(R.id.textViewAddMyCitation).performClick();
		assertEquals(AddCitationScreen.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}
}
