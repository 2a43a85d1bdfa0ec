/*
 * Hosts the tips ViewPager, filled by a TipsViewPagerAdapter of twelve pages, and records in
 * shared preferences that the tips were shown. When started with the "keyTipsFromHelp" extra, it
 * opens on page index 3 without animation. Between onStart and onStop it is registered on the
 * default EventBus. Each TipsNavigationEvent posted by the page fragments becomes an arrowScroll
 * in the event's direction.
 */
package com.lanveza.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanveza.R;
import com.lanveza.events.TipsNavigationEvent;
import com.lanveza.utils.L;
import com.lanveza.utils.settings.SharedPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TipsActivity extends AppCompatActivity {

	private static final String TAG = TipsActivity.class.getSimpleName();

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tips);

		//lay content out behind the status bar
		Window w = getWindow();
		WindowManager.LayoutParams params = w.getAttributes();
		params.flags &= ~(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		w.setAttributes(params);
		w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		// The flag is written as soon as the screen is created, before the user has moved past any
		// page.
		SharedPrefs.savePrefBool(getApplicationContext(), "tips_shown", true);

		viewPager = findViewById(R.id.viewpager);

		if (viewPager != null) {
			TipsViewPagerAdapter adapter = new TipsViewPagerAdapter(getSupportFragmentManager());

			viewPager.setAdapter(adapter);
		}

		//если открыли с помощи, то переходим на 4-й шаг
		if(getIntent() != null && getIntent().hasExtra("keyTipsFromHelp")){
			// Index 3 is the fourth page, served by Step50Fragment with its default tips content.
			// Passing false jumps there without the scroll animation.
			viewPager.setCurrentItem(3, false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// EventBus rejects a second registration of the same subscriber, so the check keeps a
		// repeated onStart from failing.
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregistering on stop means navigation events are not delivered while the activity is
		// not visible.
		if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Subscribe
	public void onTipsNavigationEvent(TipsNavigationEvent event){
		L.print(2, TAG, "received TipsNavigationEvent: " + event.direction);
		// Events that arrive while the activity is finishing are ignored, such as after the last
		// page's close tap. FOCUS_RIGHT and FOCUS_LEFT from the fragments move the pager one page
		// forward or back.
		if (!isFinishing() && viewPager != null) {
			viewPager.arrowScroll(event.direction);
		}
	}
}
