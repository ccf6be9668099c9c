/*
 * Shows a list of citations in one of three modes, chosen from the intent extras: a category
 * (optionally favourites only), the user's own citations with remove and email actions, or keyword
 * search results loaded on a background thread. CitationsListViewAdapter builds the row buttons
 * with tags for type, id and position, and onClick dispatches on the type tag; any click it does
 * not recognise goes to the main pager adapter. Background threads hand their results back through
 * Handlers created on the UI thread. SearchThread fills searchResult and then signals
 * searchHandler; ShowSendDialogThread waits, sets sendDialogToShow and then signals
 * sendDialogHandler. A horizontal fling over the list finishes the screen.
 */
package pl.prinolix.cytaty.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.Vector;

import pl.prinolix.cytaty.AdsManager;
import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.R;
import pl.prinolix.cytaty.Utils;

/**
 * Shows selected category, favorites or search result
 */
public class CitationsListScreen extends Activity implements
		View.OnClickListener, View.OnTouchListener {

	private static final String TAG = CitationsListScreen.class.getSimpleName();

	/**
	 * Set only in search mode; SearchThread checks it for null before posting.
	 */
	private Handler searchHandler;

	/**
	 * Id picked in showRemoveDialog and read later by removeDialogHandler; it stays -1 until a
	 * remove is requested.
	 */
	private int removeId = -1;

	private GestureDetector gestureDetector;

	private ListView citationsList;

	private TextView titleText;

	/**
	 * Intent extra keys read in onCreate to choose the list mode.
	 */
	public static final String LIST_CAT_ID = "list_CAT_ID";

	public static final String LIST_SEARCH_KEYWORD = "list_search_keyword";

	public static final String LIST_TITLE = "list_title";

	public static final String LIST_ONLY_FAVORITE = "list_only_favorite";

	public static final String LIST_ONLY_MY = "list_only_my";

	/**
	 * Values the adapter stores under the box_tag_type tag, matched in onClick. The two favourite
	 * types are not matched here, so they fall through to the main pager adapter.
	 */
	public static final String TYPE_FAVORITE = "favorite";

	public static final String TYPE_NO_FAVORITE = "no_favorite";

	public static final String TYPE_SHARE = "share";

	public static final String TYPE_REMOVE = "remove";

	public static final String TYPE_ADD = "add";

	private static final String SEND_DIALOG = "send_dialog";

	/**
	 * Null unless the screen was opened for a search; showSearchResults does nothing while it is
	 * null.
	 */
	private String keyword = null;

	private ProgressDialog progressDialog;

	/**
	 * Written by SearchThread on its own thread, and read by showSearchResults only after the
	 * handler message arrives.
	 */
	private Vector searchResult;

	private ImageButton navLeftButton;

	private ImageButton navRightButton;

	private LinearLayout goToMainButton;

	private Button sendButton;

	/**
	 * Rows of the user's citations, also used as the email content; it holds a single placeholder
	 * row when the database returns none.
	 */
	private Vector<String[]> myCitationsList;

	private Handler removeDialogHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(Application.getInstance().getLayout(
				R.layout.citations_list));

		// Hides the search controls; in "my" mode the same searchButton is reused as sendButton
		// below, and getMyCitations sets its visibility.
		Button b = (Button) findViewById(R.id.searchButton);
		b.setVisibility(ImageButton.INVISIBLE);
		EditText e = (EditText) findViewById(R.id.searchEditText);
		e.setVisibility(EditText.INVISIBLE);

		// -1 means no category. The modes are tested in order (category id, then onlyMy, then
		// keyword) and the first that holds wins; if none holds, no adapter is set.
		int id = getIntent().getIntExtra(LIST_CAT_ID, -1);
		boolean onlyFavorite = getIntent().getBooleanExtra(
				LIST_ONLY_FAVORITE, false);
		boolean onlyMy = getIntent().getBooleanExtra(LIST_ONLY_MY, false);
		keyword = getIntent().getStringExtra(LIST_SEARCH_KEYWORD);

		gestureDetector = new GestureDetector(new ListGestureDetector(this));

		citationsList = (ListView) findViewById(R.id.citationsListView);
		citationsList.setDivider(null);
		citationsList.setOnTouchListener(this);

		titleText = (TextView) findViewById(R.id.titleTextView);

		if (id > -1) {
			String title = Application.getInstance().getDatabase()
					.getCategoryName(this, id);
			titleText.setText(title);

			// onlyFavorite is only used in category mode.
			Vector<String[]> list = Application.getInstance().getDatabase()
					.getCitationsByCategory(this, id, onlyFavorite);

			CitationsListViewAdapter citationsListViewAdapter = new CitationsListViewAdapter(
					this, list);

			citationsList.setAdapter(citationsListViewAdapter);

			FlurryAgent.logEvent(getString(R.string.flurry_category) + title);
		} else if (onlyMy) {
			titleText.setText(R.string.my_citations_list_title);

			// sendButton is assigned only here, and getMyCitations sets its visibility, so
			// getMyCitations must run only in this mode.
			sendButton = (Button) findViewById(R.id.searchButton);
			sendButton
					.setBackgroundResource(android.R.drawable.ic_menu_send);
			sendButton.setOnClickListener(this);

			getMyCitations();
		} else if (keyword != null) {
			// Created on the UI thread so showSearchResults runs there, not on SearchThread. Each
			// screen has its own, so a search answers only the screen that started it.
			searchHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					showSearchResults();
				}
			};

			// Shown before the thread starts; showSearchResults or onDestroy dismisses it.
			progressDialog = ProgressDialog.show(this, "", getString(
					R.string.search_citation_progress_text), true);

			titleText.setText(R.string.found_citations_list_title);

			SearchThread searchThread = new SearchThread(this, keyword);
			searchThread.start();
		}

		navLeftButton = (ImageButton) findViewById(R.id.navigationButtonLeft);
		navLeftButton.setOnClickListener(this);

		navRightButton = (ImageButton) findViewById(R.id.navigationButtonRight);
		navRightButton.setOnClickListener(this);

		goToMainButton = (LinearLayout) findViewById(R.id.linearLayoutTopLogo);
		goToMainButton.setOnClickListener(this);

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
		AdsManager adsManager = new AdsManager(this, adLayout);
		adsManager.startAd();

		// Created on the UI thread so the dialog ShowSendDialogThread hands over is shown there.
		sendDialogHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// The screen may have been closed while the thread waited.
				if (sendDialogToShow != null && !isFinishing()) {
					sendDialogToShow.show();
				}
			}

		};

		// Deletes the citation whose id is in removeId, then reloads the list with a fresh
		// adapter.
		removeDialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Application.getInstance().getDatabase()
						.deleteCitation(removeId);

				getMyCitations();
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.FLURRY_APP_ID));
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A search still running must not leave its progress dialog's window behind.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void onClick(View v) {
		// Either arrow closes the screen; the logo also moves the main pager to page 1 before
		// closing.
		if (v == navRightButton || v == navLeftButton) {
			finish();
		} else if (v == goToMainButton) {
			Application.getInstance().getMainPager().setCurrentItem(1);
			finish();
		} else {
			// String.valueOf turns a missing tag into "null", so an untagged view falls through to
			// the later checks instead of throwing.
			if (String.valueOf(v.getTag(R.string.box_tag_type)).equals(TYPE_SHARE)) {
				// The adapter stores the position as a String, so it is parsed back here.
				int position = Integer.parseInt(String.valueOf(v
						.getTag(R.string.box_tag_position)));
				// The box is two parents above the button and the list row is its parent; this
				// depends on how the box layout is nested.
				RelativeLayout citationBox = (RelativeLayout) v.getParent()
						.getParent();
				LinearLayout listRow = (LinearLayout) citationBox
						.getParent();

				// smoothScrollBy needs API 8 (FROYO); older devices jump the row to the top with
				// setSelectionFromTop instead.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					citationsList.smoothScrollBy(listRow.getTop(), 2000);
				} else {
					citationsList.setSelectionFromTop(position, 0);
				}

				// shift the dialog down when the box reaches past the screen center
				int newHeight = 0;
				int yCenter = getWindowManager().getDefaultDisplay()
						.getHeight() / 2;
				int baseConstHeight = ((LinearLayout) findViewById(R.id.linearLayoutTopMain))
						.getHeight() * 2;
				// Example: display height 800 gives yCenter 400; a 60-pixel top bar gives
				// baseConstHeight 120; a 350-pixel box makes 470 > 400, so newHeight is 70.
				if (citationBox.getHeight() + baseConstHeight > yCenter) {
					newHeight = citationBox.getHeight() + baseConstHeight
							- yCenter;
				}

				SendDialog sd = new SendDialog(this);
				sd.setCitationId(Integer.parseInt(String.valueOf(v
						.getTag(R.string.box_tag_id))));
				sd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				// The vertical offset goes into the window attributes before the dialog is shown.
				sd.getWindow().getAttributes().y = newHeight;

				// The dialog is not shown here; the thread hands it to sendDialogHandler after
				// 1000 ms.
				ShowSendDialogThread showSendDialogThread = new ShowSendDialogThread(
						sd, 1000L);
				showSendDialogThread.start();
			} else if (String.valueOf(v.getTag(R.string.box_tag_type)).equals(TYPE_REMOVE)) {
				showRemoveDialog(Integer.parseInt(String.valueOf(v
						.getTag(R.string.box_tag_id))));
			} else if (String.valueOf(v.getTag(R.string.box_tag_type)).equals(TYPE_ADD)) {
				Intent addCitIntent = new Intent(this, AddCitationScreen.class);
				startActivity(addCitIntent);
				finish();
			} else if (v == sendButton) {
				showSendMyCitationsDialog(this);
			} else {
				// Every other click, including the favourite star, is passed to the main pager
				// adapter, and the pager is then refreshed.
				Application.getInstance().getMainPagerAdapter().onClick(v);
				Application.getInstance().refreshMainPagerAdapter();
			}
		}
	}

	/**
	 * Re-reads the user's citations from the database and replaces the adapter;
	 * removeDialogHandler calls it again after each delete.
	 */
	private void getMyCitations() {
		myCitationsList = Application.getInstance().getDatabase().getMyCitations(this);

		if (myCitationsList.size() > 0) {
			CitationsListViewAdapter citationsListViewAdapter = new CitationsListViewAdapter(
					this, myCitationsList);
			citationsListViewAdapter.setRemoveButtonVisibility(View.VISIBLE);
			citationsList.setAdapter(citationsListViewAdapter);

			sendButton.setVisibility(View.VISIBLE);
		} else {
			// When the list is empty, one placeholder row makes the empty-mode adapter (count
			// equals size) show exactly one add-citation row.
			myCitationsList.add(new String[] { "" });

			CitationsListViewAdapter citationsListViewAdapter = new CitationsListViewAdapter(
					this, myCitationsList, true);

			citationsList.setAdapter(citationsListViewAdapter);

			sendButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The id is stored before the dialog opens. "Yes" only posts a message to removeDialogHandler,
	 * which does the delete and the reload.
	 */
	private void showRemoveDialog(int id) {
		removeId = id;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.remove_citation_dialog_text);
		builder.setPositiveButton(R.string.remove_citation_dialog_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						if (removeDialogHandler != null) {
							removeDialogHandler.sendMessage(removeDialogHandler
									.obtainMessage());
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.remove_citation_dialog_no,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();
					}
				});

		final AlertDialog alert = builder.create();
		alert.setTitle(R.string.app_name);
		alert.setIcon(R.drawable.icon);

		alert.show();
	}

	private void showSendMyCitationsDialog(final Activity act) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.my_citations_send_question_text);
		builder.setPositiveButton(R.string.remove_citation_dialog_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						if (myCitationsList != null && myCitationsList.size() > 0) {
							String content = "";

							for (int i = 0; i < myCitationsList.size(); i++) {
								String[] temp = myCitationsList.get(i);
								// Column 2 is the text and column 1 the author, as in the adapter;
								// a row with author "Ann" and text "Be brave" adds "Be brave --
								// Ann\n".
								content += temp[2] + " -- " + temp[1] + "\n";
							}

							Utils.sendEmail(act, content,
									getString(R.string.my_citations_list_title),
									new String[] { getString(R.string.my_citations_send_address) });
						}

						dialog.dismiss();
					}
				});
		builder.setNegativeButton(R.string.remove_citation_dialog_no,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.dismiss();
					}
				});

		final AlertDialog alert = builder.create();
		alert.setTitle(R.string.app_name);
		alert.setIcon(R.drawable.icon);

		alert.show();
	}

	/**
	 * Runs on the UI thread through searchHandler: it shows searchResult in a new adapter and
	 * closes the progress dialog.
	 */
	private void showSearchResults() {
		if (keyword != null) {
			CitationsListViewAdapter citationsListViewAdapter = new CitationsListViewAdapter(
					this, searchResult);
			citationsList.setAdapter(citationsListViewAdapter);

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Turns a mostly horizontal fling in either direction into finishing the given activity.
	 */
	class ListGestureDetector extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_MIN_DISTANCE = 80;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		private Activity act;

		public ListGestureDetector(Activity act) {
			this.act = act;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// A fling that drifts more than 250 pixels vertically is ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// Example: x goes from 300 to 150, a distance of 150 > 80, at velocity 500 > 200,
				// so the screen finishes; the rightward branch mirrors this.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					act.finish();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					act.finish();
				}
			} catch (Exception e) {
				Log.e(TAG, "ListGestureDetector error:" + e.getMessage());
			}
			// Returns false in every case.
			return false;
		}
	}

	/**
	 * Runs the database search off the UI thread, stores the result in the outer searchResult,
	 * then messages searchHandler.
	 */
	private class SearchThread extends Thread {

		private Activity act;
		private String keyword;

		public SearchThread(Activity act, String keyword) {
			this.act = act;
			this.keyword = keyword;
		}

		@Override
		public void run() {
			searchResult = Application.getInstance().getDatabase()
					.searchCitations(act, keyword);

			if (searchHandler != null) {
				searchHandler.sendMessage(searchHandler.obtainMessage());
			}
		}

	}

	public boolean onTouch(View v, MotionEvent event) {
		// Forwards list touches to the gesture detector; its return value decides whether the list
		// consumes the event.
		return gestureDetector.onTouchEvent(event);
	}

	private Handler sendDialogHandler;

	/**
	 * Set by ShowSendDialogThread just before it messages sendDialogHandler, which reads it.
	 */
	private SendDialog sendDialogToShow;

	/**
	 * Sleeps for timeout milliseconds, then hands the dialog to the UI thread; if the sleep
	 * throws, the error is logged and the dialog is never shown.
	 */
	private class ShowSendDialogThread extends Thread {

		private SendDialog sendDialog;

		private long timeout;

		public ShowSendDialogThread(SendDialog sendDialog, long timeout) {
			this.sendDialog = sendDialog;
			this.timeout = timeout;
		}

		@Override
		public void run() {
			try {
				sleep(timeout);
				sendDialogToShow = sendDialog;
				sendDialogHandler.sendMessage(sendDialogHandler
						.obtainMessage());
			} catch (Exception e) {
				Log.e(TAG,
						"ShowSendDialogThread error:"
								+ e.getMessage());
			}
		}
	}
}
