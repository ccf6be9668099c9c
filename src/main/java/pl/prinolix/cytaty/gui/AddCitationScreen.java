/*
 * Lets the user write a new citation: an author field and a content field with placeholder text, a
 * collapsible list of categories from the database, of which up to three may be ticked, and a save
 * button. onCreate registers this activity as the click, item-click or focus listener of every
 * view it uses, so all input arrives through the callbacks below. The category panel opens and
 * closes through two height animations. Their shared end callback updates the arrow background and
 * clears the flag that blocks new toggles while one is running. Saving validates the fields,
 * stores the citation, opens the list of the user's own citations and closes this screen.
 */
package pl.prinolix.cytaty.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.R;

/**
 * Activity displaying a screen where user could define 
 * new citation.
 * 
 */
public class AddCitationScreen extends Activity implements View.OnClickListener, Animation.AnimationListener,
		AdapterView.OnItemClickListener, View.OnFocusChangeListener {
	private static final String TAG = AddCitationScreen.class.getSimpleName();

	/**
	 * Buttons
	 */
	private Button buttonAddCitationSave;
	
	/**
	 * Layouts 
	 */
	private LinearLayout chooseCategoryLayout;
	private LinearLayout chooseCategoryTopLayout;
	private LinearLayout addCitationTextViewsLayout;
	private LinearLayout goToMainButton;

	/**
	 * TextViews
	 */
	private TextView chooseCategoryTextView;
	private TextView addCitationTextAuthor;
	private TextView addCitationTextContent;
	
	/**
	 * Images 
	 */
	private LinearLayout expandCategoriesLayout;
	private ImageButton navLeftButton;

	/**
	 * ListView
	 */
	private ListView choosecategoryListView;
	private ChoosecategoryListViewAdapter choosecategoryListViewAdapter;
	
	private int startHeight; 
	private int endHeight; 
	
	private CategoriesLayoutAnimation categoriesLayoutAnimationDown;
	private CategoriesLayoutAnimation categoriesLayoutAnimationUp;
	
	/**
	 * categoriesExpanded holds the state the panel is moving towards and is set as soon as an
	 * animation starts. animationIsRunning stays true from a toggle until onAnimationEnd.
	 */
	private boolean categoriesExpanded = false;
	private boolean animationIsRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Application.getInstance().getLayout(R.layout.add_citation));
		
		((Button) findViewById(R.id.searchButton)).setVisibility(View.INVISIBLE);
		((EditText) findViewById(R.id.searchEditText)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.titleTextView)).setText(R.string.add_citation_title);
		
		chooseCategoryTopLayout = (LinearLayout) findViewById(R.id.chooseCategoryTopLayout);
		chooseCategoryTopLayout.setOnClickListener(this);
		
		addCitationTextViewsLayout = (LinearLayout) findViewById(R.id.addCitationTextViewsLayout);
		addCitationTextViewsLayout.setOnClickListener(this);
		
		
		chooseCategoryLayout = (LinearLayout) findViewById(R.id.chooseCategoryLayout);
		chooseCategoryLayout.setOnClickListener(this);
		// The collapsed height comes from the layout, and the expanded height is five times it, so
		// a 40 pixel panel opens to 200.
		startHeight = chooseCategoryLayout.getLayoutParams().height;
		endHeight = startHeight * 5;
		chooseCategoryTextView = (TextView) findViewById(R.id.chooseCategoryTextView);
		chooseCategoryTextView.setOnClickListener(this); 
		expandCategoriesLayout = (LinearLayout) findViewById(R.id.expandCategoriesLayout);
		expandCategoriesLayout.setOnClickListener(this);
		
		// Both animations get the same target and base heights and differ only in direction: down
		// grows the panel from startHeight to endHeight, and up shrinks it back.
		categoriesLayoutAnimationDown = new CategoriesLayoutAnimation(chooseCategoryLayout, endHeight, startHeight, true);
		categoriesLayoutAnimationDown.setDuration(500);
		categoriesLayoutAnimationDown.setAnimationListener(this);
		categoriesLayoutAnimationUp = new CategoriesLayoutAnimation(chooseCategoryLayout, endHeight, startHeight, false);
		categoriesLayoutAnimationUp.setDuration(500);
		categoriesLayoutAnimationUp.setAnimationListener(this);
		
		// Each row holds a category id at index 0 and its display name at index 1, which is how
		// the adapter reads it.
		String[][] categories = Application.getInstance().getDatabase().getAllCategories(this);
		choosecategoryListView = (ListView) findViewById(R.id.listViewChooseCategory);
		choosecategoryListView.setDivider(null);
		choosecategoryListViewAdapter = new ChoosecategoryListViewAdapter(this, categories);
		choosecategoryListView.setAdapter(choosecategoryListViewAdapter);
		// Row taps go to onItemClick, which toggles the category and enforces the limit of three.
		choosecategoryListView.setOnItemClickListener(this);
		
		buttonAddCitationSave = (Button) findViewById(R.id.buttonAddCitationSave);
		buttonAddCitationSave.setOnClickListener(this);
		
		addCitationTextAuthor = (TextView) findViewById(R.id.addCitationTextAuthor);
		addCitationTextAuthor.setOnFocusChangeListener(this);
		addCitationTextContent = (TextView) findViewById(R.id.addCitationTextContent);
		addCitationTextContent.setOnFocusChangeListener(this);
		
		navLeftButton = (ImageButton) findViewById(R.id.navigationButtonLeft);
		navLeftButton.setOnClickListener(this);
		goToMainButton = (LinearLayout) findViewById(R.id.linearLayoutTopLogo);
		goToMainButton.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Records a Flurry page view each time the activity becomes visible, including on return
		// from another screen.
		FlurryAgent.onPageView();
	}

	@Override
	public void onClick(View v) {
		// Taps that arrive while a height animation is running are ignored. The expanded flag is
		// flipped before the animation ends so that onAnimationEnd can choose the arrow for the
		// new state.
		if (v == expandCategoriesLayout || v == chooseCategoryTextView) {
			if (!animationIsRunning) {
				if (categoriesExpanded) {
					chooseCategoryLayout.startAnimation(categoriesLayoutAnimationUp);
					categoriesExpanded = false;
				} else {
					chooseCategoryLayout.startAnimation(categoriesLayoutAnimationDown);
					categoriesExpanded = true;
				}
				animationIsRunning = true;
			}
		} else {
			if (v == buttonAddCitationSave) {
				if (checkFields()) {
					// checkFields guarantees at least one ticked category, and onItemClick allows
					// no more than three, so the adapter's selection always holds between one and
					// three ids here.
					Application.getInstance().getDatabase().addCitation(addCitationTextAuthor.getText().toString(), addCitationTextContent.getText().toString(), choosecategoryListViewAdapter.getSelected());
					Intent citationsIntent = new Intent(this, CitationsListScreen.class);
					citationsIntent.putExtra(CitationsListScreen.LIST_ONLY_MY, true);
					startActivity(citationsIntent);
					// Finishing after starting the list means Back from the list does not return
					// to this filled-in form.
					finish();
				}
			} else if (v == chooseCategoryTopLayout || v == chooseCategoryLayout || v == addCitationTextViewsLayout) {
				// Taps on the surrounding panels serve only to dismiss the soft keyboard.
				hideKeyboard();
			} else if (v == navLeftButton || v == goToMainButton) {
				// Both the left navigation button and the top logo just close this screen and
				// return to the previous one.
				finish();
			}
		}
	}
	
	/**
	 * Hiding keyboard.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The author field only supplies the window token, so the keyboard is hidden whichever
		// field holds focus.
		imm.hideSoftInputFromWindow(addCitationTextAuthor.getWindowToken(),0);
	}

	/**
	 * Checks if user filled up all fields.
	 * 
	 * @return True if all fields are okay, false otherwise.
	 */
	private boolean checkFields() {
		// A field counts as empty while it still shows its default text, which onFocusChange puts
		// back whenever it is left blank, or while it is blank and still focused. Only the first
		// failed check is reported: categories, then author, then content.
		boolean result = false;
		String message = "";
		if (choosecategoryListViewAdapter.numberOfSelected() == 0) {
			message = getString(R.string.add_citation_error_no_categories);
		} else if (addCitationTextAuthor.getText().toString().equals(getString(R.string.add_citation_author_default)) || addCitationTextAuthor.getText().length() == 0) {
			message = getString(R.string.add_citation_error_no_author);
		} else if (addCitationTextContent.getText().toString().equals(getString(R.string.add_citation_content_default)) || addCitationTextContent.getText().length() == 0) {
			message = getString(R.string.add_citation_error_no_content);
		} else {
			result = true;
		}
		if (!result) {
			ErrorDialog errorDialog = new ErrorDialog(this);
			errorDialog.setMessage(message);
			errorDialog.show();
		}
		return result;
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		// Runs after both the opening and the closing animation, because they share this listener,
		// and picks the open or closed arrow from the state set in onClick.
		if (categoriesExpanded) {
			expandCategoriesLayout.setBackgroundResource(Application.getInstance().getLayout(R.drawable.box_kategorie_down_open));
		} else {
			expandCategoriesLayout.setBackgroundResource(Application.getInstance().getLayout(R.drawable.box_kategorie_down_close));
		}
		animationIsRunning = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		hideKeyboard();
		// The row's id tag is set by the adapter's getView from the category id string and is
		// parsed back to an int here.
		int categoryId = Integer.parseInt(String.valueOf(view.getTag(R.string.category_tag_id)));
		Log.d(TAG, "id:" + categoryId);
		// The checkbox image of the tapped row is changed directly, and the adapter's selection is
		// updated as well, so that getView redraws the row correctly when it is recycled.
		ImageView checkbox = (ImageView) view.findViewById(R.id.choosecategoryListRowImage);
		if (choosecategoryListViewAdapter.isSelected(categoryId)) {
			checkbox.setImageResource(Application.getInstance().getLayout(R.drawable.checkbox));
			choosecategoryListViewAdapter.setSelected(categoryId, false);
		} else if (choosecategoryListViewAdapter.numberOfSelected() < 3) {
			checkbox.setImageResource(Application.getInstance().getLayout(R.drawable.check));
			choosecategoryListViewAdapter.setSelected(categoryId, true);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the author and content fields register this listener, so the cast holds for them.
		// Any other view would get an empty compareText.
		TextView textView = (TextView) v;
		String compareText = "";
		if (v == addCitationTextAuthor) {
			 compareText = getString(R.string.add_citation_author_default);
		} else if (v == addCitationTextContent) {
			 compareText = getString(R.string.add_citation_content_default);
		}
		// On focus, the placeholder is cleared so the user starts typing into an empty field. On
		// losing focus, an empty field gets its placeholder back.
		if (hasFocus) {
			if (compareText.equals(textView.getText().toString())) {
				textView.setText("");
			}
		} else {
			if (textView.getText().toString().equals("")) {
				textView.setText(compareText);
			}
		}
		
	}
}
