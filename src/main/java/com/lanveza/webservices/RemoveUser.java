package com.lanveza.webservices;

import com.lanveza.data.RemoveUserResponse;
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

/**
 * To remove a user by calling the removeUser method of the webservice The
 * string returned by the service is sent on to the Response parser This class
 * creates the request envelope with the required parameters and forwards it.
 * 
 */
public class RemoveUser {

	private HttpTransportSE httpTransport;

	SoapSerializationEnvelope envelope;
	SoapObject request, result;
	/**
	 * The constructor always overwrites this default, so a null UserName argument leaves the field
	 * null.
	 */
	String userName = ""; 

	private String TAG = "RemoveUser";

	public RemoveUser(String iridiumID, String UserName) {
		this.userName = UserName;
	}

	/**
	 * Sends removeUser for userName and parses the reply. The raw result is logged after parsing.
	 * Network and XML failures propagate to the caller.
	 */
	public RemoveUserResponse removeUser() throws SSLException,
			SocketException, UnknownHostException, XmlPullParserException,
			SecurityException, Exception {

		envelope = createHeader("removeUser",
				"http://device.example/sdk/retrieveMessage", "http://device.example/sdk",
				"http://device.example/sdk/sdk.php");
		result = getSoapResponse(envelope);

		// This default is always replaced by the value createObjects returns.
		RemoveUserResponse removeUserResponse = new RemoveUserResponse(
				-11);

		removeUserResponse = createObjects(result);
		
		L.print(1, TAG, result.toString());

		return removeUserResponse;
	}

	/**
	 * creates and populates an object
	 * 
	 * @param result
	 * @return
	 */
	private RemoveUserResponse createObjects(SoapObject result) {
		// Returned as-is, with error -11, when parsing throws one of the caught exceptions.
		RemoveUserResponse removeUserResponse = new RemoveUserResponse(
				-11);

		try {

			removeUserResponse = (RemoveUserResponse) Ksoap2ResultParser
					.parseBusinessObject(result, RemoveUserResponse.class
							.getName());

		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return removeUserResponse;
	}

	/**
	 * This method creates the header information for request
	 * 
	 * @param method
	 *            - method to be used
	 * @param url
	 *            - New url
	 * @param namespace
	 * 
	 * @return SoapSerializationEnvelope
	 */
	private SoapSerializationEnvelope createHeader(String method,
			String method_url, String namespace, String url) {

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		SoapObject bodyIn = new SoapObject(namespace, method);

		SoapObject userCredentials = new SoapObject(namespace, method);
		userCredentials.addProperty("userName",
				Configuration.userName);
		userCredentials.addProperty("password",
				Configuration.password);

		bodyIn.addProperty("userCredentials", userCredentials);
		// userName names the user to remove. The caller's own login goes in userCredentials, taken
		// from Configuration.
		bodyIn.addProperty("userName", userName);

		envelope.bodyOut = bodyIn;

		return envelope;
	}

	/**
	 * This method returns a soapObject base on the request sent
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private SoapObject getSoapResponse(SoapSerializationEnvelope envelope)
			throws SSLException, SocketException, UnknownHostException,
			XmlPullParserException, SecurityException, Exception {
		// The timeout is 4000 ms.
		httpTransport = new HttpTransportSE("http://device.example/sdk/sdk.php",
				4000);
		httpTransport.debug = true;
		httpTransport.call("http://device.example/sdk/retrieveMessage", envelope);

		// A primitive reply makes this cast throw ClassCastException. A null reply throws at the
		// logging call.
		result = (SoapObject) envelope.getResponse();
		L.print(1, TAG, result.toString());

		return result;
	}

}
