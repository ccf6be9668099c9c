/*
 * Stores the app's quotes in a SQLite file that is copied from the app's assets over the on-disk
 * database whenever the version saved in shared preferences differs from DATABASE_VERSION. Before
 * the copy, the user's favorites and own citations are read from the old file; after it, they are
 * written back. Author and citation text are kept as AES-encrypted BLOBs, so reads pass through
 * decodeText and inserts through encodeText, and both share one Cipher. Query methods return rows
 * as String arrays, and cursors tied to an Activity are handed to startManagingCursor so the
 * activity closes them.
 */
package pl.prinolix.cytaty;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Collator;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Database extends SQLiteOpenHelper {

	/**
	 * Compared with the value saved in shared preferences, not with SQLite's own version, because
	 * onUpgrade is empty; raising it forces a fresh asset copy on the next construction.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String TAG = Database.class.getSimpleName();
	private static final String DATABASE_NAME = "content";
	/**
	 * Replaced by each constructor call with the directory reported by getDatabasePath, which is
	 * where initialize writes the copied file.
	 */
	private static String DATABASE_PATH = "/data/data/pl.prinolix.cytaty/databases/";
	
	private Context appContext;
	private Random randGenerator;
	/**
	 * Key bytes for the AES cipher; encodeText and decodeText must use the same key, or the BLOBs
	 * already stored can no longer be read.
	 */
	private byte[] raw = 
			new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					0x00, 0x00, 0x00 };
	private SecretKeySpec skeySpec;
	/**
	 * One Cipher is shared by every read and write; it is left in DECRYPT_MODE between calls, and
	 * encodeText switches it away only for the length of one call.
	 */
	private Cipher cipher;
	private SharedPreferences settings;
	
	/**
	 * Filled by storeData before the asset copy and read by insertStoredData after it; stays null
	 * when the old file could not be queried.
	 */
	private String[] favoritesUpgrade;
	private Vector myCitationsUpgrade;
	
	public Database(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		appContext = context;
		DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
		randGenerator = new Random();
		skeySpec = new SecretKeySpec(raw, "AES");
		try {
			cipher = Cipher.getInstance("AES");
			// If getInstance or init throws, cipher stays null; decodeText then returns empty
			// strings and encodeText returns a one-byte array.
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		} catch (Exception e) {
			Log.e(TAG, "DB cipher error: " + e.getMessage());
		}
		settings = appContext.getSharedPreferences(Application.SETTINGS_NAME, Context.MODE_PRIVATE);
		int dbVersion = settings.getInt(Application.CURRENT_DB_VERSION, 0);
		
		// The order matters: storeData must read the old file before initialize overwrites it. On
		// a fresh install the saved version defaults to 0, so the copy always runs. The version is
		// committed before insertStoredData, so a failure while restoring does not cause another
		// copy on the next launch.
		if (dbVersion != DATABASE_VERSION) {
			storeData();
			initialize();
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(Application.CURRENT_DB_VERSION, DATABASE_VERSION);
			editor.commit();
			insertStoredData();
		}
	}

	// nie uzywane, ale wymagane
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	// nie uzywane, ale wymagane
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	private static final String CATEGORIES_TABLE_NAME = "categories";
	private static final String CONTENT_TABLE_NAME = "citations";
	
	public static final String CATEGORIES_ALL_QUERY = "select * from " + CATEGORIES_TABLE_NAME + " order by name";
	public static final String CATEGORIES_ITEM_QUERY = "select * from " + CATEGORIES_TABLE_NAME + " where _id = ?";
	public static final String FAVORITES_ALL_QUERY = "select _id from " + CONTENT_TABLE_NAME + " where favorite = 1";
	public static final String CONTENT_COUNT_QUERY = "select count(*) from " + CONTENT_TABLE_NAME;
	public static final String CONTENT_RANDOM_QUERY = "SELECT * FROM citations ORDER BY RANDOM() LIMIT 1";
	public static final String CONTENT_DAY_QUERY = "SELECT * FROM citations where day = 1 ORDER BY RANDOM() LIMIT 1";
	public static final String CONTENT_ITEM_QUERY = "select * from " + CONTENT_TABLE_NAME + " where _id = ?";
	public static final String CONTENT_ITEM_AT_QUERY = "select * from " + CONTENT_TABLE_NAME + " limit 1 offset ?";
	public static final String CONTENT_BY_CATEGORIES_QUERY = "select * from " + CONTENT_TABLE_NAME
										+ " where cat1 = ? or cat2 = ? or cat3 = ?";
	public static final String CONTENT_FAVORITE_CATEGORIES_QUERY = "select category, name from (select cat1 as category from " + CONTENT_TABLE_NAME
										+ " where favorite = 1 union select cat2 as category from " + CONTENT_TABLE_NAME + " where favorite = 1"
										+ " union select cat3 as category from " + CONTENT_TABLE_NAME + " where favorite = 1)"
										+ " left join " + CATEGORIES_TABLE_NAME + " on category = " + CATEGORIES_TABLE_NAME + "._id"
										+ " where name <> ''"
										+ " order by name";
	
	// jesli stara baza juz istnieje, zapamietujemy ulubione i dodane przez uzytkownika
	private void storeData() {
		// With no old file, the helper opens an empty database (onCreate adds no tables), the
		// query throws, and the catch leaves both fields null. If only getMyCitations throws, the
		// favorites are still kept.
		try {
			// ulubione
			Cursor cursor = getReadableDatabase().rawQuery(FAVORITES_ALL_QUERY, null);
			favoritesUpgrade = new String[cursor.getCount()];
			int index = 0;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Ids are kept as strings so they can be joined into the IN list without further
				// conversion.
				favoritesUpgrade[index] = String.valueOf(cursor.getInt(0));
				cursor.moveToNext();
				index++;
			}
			cursor.close();
			// dodane przez uzytkownika
			myCitationsUpgrade = getMyCitations(null);
			Log.d(TAG, "old db exists, " + favoritesUpgrade.length +" favorites stored, " + myCitationsUpgrade.size() + " my citations stored");
		} catch (Exception e) {
			Log.d(TAG, "db not exists:" + e.getMessage());
		}
	}
	
	// wstawiamy dane do bazy
	private void insertStoredData() {
		if (favoritesUpgrade != null) {
			// Builds a literal IN list from the saved integer ids; for example, ids 3 and 17 give
			// "_id in (3,17)", and every matching row in the new file gets favorite = 1.
			String inClause = "(";
			for (int i=0; i<favoritesUpgrade.length; i++) {
				if (i > 0) {
					inClause = inClause + ",";
				}
				inClause = inClause + favoritesUpgrade[i];
			}
			inClause = inClause + ")";
			ContentValues values = new ContentValues();
			values.put("favorite", Integer.valueOf(1));
			getWritableDatabase().update(CONTENT_TABLE_NAME, values, "_id in " + inClause, null);
			Log.d(TAG, "favorites inserted:" + inClause);
		}
		if (myCitationsUpgrade != null) {
			Enumeration<String[]> en = myCitationsUpgrade.elements();
			while(en.hasMoreElements()) {
				String[] row = en.nextElement();
				// The row layout comes from getMyCitations: index 1 is the decoded author, index 2
				// the decoded text, and indexes 5 to 7 the three categories. addCitation
				// re-encrypts them and inserts them as new rows, so they get new _id values.
				String cat[] = new String[]{row[5], row[6], row[7]};
				this.addCitation(row[1], row[2], cat);
			}
			Log.d(TAG, "my citations inserted");
		}
	}
	
	/**
	 * Opening and closing the database first makes the helper create the file and its directory,
	 * so FileOutputStream has a place to write. The asset is then copied over it byte for byte.
	 * Any IOException is only logged, and the constructor still records the new version.
	 */
	public void initialize() {
		// if database doesn't exist we force it to be created by opening it
		try {
			SQLiteDatabase checkDB = getReadableDatabase();
			if ( checkDB != null ) {
				Log.d(TAG, "empty db created succesfully");
				checkDB.close();
			}
		} catch (Exception eo) {
			Log.e(TAG,"error during opening empty DB after copy:" + eo.getMessage());	
		}
		// overwrite database
		try {
			InputStream myInput = appContext.getAssets().open(DATABASE_NAME);
	    	String outFileName = DATABASE_PATH + DATABASE_NAME;
	    	OutputStream myOutput = new FileOutputStream(outFileName);
	    	byte[] buffer = new byte[1024];
	    	int length;
	    	// read returns -1 at end of stream, which ends the loop along with 0.
	    	while ((length = myInput.read(buffer))>0){
	    		myOutput.write(buffer, 0, length);
	    	}
	    	myOutput.flush();
	    	myOutput.close();
	    	myInput.close();
	    	Log.d(TAG, "database put successfuly");
		} catch (IOException e) {
			Log.e(TAG,"error during db init:" + e.getMessage());
		}
	}
	
	/**
	 * Returns {id, name} pairs sorted with a locale Collator instead of SQL ordering, so letters
	 * outside ASCII sort by the device language. Names serve as hashtable keys, so duplicate names
	 * make every slot for that name hold the last pair seen, and a null name makes Hashtable.put
	 * throw.
	 */
	public String[][] getAllCategories(Activity act) {
		// kategorie wczytywane z bazy, a następnie poukładane wedlug nazw
		Hashtable<String, String[]> orderHt = new Hashtable<String, String[]>();
		
		Cursor catCursor = getReadableDatabase().rawQuery(CATEGORIES_ALL_QUERY, null);
		act.startManagingCursor(catCursor);
		String[][] result = new String[catCursor.getCount()][];
		String[] order = new String[catCursor.getCount()];
		
		int i = 0;
		catCursor.moveToFirst();
		while (catCursor.isAfterLast() == false) {
			String[] temp = {String.valueOf(catCursor.getInt(0)), catCursor.getString(1)};
			orderHt.put(catCursor.getString(1), temp);
			order[i] = catCursor.getString(1);
			catCursor.moveToNext();
			i++;
		}
		// Collator.getInstance uses the default locale.
		Arrays.sort(order, Collator.getInstance());
		int j = 0;
		while (j<order.length) {
			result[j] = orderHt.get(order[j]);
			j++;
		}
		return result;
	}
	
	public String[][] getFavoriteCategories(Activity act) {
		// kategorie wczytywane z bazy, a następnie poukładane wedlug nazw
		Hashtable<String, String[]> orderHt = new Hashtable<String, String[]>();
		
		// The query unions cat1 to cat3 of favorite rows, so each category id appears once. Ids
		// with no matching category row get a NULL name, and the "name <> ''" test drops those as
		// well as empty names. The sorting then works as in getAllCategories.
		Cursor catFavoriteCursor = getReadableDatabase().rawQuery(CONTENT_FAVORITE_CATEGORIES_QUERY, null);
		act.startManagingCursor(catFavoriteCursor);
		String[][] result = new String[catFavoriteCursor.getCount()][];
		String[] order = new String[catFavoriteCursor.getCount()];
		
		int i = 0;
		catFavoriteCursor.moveToFirst();
		while (catFavoriteCursor.isAfterLast() == false) {
			String[] temp = {String.valueOf(catFavoriteCursor.getInt(0)), catFavoriteCursor.getString(1)};
			orderHt.put(catFavoriteCursor.getString(1), temp);
			order[i] = catFavoriteCursor.getString(1);
			i++;
			catFavoriteCursor.moveToNext();
		}
		Arrays.sort(order, Collator.getInstance());
		int j = 0;
		while (j<order.length) {
			result[j] = orderHt.get(order[j]);
			j++;
		}
		return result;
	}
	
	/**
	 * Returns {id, author, quoted text, column 8 as integer}. An empty table gives count 0, and
	 * Random.nextInt(0) throws IllegalArgumentException.
	 */
	public String[] getRandomCitation(Activity act) {
		String[] result = new String[4];
		Cursor citationsCount = getReadableDatabase().rawQuery(CONTENT_COUNT_QUERY, null);
		act.startManagingCursor(citationsCount);
		if (citationsCount.moveToFirst()) {
			int count = citationsCount.getInt(0);
			// losowy wiersz z zakresu 0..count-1; usuniete cytaty zostawiaja luki w identyfikatorach
			int offset = randGenerator.nextInt(count);
			String[] params = new String[]{String.valueOf(offset)};
			// pojedynczy wybór
			Cursor citCursor = getReadableDatabase().rawQuery(CONTENT_ITEM_AT_QUERY, params);
			act.startManagingCursor(citCursor);
			if (citCursor.moveToFirst()) {
				result[0] = String.valueOf(citCursor.getInt(0));
				result[1] = decodeText(citCursor.getBlob(1));
				// The quotes are added here for display; the list-returning methods below return
				// the text without them.
				result[2] = "\"" + decodeText(citCursor.getBlob(2)) + "\"";
				result[3] = String.valueOf(citCursor.getInt(8));
			}
		}
		return result;
	}

	/**
	 * Picks only rows with day = 1; when none match, all four entries stay null.
	 */
	public String[] getDayCitation(Activity act) {
		String[] result = new String[4];
		// pojedynczy wybór
		Cursor citCursor = getReadableDatabase().rawQuery(CONTENT_DAY_QUERY, null);
		act.startManagingCursor(citCursor);
		if (citCursor.moveToFirst()) {
			result[0] = String.valueOf(citCursor.getInt(0));
			result[1] = decodeText(citCursor.getBlob(1));
			result[2] = "\"" + decodeText(citCursor.getBlob(2)) + "\"";
			result[3] = String.valueOf(citCursor.getInt(8));
		}
		return result;
	}
	
	/**
	 * Takes no Activity, so it closes its own cursor; it returns three entries and does not read
	 * column 8.
	 */
	public String[] getWidgetRandomCitation() {
		String[] result = new String[3];
		Cursor citCursor = getReadableDatabase().rawQuery(CONTENT_RANDOM_QUERY, null);
		if (citCursor.moveToFirst()) {
			result[0] = String.valueOf(citCursor.getInt(0));
			result[1] = decodeText(citCursor.getBlob(1));
			result[2] = "\"" + decodeText(citCursor.getBlob(2)) + "\"";
		}
		citCursor.close();
		return result;
	}
	
	/**
	 * categories needs at least three entries. A null entry is stored as the text "null" because
	 * String.valueOf(Object) is used. The row id returned by insert is discarded.
	 */
	public void addCitation(String author, String content, String[] categories) {
		ContentValues values = new ContentValues();
		values.put("author", encodeText(author));
		values.put("citation", encodeText(content));
		values.put("my", Integer.valueOf(1));
		values.put("cat1", String.valueOf(categories[0]));
		values.put("cat2", String.valueOf(categories[1]));
		values.put("cat3", String.valueOf(categories[2]));
		getWritableDatabase().insert(CONTENT_TABLE_NAME, null, values);
	}
	
	/**
	 * Returns null when the id is missing, while getRandomCitation and getDayCitation return an
	 * array of nulls.
	 */
	public String[] getCitation(Activity act, int id) {
		String[] result = null;
		String[] params = new String[]{String.valueOf(id)};
		Cursor contentCursor = getReadableDatabase().rawQuery(CONTENT_ITEM_QUERY, params);
		act.startManagingCursor(contentCursor);
		if (contentCursor.moveToFirst()) {
			result = new String[] { String.valueOf(contentCursor.getInt(0)), decodeText(contentCursor.getBlob(1)),
					"\"" + decodeText(contentCursor.getBlob(2)) + "\"", String.valueOf(contentCursor.getInt(8)) };
		} 
		return result;
	}

	public String getCategoryName(Activity act, int id) {
		String[] params = new String[]{String.valueOf(id)};
		Cursor categoryCursor = getReadableDatabase().rawQuery(CATEGORIES_ITEM_QUERY, params);
		act.startManagingCursor(categoryCursor);
		if (categoryCursor.moveToFirst()) {
			return categoryCursor.getString(1);
		}
		return "";
	}

	/**
	 * The id is bound three times, once for each placeholder. All matches come back in random
	 * order; with onlyFavorite set, no order is given, so SQLite returns its default order. Each
	 * row has nine entries: decoded author and text at 1 and 2, column 4 read as a string, and the
	 * other columns read as integers.
	 */
	public Vector<String[]> getCitationsByCategory(Activity act, int id, boolean onlyFavorite) {
		Vector<String[]> result = new Vector<String[]>();
		String[] params = new String[]{String.valueOf(id), String.valueOf(id), String.valueOf(id)};
		String selection = "cat1 = ? or cat2 = ? or cat3 = ?";
		String order = "RANDOM()";
		if (onlyFavorite == true) {
			selection = "(" + selection + ") and favorite = 1";
			order = null;
		}
		Cursor queryCursor = getReadableDatabase().query(CONTENT_TABLE_NAME, 
				null, selection, params, null, null, order);
		act.startManagingCursor(queryCursor);
		queryCursor.moveToFirst();
		while (queryCursor.isAfterLast() == false) {
			String[] data = new String[]{
					String.valueOf(queryCursor.getInt(0)), decodeText(queryCursor.getBlob(1)), 
					decodeText(queryCursor.getBlob(2)), String.valueOf(queryCursor.getInt(3)), queryCursor.getString(4),
					String.valueOf(queryCursor.getInt(5)), String.valueOf(queryCursor.getInt(6)), String.valueOf(queryCursor.getInt(7)), 
					String.valueOf(queryCursor.getInt(8))};
			result.add(data);
			queryCursor.moveToNext();
		}
		return result;
	}
	
	/**
	 * act may be null; storeData passes null while the helper is being built, and in that case the
	 * cursor is closed here.
	 */
	public Vector<String[]> getMyCitations(Activity act) {

		Vector<String[]> result = new Vector<String[]>();

		String selection = "my = 1";
		Cursor queryCursor = getReadableDatabase().query(CONTENT_TABLE_NAME, null,
				selection, null, null, null, null);
		if (act != null) {
			act.startManagingCursor(queryCursor);
		}
		queryCursor.moveToFirst();
		while (queryCursor.isAfterLast() == false) {
			String[] data = new String[] {
					String.valueOf(queryCursor.getInt(0)),
					decodeText(queryCursor.getBlob(1)),
					decodeText(queryCursor.getBlob(2)),
					String.valueOf(queryCursor.getInt(3)),
					queryCursor.getString(4),
					String.valueOf(queryCursor.getInt(5)),
					String.valueOf(queryCursor.getInt(6)),
					String.valueOf(queryCursor.getInt(7)),
					String.valueOf(queryCursor.getInt(8)) };
			result.add(data);
			queryCursor.moveToNext();
		}
		if (act == null) {
			queryCursor.close();
		}
		return result;
	}
	
	public Vector<String[]> searchCitations(Activity act, String keyword) {

		Vector<String[]> result = new Vector<String[]>();

		// Every row is loaded and decrypted because encrypted BLOBs cannot be matched by SQL. The
		// match is a substring test on author or text after lowercasing both sides with the
		// default locale, and an empty keyword matches every row.
		Cursor queryCursor = getReadableDatabase().query(CONTENT_TABLE_NAME, null,
				null, null, null, null, null);
		act.startManagingCursor(queryCursor);
		queryCursor.moveToFirst();

		while (queryCursor.isAfterLast() == false) {
			String citation = decodeText(queryCursor.getBlob(2));
			String author = decodeText(queryCursor.getBlob(1));
			if (citation.toLowerCase().contains(keyword.toLowerCase())
					|| author.toLowerCase().contains(keyword.toLowerCase())) {
				String[] data = new String[] {
						String.valueOf(queryCursor.getInt(0)),
						author, citation,
						String.valueOf(queryCursor.getInt(3)),
						queryCursor.getString(4),
						String.valueOf(queryCursor.getInt(5)),
						String.valueOf(queryCursor.getInt(6)),
						String.valueOf(queryCursor.getInt(7)),
						String.valueOf(queryCursor.getInt(8)) 
						};
				result.add(data);
			}
			queryCursor.moveToNext();
		}

		return result;
	}

	
	public boolean setCitationFavorite(Activity act, int id, int state) {
		String[] params = new String[]{String.valueOf(id)};
		ContentValues values = new ContentValues();
		values.put("favorite", Integer.valueOf(state));
		// state is written unchanged into the favorite column; the result is true only when
		// exactly one row changed, so an unknown id gives false.
		int res = getWritableDatabase().update(CONTENT_TABLE_NAME, values, "_id = ?", params);
		return (res == 1);
	}

	public boolean deleteCitation(int id) {
		String[] params = new String[]{String.valueOf(id)};
		// True only when exactly one row was removed.
		int res = getWritableDatabase().delete(CONTENT_TABLE_NAME, "_id = ?", params);
		return (res == 1);
	}
	
	// w bazie dane zapisane w postaci BLOBow zakodowane
	private String decodeText(byte[] in) {
		String res = "";
		if (cipher != null) {
			try {
				final byte[] original = cipher.doFinal(in);
				res = new String(original, "UTF-8");
			} catch (Exception e) {
				Log.e(TAG, "Decoding error:" + e.getMessage());
			}	
		}
		return res.trim();
	}
	
	private byte[] encodeText(String text) {
		// This one-byte array is what gets stored if encryption fails or the cipher is null.
		byte[] res = new byte[1];
		if (cipher != null) {
			try {
				cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
				res = cipher.doFinal(text.getBytes("UTF-8"));
				// Restores decrypt mode, because decodeText calls doFinal without calling init
				// first.
				cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			} catch (Exception e) {
				Log.e(TAG, "Encoding error:" + e.getMessage());
			}	
		}
		return res;
	}
	
}
