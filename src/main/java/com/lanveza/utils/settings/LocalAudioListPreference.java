/*
 * Shows a ringtone choice dialog in which each row has a radio button, and plays the tapped sound
 * as a preview. onPrepareDialogBuilder reads the entries and entry values and loads the saved
 * choice from the default SharedPreferences into mRingToneIndex. It then installs the row adapter
 * and the OK button. A row tap updates the radio buttons, sets mRingToneIndex from that row's
 * entry value and swaps in a new MediaPlayer. OK writes mRingToneIndex back, and closing the
 * dialog stops and frees the player.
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

public class LocalAudioListPreference extends ListPreference {

	CharSequence[] entries;
	CharSequence[] entryValues;

	CustomListPreferenceAdapter customListPreferenceAdapter = null;
	/**
	 * The choice shown and saved by the dialog: it is loaded from prefs when the dialog is built,
	 * overwritten by each row tap, and written back only by OK.
	 */
	private int mRingToneIndex = 0;

	protected final String TAG = LocalAudioListPreference.class.getName();
	Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Every radio button created by CustomHolder. Their ids equal their row positions, which the
	 * row click handler relies on to tell the tapped button from the others.
	 */
	ArrayList<RadioButton> rButtonList;
	/**
	 * The preview player in use, or null. A tap releases the old player before creating the next
	 * one, and onDialogClosed releases the last.
	 */
	MediaPlayer mMediaPlayer;

	public static final String PREF_THEAPP_AUDIO_RINGTONE = "pref_theapp_audio_ringtone";
	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	public LocalAudioListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		rButtonList = new ArrayList<>();

		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = prefs.edit();

	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		try {
			L.print(2, TAG, "Prepare custom local audio Dialog Builder");

			entries = getEntries();
			entryValues = getEntryValues();

			// Rows are built from entries while playback reads entryValues at the same index, so
			// the two arrays must match in length.
			if (entries == null || entryValues == null
					|| entries.length != entryValues.length) {
				L.print(2, TAG, "entries or entryValues null");
				throw new IllegalStateException(
						"ListPreference requires an entries array and an entryValues array which are both the same length");
			}

			customListPreferenceAdapter = new CustomListPreferenceAdapter(
					mContext);

			// The choice is stored as a string, and a missing key gives 0. A non-numeric stored
			// value throws NumberFormatException before the adapter and OK button are set, and the
			// catch below only prints it.
			mRingToneIndex = Integer.parseInt(prefs.getString(
					PREF_THEAPP_AUDIO_RINGTONE, "0"));

			// The item click listener is empty because each row view handles its own clicks.
			builder.setAdapter(customListPreferenceAdapter,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing.

						}
					});
			builder.setPositiveButton(TheAppApplication.getContext()
					.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Saves the last tapped entry value as a string: tapping a row whose
							// value is "3" stores "3". commit writes synchronously.
							editor.putString(PREF_THEAPP_AUDIO_RINGTONE,
									String.valueOf(mRingToneIndex));
							L.print(2, TAG, "PREF_THEAPP_AUDIO_RINGTONE "
									+ mRingToneIndex);
							editor.commit();
						}
					});
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Stops the preview whichever button closed the dialog. Nulling the field means the next
		// tap does not stop a released player.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public class CustomListPreferenceAdapter extends BaseAdapter {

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

			// convertView is not reused: every position gets a freshly inflated row, so its text,
			// check state and click position always match that position.
			if (row == null) {

				row = mInflater.inflate(R.layout.audio_list_preference_row,
						parent, false);

				// Bind the data efficiently with the holder
				/**
				 * Below if condition we need to make selected index position
				 * check is cirular white is showing properly
				 */
				if (position == mRingToneIndex) {
					// Marks the row whose position equals the loaded or last tapped value. With
					// entry values 0, 1, 2 and so on, position and value coincide.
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

						// Checks only the button whose id matches this row and clears the rest,
						// giving single selection across rButtonList.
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

						// The entry value, not the position, picks the sound: value "2" plays
						// ringer3 whichever row holds it. A value that is not an integer throws
						// NumberFormatException here.
						int mAudioRingtone = Integer
								.valueOf((String) entryValues[itemsSelected]);

						if (mMediaPlayer != null) {
							mMediaPlayer.stop();
							mMediaPlayer.release();
							L.print(2, TAG, "mMediaPlayer is stop and release");
						} else {
							L.print(2, TAG, "mMediaPlayer is null");
						}

						mRingToneIndex = mAudioRingtone;
						// Values 0 to 4 map to ringer1 to ringer5, and any other value falls back
						// to ringer1.
						switch (mAudioRingtone) {
						case 0:
							mMediaPlayer = MediaPlayer.create(
									TheAppApplication.getContext(),
									R.raw.ringer1);
							break;
						case 1:

							mMediaPlayer = MediaPlayer.create(
									TheAppApplication.getContext(),
									R.raw.ringer2);
							break;

						case 2:

							mMediaPlayer = MediaPlayer.create(
									TheAppApplication.getContext(),
									R.raw.ringer3);
							break;
						case 3:

							mMediaPlayer = MediaPlayer.create(
									TheAppApplication.getContext(),
									R.raw.ringer4);
							break;
						case 4:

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

			CustomHolder(View row, int position) {
				TextView txtTitle = (TextView) row
						.findViewById(R.id.custom_list_view_row_text_view);
				txtTitle.setText(entries[position]);

				final RadioButton rb = (RadioButton) row
						.findViewById(R.id.custom_list_view_row_radio_button);
				rb.setId(position);
				rButtonList.add(rb);
				/** here index position disabled on click */
				rb.setClickable(false);

			}

		}

	}
}
