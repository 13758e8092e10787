/*
 * Shows a horizontal Gallery of thumbnails for a list of GridView.Filez entries, each loaded from
 * its file with Glide. updateView sets the list and the selected entry, and the inner adapter
 * reads that same list. Each selection, whether from the Gallery or from updateSelected, stores
 * the entry and passes its name, file and position to the OnItemListener with a null icon.
 */
package com.meldatec.itangying.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class D3Gallery extends Gallery{
	public void load(android.widget.ImageView imageView,File file){
		// Glide is bound to this view's lifecycle and loads the file URI straight into the given
		// ImageView.
		Glide.with(this).load(Uri.fromFile(file)).into(imageView);
	}
	OnItemListener itemListener;
	public void setOnItemListener(OnItemListener onItemListener){
		this.itemListener=onItemListener;
	}
	public interface OnItemListener{
		void onItemSelected(String name,Drawable icon,File file,int position);
	}
	/**
	 * Cell width and height in pixels, read only when the adapter builds a new cell.
	 */
	private int width = 350;
	private int hight = 220;
	/**
	 * The same list object given to updateView; the empty default keeps getCount at 0 before that.
	 */
	private List<Object> datas = new ArrayList<Object>();
	public D3Gallery(Context context) {
		this(context, null);
	}
	public D3Gallery(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public GridView.Filez getSelectedFile() {
		return selectedFile;
	}
	private GridView.Filez selectedFile;
	public void setViewSize(int width,int hight){
		this.width = width;
		this.hight = hight;
	}
	/**
	 * title and file are not read; the entry comes from datas by position. While no listener is
	 * set nothing happens, and selectedFile is left unchanged.
	 */
	public void updateSelected(String title,File file,int position){
		if(itemListener!=null){
			GridView.Filez fz = (GridView.Filez) datas.get(position);
			selectedFile=fz;
			itemListener.onItemSelected(fz.name,null, fz.file, position);
		}
	}
	/**
	 * Keeps the caller's list itself and selects the first entry whose path equals data. With no
	 * match, the selection is unchanged; the adapter is notified either way.
	 */
	public void updateView(String data,List<Object> datas){
		this.datas=datas;
		int i=-1;
		for(Object objt:datas){
			i++;
			GridView.Filez fz = (GridView.Filez) objt;
			if(fz.path.equals(data)){
				setSelection(i);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	public D3Gallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The adapter field is already set here, because field initializers run after super() and
		// before this line.
		setAdapter(adapter);  
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(itemListener!=null){
					// position must index datas; with no listener the selection is ignored, so
					// getSelectedFile stays null.
					GridView.Filez fz = (GridView.Filez) datas.get(position);
					selectedFile=fz;
					itemListener.onItemSelected(fz.name,null, fz.file, position);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	private final ImageAdapter adapter = new ImageAdapter();
	public class ImageAdapter extends BaseAdapter {
		private ImageAdapter() {
		}
		public int getCount() {
			return datas.size();
		}
		public Object getItem(int position) {
			return datas.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			View mView;
			if (convertView == null) {
				// A new cell is a RelativeLayout holding one ImageView stretched to width by
				// hight; its Holder is kept as the tag so a recycled cell skips this setup.
				holder = new Holder();
				RelativeLayout relativeLayout = new RelativeLayout(getContext());
				mView = relativeLayout;
				android.widget.ImageView ig = new android.widget.ImageView(getContext());
				ig.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
				ig.setLayoutParams(new Gallery.LayoutParams(width, hight));
				relativeLayout.addView(ig);
				holder.imageView = ig;
				mView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
				mView = convertView;
			}
			GridView.Filez fz = (GridView.Filez)datas.get(position);
			// New and recycled cells alike reload the image for the current position.
			load(holder.imageView,fz.file);
			return mView;
		}
	}
	public class Holder {
		android.widget.ImageView imageView;
	}
}
