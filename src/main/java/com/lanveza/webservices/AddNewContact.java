/*
 * Adds one contact on the server. The constructor stores a name, a number and a favourite flag,
 * and addNewContact sends them with the Configuration credentials in a SOAP 1.0 request.
 * createHeader builds the envelope, getSoapResponse posts it with a 3000 ms timeout and keeps the
 * reply in the result field, and createObjects maps the reply to an AddNewContactResponse. For
 * error codes 303 and 351, the response also gets a message read from the app's string resources
 * through TheAppApplication's context. Network and XML exceptions reach the caller unchanged.
 */
package com.lanveza.webservices;

import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.data.AddNewContactResponse;
import com.lanveza.data.parse.Ksoap2ResultParser;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AddNewContact {
	
	private final String TAG=AddNewContact.class.getCanonicalName();
	
	private HttpTransportSE httpTransport;
	private SoapSerializationEnvelope envelope;
	private SoapObject result;

	/**
	 * These values are captured once by the constructor and read each time createHeader runs.
	 */
	private String name,number;
	private boolean isFavourite;
	/**
	 * These are the server error codes that createObjects matches. Each one selects a string
	 * resource for the error message.
	 */
	private final int DUPLICATE_ENTRY=351;
	private final int NUMBER_NULL=303;
	
	public AddNewContact(String name, String number, boolean isFavourite) {
		
		this.name = name;
		this.number = number;
		this.isFavourite = isFavourite;
	}

	/**
	 * Returns whatever createObjects builds. Every catch clause below rethrows, so none of these
	 * failures is handled here.
	 */
	public AddNewContactResponse addNewContact() throws SSLException, SocketException, UnknownHostException, XmlPullParserException, SecurityException, Exception{

		String methodName = "addNewContact";
		String soapAction = "http://satlink.example/sdk/retrieveMessage";
		String namespace = "http://satlink.example/sdk";
		String url = "http://satlink.example/sdk/sdk.php";

		// create soap header
		envelope = createHeader(methodName, soapAction,namespace,url);

		try {
			result = getSoapResponse(envelope);
		} catch (SSLException e) {

			throw e;
		} catch (SocketException e) {

			throw e;
		} catch (UnknownHostException e) {

			throw e;
		} catch (XmlPullParserException e) {

			throw e;
		} catch (SecurityException e) {

			throw e;
		} catch (Exception e) {
			
			throw e;
		}

		return createObjects(result);
	}

	private AddNewContactResponse createObjects(SoapObject result2) {
		
		// This -1 placeholder is returned only when the parser throws one of the caught
		// exceptions.
		AddNewContactResponse addNewContactResponse = new AddNewContactResponse(-1);
		
		try {
				addNewContactResponse = (AddNewContactResponse) Ksoap2ResultParser.parseBusinessObject(result2,AddNewContactResponse.class.getName());
			
				// Only codes 303 and 351 set a message. Any other code, 0 included, leaves the
				// message untouched. For example, a reply with error 351 gets the text of
				// ws_addcontact_response_351.
				switch (addNewContactResponse.getError()) {
				case NUMBER_NULL:
					addNewContactResponse.setErrorMessage(TheAppApplication
							.getContext().getString(R.string.ws_response_303));
					break;
				case DUPLICATE_ENTRY:
					addNewContactResponse
							.setErrorMessage(TheAppApplication
									.getContext()
									.getString(
											R.string.ws_addcontact_response_351));
					break;
				}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return addNewContactResponse;
	}

	private SoapSerializationEnvelope createHeader(String methodName, String soapAction,String namespace, String url) {

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		final SoapObject request = new SoapObject(namespace, methodName);

		// Credentials nest under userCredentials, while name, number and isFavourite sit directly
		// on the request. In AddModifyUser, by contrast, the user fields sit inside a nested
		// object.
		final SoapObject userCredentialsPojo = new SoapObject(namespace, methodName);

		// The labelled block runs once and exits through break env, so it only groups the setup.
		env: {
			userCredentialsPojo.addProperty("userName", Configuration.userName);
			userCredentialsPojo.addProperty("password", Configuration.password);

			request.addProperty("userCredentials", userCredentialsPojo);

			request.addProperty("name", name);
			request.addProperty("number", number);
			request.addProperty("isFavourite", isFavourite);

			envelope.bodyOut = request;
			break env;
		}
		return envelope;
	}

	private SoapObject getSoapResponse(SoapSerializationEnvelope envelope2) throws SSLException, SocketException, UnknownHostException, XmlPullParserException, SecurityException, Exception {
		
		try {

			// 3000 is the ksoap2 timeout in milliseconds. A server slower than about three seconds
			// surfaces as an exception from call, which reaches addNewContact's caller.
			httpTransport = new HttpTransportSE("http://satlink.example/sdk/sdk.php", 3000);
			httpTransport.debug = true;
			httpTransport.call("http://satlink.example/sdk/retrieveMessage", envelope2);
			// The reply must be a complex object, otherwise the cast throws and the exception is
			// rethrown below.
			result = (SoapObject) envelope2.getResponse();

			L.print(1, TAG, result.toString());

		} catch (SSLException e) {

			throw e;
		} catch (SocketException e) {

			throw e;
		} catch (UnknownHostException e) {

			throw e;
		} catch (XmlPullParserException e) {

			throw e;
		} catch (SecurityException e) {

			throw e;
		} catch (Exception e) {

			throw e;
		}
		return result;
	}
}
