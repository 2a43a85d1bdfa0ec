/*
 * Shows one contact's details and offers messaging, calling, editing, starring and copying actions
 * for it. The contact is either an address-book contact (contactType "Phone", read from the
 * contacts provider) or one of the other type, whose fields all arrive as intent extras. setUI
 * wires the views and calls setDetail, which fills mMatrixCursor; mAdapter lists that cursor, and
 * the click handlers read it together with contactType, contactId and the number fields. Network
 * work runs in AsyncTask subclasses that share pDialog and clear their own guard field in
 * onPostExecute so another can start. onBackPressed returns RESULT_OK only when a task or a
 * starring action has set one of the change flags.
 */
package com.lanveza.storage.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import beam.coretools.PhoneTools;

import com.lanveza.R;
import com.lanveza.TheAppActivity;
import com.lanveza.TheAppApplication;
import com.lanveza.alertmessage.ToastAlert;
import com.lanveza.data.AddNewContactResponse;
import com.lanveza.data.BannerValues;
import com.lanveza.data.Contact;
import com.lanveza.data.ModifyContactResponse;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.RemoveContactResponse;
import com.lanveza.data.Task;
import com.lanveza.model.ContactModel;
import com.lanveza.sips.SipManager;
import com.lanveza.ui.ComposeMessageActivity;
import com.lanveza.utils.ActionAdapter;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.ContactListViewBinder;
import com.lanveza.utils.L;
import com.lanveza.utils.Utils;
import com.lanveza.utils.settings.SettingsValidation;
import com.lanveza.webservices.AddNewContact;
import com.lanveza.webservices.GetIridiumContactList;
import com.lanveza.webservices.ModifyContact;
import com.lanveza.webservices.PerformTask;
import com.lanveza.webservices.RemoveContact;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactInfoActivity extends TheAppActivity implements OnClickListener{

	/**
	 * mMatrixCursor backs the detail list with columns (_id, number, label) and is filled by
	 * setDetail or rebuilt by ModifyIridiumContact. mMatrixCursorPhone backs the number popup with
	 * columns (_id, number) and is rebuilt on every onPrepareDialog.
	 */
	private MatrixCursor mMatrixCursor,mMatrixCursorPhone;
	private SimpleCursorAdapter mAdapter,phoneAdapter;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. EDIT_CODE is the
	 * address-book insert started for the other contact type; PHONE_EDIT_CONTACT is the editor
	 * opened on an address-book contact.
	 */
	private final int EDIT_CODE=0,PHONE_EDIT_CONTACT=1;
	/**
	 * Built around mMatrixCursor in setUI before setDetail runs. getPhoneContactDetail returns a
	 * list that this class reads by index: 0 is the name, 1 to 4 are numbers ("" when absent), 5
	 * is an email, and 6 equal to "1" marks a starred contact.
	 */
	private ContactManager mContactManager;
	private ImageButton btnConAddToFav,btnConAddToIri;
	private TextView contactPersonName;
	/**
	 * Extras of the launching intent. setDetail reads contactId, contactType, contactFirstName,
	 * contactMobNumber and contactFav from it.
	 */
	private Bundle bundle;
	private Long contactId;
	/**
	 * contactNumber holds the number picked for copying a contact to the server list. It is set by
	 * the linIridium handler or the SMS fallback and read by AddIridiumContactLoader on its
	 * background thread. Its value persists between clicks.
	 */
	private String contactType,contactFirstName,contactMobNumber,contactNumber;
	private ImageView imgConPerson;
	/**
	 * Guard for the delete task: non-null while one runs, so a second is not started. Its
	 * onPostExecute resets it to null.
	 */
	public IridiumContactDeleteLoader mIridiumContactDeleteLoader;
	private TextView phoneName,phoneNumber,phoneType;
	/**
	 * Selects the positive-button action in showAlertForInternetCall: start the internet
	 * deactivation, or delete the contact.
	 */
	private final int ALERT_TYPE_INTERNETCALL=0, ALERT_TYPE_REMOVEIRIDIUM=1;
	public final String TAG=ContactInfoActivity.class.getCanonicalName();
	/**
	 * dialNumber is the row number last tapped or listed. MakeCallLoader reads it both in the
	 * background and in onPostExecute, so it must still hold the tapped number when the task ends.
	 * contactEmail is the fallback address the add task sends when no number was chosen.
	 */
	private String dialNumber="",contactEmail="";
	/**
	 * Holds the string "true" or "false". setDetail defaults it to "false", the favourite tasks
	 * update it, and ModifyIridiumContact sends it unchanged with an edit.
	 */
	private String contactFav="";
	/**
	 * Tag values that changeTag stores on btnConAddToFav. REMOVE_FROM_FAV means the contact is
	 * currently starred (filled star), so tapping the favourite row unstars it. ADD_To_FAV means
	 * it is not starred. The tag is an autoboxed Integer, so checks use equals with these values.
	 */
	private final int ADD_To_FAV=1,REMOVE_FROM_FAV=2;
	/**
	 * Dialog id handled by onCreateDialog and onPrepareDialog.
	 */
	private final int PHONE_NUMBER_POPUP=1;
	/**
	 * Outer instance needed to create the inner ActionListAdapter with actionAdapter.new in the
	 * chooser dialogs.
	 */
	private ActionAdapter actionAdapter=new ActionAdapter();
	/**
	 * Read only by onBackPressed to pick the result code for the type shown.
	 * isIridiumContactChange is set by the add, unfavourite and modify tasks; isPhoneContactChange
	 * is set when an address-book contact is starred.
	 */
	private Boolean isIridiumContactChange=false, isPhoneContactChange=false;
	/**
	 * Written by AddIridiumContactLoader on its background thread and shown as a toast in its
	 * onPostExecute.
	 */
	private String errorMess;
	/**
	 * Non-null while an add task runs; both add paths check it so a second tap does not start
	 * another.
	 */
	private AddIridiumContactLoader mAddIridiumContactLoader=null;
	/**
	 * Both are set by the ModifyIridiumContact constructor on the UI thread and read in its
	 * onPostExecute.
	 */
	private ContactModel contactModel;
    private ArrayList<String> iridiumIDs;
	/**
	 * Progress dialog shared by the contact tasks. Each shows it only when it is null and then
	 * dismisses and nulls it, so overlapping tasks share one dialog. MakeCallLoader and
	 * DeactivateInternetCall keep their own dialogs instead.
	 */
	private ProgressDialog pDialog;
	/**
	 * Guards so that only one call task or deactivation task runs at a time; each task nulls its
	 * own field when it finishes.
	 */
	private MakeCallLoader mMakeCallLoader;
	protected DeactivateInternetCall mDeactivateInternetCall;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Must come after setContentView, because setUI looks up views in that layout.
		setUI();
	}

	/**
	 * Binds the action rows and the detail list, then loads the contact. The ContactManager must
	 * exist before setDetail runs, because setDetail calls it.
	 */
	private void setUI() {
		RelativeLayout contactDetailsLayout = findViewById(R.id.contactDetailsLayout);
		bundle = getIntent().getExtras();
		RelativeLayout linSms = findViewById(R.id.linSms); 
		RelativeLayout linCon = findViewById(R.id.linCon); 
		RelativeLayout linFav = findViewById(R.id.linFav);  
		RelativeLayout linIridium= findViewById(R.id.linIridium); 
		linSms.setOnClickListener(this);
		linCon.setOnClickListener(this);
		linFav.setOnClickListener(this);
		linIridium.setOnClickListener(this);
		imgConPerson=findViewById(R.id.imgContactPerson); 
		contactPersonName = findViewById(R.id.conPersonName);
		ImageButton imgBtnEditContact = findViewById(R.id.btnConEditContact); 
		// The image buttons are made non-clickable so that taps on them fall through to the
		// enclosing row layouts, whose listeners were set above.
		imgBtnEditContact.setClickable(false);
		btnConAddToIri= findViewById(R.id.btnConAddToIri);
		btnConAddToIri.setClickable(false);
		btnConAddToFav= findViewById(R.id.btnConAddToFav);
		btnConAddToFav.setClickable(false);
		ImageButton btnConSendSms= findViewById(R.id.btnConSendSms);
		btnConSendSms.setClickable(false);
		// CursorAdapter requires an "_id" column. "number" and "label" are the columns the adapter
		// maps to the two text views of each row.
		mMatrixCursor = new MatrixCursor(new String[] { "_id", "number", "label" });
        if (Utils.hasHoneycomb()) {
            mAdapter = new SimpleCursorAdapter(getApplicationContext(), R.layout.contact_info_number_listitem, null,
                    new String[] {"number" , "label"},
                    new int[] { R.id.txtNumberOrEmail,R.id.txtTypeLabel}, 0);
        } else {
            mAdapter = new SimpleCursorAdapter(getApplicationContext(), R.layout.contact_info_number_listitem, null,
                    new String[] {"number" , "label"},
                    new int[] { R.id.txtNumberOrEmail,R.id.txtTypeLabel});
        }
        ListView listOfContact = findViewById(R.id.list_contacts_details);
        // A tapped row is handled by its visible text: a phone number starts the call checks, and
        // an email opens a message composer. Either way the microphone permission must already be
        // granted.
        listOfContact.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//Check for microphone permission
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
					TextView tv = view.findViewById(R.id.txtNumberOrEmail);
					// Reads the text the view binder produced, which PhoneTools.cleanPhoneNumber
					// has already formatted; spaces are then removed before dialling.
					dialNumber = tv.getText().toString();
					dialNumber = dialNumber.replaceAll(" ", "");
					// Emergency numbers may be dialled without a SIM
					if(!dialNumber.equals("000") && !dialNumber.equals("911") && !dialNumber.equals("112") && (Configuration.isSimPin.equalsIgnoreCase("absent") || Configuration.isSimPin.equalsIgnoreCase("unknown"))){
						// isShowAlertPopup is set before the alert is shown, so repeated taps do
						// not stack alerts while it stays true.
						if (!isShowAlertPopup) {
							isShowAlertPopup = true;
							// The message is chosen by the first two characters of
							// Configuration.transceiver, so that string must be at least two
							// characters long.
							if(Configuration.transceiver.substring(0, 2).equals("TM")){
								showAlertPopup("",getResources().getString(R.string.alert_sim_absent),"none").show();}
							else{
								showAlertPopup("",getResources().getString(R.string.alert_sim_absent_tm),"none").show();}
						}
					}
					else{
						phoneType=view.findViewById(R.id.txtTypeLabel);
						L.print(1,TAG,"Phone Type "+phoneType);
						// Rows that are not email addresses are sent to
						// SipManager.checkValidation. Its result picks the branch:
						// "HigherPriority" asks for confirmation, "MAKE_CALL" dials at once,
						// "EMERGENCY_CALL" goes through the emergency checks, and any other
						// non-empty value except "InCall" is shown as a toast. A null or "" result
						// does nothing.
						if (!SettingsValidation.isEmailID(dialNumber)){
							String checkvalidation=SipManager.getInstance(getApplicationContext()).checkValidation(dialNumber,"prioritycallType");
							if (checkvalidation!=null && checkvalidation.equals("HigherPriority")){
									showAlert(getString(R.string.alert_higher_priority_title), getString(R.string.alert_higher_priority_message)).show();
							}else if (checkvalidation!=null && checkvalidation.equals("MAKE_CALL")){
								SipManager.getInstance(getApplicationContext()).makeCall(dialNumber,false,true,"");
							}else if (checkvalidation!=null && checkvalidation.equals("EMERGENCY_CALL")){
								// An emergency call while EMERGENCY_PRIORITY_CALL is set only
								// shows a toast. If the internet status is anything but 6 or 0,
								// the user is first asked to deactivate internet. Otherwise
								// MakeCallLoader starts the call directly.
								if(Configuration.EMERGENCY_PRIORITY_CALL){
									ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_user_with_emergency_priority));
								}else if (BannerValues.getInternetConnectionStatus()!= 6 && BannerValues.getInternetConnectionStatus() !=0){								
									showAlertForInternetCall(getString(R.string.alert_higher_priority_title), getString(R.string.alert_internet_priority_message),ALERT_TYPE_INTERNETCALL).show();
								}else{
									// A loader that is still running makes this tap a no-op, which
									// avoids two priority requests at once.
									if (mMakeCallLoader==null){
										mMakeCallLoader=new MakeCallLoader("EMERGENCY_CALL");
										mMakeCallLoader.execute();
									}
								}
							}else if (checkvalidation!=null && !checkvalidation.equals("InCall") && !checkvalidation.equals("")){
									ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), checkvalidation);
							}
						}else{
							// Email rows open the composer with that address. The recipient is the
							// contact's first name, or the address itself when no name extra was
							// passed, as for address-book contacts.
							Intent intent = new Intent(ContactInfoActivity.this,ComposeMessageActivity.class);
			        		intent.putExtra("messNumber",dialNumber);
			        		if(contactFirstName!=null){
							intent.putExtra("recipientName",contactFirstName);}
			        		else intent.putExtra("recipientName",dialNumber);
			        		intent.putExtra("message","");
			        		startActivity(intent);	
						}
					}
					
				}else{
					//Show alert to user about the microphone permission
					AlertDialog.Builder builder = new AlertDialog.Builder(ContactInfoActivity.this);
					builder.setTitle(getString(R.string.general_title_warning));
					builder.setMessage(getString(R.string.microphone_rationale_message));
					builder.setCancelable(false);
					builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					});
					builder.create().show();
				}
			}
		});

		// Created before setDetail because setDetail relies on it. The adapter starts with a null
		// cursor; setDetail swaps mMatrixCursor in.
		mContactManager = new ContactManager(mMatrixCursor);
		listOfContact.setAdapter(mAdapter);
		setDetail();
		L.print(2,TAG,"setUI");
	}
	/**
	 * Loads the contact into the header and mMatrixCursor and returns that cursor. Phone contacts
	 * are read from the contacts provider: the summary list for the name and star, then every
	 * phone and email data row, then the photo. Contacts of the other type get a single row made
	 * from the contactMobNumber extra. Any other type, a zero id, or any exception in the outer
	 * try finishes the activity.
	 */
	protected Cursor setDetail() {

		try {
			// getLong returns 0 when the extra is missing, so a missing id reaches finish() below.
			// A missing contactType makes equals throw, and the outer catch finishes the activity
			// too.
			contactId = bundle.getLong("contactId");
			contactType = bundle.getString("contactType");
			contactFirstName=bundle.getString("contactFirstName");
			contactMobNumber= bundle.getString("contactMobNumber");
			contactFav=bundle.getString("contactFav");
			L.print(1,TAG,"ContactId "+contactId);
			if(contactFav==null){
				contactFav="false";
			}
			// The star state comes from the provider (index 6 equal to "1"), not from the
			// contactFav extra, so it reflects the address book at load time.
			if(contactType.equals("Phone") && contactId!=0) {  
				ArrayList<String> list = mContactManager.getPhoneContactDetail(getContentResolver(),getApplicationContext(),contactId); 
				if(list.get(6).equals("1")){							 
					changeTag(btnConAddToFav,REMOVE_FROM_FAV);
				}
				else changeTag(btnConAddToFav,ADD_To_FAV);
				L.print(1,TAG,"Contact details "+list);
				contactPersonName.setText(list.get(0)); 									
				ContentResolver cr = getContentResolver();
				// Selects every phone data row whose CONTACT_ID matches, so a contact merged from
				// several raw contacts lists all of its numbers.
				Cursor phoneCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",new String[]{Long.toString(contactId)}, null);
				String phoneNo,label="";
				int type;
				if (phoneCur != null) {
					while (phoneCur.moveToNext()) {	
						phoneNo = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  										
						type = phoneCur.getInt(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						label = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
						// Maps the provider's type code to a localized label. TYPE_CUSTOM keeps
						// the user's LABEL read above, and any unlisted code is shown as "other".
						// For example, a TYPE_WORK_MOBILE number is labelled with
						// contact_phone_type_Work_Mobile.
						switch(type)
						{
						case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
							label = getString(R.string.contact_phone_type_callback);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
							label = getString(R.string.contact_phone_type_car);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
							label = getString(R.string.contact_phone_type_company_main);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
							label = getString(R.string.contact_phone_type_home_fax);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
							label = getString(R.string.contact_phone_type_work_fax);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
							label = getString(R.string.string_menu_home);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
							label = getString(R.string.contact_phone_type_ISDN);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
							label = getString(R.string.contact_phone_type_main);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
							label = getString(R.string.contact_phone_type_mobile);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
							label = getString(R.string.contact_phone_type_other_fax);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
							label = getString(R.string.contact_phone_type_pager);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
							label = getString(R.string.contact_phone_type_radio);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
							label = getString(R.string.contact_phone_type_telex);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
							label = getString(R.string.contact_phone_type_TTY_TDD);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
							label = getString(R.string.contact_phone_type_Work_Mobile);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
							label = getString(R.string.contact_phone_type_Work_Pager);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
							label = getString(R.string.contact_phone_type_assistant);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
							label = getString(R.string.contact_phone_type_MMS);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
							label = getString(R.string.contact_phone_type_work);
							break;
						case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
							// keep the custom label
							break;
						default:
							label = getString(R.string.contact_phone_type_other);
							break;
						}
						String number = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						String data2=phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));	

						// Every row uses contactId as its _id, so the _id repeats across rows; row
						// order follows the provider cursor.
						mMatrixCursor.addRow(new Object[] { contactId, phoneNo, label }); 
					}
				} 
				L.print(1, "ContactInfoActivity.setDetail()","Closing phoneCur Cursor");
				if(phoneCur!=null) phoneCur.close();
				// Email rows are appended after the phone rows. The linSms and linIridium handlers
				// count both kinds through mMatrixCursor.getCount().
				Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
						new String[]{Long.toString(contactId)}, null);
				String emailAddress;
				String emailtype="";
				if (emailCur != null) {
					while (emailCur.moveToNext()) {
						emailAddress = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						type=emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
						label= emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
						// emailtype is declared outside the loop, so a type without a case keeps
						// the label of the previous email row, or "" for the first one.
						switch(type){
						case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
							emailtype=getString(R.string.contact_email_type_home);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
							emailtype=getString(R.string.contact_email_type_work);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
							emailtype=getString(R.string.contact_email_type_mobile);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
							emailtype=getString(R.string.contact_email_type_other);
							break;
						case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
							emailtype=label;
							break;
						}
						String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));  
						String emailData2=emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));	

						mMatrixCursor.addRow(new Object[] { contactId, emailAddress, emailtype });
					}
				}
				if(emailCur!=null) emailCur.close();
				// The contact's photo stream from ContactManager is decoded and shown in the
				// header.
				InputStream is = mContactManager.openPhoto(getContentResolver(),contactId); 
				Bitmap photo = BitmapFactory.decodeStream(is); 
				imgConPerson.setImageBitmap(photo);
				// changeCursor attaches the filled cursor to the adapter (closing any previous
				// one), and the binder then controls how the number and label are shown.
				mAdapter.changeCursor(mMatrixCursor);
				mAdapter.setViewBinder(new ContactDetailViewBinder());
			}else if(contactType.equals("Iridium") && contactId!=0){
				try{
					// For this type the star comes from the contactFav extra, which was defaulted
					// to "false" above.
					if(contactFav.equals("true")){
						changeTag(btnConAddToFav,REMOVE_FROM_FAV);
					}
					else {
						changeTag(btnConAddToFav,ADD_To_FAV);
					}
					contactPersonName.setText(contactFirstName);
					if(contactMobNumber.matches("^[+]?[0-9]*$")){
						mMatrixCursor.addRow(new Object[] { contactId, contactMobNumber,getString(R.string.contact_phone_type_mobile)});						
					}else if(contactMobNumber.matches("^[0-9]*$")){
						mMatrixCursor.addRow(new Object[] { contactId, contactMobNumber,getString(R.string.contact_phone_type_mobile)});
					}else{
						mMatrixCursor.addRow(new Object[] { contactId, contactMobNumber,getString(R.string.contact_phone_type_work)});					
					}
					mAdapter.changeCursor(mMatrixCursor);
					mAdapter.setViewBinder(new ContactDetailViewBinder());
				}catch(Exception e){
					L.print(0,TAG,"setDetail()"+e.getMessage());
					e.printStackTrace();
				}

			}else finish();
		} catch (Exception e) {
			L.print(0,TAG,"setDetail()"+e.getMessage());
			e.printStackTrace();
			finish();
		}
		return mMatrixCursor;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.linSms:
			// More than one detail row opens a chooser of all numbers and emails. With one row or
			// none, the first non-empty number from the contact summary is used, otherwise an
			// email. Contacts of the other type open the composer with contactMobNumber.
			if(contactType.equals("Phone")){  

				int tot_contact=mMatrixCursor.getCount();
				L.print(1,TAG,"total no of matrix"+tot_contact);
				List<String> list=new ArrayList<String>();
				// tot_contact counts both phone and email rows. For example, one number and one
				// email give 2, so the chooser path is taken.
				if (tot_contact>1){			    
					Cursor cur=null;
					Cursor emailCur;
					try{
						cur = getContentResolver().query(
								Phone.CONTENT_URI,
								null,Phone.CONTACT_ID + "=?",
								new String[]{contactId.toString()}, null);

						int index=0;
						if (cur!=null){
							index = cur.getColumnIndex(Phone.DATA);
						}
						if(cur!=null && cur.moveToFirst()){

							cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
							while(!cur.isAfterLast()){
								// Each number is passed through PhoneTools.cleanPhoneNumber before
								// it is listed; email addresses are listed as stored.
								dialNumber=cur.getString(index);
								dialNumber=PhoneTools.cleanPhoneNumber(dialNumber);
								list.add(dialNumber);
								cur.moveToNext();
							}
						}
						emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",new String[]{contactId.toString()}, null);
						String emailAddress,emailData1;
						if (emailCur != null) {
							while (emailCur.moveToNext()) {
								emailAddress = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));	
								String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));  
								emailData1=emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));	
								L.print(1,TAG,"Email Id "+emailAddress);
								list.add(emailAddress);
							}
						}
						if(emailCur!=null) emailCur.close();
					}finally{
						if(cur!=null){
							L.print(1, "ContactInfoActivity.onClick","Closing Cursor");
							cur.close();
						}
						// The chooser is built in finally, after the phone cursor is closed. The
						// picked entry is stripped of spaces, cleaned and sent to the composer
						// with the name shown in the header.
						final CharSequence[] items=list.toArray(new String [list.size()]);   
						final AlertDialog.Builder builder = new AlertDialog.Builder(this);  
						builder.setTitle(R.string.Choose_a_number);    
						builder.setAdapter(actionAdapter.new ActionListAdapter(this,items), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								String recipientName = contactPersonName.getText().toString();
								String contactNumber=items[item].toString();
								contactNumber=contactNumber.replaceAll(" ", "");
								contactNumber = PhoneTools.cleanPhoneNumber(contactNumber);
								Intent intent = new Intent(ContactInfoActivity.this,ComposeMessageActivity.class);
								intent.putExtra("messNumber",contactNumber);
								intent.putExtra("recipientName",recipientName);
								intent.putExtra("message","");
								startActivity(intent);		        		
							}    
						});
						AlertDialog alert = builder.create(); 
						// The chooser is shown only when more than one entry was gathered, so a
						// single entry opens nothing from this branch.
						if (list.size()>1){
							alert.show();
							try{ 
								int titleDividerId = getResources().getIdentifier("alertTitle", "id","android"); 
								TextView titleTV = alert.findViewById(titleDividerId); 
							}catch (Exception e){
								e.printStackTrace();
							}
						}	
					}	 
				}else{
					// Single-row path: the number is taken from summary indexes 1 to 4 in order,
					// and the first non-empty one wins. emailAddress ends as the last email found,
					// or "".
					ArrayList<String> list1 = mContactManager.getPhoneContactDetail(getContentResolver(),getApplicationContext(),contactId); 
					ContentResolver cr = getContentResolver();
					Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
							new String[]{Long.toString(contactId)}, null);
					String emailAddress="",emailData1;
					if (emailCur != null) {
						while (emailCur.moveToNext()) {
							emailAddress = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
							emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));	
							String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));  
							emailData1=emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));	
							L.print(1,TAG,"Email Id "+emailAddress);
							list.add(emailAddress);
						}
					}
					if(emailCur!=null) emailCur.close();
					// If every index is empty, contactNumber keeps whatever an earlier click
					// stored. Only while it is still null does the composer get the email address
					// instead.
					if(!list1.get(1).equals("")) {contactNumber=list1.get(1);
					contactNumber=contactNumber.replaceAll(" ", "");
					}
					else if(!list1.get(2).equals("")) {contactNumber=list1.get(2);
					contactNumber=contactNumber.replaceAll(" ", "");
					}
					else if(!list1.get(3).equals("")) {contactNumber=list1.get(3);
					contactNumber=contactNumber.replaceAll(" ", "");
					}
					else if(!list1.get(4).equals("")) {contactNumber=list1.get(4);
					contactNumber=contactNumber.replaceAll(" ", "");
					}
					if(contactNumber!=null){
						Intent intent2 = new Intent(this, ComposeMessageActivity.class);
						intent2.putExtra("messNumber", contactNumber);
						startActivity(intent2);
					}else{
						Intent intent2 = new Intent(this, ComposeMessageActivity.class);
						intent2.putExtra("messNumber", emailAddress);
						startActivity(intent2);	
					}
				}
			}if(contactType.equals("Iridium")){  
				if (contactMobNumber != null) {
					Intent intent2 = new Intent(this, ComposeMessageActivity.class);
					intent2.putExtra("messNumber", contactMobNumber);
					startActivity(intent2);
				}
			}
			break;

		case R.id.linCon: 
			if(contactType.equals("Phone")) {
				// Opens the system editor on this contact's URI (the contacts URI with contactId
				// appended). The PHONE_EDIT_CONTACT result relaunches this activity so the edited
				// data is reloaded.
				intent=new Intent(Intent.ACTION_EDIT);
				Uri.Builder builder=ContactsContract.Contacts.CONTENT_URI.buildUpon();
				ContentUris.appendId(builder,contactId);
				intent.setData(builder.build());
				// close the editor once the contact is saved
				intent.putExtra("finishActivityOnSaveCompleted", true);
				startActivityForResult(intent,PHONE_EDIT_CONTACT);
			}

			if(contactType.equals("Iridium")) { 
				L.print(1, TAG, "Contact Type "+contactId);
				// Opens the address-book insert screen prefilled with this contact's name and
				// number or email. The saved result (EDIT_CODE) is read back in onActivityResult,
				// and the inserted entry is deleted after its values are sent to the server.
				intent = new Intent(android.content.Intent.ACTION_INSERT);
				intent.setType(RawContacts.CONTENT_TYPE);	
				intent.putExtra(Insert.NAME, contactPersonName.getText().toString());								
				// The same digits-only pattern as in setDetail decides whether the value is filled
				// in as a phone number or as an email.
				if(contactMobNumber.matches("^[+]?[0-9]*$")){
					intent.putExtra(Insert.PHONE, contactMobNumber);
				}else if(contactMobNumber.matches("^[0-9]*$")){
					intent.putExtra(Insert.PHONE, contactMobNumber);
				}else{
					intent.putExtra(Insert.EMAIL, contactMobNumber);
				}  	
				intent.putExtra("finishActivityOnSaveCompleted", true);
				startActivityForResult(intent,EDIT_CODE);
			}
			break;

		case R.id.linFav:
			// The tag set by changeTag in setDetail is the star state: REMOVE_FROM_FAV means
			// starred, so this branch unstars.
			if (btnConAddToFav.getTag().equals(REMOVE_FROM_FAV)){
				if(contactType.equals("Phone")){
					ContentResolver cr = getContentResolver();
					// The starred update selects raw contacts by display name, not by id, so every
					// raw contact with the same displayed name is changed.
					String where = "display_name = ? ";
					String[] params = new String[] {contactPersonName.getText().toString()};
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					ops.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
							.withSelection(where, params)
							.withValue(ContactsContract.CommonDataKinds.StructuredName.STARRED, 0)
							.build());
					try {
						cr.applyBatch(ContactsContract.AUTHORITY, ops);
						// The star icon changes only when applyBatch returns without an exception.
						changeTag(btnConAddToFav,ADD_To_FAV);
					} catch (RemoteException e) {
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
				}
				if(contactType.equals("Iridium")) { 
					if (Configuration.isUserLogIn){
						// Contacts of the other type are unstarred on the server. The task flips
						// the icon only after a successful response, and nothing is sent when the
						// user is not logged in.
						new RemoveFavIridiumContact(Long.toString(contactId), contactFirstName, contactMobNumber).execute();
					}else{
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
					}
				}

			}else if(btnConAddToFav.getTag().equals(ADD_To_FAV)){
				if(contactType.equals("Iridium")) {
					if (Configuration.isUserLogIn){
						// Starring a contact of the other type works the same way: the server is
						// updated first, and the icon changes in the task's onPostExecute on
						// success.
						new AddFavIridiumContact().execute();	
					}else{
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
					}
				}
				if(contactType.equals("Phone")) {
					ContentResolver cr = getContentResolver();
					String where = "display_name = ? ";
					String[] params = new String[] {contactPersonName.getText().toString()};
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					ops.add(ContentProviderOperation.newUpdate(ContactsContract.RawContacts.CONTENT_URI)
							.withSelection(where, params)
							.withValue(ContactsContract.CommonDataKinds.StructuredName.STARRED, 1)
							.build());
					try {
						cr.applyBatch(ContactsContract.AUTHORITY, ops);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
					// The icon and the change flag are updated after applyBatch whether or not it
					// threw.
					isPhoneContactChange=true;
					changeTag(btnConAddToFav,REMOVE_FROM_FAV);
				}	
			}

			break;

		case R.id.linIridium: 
			// Copies an address-book contact to the server list. With several detail rows the user
			// first picks a number or email, which is stored in contactNumber before the add task
			// starts. With one row the first non-empty summary number is used.
			if(contactType.equals("Phone")) {   
				int tot_contact=mMatrixCursor.getCount();
				L.print(1,TAG,"total no of matrix"+tot_contact);
				List<String> list=new ArrayList<String>();
				if (tot_contact>1){		    
					Cursor cur=null;
					try{
						cur = getContentResolver().query(
								Phone.CONTENT_URI,
								null,Phone.CONTACT_ID + "=?",
								new String[]{contactId.toString()}, null);

						int index=0;
						if (cur!=null){
							index = cur.getColumnIndex(Phone.DATA);
						}
						if(cur!=null && cur.moveToFirst()){
							cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
							while(!cur.isAfterLast()){
								dialNumber=cur.getString(index);
								dialNumber=PhoneTools.cleanPhoneNumber(dialNumber);
								list.add(dialNumber);
								cur.moveToNext();
							}
						}
						Cursor emailCur1 = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",new String[]{contactId.toString()}, null);
						String emailAddress,emailData1;
						if (emailCur1 != null) {
							while (emailCur1.moveToNext()) {
								emailAddress = emailCur1.getString(emailCur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								emailCur1.getInt(emailCur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));	
								String email = emailCur1.getString(emailCur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));  
								emailData1=emailCur1.getString(emailCur1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));	
								L.print(1,TAG,"Email Id "+emailAddress);
								list.add(emailAddress);
							}
						}
						if(emailCur1!=null) emailCur1.close();
					}finally{
						if(cur!=null){
							L.print(1, "ContactInfoActivity.linIridium","Closing Cursor");
							cur.close();
						}
						final CharSequence[] items=list.toArray(new String [list.size()]);  
						final AlertDialog.Builder builder = new AlertDialog.Builder(this);  
						builder.setTitle(R.string.Choose_a_number);    
						builder.setAdapter(actionAdapter.new ActionListAdapter(this,items), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// The pick is stored in the contactNumber field because
								// AddIridiumContactLoader reads it from there, not from a
								// parameter.
								contactNumber=items[item].toString();
								contactNumber=contactNumber.replaceAll(" ", "");
								contactNumber = PhoneTools.cleanPhoneNumber(contactNumber);
								try{
									// The add task starts only when Configuration reports a
									// connection and the user is logged in; otherwise the same
									// no-connection toast is shown. The guard field keeps a second
									// tap from starting another add, and the button is disabled
									// once it starts.
									if (Configuration.isMaxwellConnected()){
										if (Configuration.isUserLogIn){
											if(contactType.equals("Phone")) { 
												if (mAddIridiumContactLoader==null){
													mAddIridiumContactLoader=new AddIridiumContactLoader();
													mAddIridiumContactLoader.execute();
													btnConAddToIri.setEnabled(false);	
												}			        			 
											}else{
												showAlertForInternetCall(getString(R.string.alert_contact_already_exit_title), getString(R.string.alert_contact_already_exit_message),ALERT_TYPE_REMOVEIRIDIUM).show();
											}	
										}else{
											ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
										}	
									}else{
										ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
									}
								}catch(Exception e){
									e.printStackTrace();
								}
							}    
						});
						AlertDialog alert = builder.create(); 
						if (list.size()>1){
							alert.show();
							try{ 
								int titleDividerId = getResources().getIdentifier("alertTitle", "id","android"); 
								TextView titleTV = alert.findViewById(titleDividerId); 
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}	 	 
				}
				else{// use the first non-empty number from the contact details
					String emailAddress;

					ArrayList<String> list1 = mContactManager.getPhoneContactDetail(getContentResolver(),getApplicationContext(),contactId);
					Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",new String[]{contactId.toString()}, null);
					String emailData1;
					if (emailCur != null) {
						while (emailCur.moveToNext()) {
							emailAddress = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
							emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));	
							String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));  
							emailData1=emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));	
							L.print(1,TAG,"Email Id "+emailAddress);
							list.add(emailAddress);
						}
					}
					if(emailCur!=null) emailCur.close();
					if(!list1.get(1).equals("")) {contactNumber=list1.get(1);
					contactNumber=contactNumber.replaceAll(" ", "");
					}				
					else if(!list1.get(2).equals("")) {contactNumber=list1.get(2);
					contactNumber=contactNumber.replaceAll(" ", "");
					}
					else if(!list1.get(3).equals("")) {contactNumber=list1.get(3);
					contactNumber=contactNumber.replaceAll(" ", "");
					}
					else if(!list1.get(4).equals("")) {contactNumber=list1.get(4);
					contactNumber=contactNumber.replaceAll(" ", "");
					}
					// The same connection, login and guard checks as in the chooser path, applied
					// to the number found above.
					if (Configuration.isMaxwellConnected()){
						if (Configuration.isUserLogIn){
							if(contactType.equals("Phone")) { 
								if (mAddIridiumContactLoader==null){
									mAddIridiumContactLoader=new AddIridiumContactLoader();
									mAddIridiumContactLoader.execute();
									btnConAddToIri.setEnabled(false);	
								}			        			 
							}else{
								showAlertForInternetCall(getString(R.string.alert_contact_already_exit_title), getString(R.string.alert_contact_already_exit_message),ALERT_TYPE_REMOVEIRIDIUM).show();
							}	
						}else{
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
						}	
					}else{
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
					}
				}  
			}		
			break;

		}
	}

	/**
	 * Deletes the address-book contact with the given _id. The contact is looked up, and each
	 * matching row is deleted through its lookup-key URI. Each delete is in its own try, so a
	 * failure is logged and the loop continues. onActivityResult uses this to remove the temporary
	 * contact created by the insert screen.
	 */
	private void deleteContactById(Context context, long id) {

		Cursor cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, 
				ContactsContract.Contacts._ID+"=" +id, null, null);
		if (cur != null){
			try{
				while (cur.moveToNext()) { 
					try {	
						String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));  
						Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey); 

						context.getContentResolver().delete(uri,ContactsContract.Contacts._ID+"=" +id, null); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}finally{
				L.print(1, "ContactInfoActivity.deleteContactById()","Closing Cursor");
				if(cur!=null) cur.close();
			}
		}
	} 
	/**
	 * -1 is RESULT_OK, so a cancelled editor does nothing. For EDIT_CODE the returned data must
	 * carry the new contact's URI; without it, Long.parseLong(null) throws.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){

		if (resultCode == -1) {
			if (requestCode == EDIT_CODE) {  
				// id is this screen's own contact id, which the modify request targets. uriId is
				// the id of the address-book contact just inserted, which is read and then
				// deleted.
				String id = String.valueOf(contactId);
				Uri uri= data.getData();
				String uriId = null;
				if (uri != null) {
					uriId= uri.getLastPathSegment();
				}  
				ArrayList<String> contactList = mContactManager.getPhoneContactDetail(getContentResolver(),getApplicationContext(), Long.parseLong(uriId));
				// These locals shadow the fields, so the screen keeps the old values until
				// ModifyIridiumContact's onPostExecute updates contactMobNumber and the header. A
				// non-empty number is sent in preference to the email.
				String contactFirstName = contactList.get(0);
				String contactMobNumber = contactList.get(1);
				String contactEmail=contactList.get(5);
				String contactNumberOrEmail="";

				if(!contactMobNumber.equals("")) {
					contactNumberOrEmail=contactMobNumber.replaceAll(" ", "");
				}else{
					contactNumberOrEmail=contactEmail;
				}

				new ModifyIridiumContact(id,contactFirstName,contactNumberOrEmail).execute();		    
				deleteContactById(getApplicationContext(), Long.parseLong(uriId));  
			}
			// After an edit the activity restarts itself with only the type and id. That is enough
			// for the Phone branch of setDetail, which reads everything else from the provider,
			// and contactFav falls back to "false".
			if (requestCode == PHONE_EDIT_CONTACT){
				L.print(1, TAG, "Contact Type "+contactId);
				Intent intent=new Intent(ContactInfoActivity.this,ContactInfoActivity.class);
				intent.putExtra("contactType", "Phone");
				intent.putExtra("contactId", contactId);
				startActivityForResult(intent, PHONE_EDIT_CONTACT);
				finish();
			}
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void updateContact(String raw_id,Activity starFrom){
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();                   
		String[] projection=new String[]{raw_id,"starred"}; 
		ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)                    
				.withSelection("contact_id=? AND starred='vnd.android.cursor.item/phone_v2' AND data2=?",projection)                    
				.withValue("starred",1)                    
				.build());    
	}

	/**
	 * Builds the number popup from its layout for PHONE_NUMBER_POPUP; any other id returns null.
	 * Its list and data are set in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		if(id==PHONE_NUMBER_POPUP){
			LayoutInflater mInflaterDialog = LayoutInflater.from(this);
			View view = mInflaterDialog.inflate(R.layout.phone_number_popup, null); 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setView(view);
			dialog=builder.create();
		}		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if(id==PHONE_NUMBER_POPUP){
			final ListView phoneList = (ListView) (((AlertDialog) dialog).findViewById(R.id.phoneList)); 
			phoneName=(TextView) ((AlertDialog) dialog).findViewById(R.id.txtName);
			((AlertDialog)dialog).getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			mMatrixCursorPhone = new MatrixCursor(new String[] { "_id", "number" });
			if(Utils.hasHoneycomb()) {
				phoneAdapter = new SimpleCursorAdapter(getApplicationContext(), R.layout.phone_number_popup_list, null, 
						new String[] { "number"},
						new int[] { R.id.txtNum });
			}
			else {
				phoneAdapter = new SimpleCursorAdapter(getApplicationContext(), R.layout.phone_number_popup_list, null, 
						new String[] { "number"},
						new int[] { R.id.txtNum }, 0);
			}
			phoneList.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TextView txtNum=view.findViewById(R.id.txtNum);
					String contactNumber=txtNum.getText().toString();
					contactNumber=contactNumber.replaceAll(" ", "");
					String recipientName = contactPersonName.getText().toString();
					Intent intent = new Intent(ContactInfoActivity.this,ComposeMessageActivity.class);
					intent.putExtra("message","");
					intent.putExtra("messNumber",contactNumber);
					intent.putExtra("recipientName",recipientName);
					startActivity(intent);				
				}		
			});
			phoneList.setAdapter(phoneAdapter);
			// setPhoneNumber then replaces this binder with a ContactListViewBinder bound to
			// R.id.txtNum; the last one set is used.
			phoneAdapter.setViewBinder(new ContactDetailViewBinder());
			setPhoneNumber();
		}
	}

	/**
	 * Fills the popup from the contact summary: index 0 is the header name, and each non-empty
	 * number at indexes 1 to 4 becomes a row. For example, ["Ann", "0400111222", "", "0299998888",
	 * ""] gives two rows. Any exception finishes the activity, and params is not read.
	 */
	protected Cursor setPhoneNumber(Void... params) {
		try{
			ArrayList<String> list = mContactManager.getPhoneContactDetail(getContentResolver(),getApplicationContext(),contactId); 	
			phoneName.setText(list.get(0)); 		
			if(!list.get(1).equals("")){		
				mMatrixCursorPhone.addRow(new Object[] { contactId, list.get(1)});}					
			if(!list.get(2).equals("")){		
				mMatrixCursorPhone.addRow(new Object[] { contactId, list.get(2)});}	
			if(!list.get(3).equals("")){		
				mMatrixCursorPhone.addRow(new Object[] { contactId, list.get(3)});}	
			if(!list.get(4).equals("")){		
				mMatrixCursorPhone.addRow(new Object[] { contactId, list.get(4)});}	
			phoneAdapter.changeCursor(mMatrixCursorPhone);
			phoneAdapter.setViewBinder(new ContactListViewBinder(getApplicationContext(),R.id.txtNum));
		}catch(Exception e){
			e.printStackTrace();
			finish();
		}
		return mMatrixCursorPhone;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The status banner is refreshed on every resume. A failure is only logged so that it cannot
	 * stop the screen from showing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try{
			setBannerLayout((LinearLayout)findViewById(R.id.layoutTopStatusBar));
		}catch(Exception e){
			L.print(0,TAG,"onResume()"+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Number or email cells show PhoneTools.cleanPhoneNumber of the stored value; email rows pass
	 * through it too. Label cells show the text unchanged. Returning false for any other view lets
	 * SimpleCursorAdapter bind it in its default way.
	 */
	private class ContactDetailViewBinder implements	SimpleCursorAdapter.ViewBinder {
		@Override
		public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
			int id = view.getId();
			if (id == R.id.txtNumberOrEmail)
			{
				TextView tv = (TextView) view;
				tv.setText(PhoneTools.cleanPhoneNumber(cursor.getString(columnIndex)));
				return true;
			}
			if (id == R.id.txtTypeLabel) {
				String label = cursor.getString(columnIndex);
				TextView tv = (TextView) view;
				tv.setText(label);
				return true;
			}
			return false;
		
		}
	}
	/**
	 * Reports RESULT_OK to the caller only when the flag for the type shown was set, so the caller
	 * can decide whether to reload. For a type matching neither branch no result is set before
	 * finishing.
	 */
	@Override
	public void onBackPressed()     
	{
		Intent intent = new Intent();
		if(contactType.equals("Iridium")){
			if(isIridiumContactChange)
				setResult(RESULT_OK, intent);
			else
				setResult(RESULT_CANCELED, intent);
		}else if(contactType.equals("Phone")){
			if(isPhoneContactChange)
				setResult(RESULT_OK, intent);
			else
				setResult(RESULT_CANCELED, intent); 
		}
		finish();
		super.onBackPressed();  
	}

	/************************************Add phone contact to Iridium******************************************/
	private class AddIridiumContactLoader extends AsyncTask<Void, Void, Boolean>{
		AddNewContactResponse lResponse;
		int error;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(pDialog==null){
				showProgressBar(getString(R.string.dialog_add_contact));
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Preset to error -1 so that an exception before the request finishes still leads
				// to the failure branch below.
				lResponse = new AddNewContactResponse(-1);
				ArrayList<String> contactList=new ArrayList<String>();
				contactList=mContactManager.getPhoneContactDetail(getContentResolver(),getApplicationContext(),contactId); 
				if(contactNumber!=null){
					// Strips parentheses and hyphens; the click handlers have already removed
					// spaces. For example, "(02)9876-5432" becomes "0298765432".
					contactNumber = contactNumber.replace("(", "");
					contactNumber = contactNumber.replace(")", "");
					contactNumber = contactNumber.replace("-", "");
				}
				// The email at index 5 is kept only as the fallback value sent when no number was
				// chosen.
				if(!contactList.get(5).equals("")) {
					contactEmail=contactList.get(5);
				}
				String contactNameForAddIrid=contactPersonName.getText().toString();
				L.print(0, TAG, " btnConAddToFav "+btnConAddToFav.getTag());
				// The favourite flag compares the tag's string form with "2" (REMOVE_FROM_FAV), so
				// a starred contact is added as a favourite.
				lResponse = new AddNewContact(contactNameForAddIrid,(contactNumber!=null && !contactNumber.equals(""))?contactNumber:contactEmail,btnConAddToFav.getTag().toString().equals(String.valueOf(REMOVE_FROM_FAV))).addNewContact();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// After a successful add, the server contact list is fetched again on this background
			// thread. A failed fetch is only logged, and the result stays true.
			if (lResponse.getError() == 0){
				L.print(1, TAG, "lResponse"+lResponse);
				GetIridiumContactList getIridiumContactList=new GetIridiumContactList(TheAppApplication.getContext());
				try {
					getIridiumContactList.getContactList();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			else {
				error=lResponse.getError();
				errorMess = lResponse.getErrorMessage();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The shared progress dialog is dismissed and nulled so the next task can show its
			// own.
			if(pDialog!=null){
				pDialog.dismiss();
				pDialog=null;
			}
			if (result) {
				L.print(1, ContactInfoActivity.this.TAG, "Contact ADDED");	
				isIridiumContactChange=true;
			}
			if(!result){
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), errorMess);
				// For error code 351 a delete task is started when none is running and the user is
				// logged in; the error message toast is shown first in every failure case.
				if(error==351){
					if(mIridiumContactDeleteLoader==null){
						if(Configuration.isUserLogIn){
							mIridiumContactDeleteLoader=new IridiumContactDeleteLoader();
							mIridiumContactDeleteLoader.execute();
						}else{
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_no_connection_maxwell));
						}	
					}	
				}
			}else{
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.alert_contact_added_successfully));
			}
			// Clearing the guard lets the user try the add again.
			mAddIridiumContactLoader=null;
		}
	}

	/*******************************Remove Favorite Iridium Contact******************************************************/
	private class RemoveFavIridiumContact extends AsyncTask<Void, Void, Boolean>{
		String contactId;
		String contactFirstName;
		String contactMobNumber;
		String isFavourite="false";
		/**
		 * Preset response, so that onPostExecute can always call getErrorMessage, even after an
		 * exception.
		 */
		ModifyContactResponse rResponse=new ModifyContactResponse(-1);
		/**
		 * Works on its own copies of the id, name and number, passed as strings; these shadow the
		 * activity fields of the same names.
		 */
		public RemoveFavIridiumContact(String contactId,String contactFirstName,String contactMobNumber){  
			this.contactId=contactId;
			this.contactFirstName=contactFirstName;
			this.contactMobNumber=contactMobNumber;
		}							 
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			if(pDialog==null){
				showProgressBar(getString(R.string.dialog_please_wait));
			}
		}	
		@Override
		protected Boolean doInBackground(Void... params) {
			try {							 							
				Contact contact=new Contact(contactId,contactFirstName,contactMobNumber,isFavourite);
				rResponse = new ModifyContact(contact).modifyContact();
				if (rResponse.getError() == 0){
					L.print(1, TAG, "Response"+rResponse);
					return true;
				}
				else return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if(pDialog!=null){
					pDialog.dismiss();
					pDialog=null;
				} 
				if (result) {
					ContactModel contactModel=new ContactModel(getApplicationContext());
					Contact contact=new Contact();
					contact.setName(contactFirstName);  
					contact.setNumber(contactMobNumber);
					contact.setIsFavourite(isFavourite);
					contact.setId(contactId);
					contactModel.updateIridiumContent(contact,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ",new String[]{contactId});	
					contactFav=isFavourite;
					changeTag(btnConAddToFav,ADD_To_FAV);
					// The list rows do not depend on the star state, so refreshing the adapter
					// only rebinds the same rows.
					mAdapter.notifyDataSetChanged();
					mAdapter.setViewBinder(new ContactDetailViewBinder());
					isIridiumContactChange=true;
				}else{
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), rResponse.getErrorMessage());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	/*******************************Favorite Iridium Contact******************************************************/
	private class AddFavIridiumContact extends AsyncTask<Void, Void, Boolean>{
		String isFavourite="true";
		ModifyContactResponse rResponse=new ModifyContactResponse(-1); 
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			if(pDialog==null){
				showProgressBar(getString(R.string.dialog_please_wait));
			}
		}   

		@Override 
		protected Boolean doInBackground(Void... params) {
			try {								
				Contact contact=new Contact(contactId.toString(),contactFirstName,contactMobNumber,isFavourite);
				rResponse = new ModifyContact(contact).modifyContact();
				if (rResponse.getError() == 0){
					L.print(1, TAG, "Response"+rResponse);
					return true;
				}else return false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(pDialog!=null){
				pDialog.dismiss();
				pDialog=null;
			}  
			if (result) {
				ContactModel contactModel=new ContactModel(getApplicationContext());
				Contact contact=new Contact();
				contact.setName(contactFirstName);  
				contact.setNumber(contactMobNumber);
				contact.setIsFavourite(isFavourite);
				contact.setId(contactId.toString());
				contactModel.updateIridiumContent(contact,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ",new String[]{contactId.toString()});	
				contactFav=isFavourite;
				changeTag(btnConAddToFav,REMOVE_FROM_FAV);

			}else{ 
				ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), rResponse.getErrorMessage());
			}
		}
	}

	/*************************************Modified Iridium Contact**********************************************/
	private class ModifyIridiumContact extends AsyncTask<Void, Void, Boolean>{	

		String raw_id;
		String contactName;
		String contactNumber; 
		public ModifyIridiumContact(String raw_id,String contactName,String contactNumber){
			this.raw_id=raw_id;	
			this.contactName=contactName;	 
			this.contactNumber=contactNumber; 
			// Runs on the UI thread when the task is created, so contactModel and iridiumIDs are
			// ready before onPostExecute reads them.
			contactModel=new ContactModel(getApplicationContext());
			iridiumIDs = contactModel.getIridiumIDs();
		}  

		@Override
		protected void onPreExecute() {
			super.onPreExecute();  
			if(pDialog==null){
				showProgressBar(getString(R.string.dialog_please_wait));
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			ModifyContactResponse mResponse = new ModifyContactResponse(-1);
			try {								
				// The favourite flag is the contact's current one, kept by the favourite tasks.
				Contact contacts=new Contact(raw_id,contactName,contactNumber,contactFav);
				mResponse = new ModifyContact(contacts).modifyContact();
			} catch (Exception e) { 
				e.printStackTrace();
			}	
			// A response left at the preset -1, because the request threw, counts as failure; the
			// screen is then left unchanged.
			if (mResponse.getError() == 0){
				L.print(1, TAG, "Response "+mResponse);
				return true;
			}
			else{
				return false;	
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(pDialog!=null){
				pDialog.dismiss();
				pDialog=null;
			}         
			if (result) {
				isIridiumContactChange=true;
				contactPersonName.setText(contactName);			
				contactMobNumber=contactNumber;
				mMatrixCursor =null;
				// A new cursor replaces the old one, and changeCursor closes the previous cursor.
				// The single row is labelled by the same digits-only pattern used in setDetail.
				mMatrixCursor = new MatrixCursor(new String[] { "_id", "number", "label" });
				if(contactMobNumber.matches("^[+]?[0-9]*$")){
					mMatrixCursor.addRow(new Object[] { contactId, contactMobNumber,"Mobile Number"});						
				}else if(contactMobNumber.matches("^[0-9]*$")){
					mMatrixCursor.addRow(new Object[] { contactId, contactMobNumber,"Mobile Number"});
				}else{
					mMatrixCursor.addRow(new Object[] { contactId, contactMobNumber,"Email Work"});					
				}

				mAdapter.changeCursor(mMatrixCursor);
				// iridiumIDs holds the IDs as strings, so contactId is converted before the
				// lookup.
				if(iridiumIDs!= null && iridiumIDs.contains(contactId.toString())){
					L.print(1, " updateIridiumContent", "");
					Contact contact=new Contact();
					contact.setName(contactName);
					contact.setNumber(contactNumber);
					contactModel.updateIridiumContent(contact,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ",new String[]{contactId.toString()});
				}
				L.print(1, TAG, "Contact is ModifyContact ");				
			}
			else{ 	
				L.print(1, TAG, "Contact is ModifyContact ");				
			}
		}
	}

	/*******************************Delete contact from maxwell*************************************************/
	private class IridiumContactDeleteLoader extends AsyncTask<Void, Void, Boolean>{
		String raw_id;
		public	IridiumContactDeleteLoader(String raw_id){
			this.raw_id=raw_id;
		}
		public	IridiumContactDeleteLoader(){

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(pDialog==null){
				showProgressBar(getString(R.string.dialog_please_wait));
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			RemoveContactResponse rResponse = new RemoveContactResponse(-1);
			try{
				if(raw_id!=null){
					rResponse= new  RemoveContact(raw_id).removeContact();
				} 
			}catch(Exception e){
				L.print(0, TAG, "doInBackground "+e.getMessage());
				e.printStackTrace();
				// An exception returns false directly without reading the response.
				return false;
			} 
			if (rResponse.getError() == 0){
				return true;				
			}
			else {
				return false;
			}		 				
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(pDialog!=null){
				pDialog.dismiss();
				pDialog=null;
			}      
			if (result){
				ArrayList<String> iridiumID=new ArrayList<String>();
				iridiumID.add(raw_id);
				contactModel=new ContactModel(getApplication());
				contactModel.deleteIridium(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,iridiumID);
				finish();

			}
			// Cleared whether or not the delete succeeded, so another delete can be started.
			mIridiumContactDeleteLoader=null;
		}
	}

	/**
	 * Shows a cancelable progress dialog with the given message.
	 */
	public void showProgressBar(String message) {
		try {
			// Assigning the shared field is what makes the other tasks' pDialog null checks skip
			// showing a second dialog.
			pDialog = new ProgressDialog(ContactInfoActivity.this);
			pDialog.setMessage(message);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
			// Looks up the platform's "message" TextView id to resize the dialog text: 22 when the
			// screen_type resource is "7-inch-tablet", otherwise 15.
			TextView text = ((TextView)pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android")));
			if(getString(R.string.screen_type).equals("7-inch-tablet"))
				text.setTextSize(22.0F);
			else
				text.setTextSize(15.0F);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The tag is stored on input, but the drawable and content description are always applied to
	 * btnConAddToFav; every call in this class passes that button.
	 */
	public void changeTag(ImageButton input,int tagValue){
		try{
			input.setTag(tagValue);
			if(tagValue==REMOVE_FROM_FAV){  
				btnConAddToFav.setBackgroundResource(R.drawable.ic_star_filled); 
				btnConAddToFav.setContentDescription(getString(R.string.desc_contacts_remove_contact));
			} else{
				btnConAddToFav.setBackgroundResource(R.drawable.ic_star_border); 
				btnConAddToFav.setContentDescription(getString(R.string.desc_contacts_add_to_favourite));
			}
		}catch(Exception e){
			e.printStackTrace();
		}	 
	} 

	/**
	 * Confirmation shown when checkValidation reports a higher-priority call. OK starts a
	 * MakeCallLoader of type "prioritycallType" unless one is already running; Cancel just closes
	 * the dialog.
	 */
	public  AlertDialog showAlert(String title,String msg) {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage(msg);

		alertDialog.setCancelable(false);
		alertDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mMakeCallLoader==null){
					mMakeCallLoader=new MakeCallLoader("prioritycallType");
					mMakeCallLoader.execute();
				}
			}
		});
		return alertDialog.create();
	}
	/**
	 * Sends a priority or emergency request through SipManager, waits, then dials dialNumber if
	 * Configuration.callPriorityMessFlag has been set. Its own non-cancelable pDialog shadows the
	 * activity's shared one, so it does not interfere with the contact tasks.
	 */
	private class MakeCallLoader extends AsyncTask<Void, Void, Boolean>{
		String makeCallType=""; 
		private ProgressDialog pDialog;
		public MakeCallLoader(String makeCallType){
			this.makeCallType=makeCallType;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ContactInfoActivity.this);
			pDialog.setMessage(getString(R.string.dialog_please_wait));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			TextView text = ((TextView)pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android")));
			if(getString(R.string.screen_type).equals("7-inch-tablet"))
				text.setTextSize(22.0F);
			else
				text.setTextSize(15.0F);
		}		

		@Override
		protected Boolean doInBackground(Void... params) {
			// Any makeCallType other than these two sends nothing, but the task still waits and
			// checks the flag.
			if (makeCallType.equals("prioritycallType"))
				SipManager.getInstance(getApplicationContext()).sendMessage(String.valueOf(Configuration.ACTIVE_CALL_PRIORITY), "CALLPRIORITYMESSAGE","CALLPRIORITYMESSAGE");
			else if (makeCallType.equals("EMERGENCY_CALL"))
				SipManager.getInstance(getApplicationContext()).sendMessage("EMERGENCY|"+dialNumber, "EMERGENCY_CALL","EMERGENCY_CALL");
			// Fixed 2000 ms wait before onPostExecute reads callPriorityMessFlag; this class only
			// reads and clears that flag, so it must be set elsewhere within that time.
			SystemClock.sleep(2000);
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result){
			if(pDialog!=null){
				pDialog.dismiss();
				pDialog=null;
			}

			// The flag is cleared after dialling, so the next request starts from false. When it
			// is not set, the toast matches the request type.
			if(Configuration.callPriorityMessFlag){
				SipManager.getInstance(getApplicationContext()).makeCall(dialNumber,false,true,"");
				Configuration.callPriorityMessFlag=false;
			}
			else{
				if(makeCallType.equals("prioritycallType"))
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_higher_priority_call_not_allowed));
				else if(makeCallType.equals("EMERGENCY_CALL"))
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.string_emergency_not_allowed));
			}
			mMakeCallLoader=null;
		}
	}
	/**
	 * Builds a non-cancelable confirmation. With mType ALERT_TYPE_INTERNETCALL, OK starts the
	 * internet deactivation for an emergency call. With ALERT_TYPE_REMOVEIRIDIUM, OK starts
	 * deleting this contact by contactId. In both cases the guard fields keep a second task from
	 * starting.
	 */
	private AlertDialog showAlertForInternetCall(String title,String msg,final int mType){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage(msg);
		alertDialog.setCancelable(false);
		alertDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mType==ALERT_TYPE_INTERNETCALL){
					if (mDeactivateInternetCall==null){
						mDeactivateInternetCall=new DeactivateInternetCall("EMERGENCY_CALL");
						mDeactivateInternetCall.execute();
					}						
				}
				if (mType==ALERT_TYPE_REMOVEIRIDIUM){
					if (mIridiumContactDeleteLoader==null){
						mIridiumContactDeleteLoader=new IridiumContactDeleteLoader(String.valueOf(contactId));
						mIridiumContactDeleteLoader.execute();
					}
				}
			}
		});
		return alertDialog.create();
	}
	/**
	 * Performs a fixed task request through PerformTask, then, if the connection status has become
	 * 6 or 0, starts a MakeCallLoader with the saved call type. Like MakeCallLoader it keeps its
	 * own non-cancelable progress dialog.
	 */
	private class DeactivateInternetCall extends AsyncTask<Void, Void, PerformTaskResponse> {

		private ProgressDialog pDialog;
		private PerformTaskResponse pResponse = null;
		private boolean taskFailed = false;
		private Task internetTask;
		String makeCallType;
		public DeactivateInternetCall(String makeCallType) {
			this.makeCallType=makeCallType;				
			// The task's id, name, value and data type are fixed here, and each instance sends the
			// same request.
			internetTask= new Task();
			internetTask.setTaskID("2");
			internetTask.setName("set state");
			internetTask.setValue("0");
			internetTask.setDataType("bool");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ContactInfoActivity.this);
			pDialog.setMessage(getString(R.string.dialog_please_wait));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			TextView text = ((TextView)pDialog.findViewById(Resources.getSystem().getIdentifier("message", "id", "android")));
			if(getString(R.string.screen_type).equals("7-inch-tablet"))
				text.setTextSize(22.0F);
			else
				text.setTextSize(15.0F);
		}

		@Override
		protected PerformTaskResponse doInBackground(Void... params) {
			try {
				// The request is sent only when Configuration reports a connection; otherwise
				// pResponse stays null. The 5000 ms wait runs either way before onPostExecute
				// checks the connection status.
				if(Configuration.isMaxwellConnected()){
					pResponse = new PerformTask(internetTask).performTask();
				}
				SystemClock.sleep(5000);
			} catch (Exception e) {
				e.printStackTrace();
				taskFailed = true;
			}
			return pResponse;
		}

		@Override
		protected void onPostExecute(PerformTaskResponse pResponse) {
			try{
				if (pDialog != null) {
					pDialog.dismiss();
					pDialog=null;
				}
				// A null response from no connection closes the dialog without any message; a
				// request that threw says that internet was not deactivated.
				if (pResponse != null) {
					if (pResponse.getError() == 0) {
						// The call starts only when no MakeCallLoader is running and the status is
						// 6 or 0. A running loader also yields the not-deactivated toast.
						if (mMakeCallLoader==null && (BannerValues.getInternetConnectionStatus() == 6 || BannerValues.getInternetConnectionStatus() == 0)){
							mMakeCallLoader=new MakeCallLoader(makeCallType);
							mMakeCallLoader.execute();
						}else{
							ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.dialog_internet_not_deactive));
						}
					} else {
						ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), pResponse.getErrorMessage());
					}
				} else if (taskFailed) {
					ToastAlert.showToastMessage(Toast.LENGTH_SHORT, getApplicationContext(), getString(R.string.dialog_internet_not_deactive));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// Cleared on every outcome, so the user can try the deactivation again.
			mDeactivateInternetCall=null;
		}
	}
}
