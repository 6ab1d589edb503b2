/*
 * Supplies square thumbnail views for a grid from a list of GridItem. Position 0 always shows a
 * fixed add image instead of its item's thumbnail, so index 0 only holds a placeholder. The list
 * is kept by reference, so setItemByIndex, deleteItem and addItem change the caller's list. None
 * of them calls notifyDataSetChanged.
 */
package com.brivilix.jyt;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.chengdu.eenterprise.R;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	
	private Context context;
	private List<GridItem> items;
	
	public ImageAdapter(Context context, List<GridItem> li) {
		super();
		this.context = context;
		this.items = li;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	/*
	 * @func setItemByIndex
	 * @param index the index to set
	 * @param gi the item to put at index
	 * */
	public void setItemByIndex(int index, GridItem gi) {
		assert(index > 0 && index < items.size());
		items.set(index, gi);
	}
	
	public void deleteItem(int position) {
		items.remove(position);
	}
	
	public void addItem(GridItem gi) {
		items.add(gi);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// A new ImageView is built only when there is no recycled view: 160x160 pixels,
		// center-cropped, with 8 pixels of white padding. Recycled views keep these settings, so
		// only the image is set below.
		if(convertView == null){
			iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(160, 160));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setPadding(8, 8, 8, 8);
			iv.setBackgroundColor(Color.WHITE);
		}
		else	//if convertView is not null, we do not create a new view; just use the old view to set the data.
			iv = (ImageView)convertView;

		if(position == 0)	{//the 1st always is "+"
			iv.setImageResource(R.drawable.add);
		} else {
			// Positions after 0 show the stored thumbnail; a null thumbnail leaves the cell blank.
			iv.setImageBitmap(items.get(position).getThumbBmp());
		}
		return iv;
		
	}

}
