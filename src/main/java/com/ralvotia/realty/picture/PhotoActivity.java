/*
 * Full-screen pager over the static bitmap list, starting at the page given by the "ID" extra (0
 * by default). Each page is a new ImageView, added in instantiateItem and removed in destroyItem.
 */
package com.ralvotia.realty.picture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvotia.realty.R;
import com.ralvotia.realty.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看选中的图片
 */
public class PhotoActivity extends BaseActivity {

	// 选中的图片
	public static List<Bitmap> bitmap = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return bitmap.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView img = new ImageView(PhotoActivity.this);
				img.setImageBitmap(bitmap.get(position));
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// ViewPager clamps an index past the end to the last page.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}
}
