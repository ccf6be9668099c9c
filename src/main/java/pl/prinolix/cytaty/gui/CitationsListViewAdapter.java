/*
 * Turns rows of String arrays into citation boxes for CitationsListScreen. Each box's buttons use
 * the screen as their click listener and carry tags for id, type and position, which the screen's
 * onClick reads. In normal mode it adds EXTRA invisible rows after the data; in empty mode each
 * row shows an add-citation view.
 */
package pl.prinolix.cytaty.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Vector;

import pl.prinolix.cytaty.Application;
import pl.prinolix.cytaty.R;

public class CitationsListViewAdapter extends BaseAdapter {

	private CitationsListScreen act;

	private Vector<String[]> list;

	/**
	 * When true, every row shows the add-citation view, and getCount adds no extra rows.
	 */
	private boolean myCitationsListEmpty = false;

	/**
	 * Number of blank rows after the data: a list of 5 gives a count of 7, and positions 5 and 6
	 * are made invisible.
	 */
	private int EXTRA = 2;

	/**
	 * Stays invisible unless the screen sets it; only "my" mode makes it visible.
	 */
	private int removeButtonVisibility = View.INVISIBLE;

	public CitationsListViewAdapter(CitationsListScreen act,
			Vector<String[]> list) {
		this.act = act;
		this.list = list;
	}

	public CitationsListViewAdapter(CitationsListScreen act,
			Vector<String[]> list, boolean myCitationsListEmpty) {
		this.act = act;
		this.list = list;
		this.myCitationsListEmpty = myCitationsListEmpty;
	}

	public void setRemoveButtonVisibility(int visibility) {
		removeButtonVisibility = visibility;
	}

	public int getCount() {
		return myCitationsListEmpty ? list.size() : list.size() + EXTRA;
	}

	/**
	 * Rows are looked up by position in getView, so no item object or id is returned here.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows may be recycled views from another position, so in normal mode every text, tag and
	 * visibility is rewritten on each call; empty-mode views set their listeners only once, when
	 * inflated.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = act.getLayoutInflater();

		if (myCitationsListEmpty) {
			if (convertView == null) {
				convertView = inflater.inflate(Application.getInstance().getLayout(
					R.layout.box_empty_list), null);

				TextView t = (TextView) convertView
						.findViewById(R.id.textViewAddMyCitation);
				t.setOnClickListener(act);
				t.setTag(R.string.box_tag_type, CitationsListScreen.TYPE_ADD);

				Button b = (Button) convertView
						.findViewById(R.id.buttonAddMyCitation);
				b.setOnClickListener(act);
				b.setTag(R.string.box_tag_type, CitationsListScreen.TYPE_ADD);
			}
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(Application.getInstance().getLayout(
						R.layout.box), null);
			}

			if (position < list.size()) {
				convertView.setVisibility(View.VISIBLE);

				// Columns used: 0 is the id, 1 the author, 2 the text, 3 a flag, 4 the extra text
				// and 8 the favourite flag.
				String[] data = list.get(position);

				String citText = "\"" + data[2] + "\"";
				// When column 3 is "1", column 4 is placed above the text, separated by a blank
				// line.
				if (data[3].equals("1")) {
					citText = "\"" + data[4] + "\n\n" + data[2] + "\"";
				}

				((TextView) convertView.findViewById(R.id.boxContentTextView))
						.setText(citText);
				((TextView) convertView.findViewById(R.id.boxAuthorTextView))
						.setText(data[1]);

				ImageButton favoriteButton = (ImageButton) convertView
						.findViewById(R.id.boxButtonFavorite);
				favoriteButton.setOnClickListener(act);
				favoriteButton.setTag(R.string.box_tag_id, data[0]);
				// The favourite flag chooses both the star image and the type tag the screen
				// passes on.
				if (data[8].equals("1")) {
					favoriteButton.setImageResource(R.drawable.star_active);
					favoriteButton.setTag(R.string.box_tag_type,
							CitationsListScreen.TYPE_FAVORITE);
				} else {
					favoriteButton.setImageResource(R.drawable.star);
					favoriteButton.setTag(R.string.box_tag_type,
							CitationsListScreen.TYPE_NO_FAVORITE);
				}

				ImageButton sendButton = (ImageButton) convertView
						.findViewById(R.id.boxButtonShare);
				sendButton.setOnClickListener(act);
				sendButton.setTag(R.string.box_tag_id, data[0]);
				sendButton.setTag(R.string.box_tag_type,
						CitationsListScreen.TYPE_SHARE);
				// The position is stored as a String; CitationsListScreen parses it back to scroll
				// to this row.
				sendButton.setTag(R.string.box_tag_position, String.valueOf(position));
				

				ImageButton removeButton = (ImageButton) convertView
						.findViewById(R.id.boxButtonRemove);
				removeButton.setOnClickListener(act);
				removeButton.setTag(R.string.box_tag_id, data[0]);
				removeButton.setTag(R.string.box_tag_type,
						CitationsListScreen.TYPE_REMOVE);
				removeButton.setVisibility(removeButtonVisibility);
			} else {
				// padding rows at the end of the list stay empty
				convertView.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}
}
