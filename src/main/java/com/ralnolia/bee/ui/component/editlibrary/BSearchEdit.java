/*
 * Wraps a ListPopupWindow anchored to a given view, with a fixed width and a string adapter. build
 * must run before setSearchList, since build creates the popup and the adapter. setSearchList
 * replaces the items, then shows the popup or hides it when the list is empty. A tap closes the
 * popup and passes that position and text to the listener.
 */
package com.ralnolia.bee.ui.component.editlibrary;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

/**
 * A suggestion popup under an input: setSearchList shows the texts, a tap hands back its position
 * in that list and its text.
 */
public class BSearchEdit {

	public interface TextClickListener {
		void onTextClick(int position, String text);
	}

	private final Activity activity;
	private final View anchor;
	private final int width;
	private ListPopupWindow popup;
	private ArrayAdapter<String> adapter;
	private TextClickListener listener;

	public BSearchEdit(Activity activity, View anchor, int width) {
		this.activity = activity;
		this.anchor = anchor;
		this.width = width;
	}

	public BSearchEdit build() {
		// The adapter holds its own list, so the lists passed later are copied in, not kept.
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
		popup = new ListPopupWindow(activity);
		popup.setAnchorView(anchor);
		popup.setWidth(width);
		popup.setAdapter(adapter);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				if (listener != null) {
					// The text is read from the adapter after dismiss, which leaves its items
					// unchanged.
					listener.onTextClick(position, adapter.getItem(position));
				}
			}
		});
		return this;
	}

	public void setSearchList(ArrayList<String> list) {
		adapter.clear();
		adapter.addAll(list);
		// An empty list hides the popup instead of showing an empty one.
		if (list.isEmpty()) {
			popup.dismiss();
		} else if (!activity.isFinishing()) {
			popup.show();
		}
	}

	public void setTextClickListener(TextClickListener listener) {
		this.listener = listener;
	}
}
