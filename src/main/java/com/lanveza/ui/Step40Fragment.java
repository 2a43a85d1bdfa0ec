/*
 * Builds one page of the tips pager from an integer step type read from its arguments. The adapter
 * passes the page position as that type, and this fragment serves every position except 3 and 4.
 * The step type picks the background colour, image, title and body text, and on the first and last
 * pages it also picks the drawables beside the body. A touch listener on the body turns taps on
 * those drawables into TipsNavigationEvent posts on the default EventBus, which the hosting
 * activity turns into page scrolls. On the last page a tap on the right drawable closes the
 * activity instead.
 */
package com.lanveza.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lanveza.R;
import com.lanveza.events.TipsNavigationEvent;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * Fragment to display help on subsequent pages
 */
public class Step40Fragment extends Fragment {

	/**
	 * Argument key the adapter fills with the page position. The adapter writes through this
	 * constant for both fragment types, so Step50Fragment's key must keep the same string.
	 */
	public static final String KEY_STEP_TYPE = "key_step_type";

	/**
	 * Held as a field because the touch listener reads it after onCreateView returns. It stays 0
	 * when the arguments lack the key, which selects the first-page default branch.
	 */
	private int stepType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(getArguments() != null && getArguments().containsKey(KEY_STEP_TYPE)){
			stepType = getArguments().getInt(KEY_STEP_TYPE);
		}

        View view = inflater.inflate(R.layout.fragment_step40, container, false);

        TextView tvStepTitle = view.findViewById(R.id.tvStepTitle);
        TextView tvStepBody = view.findViewById(R.id.tvStepBody);
        // Lets long body text scroll inside the view. The listener below returns false for touches
        // away from the drawables, so those touches still reach this scrolling.
        tvStepBody.setMovementMethod(new ScrollingMovementMethod());
		CropImageView ivStepImage = view.findViewById(R.id.ivStepImage);
		float density = getResources().getDisplayMetrics().density;
		// Converts 50 dp to pixels with rounding to nearest: at density 2.75, 137.5 + 0.5
		// truncates to 138 px. This value is the top padding above the image on pages 5 to 11.
		int padding = (int) (density * 50 + 0.5f);// here 50 means 50dp

		// The compound drawable array runs left, top, right, bottom, so index 2 is the right
		// drawable and index 0 the left. A side with no drawable gives null, the
		// NullPointerException is caught, and the touch falls through as unhandled.
		tvStepBody.setOnTouchListener((v, event) -> {
			try {
				// Only the finger-up event navigates. For example, with the body's right edge at
				// 1000 px and a 72 px wide right drawable, a release at raw x 930 counts as a tap
				// on that drawable.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					//scroll next when the right drawable is touched
					if (event.getRawX() >= (tvStepBody.getRight() - tvStepBody.getCompoundDrawables()[2].getBounds().width())) {

						//if finish drawable
						if (stepType != 11) {
							//swipe action
							EventBus.getDefault().post(new TipsNavigationEvent(ViewPager.FOCUS_RIGHT));

						} else {
							//finish activity
							getActivity().finish();
						}

						// Page 11 is the last of the adapter's twelve and carries the check icon,
						// so a tap there finishes the activity rather than posting a move to the
						// right. Returning true consumes the release so the movement method does
						// not also act on it.
						return true;
					} else if (stepType != 0 && event.getX() <= tvStepBody.getCompoundDrawables()[0].getBounds().width()) {
						//scroll back
						EventBus.getDefault().post(new TipsNavigationEvent(ViewPager.FOCUS_LEFT));

						// The left test is skipped on page 0, which has no left arrow. It uses
						// getX, measured from the view's own left edge, so a release within the
						// left drawable's width counts as a tap on it.
						return true;
					}
				}
			} catch (NullPointerException ignored) {
				// page has no compound drawable on that side
			}

			// Any other touch returns false, and so does a touch on a page without the tested
			// drawable, so normal text scrolling keeps working.
			return false;
		});

        // Types 1 and 2 and the default show step images. Types 5 to 11 show tips images with the
        // 50 dp top padding. Types 3 and 4 are routed to Step50Fragment by the adapter, so here
        // they would only reach the default branch.
        switch(stepType){
            case 1:{
                view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorStep2Background));
				ivStepImage.setCropOffset(0.3f, 0);
                ivStepImage.setImageResource(R.drawable.step2);
                tvStepTitle.setText(getText(R.string.step2_text_contentTitle));
                tvStepBody.setText(getText(R.string.step2_text_contentBody));
                break;
            }

            case 2:{
                view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorStep3Background));
                ivStepImage.setImageResource(R.drawable.step3);
                tvStepTitle.setText(getText(R.string.step3_text_contentTitle));
                tvStepBody.setText(getText(R.string.step3_text_contentBody));
                break;
            }

			case 5:{
				view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTips3Background));
				ivStepImage.setImageResource(R.drawable.tips3);
				ivStepImage.setPaddingRelative(0, padding, 0, 0);
				tvStepTitle.setText(getText(R.string.tips3_text_contentTitle));
				tvStepBody.setText(getText(R.string.tips3_text_contentBody));
            	break;
			}

			case 6:{
				view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTips4Background));
				ivStepImage.setImageResource(R.drawable.tips4);
				ivStepImage.setPaddingRelative(0, padding, 0, 0);
				tvStepTitle.setText(getText(R.string.tips3_text_contentTitle));
				tvStepBody.setText(getText(R.string.tips4_text_contentBody));
            	break;
			}

			case 7:{
				view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTips5Background));
				ivStepImage.setImageResource(R.drawable.tips5);
				ivStepImage.setPaddingRelative(0, padding, 0, 0);
				tvStepTitle.setText(getText(R.string.tips5_text_contentTitle));
				tvStepBody.setText(getText(R.string.tips5_text_contentBody));
            	break;
			}

			case 8:{
				view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTips6Background));
				ivStepImage.setImageResource(R.drawable.tips6);
				ivStepImage.setPaddingRelative(0, padding, 0, 0);
				tvStepTitle.setText(getText(R.string.tips6_text_contentTitle));
				tvStepBody.setText(getText(R.string.tips6_text_contentBody));
            	break;
			}

			case 9:{
				view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTips7Background));
				ivStepImage.setImageResource(R.drawable.tips7);
				ivStepImage.setPaddingRelative(0, padding, 0, 0);
				tvStepTitle.setText(getText(R.string.tips7_text_contentTitle));
				tvStepBody.setText(getText(R.string.tips7_text_contentBody));
            	break;
			}

			case 10:{
				view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTips8Background));
				ivStepImage.setImageResource(R.drawable.tips8);
				ivStepImage.setPaddingRelative(0, padding, 0, 0);
				tvStepTitle.setText(getText(R.string.tips8_text_contentTitle));
				tvStepBody.setText(getText(R.string.tips8_text_contentBody));
            	break;
			}

			case 11:{
				view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorTips9Background));
				ivStepImage.setImageResource(R.drawable.tips9);
				ivStepImage.setPaddingRelative(0, padding, 0, 0);
				tvStepTitle.setText(getText(R.string.tips9_text_contentTitle));
				// The string is read raw with getString and parsed by Html.fromHtml, so its markup
				// is rendered as styled text. The drawables are then replaced with a left arrow
				// and a check icon on the end side.
				tvStepBody.setText(Html.fromHtml(getString(R.string.tips9_text_contentBody)));

				//change right drawable to close
				tvStepBody.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.svg_left_arrow), null, getResources().getDrawable(R.drawable.ic_white_check), null);
            	break;
			}

			default:{
				view.findViewById(R.id.clStep).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorStep1Background));
				ivStepImage.setImageResource(R.drawable.step1);
				tvStepTitle.setText(getText(R.string.step1_text_contentTitle));
				tvStepBody.setText(getText(R.string.step1_text_contentBody));

				// The first page gets only an end arrow. This matches the listener skipping the
				// left-side test when stepType is 0.
				tvStepBody.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.svg_right_arrow), null);//right drawable
				break;
            }
        }

        return view;
	}
}
