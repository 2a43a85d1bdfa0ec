/*
 * Builds the two tips pages the adapter places at positions 3 and 4, reading the step type from
 * the arguments and using 0 when the key is absent. Type 4 gets the tips2 content plus left and
 * right arrows on the body, and every other type shows the tips1 content. Taps released on the
 * body's right or left drawable post a TipsNavigationEvent to the default EventBus so the activity
 * scrolls the pager.
 */
package com.lanveza.ui;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanveza.R;
import com.lanveza.events.TipsNavigationEvent;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * Fragment to display the first two tips pages
 */
public class Step50Fragment extends Fragment {

	/**
	 * Same key string as Step40Fragment.KEY_STEP_TYPE. The adapter writes through that constant,
	 * so the two values must stay equal for this page to read its type.
	 */
	public static final String KEY_STEP_TYPE = "key_step_type";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int stepType = 0;		//by default it is first
		if(getArguments() != null && getArguments().containsKey(KEY_STEP_TYPE)){
			stepType = getArguments().getInt(KEY_STEP_TYPE);
		}

        View view = inflater.inflate(R.layout.fragment_step50, container, false);

        TextView tvStepTitle = view.findViewById(R.id.tvStepTitle);
        TextView tvStepBody = view.findViewById(R.id.tvStepBody);
        // Lets long body text scroll. The touch listener returns false for touches away from the
        // drawables, so the text still scrolls.
        tvStepBody.setMovementMethod(new ScrollingMovementMethod());

        AppCompatImageView ivStepImage = view.findViewById(R.id.ivStepImage);

        // Index 2 of the compound drawables is the right one and index 0 the left. The right test
        // compares the raw screen x against the view's right edge minus that drawable's width. The
        // left test compares the view-relative x against the left drawable's width.
        tvStepBody.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				//scroll next when the right drawable is touched
				if (event.getRawX() >= (tvStepBody.getRight() - tvStepBody.getCompoundDrawables()[2].getBounds().width())) {
					//swipe action
					EventBus.getDefault().post(new TipsNavigationEvent(ViewPager.FOCUS_RIGHT));
					// Returning true consumes the release so the scrolling movement method does
					// not also handle it.
					return true;
				} else if (event.getX() <= tvStepBody.getCompoundDrawables()[0].getBounds().width()) {
					//scroll back
					EventBus.getDefault().post(new TipsNavigationEvent(ViewPager.FOCUS_LEFT));
					return true;
				}
			}

			return false;
		});

        // The adapter's position 3 arrives as type 3 and falls to the default branch. Position 4
        // matches case 4.
        switch(stepType){
            case 4:{
                view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTips2Background));
                ivStepImage.setImageResource(R.drawable.tips2);
                tvStepTitle.setText(getText(R.string.tips1_text_contentTitle));
                tvStepBody.setText(getText(R.string.tips2_text_contentBody));

                //add swipe arrows
                tvStepBody.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.svg_left_arrow),
                        null, getResources().getDrawable(R.drawable.svg_right_arrow), null);
                break;
            }

            default:{
                view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTips1Background));
                ivStepImage.setImageResource(R.drawable.tips1);
                tvStepTitle.setText(getText(R.string.tips1_text_contentTitle));
                tvStepBody.setText(getText(R.string.tips1_text_contentBody));
                break;
            }
        }

        return view;
	}
}
