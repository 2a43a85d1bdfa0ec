/*
 * Shows a ringtone choice dialog whose entry values count from 1, storing the choice under its own
 * key with a default of "1". onPrepareDialogBuilder checks entries and entryValues, loads the
 * saved value into mRingToneIndex, and installs the row adapter plus an OK button that commits it.
 * Tapping a row checks its radio button, records that row's entry value and starts a fresh
 * MediaPlayer preview. Closing the dialog stops and releases that player.
 */
package com.lanveza.utils.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.utils.L;

import java.util.ArrayList;

public class MaxwellAudioListPreference extends ListPreference {

	CharSequence[] entries;
	CharSequence[] entryValues;

	CustomListPreferenceAdapter customListPreferenceAdapter = null;
	/**
	 * Starts at 1, the first sound in this one-based scheme, until the dialog loads the saved
	 * value.
	 */
	private int mRingToneIndex = 1;

	protected final String TAG = MaxwellAudioListPreference.class.getName();
	Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds every radio button made by CustomHolder, with ids equal to row positions so the click
	 * loop can find the tapped one.
	 */
	ArrayList<RadioButton> rButtonList;
	MediaPlayer mMediaPlayer;

	public static final String PREF_AUDIO_MAXWELL_RINGTONE = "pref_audio_maxwell_ringtone";

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	public MaxwellAudioListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		rButtonList = new ArrayList<RadioButton>();

		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = prefs.edit();

	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		L.print(2, TAG, "Prepare maxwell local audio Dialog Builderr");
		entries = getEntries();
		entryValues = getEntryValues();

		if (entries == null || entryValues == null
				|| entries.length != entryValues.length) {
			L.print(2, TAG, "entries or entryValues null");
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array which are both the same length");
		}

		// getCount reads entries, so the arrays must be loaded above before the adapter draws
		// rows.
		customListPreferenceAdapter = new CustomListPreferenceAdapter(mContext);

		// There is no catch here: a non-numeric stored value lets NumberFormatException leave this
		// method.
		mRingToneIndex = Integer.parseInt(prefs.getString(
				PREF_AUDIO_MAXWELL_RINGTONE, "1"));

		builder.setAdapter(customListPreferenceAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing.

					}
				});
		builder.setPositiveButton(TheAppApplication.getContext().getString(
				R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stores the last tapped entry value only when OK is pressed, so cancelling leaves
				// the saved value unchanged.
				editor.putString(PREF_AUDIO_MAXWELL_RINGTONE,
						String.valueOf(mRingToneIndex));
				L.print(2, TAG, "PREF_THEAPP_AUDIO_RINGTONE " + mRingToneIndex);
				editor.commit();
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Stopping and nulling here ends the preview on any close and lets the next tap start from
		// an empty player.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private class CustomListPreferenceAdapter extends BaseAdapter {
		

		public CustomListPreferenceAdapter(Context context) {

		}

		public int getCount() {
			return entries.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View row = null;

			// convertView is not reused: every position gets a freshly inflated row.
			if (row == null) {

				row = mInflater.inflate(R.layout.audio_list_preference_row,
						parent, false);

				// Bind the data efficiently with the holder
				/**
				 * Below if condition we need to make selected index position
				 * check is cirular white is showing properly
				 */
				if (position == mRingToneIndex - 1) {
					// Stored values are one-based and positions zero-based, so a saved "3" checks
					// the radio button in row 2.
					RadioButton rb = (RadioButton) row
							.findViewById(R.id.custom_list_view_row_radio_button);
					rb.setChecked(true);
				}

				CustomHolder holder = new CustomHolder(row, position);
				row.setTag(holder);
				row.setClickable(true);
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Single selection: the button whose id equals this position is checked
						// and all others are cleared.
						for (RadioButton mrbutton : rButtonList) {

							if (mrbutton.getId() != position) {
								mrbutton.setChecked(false);
							} else {
								mrbutton.setChecked(true);
							}
						}

						/** to make default audio ringtone set */
						if (position == 0) {
							RadioButton defaultButton = rButtonList
									.get(position);
							defaultButton.setChecked(true);
						}

						/** this code for audio ringtong to play */
						int itemsSelected = position;

						// The entry value, not the position, picks the sound, and it becomes the
						// value OK will save.
						int mAudioRingtone = Integer
								.valueOf((String) entryValues[itemsSelected]);

						// Releases the previous preview before a new player is assigned, so two
						// previews do not overlap.
						if (mMediaPlayer != null) {
							mMediaPlayer.stop();
							mMediaPlayer.release();
							L.print(2, TAG, "mMediaPlayer is stop and release");
						} else {
							L.print(2, TAG, "mMediaPlayer is null");
						}

						mRingToneIndex = mAudioRingtone;
						// Values 1 to 5 map to ringer1 to ringer5. A 0 or any other value falls
						// back to ringer1.
						switch (mAudioRingtone) {
						case 1:
							mMediaPlayer = MediaPlayer.create(
									TheAppApplication.getContext(),
									R.raw.ringer1);
							break;
						case 2:
							mMediaPlayer = MediaPlayer.create(
									TheAppApplication.getContext(),
									R.raw.ringer2);
							break;
						case 3:
							mMediaPlayer = MediaPlayer.create(
									TheAppApplication.getContext(),
									R.raw.ringer3);
							break;
						case 4:
							mMediaPlayer = MediaPlayer.create(
									TheAppApplication.getContext(),
									R.raw.ringer4);
							break;
						case 5:
							mMediaPlayer = MediaPlayer.create(
									TheAppApplication.getContext(),
									R.raw.ringer5);
							break;
						default:
							mMediaPlayer = MediaPlayer.create(
									TheAppApplication.getContext(),
									R.raw.ringer1);
							break;
						}

						// If start throws IllegalStateException it is only logged, and
						// mRingToneIndex keeps the tapped value.
						try {
							mMediaPlayer.start();
							L.print(2, TAG,
									"mMediaPlayer is start and index selected "
											+ itemsSelected);

						} catch (IllegalStateException e) {
							L.print(2, TAG,
									"mMediaPlayer is start and index selected  "
											+ itemsSelected + " Exception "
											+ e.getMessage());
							e.printStackTrace();
						}

					}
				});

			}

			return row;
		}

		class CustomHolder {
			
			private TextView text = null;
			private RadioButton rButton = null;
			CustomHolder(View row, int position) {
				text = row.findViewById(R.id.custom_list_view_row_text_view);
				text.setText(entries[position]);

				rButton = row.findViewById(R.id.custom_list_view_row_radio_button);
				// The id becomes the row position, which the click loop compares against.
				rButton.setId(position);
				rButtonList.add(rButton);
				/** here index position disabled on click */
				rButton.setClickable(false);

			}

		}

	}
}
