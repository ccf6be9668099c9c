package pl.prinolix.cytaty.gui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.Hashtable;

import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.R;

/**
 * Providing list of categories for choosing preferred ones.
 * 
 */
public class ChoosecategoryListViewAdapter extends BaseAdapter {
	private static final String TAG = AddCitationScreen.class.getSimpleName();

	/**
	 * Keys are category ids as strings. Only selected ids are stored, so size() is the selected
	 * count.
	 */
	private Hashtable<String, Boolean> selected;
	private String[][] list;
	private Activity act;

	/**
	 * Constructor.
	 * 
	 * @param act
	 *            Related activity.
	 * @param list
	 *            Categories to choose from.
	 */
	public ChoosecategoryListViewAdapter(Activity act, String[][] list) {
		this.act = act;
		this.list = list;
		selected = new Hashtable<String, Boolean>();
	}

	@Override
	public int getCount() {
		return list.length;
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

		LayoutInflater inflater = act.getLayoutInflater();

		if (view == null) {
			view = inflater.inflate(Application.getInstance().getLayout(R.layout.listview_choosecategory_row), null);
		}
		TextView choosecategoryListRowTextView = (TextView) view.findViewById(R.id.choosecategoryListRowTextView);
		choosecategoryListRowTextView.setText(list[i][1]);
		view.setTag(R.string.category_tag_id, list[i][0]);
		// The image is set from the selection every time, because a reused row may still show
		// another category's state.
		if (isSelected(Integer.parseInt(list[i][0]))) {
			((ImageView) view.findViewById(R.id.choosecategoryListRowImage)).setImageResource(Application.getInstance().getLayout(R.drawable.check));
		} else {
			((ImageView) view.findViewById(R.id.choosecategoryListRowImage)).setImageResource(Application.getInstance().getLayout(R.drawable.checkbox));
		}

		return view;
	}

	/**
	 * To mark or unmark particular category.
	 * 
	 * @param i
	 *            Category Id.
	 * @param value
	 *            True if it is marked, false otherwise.
	 */
	public void setSelected(int i, boolean value) {
		// Unselecting removes the key instead of storing false, which keeps numberOfSelected
		// exact.
		if (value) {
			selected.put(String.valueOf(i), value);
		} else {
			selected.remove(String.valueOf(i));
		}
	}

	/**
	 * Checks if category is marked.
	 * 
	 * @param i
	 *            Category Id.
	 * @return True if marked, false otherwise.
	 */
	public boolean isSelected(int i) {
		Boolean isSelected = selected.get(String.valueOf(i));
		boolean res = false;
		// Ids never selected count as unselected.
		if (isSelected != null) {
			res = isSelected;
		}
		return res;
	}

	/**
	 * Get number of marked categories.
	 * 
	 * @return Number of marked categories.
	 */
	public int numberOfSelected() {
		return selected.size();
	}

	/**
	 * @return IDs of selected categories.
	 */
	public String[] getSelected() { 
		// Holds at most three ids, and slots stay null when fewer are selected. The order follows
		// the Hashtable's enumeration, not the order of selection.
		String[] res = new String[3];
		int i = 0;
		Enumeration<String> keys = selected.keys();
		while (keys.hasMoreElements()) {
			res[i] = keys.nextElement();
			i++;
			if (i > 2) {
				break;
			}
		}
		return res;
	}

}
