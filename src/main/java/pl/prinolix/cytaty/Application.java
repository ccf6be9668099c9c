/*
 * Process-wide singleton that holds the quotes Database, the app's SharedPreferences file, and
 * references to the main ViewPager and its adapter. init must run before getInstance returns
 * anything but null. The constructor opens the database and writes default settings on the first
 * start. Screens pass a base layout or drawable id to getLayout, which swaps it for the variant of
 * the template index stored under CURRENT_TEMPLATE. The setters write preferences with commit, so
 * values are stored before they return.
 */
package pl.prinolix.cytaty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import pl.prinolix.cytaty.gui.MainPagerAdapter;
import pl.prinolix.cytaty.gui.MainScreen;

public class Application {
	/**
	 * Static but assigned inside the constructor, so it is set once init has built the instance.
	 */
	private static Context appContext;
	/**
	 * Stays null until init is called, and getInstance returns it as is.
	 */
	private static Application instance = null;
	private Database db;
	private ViewPager mainPager;
	private SharedPreferences settings;
	private MainPagerAdapter mainPagerAdapter;
	
	/**
	 * Each theme array has three entries indexed by template number 0 to 2, and the position must
	 * mean the same template in every array. A stored template outside 0 to 2 makes getLayout
	 * throw ArrayIndexOutOfBoundsException.
	 */
	private int [] layoutScreenRandom = {R.layout.tip_random, R.layout.tip_random_pink, R.layout.tip_random_blue};
	private int [] layoutScreenDay = {R.layout.tip_of_day, R.layout.tip_of_day_pink, R.layout.tip_of_day_blue};
	private int [] layoutScreenCategories = {R.layout.tip_categories, R.layout.tip_categories_pink, R.layout.tip_categories_blue};
	private int [] layoutScreenFavorite = {R.layout.tip_favorite, R.layout.tip_favorite_pink, R.layout.tip_favorite_blue};
	private int [] layoutCategoryRow = {R.layout.listview_categories_row, R.layout.listview_categories_row_pink, R.layout.listview_categories_row_blue};
	private int [] layoutAddCitation = {R.layout.add_citation, R.layout.add_citation_pink, R.layout.add_citation_blue};
	private int [] layoutCitationsList = {R.layout.citations_list, R.layout.citations_list_pink, R.layout.citations_list_blue};
	private int [] layoutCitationBox = {R.layout.box, R.layout.box_pink, R.layout.box_blue};
	private int [] layoutChooseCategoryRow = {R.layout.listview_choosecategory_row, R.layout.listview_choosecategory_row_pink, R.layout.listview_choosecategory_row_blue};
	private int [] layoutTemplateChange = {R.layout.template_change, R.layout.template_change_pink, R.layout.template_change_blue};
	private int [] layoutSettings = {R.layout.settings_fb, R.layout.settings_fb_pink, R.layout.settings_fb_blue};
	private int [] layoutSettingsInfo = {R.layout.settings_info, R.layout.settings_info_pink, R.layout.settings_info_blue};
	private int [] layoutSettingsFriends = {R.layout.settings_friends, R.layout.settings_friends_pink, R.layout.settings_friends_blue};
	private int [] layoutSettingsWidget = {R.layout.settings_widget, R.layout.settings_widget_pink, R.layout.settings_widget_blue};
	private int [] layoutBoxEmptyList = {R.layout.box_empty_list, R.layout.box_empty_list_pink, R.layout.box_empty_list_blue};
	
	private int [] drawableCheckbox = {R.drawable.checkbox, R.drawable.checkbox_pink, R.drawable.checkbox_blue};
	private int [] drawableCheck = {R.drawable.check, R.drawable.check_pink, R.drawable.check_blue};
	private int [] drawableBgDayCitation = {R.drawable.bg_cytat_dnia, R.drawable.bg_cytat_dnia_pink, R.drawable.bg_cytat_dnia_blue};
	private int [] drawableBgDayCitationAddHoover = {R.drawable.bg_cytat_dnia_dodaj_hover, R.drawable.bg_cytat_dnia_dodaj_hover_pink, R.drawable.bg_cytat_dnia_dodaj_hover_blue};
	private int [] drawableBgDayCitationMyHoover = {R.drawable.bg_cytat_dnia_moje_hover, R.drawable.bg_cytat_dnia_moje_hover_pink, R.drawable.bg_cytat_dnia_moje_hover_blue};
	private int [] drawableBgRandomCitation = {R.drawable.bg_losuj_cytat, R.drawable.bg_losuj_cytat_pink, R.drawable.bg_losuj_cytat_blue};
	private int [] drawableBgRandomCitationHoover = {R.drawable.bg_losuj_cytat_hover, R.drawable.bg_losuj_cytat_hover_pink, R.drawable.bg_losuj_cytat_hover_blue};
	private int [] drawableBoxKategorieOpen = {R.drawable.box_kategorie_down_open, R.drawable.box_kategorie_down_open_pink, R.drawable.box_kategorie_down_open_blue};
	private int [] drawableBoxKategorieClose = {R.drawable.box_kategorie_down_close, R.drawable.box_kategorie_down_close_pink, R.drawable.box_kategorie_down_close_blue};
	
	/**
	 * Preference keys, all stored in the SETTINGS_NAME preferences file.
	 */
	public static final String FIRST_RUN = "first_run";
	public static final String CURRENT_DB_VERSION = "current_db_version";
	public static final String CURRENT_TEMPLATE = "current_template";
	public static final String TIP_OF_DAY_ID = "tip_of_day_id";
	public static final String START_CITATION_ID = "start_citation_id";
	public static final String TIP_OF_DAY_TIME = "tip_of_day_time";
	public static final String WIDGET_REFRESH_TIME = "widget_refresh_time";
	public static final String REMINDER_FB_COUNT = "reminder_fb_count";
	public static final String REMINDER_AM_COUNT = "reminder_am_count";
	
	public static final String SETTINGS_NAME = "CytatySettings";
	
	/**
	 * The Database is created on every construction, before the first-run check. FIRST_RUN
	 * defaults to true, so a fresh install takes the branch once and then sees false. The default
	 * widget refresh time written there is 300000 ms, which equals setWidgetRefreshTime(5).
	 */
	private Application(Context appContext) {
		this.appContext = appContext; 
		this.settings = this.appContext.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
		boolean isFirstStart = settings.getBoolean(FIRST_RUN, true);
		this.db = new Database(appContext);
		
		if (isFirstStart) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(FIRST_RUN, false);
			editor.putLong(WIDGET_REFRESH_TIME, 300000);
			editor.commit();
		}
	}

	public static Application getInstance() {
		return instance;
	}
	
	/**
	 * Only the first call builds the instance, and later calls ignore the context they are given.
	 */
	public static void init(Context appContext) {
		if (instance == null) {
			instance = new Application(appContext);
		} 
	}
	
	/**
	 * The extra is added only for a non-null id, so MainScreen sees it missing rather than null.
	 * FLAG_ACTIVITY_NEW_TASK is needed because Android rejects starting an activity from a
	 * non-Activity context without it.
	 */
	public void startApp(String citationId) {
		Intent mainIntent = new Intent(this.appContext, MainScreen.class);
		
		if (citationId != null) {
			mainIntent.putExtra(START_CITATION_ID, citationId);
		}
		
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.appContext.startActivity(mainIntent);
	}
	
	public Database getDatabase() {
		return this.db;
	}
	
	public SharedPreferences getSettings() {
		return this.settings;
	}
	
	/**
	 * commit writes synchronously, so the value is on disk when this returns.
	 */
	public void setSettingsInt(String key, int val) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, val);
		editor.commit();
	}
	
	public void setMainPagerAdapter(MainPagerAdapter mainPagerAdapter) {
		this.mainPagerAdapter = mainPagerAdapter;
	}
	
	public MainPagerAdapter getMainPagerAdapter() {
		return this.mainPagerAdapter;
	}
	
	/**
	 * Does nothing until a screen has registered an adapter through setMainPagerAdapter.
	 */
	public void refreshMainPagerAdapter() {
		if (this.mainPagerAdapter != null) {
			this.mainPagerAdapter.notifyDataSetChanged();
		}
	}
	
	public void setMainPager(ViewPager mainPager) {
		this.mainPager = mainPager;
	}
	
	public ViewPager getMainPager() {
		return this.mainPager;
	}
	
	/**
	 * The value is not range-checked here, but getLayout indexes three-entry arrays with it, so
	 * only 0, 1 or 2 work.
	 */
	public void setCurrentTemplate(int currentTemplate) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(CURRENT_TEMPLATE, currentTemplate);
		editor.commit();
	}
	
	public void setWidgetRefreshTime(int minutes) {
		// The product is computed in int and then widened to long, so 5 minutes gives 300000 ms.
		// Inputs above 35791 minutes wrap around before the widening.
		long time = minutes * 60 * 1000;
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(WIDGET_REFRESH_TIME, time);
		editor.commit();
	}
	
	// Maps a base layout or drawable id to its variant for the current template
	public int getLayout(int layout) {
		// Template 0 is the default when nothing is stored. For example, with 1 stored,
		// R.layout.box maps to layoutCitationBox[1], which is R.layout.box_pink. Layout and
		// drawable ids share one switch, and any id without a case is returned unchanged.
		int current = getSettings().getInt(CURRENT_TEMPLATE, 0);
		int result = layout;
		
		switch (layout) {
		case R.layout.tip_random:
			result = layoutScreenRandom[current];
			break;
		case R.layout.tip_of_day:
			result = layoutScreenDay[current];
			break;
		case R.layout.tip_categories:
			result = layoutScreenCategories[current];
			break;
		case R.layout.tip_favorite:
			result = layoutScreenFavorite[current];
			break;
		case R.layout.listview_categories_row:
			result = layoutCategoryRow[current];
			break;
		case R.layout.add_citation:
			result = layoutAddCitation[current];
			break;
		case R.layout.citations_list:
			result = layoutCitationsList[current];
			break;
		case R.layout.box:
			result = layoutCitationBox[current];
			break;
		case R.layout.listview_choosecategory_row:
			result = layoutChooseCategoryRow[current];
			break;
		case R.layout.template_change:
			result = layoutTemplateChange[current];
			break;
		case R.layout.settings_fb:
			result = layoutSettings[current];
			break;
		case R.layout.settings_info:
			result = layoutSettingsInfo[current];
			break;
		case R.layout.settings_friends:
			result = layoutSettingsFriends[current];
			break;
		case R.layout.settings_widget:
			result = layoutSettingsWidget[current];
			break;
			
		case R.layout.box_empty_list:
			result = layoutBoxEmptyList[current];
			break;

			
		case R.drawable.checkbox:
			result = drawableCheckbox[current];
			break;
			
		case R.drawable.check:
			result = drawableCheck[current];
			break;
			
		case R.drawable.bg_cytat_dnia:
			result = drawableBgDayCitation[current];
			break;
			
		case R.drawable.bg_cytat_dnia_dodaj_hover:
			result = drawableBgDayCitationAddHoover[current];
			break;
			
		case R.drawable.bg_cytat_dnia_moje_hover:
			result = drawableBgDayCitationMyHoover[current];
			break;
			
		case R.drawable.bg_losuj_cytat:
			result = drawableBgRandomCitation[current];
			break;
			
		case R.drawable.bg_losuj_cytat_hover:
			result = drawableBgRandomCitationHoover[current];
			break;
			
		case R.drawable.box_kategorie_down_open:
			result = drawableBoxKategorieOpen[current];
			break;
			
		case R.drawable.box_kategorie_down_close:
			result = drawableBoxKategorieClose[current];
			break;
		}
		
		return result;
	}
}
