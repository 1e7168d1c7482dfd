/*
 * Builds each playlist row from the stock single-line layout and colours its text: yellow for the
 * position held in playing, white for every other row.
 */
package com.talsavel.mp4player;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The player's playlist: one row per title, the playing entry in its own colour.
 */
public class CustomListView extends ArrayAdapter<String> {
	int playing;

	public CustomListView(Context context, List<String> titles, int playing) {
		super(context, android.R.layout.simple_list_item_1, titles);
		this.playing = playing;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(position, convertView, parent);
		// Both branches set a colour, so a recycled row never keeps the colour of the position it
		// showed before.
		row.setTextColor(position == playing ? Color.YELLOW : Color.WHITE);
		return row;
	}
}
