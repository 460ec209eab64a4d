package com.mirivio.one_card.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mirivio.one_card.AdDetailActivity;
import com.mirivio.one_card.R;
import com.mirivio.one_card.bean.Advert;
import com.mirivio.one_card.tool.BitmapManager;

import java.util.List;
import java.util.Map;

/**
 * 停车场详情页的轮播广告适配器：位置对广告数取模，循环播放
 */
public class InfoImageAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, String>> mImageList;
	private Advert advert;
	private BitmapManager bmpManager;

	public InfoImageAdapter(Context context, List<Map<String, String>> imageList, Advert advert) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mImageList = imageList;
		this.advert = advert;
		this.bmpManager = new BitmapManager(BitmapFactory.decodeResource(context.getResources(), R.drawable.welcome));
	}

	@Override
	public int getCount() {
		// Reported as effectively endless so the gallery keeps scrolling. Real items repeat
		// through position modulo the list size.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// An empty list makes the modulo divide by zero, so at least one entry is required.
		return mImageList.get(position % mImageList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.info_image_item, null);
		}
		// With 3 entries, position 7 gives index 1.
		final int index = position % mImageList.size();
		ImageView imageView = (ImageView) convertView.findViewById(R.id.info_imgView);
		// Width and height are 0, so the image is not scaled.
		bmpManager.loadBitmap(mContext, mImageList.get(index).get("bigpic"), imageView, null, 0, 0, false);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AdDetailActivity.class);
				intent.putExtra("advert", advert);
				// The wrapped index is passed, not the raw position.
				intent.putExtra("position", index);
				intent.putExtra("adtype", 2);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
