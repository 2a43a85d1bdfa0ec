/*
 * Shows the home tile grid with missed-call, unread-message and voicemail counts, and keeps the
 * terminal session alive. onCreate registers a receiver, resumes the SIP engine, routes the launch
 * intent's notification action and starts connect. connect probes the terminal on a worker thread,
 * then on the UI thread either logs in with the stored credentials or asks for them. login writes
 * the credentials to preferences and to the shared Configuration fields before re-registering the
 * SIP manager. onRestart and some broadcasts run connect again, while onResume and message or
 * missed-call broadcasts rebuild the counters.
 */
package com.lanveza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.comm.ConnectionManager;
import com.lanveza.data.TagOptions;
import com.lanveza.model.MessageModel;
import com.lanveza.settings.advance.AdvanceSettings;
import com.lanveza.settings.general.GeneralSettings;
import com.lanveza.settings.general.TwitterSettings;
import com.lanveza.sips.SipManager;
import com.lanveza.storage.contacts.ContactsActivity;
import com.lanveza.ui.AboutActivity;
import com.lanveza.ui.ConversationActivity;
import com.lanveza.ui.MessageReadActivity;
import com.lanveza.ui.SOSActivity;
import com.lanveza.ui.ScreenAV;
import com.lanveza.ui.SetSOSActivity;
import com.lanveza.ui.TipsActivity;
import com.lanveza.ui.TrackActivity;
import com.lanveza.ui.VoiceCallTab;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.GridImageAdapter;
import com.lanveza.utils.L;
import com.lanveza.utils.settings.SettingsValidation;
import com.lanveza.utils.settings.SharedPrefs;
import com.lanveza.webservices.GetStatus;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Home screen: the top status bar and the nine tiles. It is the task root, starts the SIP engine,
 * checks that the terminal is reachable, logs in and routes the notifications' "action" extras.
 */
public class MainActivity extends TheAppActivity {
    private final static String TAG = MainActivity.class.getSimpleName();
    /**
     * Indexed by grid position. Slot 2 is null because openTile answers position 2 with the help
     * dialog, and position 4 opens SOSActivity instead of SetSOSActivity once an SOS is set, so
     * the array must stay aligned with the grid's tile order.
     */
    private static final Class<?>[] TILES = {GeneralSettings.class, AdvanceSettings.class, null, ContactsActivity.class,
            SetSOSActivity.class, TwitterSettings.class, VoiceCallTab.class, TrackActivity.class, MessageReadActivity.class};
    private GridView mGridView;
    private SharedPreferences mSettings;
    private SipManager mSipManager;
    /**
     * Kept so that showLoginPopup and onRestart can tell whether a login prompt is already on
     * screen.
     */
    private AlertDialog mLoginDialog;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three registered actions not matched by name here (show login popup, five users
            // connected, unregistration) all end in the login popup.
            String action = intent.getAction();
            if ("com.lanveza.ACTION_RECHECK_CONNECTION".equals(action)) {
                connect();
            } else if ("com.lanveza.ACTION_MISSED_CALL".equals(action) || "com.lanveza.NEW_MESSAGE".equals(action)) {
                updateCounters();
            } else {
                showLoginPopup();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setBannerLayout((LinearLayout) findViewById(R.id.layoutTopStatusBar));
        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mGridView = findViewById(R.id.gridHome);
        mGridView.setOnItemClickListener((parent, view, position, id) -> openTile(position));

        IntentFilter filter = new IntentFilter();
        // Each short name gets the "com.lanveza." prefix, which gives the full action strings the
        // receiver compares against.
        for (String action : new String[]{"ACTION_SHOW_LOGIN_POPUP", "ACTION_FIVE_USER_CONNECTED", "ACTION_UNREGISTRATION",
                "ACTION_RECHECK_CONNECTION", "ACTION_MISSED_CALL", "NEW_MESSAGE"}) {
            filter.addAction("com.lanveza." + action);
        }
        // Not exported, so only broadcasts from this app reach the receiver; onDestroy unregisters
        // it.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        mSipManager = SipManager.getInstance(getApplicationContext());
        // The manager gets the preferences before engineResume, and before connect can reach
        // reRegister.
        mSipManager.setSharedPreferences(mSettings);
        mSipManager.engineResume();
        // The launch intent may carry a notification action; it is routed before the connection
        // probe starts.
        handleAction(getIntent());
        connect();
        // The tips screen opens over the home screen for as long as the tips_shown flag is not
        // set.
        if (!SharedPrefs.getPrefBoolean(this, "tips_shown")) {
            startActivity(new Intent(this, TipsActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleAction(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts may have changed while another screen was in front, so the grid is rebuilt each
        // time this screen returns.
        updateCounters();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // connect is not retried while the prompt is open, since the prompt's own OK button leads
        // to login.
        boolean asking = mLoginDialog != null && mLoginDialog.isShowing(); // the terminal ended the session: the user logs in
        if (!asking && (!Configuration.isUserLogIn || !mSipManager.isRegistered())) { // the terminal or the Wi-Fi was lost meanwhile
            connect();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void updateCounters() {
        // Builds a new adapter each time instead of updating the old one. The list order is missed
        // calls, unread messages, voicemail, e.g. [2, 0, 1] for two missed calls and one
        // voicemail.
        mGridView.setAdapter(new GridImageAdapter(this, getResources().getDisplayMetrics(), new ArrayList<>(Arrays.asList(
                Configuration.missedCallCounter, new MessageModel(this).getUnreadMessageCount(), Configuration.voicemailCallCounter))));
    }

    private void openTile(int position) {
        // Position 2 has no activity of its own: it offers a list where item 0 opens the tips
        // marked as coming from help and item 1 opens the about screen.
        if (position == 2) {
            new AlertDialog.Builder(this).setTitle(R.string.string_menu_help)
                    .setItems(new String[]{getString(R.string.string_help_tips), getString(R.string.string_help_about)}, (dialog, which) ->
                            startActivity(which == 0 ? new Intent(this, TipsActivity.class).putExtra("keyTipsFromHelp", true)
                                    : new Intent(this, AboutActivity.class))).show();
        } else if (position == 4 && Configuration.isSOSSet) {
            startActivity(new Intent(this, SOSActivity.class));
        } else {
            // Every other position maps straight to TILES; position 2 never gets here, so its null
            // entry is never used.
            startActivity(new Intent(this, TILES[position]));
        }
    }

    /**
     * Routes the "action" extra that TheAppNotificationsManager puts on every notification.
     */
    private void handleAction(Intent intent) {
        Bundle extras = intent.getExtras();
        // Intents without extras, or whose action was already handled and removed, are ignored.
        if (extras == null || !extras.containsKey("action")) {
            return;
        }
        int action = extras.getInt("action");
        L.print(2, TAG, "Notification action " + action);
        Intent target = null;
        // A 1001 action opens the call screen only for a notif-type of "call"; any other 1001
        // starts nothing.
        if (action == 1001 && "call".equals(extras.getString("notif-type"))) {
            target = new Intent(this, ScreenAV.class).putExtras(extras);
        } else if (action == 4) {
            // A message notification with a recipientNumber extra opens that conversation, and one
            // without it opens the message list; both receive all of the notification's extras.
            target = new Intent(this, extras.getString("recipientNumber") != null ? ConversationActivity.class : MessageReadActivity.class)
                    .putExtras(extras);
        } else if (action == 11) {
            target = new Intent(this, VoiceCallTab.class).putExtra("recent_index", 2);
        } else if ((action == 9 || action == 10) && Configuration.isSOSSet) {
            target = new Intent(this, SOSActivity.class);
        } else if (action == 8 && !Configuration.isUserLogIn) {
            showLoginPopup();
        }
        // With the extra removed, a second call with the same Intent object finds no action and
        // returns early.
        intent.removeExtra("action");
        if (target != null) {
            startActivity(target);
        }
    }

    /**
     * Probes the terminal off the UI thread; when it answers, reads its status (the firmware
     * version decides the SIP identity) and registers, else reports that there is no connection.
     */
    private void connect() {
        new Thread(() -> {
            // The probe runs on this worker thread because it waits on the network; its result
            // decides which branch runs later on the UI thread.
            boolean connected = new ConnectionManager(getApplicationContext()).checkConnection();
            if (connected) {
                Configuration.userName = mSettings.getString("username", Configuration.userName); // the stored login asks
                Configuration.password = mSettings.getString("password", Configuration.password);
                try {
                    // A failing status read is only logged, so the UI step below still logs in
                    // whenever the probe succeeded.
                    new GetStatus().getStatus(new TagOptions("all", "", ""));
                } catch (Exception e) {
                    L.print(0, TAG, e.getMessage());
                }
            }
            runOnUiThread(() -> {
                // The activity may have closed while the probe ran; in that case no dialog or
                // toast is shown.
                if (isFinishing()) {
                    return;
                }
                if (!connected) {
                    // The broadcast goes first so that other screens learn the terminal or Wi-Fi
                    // is unreachable; then the toast tells the user.
                    sendBroadcast(new Intent("com.lanveza.ACTION_STATUS_NOMAXWELL_OR_NOWIFIF"));
                    ToastAlert.showToastMessage(Toast.LENGTH_LONG, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
                } else if (!mSettings.contains(getString(R.string.pref_key_username))) {
                    showLoginPopup();
                } else {
                    login(mSettings.getString("username", Configuration.userName), mSettings.getString("password", Configuration.password));
                }
            });
        }).start();
    }

    /** The invalid user name/password alert leads back to the login popup. */
    @Override
    public synchronized AlertDialog showAlertPopup(String alertTitle, String message, String action) {
        // Only the invalid-credentials message has its action swapped; every other alert keeps the
        // caller's action.
        return super.showAlertPopup(alertTitle, message, message.equals(getString(R.string.string_invalid_username_and_password))
                ? "com.lanveza.ACTION_SHOW_LOGIN_POPUP" : action);
    }

    private void showLoginPopup() {
        // A second call while the prompt is up does nothing, so repeated broadcasts don't stack
        // dialogs.
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_login, null);
        EditText user = view.findViewById(R.id.editLoginUsername);
        EditText pass = view.findViewById(R.id.editLoginPassword);
        user.setText(mSettings.getString("username", ""));
        // Not cancelable, and the OK listener is null here: a listener given to the builder would
        // close the dialog on every tap.
        mLoginDialog = new AlertDialog.Builder(this).setTitle(R.string.string_login_title).setView(view).setCancelable(false)
                .setPositiveButton(R.string.ok, null).create();
        mLoginDialog.show();
        // Set after show() because getButton only returns the button once the dialog is shown.
        // This listener closes the dialog only when the input passes validation.
        mLoginDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String message = SettingsValidation.loginCredentialsValidation(user.getText().toString(), pass.getText().toString());
            // The validator returns the string "true" on success and an error text otherwise; the
            // error text is shown while the dialog stays open.
            if (!message.equals("true")) {
                ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), message);
                return;
            }
            mLoginDialog.dismiss();
            // The entered pair is also stored under the resource keys, and connect checks that
            // user name key to decide whether to ask again.
            mSettings.edit().putString(getString(R.string.pref_key_username), user.getText().toString())
                    .putString(getString(R.string.pref_key_password), pass.getText().toString()).apply();
            login(user.getText().toString(), pass.getText().toString());
        });
    }

    private void login(String userName, String password) {
        // Stored under the keys connect reads when it logs in, so the next connect reuses this
        // pair. The shared Configuration fields are set next, and only then does the SIP manager
        // re-register.
        mSettings.edit().putString("username", userName).putString("password", password).apply();
        Configuration.userName = userName;
        Configuration.password = password;
        mSipManager.reRegister(mSettings);
    }
}
