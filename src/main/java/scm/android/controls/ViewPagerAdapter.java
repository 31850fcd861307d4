/*
 * Supplies a ViewPager with one ImageView per file path. Each page's file is decoded in full when
 * the page is instantiated, and the view is removed when the pager drops it. The view itself
 * serves as the page's key.
 */
package scm.android.controls;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The pages of the full-screen photo preview: one photo a page.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final Context context;
	private final ArrayList<String> imagePaths;

	public ViewPagerAdapter(Context context, ArrayList<String> imagePaths) {
		this.context = context;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// decodeFile returns null for a missing or undecodable file, which leaves that page blank.
		imageView.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position)));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the view itself as the key.
		return view == object;
	}
}
