/*
 * Supplies the four pages of the main ViewPager (random citation, citation of the day, all
 * categories, favorite categories) and handles the clicks, touches, item clicks and focus changes
 * on their widgets. The constructor loads the category list and the two citations from the
 * application database and settings. instantiateItem inflates a page, stores the widgets that
 * later handlers need in fields and registers this adapter as their listener, so each handler
 * finds its widget by comparing the view against those fields. Navigation buttons carry a target
 * page index tag and are handled by the host activity, while favorite and share buttons carry
 * citation id and type tags that onClick reads. Citation arrays are used as id, author, content
 * and favorite flag, in that order.
 */
package pl.prinolix.cytaty.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.R;

public class MainPagerAdapter extends PagerAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener, View.OnTouchListener {

	private static final String TAG = MainPagerAdapter.class.getSimpleName();
	/**
	 * Passed to CategoriesListViewAdapter and compared in onItemClick to tell whether a clicked
	 * row came from the full category list or from the favorite list.
	 */
	private static final String LIST_CATEGORIES_TAG = "cat_list";
	private static final String LIST_FAVORITE_TAG = "fav_list";
	/**
	 * Milliseconds in 24 hours, used as the lifetime of the citation of the day.
	 */
	private static final long day = 86400000;
	/**
	 * Must match the cases 0 to 3 handled in instantiateItem.
	 */
	private static int NUM_VIEWS = 4;
	
	/**
	 * Host activity: context for database calls and intents, source of the layout inflater, and
	 * click listener for every navigation button.
	 */
	private MainScreen act;
	private String[] dayCitation;
	private String[] randomCitation;
	private TextView randomTextViewTitle;
	private TextView randomAuthor;
	private TextView randomContent;
	private ImageButton randomFavoriteButton;
	private ImageButton dayFavoriteButton;
	private ImageButton randomSendButton;
	private LinearLayout tipOfDayLayout;
	private LinearLayout tipRandomLayout;
	private LinearLayout addCitationButton;
	private LinearLayout myCitationsButton;
	/**
	 * Only page 1's search widgets are kept here; the other pages hide their own copies through
	 * local variables, so search works only from page 1.
	 */
	private EditText searchEditText;
	private Button searchButton;
	/**
	 * True while the search field is shown; the search button toggles it.
	 */
	private boolean searchMode = false;
	private String[][] categories;
	private String[][] favoriteCategories;
	private LinearLayout randomButton;
	private ListView categoriesListView;
	/**
	 * Id of the random citation on screen, kept so page 0 reloads the same citation when it is
	 * rebuilt.
	 */
	private int currentRandomCitationId;

	public MainPagerAdapter(MainScreen context, int randId) {
		super();
		act = context;
		// Loaded once per adapter, unlike the favorite categories, which are queried again each
		// time page 3 is built.
		categories = Application.getInstance().getDatabase().getAllCategories(act);
		
		// A positive id reopens that exact citation; zero or a negative id draws a random one.
		if(randId > 0) {
			randomCitation = Application.getInstance().getDatabase().getCitation(act, randId);
		}
		else {
			randomCitation = Application.getInstance().getDatabase().getRandomCitation(act);
		}
		currentRandomCitationId = Integer.parseInt(randomCitation[0]);
		
		// the citation of the day changes once per day
		long lastDayTipTime = Application.getInstance().getSettings().getLong(Application.TIP_OF_DAY_TIME, 0);		
		int dayTipId = Application.getInstance().getSettings().getInt(Application.TIP_OF_DAY_ID, 1);
		// Defaults make the first launch always pick: with time 0 the test passes. Otherwise a
		// pick made at 10:00 is kept until just after 10:00 the next day, a rolling 24 hours
		// rather than calendar days.
		if(System.currentTimeMillis() - day > lastDayTipTime) {
			dayCitation = Application.getInstance().getDatabase().getDayCitation(act);
			SharedPreferences.Editor editor = Application.getInstance().getSettings().edit();
			// The chosen id and time are both saved, so later adapters within the window reload
			// the same citation.
			editor.putInt(Application.TIP_OF_DAY_ID, Integer.parseInt(dayCitation[0]) );
			editor.putLong(Application.TIP_OF_DAY_TIME, System.currentTimeMillis() );
			editor.commit();
		}
		else {
			// Within the window the stored id is reloaded, keeping the same citation across
			// launches.
			dayCitation = Application.getInstance().getDatabase().getCitation(act, dayTipId);
		}
	}

	/**
	 * The object is the page view itself, because instantiateItem returns the view it added.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);

	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return NUM_VIEWS;
	}

	/**
	 * Builds the page for a position, adds it to the pager and returns the view as the page's key
	 * object.
	 */
	@Override
	public Object instantiateItem(View container, int position) {

		View v = null;
		LayoutInflater inflater = act.getLayoutInflater();
		
		Log.d(TAG, "instantiateItem");

		switch (position) {
		case 0: {
			v = inflater.inflate(Application.getInstance().getLayout(R.layout.tip_random), null, false);
			randomTextViewTitle = (TextView) v.findViewById(R.id.titleTextView);
			randomTextViewTitle.setText(R.string.title_text_tip_random);
			randomTextViewTitle.setOnClickListener(this);
			
			// Re-read by id rather than reusing the cached array, so the favorite flag is current
			// when the page is rebuilt.
			randomCitation = Application.getInstance().getDatabase().getCitation(act, currentRandomCitationId);
			
			LinearLayout goToMainButton = (LinearLayout) v.findViewById(R.id.linearLayoutTopLogo);
			goToMainButton.setOnClickListener(act);
			// The logo sends the user to page 1 through the host activity's click handler, which
			// reads this tag.
			goToMainButton.setTag(R.string.navigation_tag_nextpage, "1" );

			// These locals shadow the search fields, so page 0's search widgets are only hidden
			// and never reach onClick's search branch.
			Button searchButton = (Button) v.findViewById(R.id.searchButton);
			searchButton.setVisibility(View.INVISIBLE);
			EditText searchEditText = (EditText) v.findViewById(R.id.searchEditText);
			searchEditText.setVisibility(View.INVISIBLE);

			randomAuthor = (TextView) v.findViewById(R.id.boxAuthorTextView);
			randomAuthor.setText(randomCitation[1]);
			randomContent = (TextView) v.findViewById(R.id.boxContentTextView);
			randomContent.setText(randomCitation[2]);
			
			randomButton = (LinearLayout) v.findViewById(R.id.tapLayout);
			randomButton.setOnClickListener(this);
			randomButton.setOnTouchListener(this);
			
			tipRandomLayout = (LinearLayout) v.findViewById(R.id.tipRandomLayout);
			
			randomFavoriteButton = (ImageButton) v.findViewById(R.id.boxButtonFavorite);
			randomFavoriteButton.setOnClickListener(this);
			
			randomSendButton = (ImageButton) v.findViewById(R.id.boxButtonShare);
			randomSendButton.setOnClickListener(this);
			// The share type is fixed here; the citation id tag is set in
			// updateRandomCitationButtons, which also runs after each new draw.
			randomSendButton.setTag(R.string.box_tag_type, CitationsListScreen.TYPE_SHARE);
			
			// Pages wrap around: left from page 0 goes to the last page, 3.
			ImageButton navLeftButton = (ImageButton) v.findViewById(R.id.navigationButtonLeft);
			navLeftButton.setTag(R.string.navigation_tag_nextpage, "3");
			navLeftButton.setOnClickListener(act);
			
			ImageButton navRightButton = (ImageButton) v.findViewById(R.id.navigationButtonRight);
			navRightButton.setTag(R.string.navigation_tag_nextpage, "1");
			navRightButton.setOnClickListener(act);
			

			// Needs randomFavoriteButton and randomSendButton assigned above.
			updateRandomCitationButtons();
			break;
		}
		case 1: {
			v = inflater.inflate(Application.getInstance().getLayout(R.layout.tip_of_day), null, false);

			TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
			titleTextView.setText(R.string.title_text_tip_of_day);
						
			// Re-read using the stored id rather than the constructor's array, so the star
			// reflects any favorite change made since.
			dayCitation = Application.getInstance().getDatabase().getCitation(act, Application.getInstance().getSettings().getInt(Application.TIP_OF_DAY_ID, 1));

			TextView dayAuthor = (TextView) v.findViewById(R.id.boxAuthorTextView);
			dayAuthor.setText(dayCitation[1]);
			TextView dayContent = (TextView) v.findViewById(R.id.boxContentTextView);
			dayContent.setText(dayCitation[2]);
			
			addCitationButton = (LinearLayout) v.findViewById(R.id.tapLayoutAddCitation);
			addCitationButton.setOnClickListener(this);
			addCitationButton.setOnTouchListener(this);
			
			myCitationsButton = (LinearLayout) v.findViewById(R.id.tapLayoutMyCitations);
			myCitationsButton.setOnClickListener(this);
			myCitationsButton.setOnTouchListener(this);
			
			tipOfDayLayout = (LinearLayout) v.findViewById(R.id.tipOfDayLayout);
			
			dayFavoriteButton = (ImageButton) v.findViewById(R.id.boxButtonFavorite);
			dayFavoriteButton.setOnClickListener(this);
			// onClick reads the id and state tags to toggle the favorite; the state is either
			// TYPE_FAVORITE or TYPE_NO_FAVORITE.
			dayFavoriteButton.setTag(R.string.box_tag_id, dayCitation[0]); // set tag - citation id

			// A flag of "1" means the citation is a favorite.
			if (dayCitation[3].equals("1")) {
				dayFavoriteButton.setImageResource(R.drawable.star_active);
				dayFavoriteButton.setTag(R.string.box_tag_type, CitationsListScreen.TYPE_FAVORITE); // set tag - state
			} else {
				dayFavoriteButton.setImageResource(R.drawable.star);
				dayFavoriteButton.setTag(R.string.box_tag_type, CitationsListScreen.TYPE_NO_FAVORITE); // set tag - state
			}

			ImageButton sendButton = (ImageButton) v.findViewById(R.id.boxButtonShare);
			sendButton.setOnClickListener(this);
			sendButton.setTag(R.string.box_tag_id, dayCitation[0]); // set tag - citation id
			sendButton.setTag(R.string.box_tag_type, CitationsListScreen.TYPE_SHARE); // set tag - type

			ImageButton navLeftButton = (ImageButton) v.findViewById(R.id.navigationButtonLeft);
			navLeftButton.setTag(R.string.navigation_tag_nextpage, "0");
			navLeftButton.setOnClickListener(act);

			ImageButton navRightButton = (ImageButton) v.findViewById(R.id.navigationButtonRight);
			navRightButton.setTag(R.string.navigation_tag_nextpage, "2");
			navRightButton.setOnClickListener(act);
			
			
			// Stored in the fields that onClick and onFocusChange rely on.
			searchEditText = (EditText) v.findViewById(R.id.searchEditText);
			searchEditText.setVisibility(View.INVISIBLE);
			// onFocusChange swaps the placeholder text in and out of this field.
			searchEditText.setOnFocusChangeListener(this);
			
			searchButton = (Button) v.findViewById(R.id.searchButton);
			searchButton.setOnClickListener(this);

			break;
		}
		case 2: {
			v = inflater.inflate(Application.getInstance().getLayout(R.layout.tip_categories), null, false);

			TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
			titleTextView.setText(R.string.title_text_tip_categories);

			Button searchButton = (Button) v.findViewById(R.id.searchButton);
			searchButton.setVisibility(View.INVISIBLE);
			EditText searchEditText = (EditText) v.findViewById(R.id.searchEditText);
			searchEditText.setVisibility(View.INVISIBLE);

			LinearLayout goToMainButton = (LinearLayout) v.findViewById(R.id.linearLayoutTopLogo);
			goToMainButton.setOnClickListener(act);
			goToMainButton.setTag(R.string.navigation_tag_nextpage, "1" );

			categoriesListView = (ListView) v.findViewById(R.id.categoriesListView);
			categoriesListView.setDivider(null);
			// Each row is compared against LIST_CATEGORIES_TAG in onItemClick to open citations of
			// that category.
			CategoriesListViewAdapter categoriesListViewAdapter = new CategoriesListViewAdapter(act, categories, LIST_CATEGORIES_TAG);
			categoriesListView.setAdapter(categoriesListViewAdapter);
			categoriesListView.setOnItemClickListener(this);

			ImageButton navLeftButton = (ImageButton) v.findViewById(R.id.navigationButtonLeft);
			navLeftButton.setTag(R.string.navigation_tag_nextpage, "1");
			navLeftButton.setOnClickListener(act);

			ImageButton navRightButton = (ImageButton) v.findViewById(R.id.navigationButtonRight);
			navRightButton.setTag(R.string.navigation_tag_nextpage, "3");
			navRightButton.setOnClickListener(act);

			break;
		}
		case 3: {
			v = inflater.inflate(Application.getInstance().getLayout(R.layout.tip_favorite), null, false);

			TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);
			titleTextView.setText(R.string.title_text_tip_favorite);

			Button searchButton = (Button) v.findViewById(R.id.searchButton);
			searchButton.setVisibility(View.INVISIBLE);
			EditText searchEditText = (EditText) v.findViewById(R.id.searchEditText);
			searchEditText.setVisibility(View.INVISIBLE);

			LinearLayout goToMainButton = (LinearLayout) v.findViewById(R.id.linearLayoutTopLogo);
			goToMainButton.setOnClickListener(act);
			goToMainButton.setTag(R.string.navigation_tag_nextpage, "1" );

			ListView favoriteCategoriesList = (ListView) v.findViewById(R.id.categoriesFavoriteListView);
			favoriteCategoriesList.setDivider(null);
			
			// Queried each time the page is built, so favorites changed elsewhere appear after a
			// rebuild.
			favoriteCategories = Application.getInstance().getDatabase().getFavoriteCategories(act);
			
			CategoriesListViewAdapter categoriesListViewAdapter = new CategoriesListViewAdapter(act, favoriteCategories, LIST_FAVORITE_TAG);
			favoriteCategoriesList.setAdapter(categoriesListViewAdapter);
			favoriteCategoriesList.setOnItemClickListener(this);

			ImageButton navLeftButton = (ImageButton) v.findViewById(R.id.navigationButtonLeft);
			navLeftButton.setTag(R.string.navigation_tag_nextpage, "2");
			navLeftButton.setOnClickListener(act);

			ImageButton navRightButton = (ImageButton) v.findViewById(R.id.navigationButtonRight);
			// Wraps around to page 0.
			navRightButton.setTag(R.string.navigation_tag_nextpage, "0");
			navRightButton.setOnClickListener(act);

			break;
		}
		default: {
			break;
		}
		}

		((ViewPager) container).addView(v, 0);

		return v;
	}
	
	

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager destroy and rebuild every page on
		// notifyDataSetChanged, which re-runs the database reads in instantiateItem.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores what it gets.
		return null;
	}

	@Override
	public void startUpdate(View container) {

	}
	
	
	
	/**
	 * Copies the current random citation's id onto the favorite and share buttons and sets the
	 * star image and state tag from its favorite flag, "0" giving the plain star and
	 * TYPE_NO_FAVORITE.
	 */
	private void updateRandomCitationButtons() {
		randomFavoriteButton.setTag(R.string.box_tag_id, randomCitation[0]);
		randomSendButton.setTag(R.string.box_tag_id, randomCitation[0]);

		if (randomCitation[3].equals("0")) {
			randomFavoriteButton.setImageResource(R.drawable.star);
			randomFavoriteButton.setTag(R.string.box_tag_type, CitationsListScreen.TYPE_NO_FAVORITE); // set tag - state

			randomCitation[3] = "1";
		} else {
			randomFavoriteButton.setImageResource(R.drawable.star_active);
			randomFavoriteButton.setTag(R.string.box_tag_type, CitationsListScreen.TYPE_FAVORITE); // set tag - state

			randomCitation[3] = "0";
		}
	}

	/**
	 * Returning false lets the click still be delivered, which is where the normal background
	 * comes back.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// hover background on press; onClick restores the normal one
		if(event.getAction() == MotionEvent.ACTION_DOWN) {

			if(view == addCitationButton) {
			tipOfDayLayout.setBackgroundResource(Application.getInstance().getLayout(R.drawable.bg_cytat_dnia_dodaj_hover));			
			}
			else if(view == myCitationsButton) {
			tipOfDayLayout.setBackgroundResource(Application.getInstance().getLayout(R.drawable.bg_cytat_dnia_moje_hover));
			}
			else if(view == randomButton) {
			tipRandomLayout.setBackgroundResource(Application.getInstance().getLayout(R.drawable.bg_losuj_cytat_hover));
			}
			
		}
		
		return false;
	}

	@Override
	public void onClick(View view) {
		

		Log.d(TAG, "onClick()");

		// Tapping the page title also draws a new random citation.
		if (view == randomButton || view == randomTextViewTitle) {
			randomCitation = Application.getInstance().getDatabase().getRandomCitation(act);
			// Kept so a rebuilt page 0 shows this citation instead of drawing again.
			currentRandomCitationId = Integer.parseInt(randomCitation[0]);
			randomAuthor.setText(randomCitation[1]);
			randomContent.setText(randomCitation[2]);
			updateRandomCitationButtons();
			// Restores the normal background set to the hover variant by onTouch.
			tipRandomLayout.setBackgroundResource(Application.getInstance().getLayout(R.drawable.bg_losuj_cytat));
			

		} else {
			if (view == addCitationButton) {				
				tipOfDayLayout.setBackgroundResource(Application.getInstance().getLayout(R.drawable.bg_cytat_dnia));			
				Intent addCitIntent = new Intent(act, AddCitationScreen.class);
				act.startActivity(addCitIntent);
			} else if (view == myCitationsButton) {
				tipOfDayLayout.setBackgroundResource(Application.getInstance().getLayout(R.drawable.bg_cytat_dnia));
				Intent citationsIntent = new Intent(act, CitationsListScreen.class);
				citationsIntent.putExtra(CitationsListScreen.LIST_ONLY_MY, true);
				act.startActivity(citationsIntent);
			} else if (view == searchButton) {
				
				// Two-step search: the first click shows the field, the second submits and hides
				// it.
				if(searchMode) {
					String keyword = searchEditText.getText().toString();		
					
					// The placeholder text or an empty field starts no search, but the field is
					// still reset below.
					if(!keyword.equals(act.getString(R.string.search_citation_default)) && !keyword.equals("")) {
						Intent citationsIntent = new Intent(act, CitationsListScreen.class);
						citationsIntent.putExtra(CitationsListScreen.LIST_SEARCH_KEYWORD, keyword);
						act.startActivity(citationsIntent);	
					}
					
					searchEditText.setText(R.string.search_citation_default);
					searchEditText.setVisibility(View.INVISIBLE);
					searchMode = false;
				}
				else {
					searchEditText.setVisibility(View.VISIBLE);	
					searchMode = true;
				}
				
			} else {

				// The views left are the favorite and share buttons of pages 0 and 1, all of them
				// ImageButtons with id and type tags.
				String citId = String.valueOf(view.getTag(R.string.box_tag_id)); // get citation id
				Log.d(TAG, "onClick() favorite:" + citId);
				
				ImageButton button = (ImageButton) view;
				
				// The type tag mirrors the stored favorite state: each toggle writes the opposite
				// value to the database and flips both image and tag, so repeated clicks
				// alternate.
				if (String.valueOf(view.getTag(R.string.box_tag_type)).equals(CitationsListScreen.TYPE_FAVORITE)) {
					Log.d(TAG, "set star");
					Application.getInstance().getDatabase().setCitationFavorite(act, Integer.parseInt(citId), 0);					
					button.setImageResource(R.drawable.star);
					button.setTag(R.string.box_tag_type, CitationsListScreen.TYPE_NO_FAVORITE);
				} else if (String.valueOf(view.getTag(R.string.box_tag_type)).equals(CitationsListScreen.TYPE_NO_FAVORITE)) {
					Log.d(TAG, "set star active");
					Application.getInstance().getDatabase().setCitationFavorite(act, Integer.parseInt(citId), 1);
					button.setImageResource(R.drawable.star_active);
					button.setTag(R.string.box_tag_type, CitationsListScreen.TYPE_FAVORITE);
				}
				else if (String.valueOf(view.getTag(R.string.box_tag_type)).equals(CitationsListScreen.TYPE_SHARE)) {
					
					SendDialog sendDialog = new SendDialog(act);
					sendDialog.setCitationId( Integer.parseInt(citId) );
					// The dialog opens without dimming the screen behind it.
					sendDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					sendDialog.show();	
				}
				
				// After a favorite toggle the cached citation array is reloaded so its flag
				// matches the database.
				if (view == dayFavoriteButton && !String.valueOf(view.getTag(R.string.box_tag_type)).equals(CitationsListScreen.TYPE_SHARE) ) {
					dayCitation = Application.getInstance().getDatabase().getCitation(act, Application.getInstance().getSettings().getInt(Application.TIP_OF_DAY_ID, 1));
				}
				
				if (view == randomFavoriteButton && !String.valueOf(view.getTag(R.string.box_tag_type)).equals(CitationsListScreen.TYPE_SHARE) ) {
					randomCitation = Application.getInstance().getDatabase().getCitation(act, currentRandomCitationId );
				}

			}
		}
			
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's type tag picks the list; a category row opens all its citations, a favorite
		// row adds LIST_ONLY_FAVORITE to show only favorites in that category.
		if(String.valueOf(view.getTag(R.string.category_tag_type)).equals(LIST_CATEGORIES_TAG)) {
				
				Intent citationsIntent = new Intent(act, CitationsListScreen.class);
				citationsIntent.putExtra(CitationsListScreen.LIST_CAT_ID, Integer.parseInt( String.valueOf(view.getTag(R.string.category_tag_id)) ) );				
				act.startActivity(citationsIntent);	
		}
		else if(String.valueOf(view.getTag(R.string.category_tag_type)).equals(LIST_FAVORITE_TAG)) {
			
			Intent citationsIntent = new Intent(act, CitationsListScreen.class);
			citationsIntent.putExtra(CitationsListScreen.LIST_CAT_ID, Integer.parseInt( String.valueOf(view.getTag(R.string.category_tag_id)) ) );
			citationsIntent.putExtra(CitationsListScreen.LIST_ONLY_FAVORITE, true);
			act.startActivity(citationsIntent);	
	}
		
	}

	/**
	 * Placeholder handling for the search field: focusing clears the default text, and leaving it
	 * empty puts the default back, which onClick then treats as no keyword.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
			if(hasFocus) {
				if(searchEditText.getText().toString().equals(act.getString(R.string.search_citation_default))) searchEditText.setText("");
			}
			else {
				if(searchEditText.getText().toString().equals("")) searchEditText.setText(R.string.search_citation_default);
			}
			
	}

}
