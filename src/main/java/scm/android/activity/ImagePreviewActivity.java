/*
 * Shows the sample image paths held by the application object in a swipeable pager, opening at the
 * image whose path came in the launching intent's "path" extra.
 */
package scm.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import scm.android.controls.ViewPagerAdapter;
import scm.android.libs.ImageLoader;
import scm.android.utilities.SCMApplication;

public class ImagePreviewActivity extends Activity 
{
	ImageLoader mLoader;
	Context context;
	SCMApplication mApplication;
	private ArrayList<String> imagePaths;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_pager);
		
		context = this;
		mApplication = (SCMApplication) getApplication();
		
		imagePaths = mApplication.getSampleImagesArrayList();
		
		ViewPagerAdapter adapter = new ViewPagerAdapter(this, imagePaths);
		ViewPager myPager = (ViewPager) findViewById (R.id.myfivepanelpager);
		myPager.setAdapter (adapter);
		// indexOf matches with equals, so the extra must equal a list entry exactly; the intent
		// must carry extras, or getExtras() returns null here.
		myPager.setCurrentItem(imagePaths.indexOf(getIntent().getExtras().get("path")));
	}
}
