/*
 * Shows a list of colour integers as swatches: each row is the given layout with its background
 * set to that item's colour.
 */
package com.dratelin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

public class ColorAdapter extends ArrayAdapter<Integer> {
	private final Activity activity;
	private final int resource;

	public ColorAdapter(Context context, Activity activity, int resource) {
		super(context, resource);
		this.activity = activity;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(resource, parent, false);
		// Recycled views are recoloured too, so a reused row never keeps the previous item's
		// colour.
		view.setBackgroundColor(getItem(position));
		return view;
	}
}
