/*
 * Sends one SOAP call that carries the credentials from Configuration plus the fields of the
 * UserValues given to the constructor, and turns the reply into an AddModifyUserResponse.
 * addModifyUser runs the steps in order: createHeader builds a SOAP 1.0 envelope, getSoapResponse
 * posts it and stores the reply SoapObject in the result field, and createObjects maps that object
 * through Ksoap2ResultParser. The envelope and result fields are overwritten on each call, so one
 * instance should not run two calls at once. Transport and XML errors reach the caller, but errors
 * from the parser do not.
 */
package com.lanveza.webservices;

import com.lanveza.data.AddModifyUserResponse;
import com.lanveza.data.UserValues;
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

public class AddModifyUser {

	private HttpTransportSE httpTransport;
	SoapSerializationEnvelope envelope;
	/**
	 * result holds the latest reply, and getSoapResponse writes it before addModifyUser reads it.
	 */
	SoapObject request, result;

	private String TAG = AddModifyUser.class.getName();
	
	/**
	 * Only the reference is kept, and its getters are read when createHeader runs, so changes made
	 * to this object after construction still go out with the next call.
	 */
	private UserValues mUserValue;
	
	public AddModifyUser(UserValues userValue){

		mUserValue = userValue;
	}

	public AddModifyUserResponse addModifyUser() throws Exception {

		String methodName = "addModifyUser";
		String soapAction = "http://satlink.example/sdk/retrieveMessage";
		String namespace = "http://satlink.example/sdk";
		String url = "http://satlink.example/sdk/sdk.php";

		// create soap header
		envelope = createHeader(methodName, soapAction, namespace, url);

		// Each catch rethrows the same exception unchanged, so the caller sees the original type,
		// for example a SocketException when the connection drops.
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
		
		// Parsing runs before the reply is printed, and createObjects swallows its own reflection
		// errors, so any reply that arrives still yields a response object.
		AddModifyUserResponse addModifyUserResponse = createObjects(result);
		L.print(1, TAG, result.toString());
		
		return addModifyUserResponse;

	}
	
	/**
	 * Starts from a response built with -1 and replaces it with the parser's result. If
	 * parseBusinessObject throws one of the four caught exceptions, the stack trace is printed and
	 * the -1 placeholder is returned.
	 */
	private AddModifyUserResponse createObjects(
			SoapObject AddModifyUserResponseObject) {

		AddModifyUserResponse addModifyUserResponse = new AddModifyUserResponse(-1);

		try {
			addModifyUserResponse = (AddModifyUserResponse) Ksoap2ResultParser
					.parseBusinessObject(AddModifyUserResponseObject,
							AddModifyUserResponse.class.getName());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} 
		return addModifyUserResponse;

	}

	private SoapSerializationEnvelope createHeader(String methodName,
			String soapAction, String namespace, String url) {

		// A fresh envelope is built for each call and is also written to the envelope field.
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		final SoapObject request = new SoapObject(namespace, methodName);
		// Both nested objects reuse the request's namespace and method name as their own element
		// type.
		final SoapObject userCredentialsPojo = new SoapObject(namespace,
				methodName);

		// The labelled block ends with break env, so it runs once straight through and only groups
		// the property setup.
		env:
		{
			userCredentialsPojo.addProperty("userName",
					Configuration.userName);
			userCredentialsPojo.addProperty("password",
					Configuration.password);

			final SoapObject userPojo = new SoapObject(namespace,
					methodName);
			
			// The nine user fields go out in this order under the element names written here, and
			// the is-getters supply boolean properties.
			userPojo.addProperty("userName",mUserValue.getUserName());
			userPojo.addProperty("password", mUserValue.getPassword());
			userPojo.addProperty("outgoingCall", mUserValue.isOutgoingCall());
			userPojo.addProperty("userPriority", mUserValue.getUserPriority());
			userPojo.addProperty("sendSms", mUserValue.isSendSms());
			userPojo.addProperty("receiveSms", mUserValue.isReceiveSms());
			userPojo.addProperty("canAccessTwitter", mUserValue.isTwitter());
			userPojo.addProperty("tracking", mUserValue.isTracking());
			userPojo.addProperty("isAdmin", mUserValue.isAdmin());

            // Credentials are added before user, so the body holds userCredentials followed by
            // user.
            request.addProperty("userCredentials", userCredentialsPojo);
            request.addProperty("user", userPojo);
			envelope.bodyOut = request;

			break env;
		}
		return envelope;
	}

	private SoapObject getSoapResponse(SoapSerializationEnvelope envelope2)
			throws SSLException, SocketException, UnknownHostException,
			XmlPullParserException, SecurityException, Exception {

		try {
			
			httpTransport = new HttpTransportSE("http://satlink.example/sdk/sdk.php");
			// With debug on, ksoap2 keeps the raw request and response text on the transport
			// object.
			httpTransport.debug = true;
			httpTransport.call("http://satlink.example/sdk/retrieveMessage", envelope2);
			// getResponse returns the first body child. A non-complex reply makes this cast throw
			// ClassCastException, which the Exception clause below rethrows.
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
