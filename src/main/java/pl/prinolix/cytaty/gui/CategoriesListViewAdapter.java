/*
 * Supplies one row per category, showing the name at index 1 of each entry, plus two invisible
 * rows after the last category. Each visible row carries the adapter's tag string and the category
 * id as view tags, which click handlers read to know what was tapped.
 */
package pl.prinolix.cytaty.gui;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.R;

/**
 * Provides the category rows of MainPagerAdapter's categories and favorites pages.
 * 
 */
public class CategoriesListViewAdapter extends BaseAdapter {
	private int EXTRA = 2;

	private String tag;
	private String[][] list;
	private Activity act;

	/**
	 * Constructor.
	 * 
	 * @param act
	 *            Related activity.
	 * @param list
	 *            Categories.
	 * @param tag
	 *            Tags for querying corresponding citations
	 */
	public CategoriesListViewAdapter(Activity act, String[][] list, String tag) {
		this.act = act;
		this.list = list;
		this.tag = tag;
	}

	@Override
	public int getCount() {
		// With five categories the list has seven rows, and rows 5 and 6 are drawn as blank
		// padding.
		return list.length + EXTRA;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		Log.d("MainScreen", "getView:" + i);

		LayoutInflater inflater = act.getLayoutInflater();

		// A recycled view may have been a padding row, so visibility is set again on every call.
		if (view == null) {
			view = inflater.inflate(Application.getInstance().getLayout(R.layout.listview_categories_row), null);
		}

		if (i < list.length) {
			view.setVisibility(View.VISIBLE);

			TextView categoriesListRowTextView = (TextView) view.findViewById(R.id.categoriesListRowTextView);
			categoriesListRowTextView.setText(list[i][1]);
			// Both tags are set only on category rows, so a recycled padding row keeps whatever
			// tags it last held.
			view.setTag(R.string.category_tag_type, tag);
			view.setTag(R.string.category_tag_id, list[i][0]);
		} else {
			view.setVisibility(View.INVISIBLE);
		}

		return view;
	}
}
