package com.lanveza.webservices;

import com.lanveza.data.RemoveContactResponse;
import com.lanveza.data.parse.Ksoap2ResultParser;
import com.lanveza.utils.Configuration;

import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * To remove the contact by calling RemoveContact Method of the webservice The
 * string returned by the service is sent on to the Response parser This class
 * creates the request envelope with the required parameters and forwards it.
 * 
 */
public class RemoveContact {

	private HttpTransportSE httpTransport;

	SoapSerializationEnvelope envelope;
	SoapObject request, result;
	/**
	 * Sent as the contactID property of the request.
	 */
	private String iridiumId;

	public RemoveContact(String iridiumID) {
		this.iridiumId = iridiumID;
	}

	/**
	 * Sends removeContact for the stored id and parses the reply. Network and XML failures
	 * propagate to the caller.
	 */
	public RemoveContactResponse removeContact() throws SSLException,
			SocketException, UnknownHostException, XmlPullParserException,
			SecurityException, Exception {

		envelope = createHeader("removeContact",
				"http://device.example/sdk/retrieveMessage", "http://device.example/sdk",
				"http://device.example/sdk/sdk.php");
		result = getSoapResponse(envelope);

		// This -1 object is always replaced by the value createObjects returns, so it never
		// reaches the caller.
		RemoveContactResponse removeContactResponse = new RemoveContactResponse(
				-1);

		removeContactResponse = createObjects(result);

		return removeContactResponse;
	}

	/**
	 * creates and populates an object
	 * 
	 * @param result
	 * @return
	 */
	private RemoveContactResponse createObjects(SoapObject result) {
		// The caller gets -11 when parsing throws one of the caught exceptions. That is a
		// different value from the -1 default in removeContact.
		RemoveContactResponse removeContactResponse = new RemoveContactResponse(
				-11);

		try {

			removeContactResponse = (RemoveContactResponse) Ksoap2ResultParser
					.parseBusinessObject(result, RemoveContactResponse.class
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

		return removeContactResponse;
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
		// contactID is written after the credentials.
		bodyIn.addProperty("contactID", iridiumId);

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
		// The SOAPAction sent here is the base path, not the retrieveMessage action the other
		// requests use.
		httpTransport.call("http://device.example/sdk/",
				envelope);

		// A primitive reply makes this cast throw ClassCastException. A null reply throws at
		// toString below.
		result = (SoapObject) envelope.getResponse();
		System.out.println(result.toString());

		return result;
	}

}
