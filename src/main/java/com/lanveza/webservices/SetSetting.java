package com.lanveza.webservices;

import com.lanveza.data.SetResults;
import com.lanveza.data.SetSettingsResponse;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A call is made to the setSettings method of the webservice for changing
 * settings on a user s system The string returned by the webservice is send for
 * parsing. This class also parses the string.
 */
public class SetSetting {

	private HttpTransportSE httpTransport;

	SoapSerializationEnvelope envelope;
	SoapObject request, result;
	private String[] tag;
	private String[] value;
	

	/**
	 * Parallel arrays. value must be at least as long as tag, and each index forms one setRequests
	 * entry.
	 */
	public SetSetting(String[] tag, String[] value) {
		this.tag = tag;
		this.value = value;
	}

	/**
	 * Unlike the other calls, a parse failure reaches the caller as an exception instead of a
	 * default response.
	 */
	public SetSettingsResponse setSettings() throws SSLException,
			SocketException, UnknownHostException, XmlPullParserException,
			SecurityException, Exception {
		envelope = createHeader("setSettings",
				"http://device.example/sdk/retrieveMessage", "http://device.example/sdk",
				"http://device.example/sdk/sdk.php");
		result = getSoapResponse(envelope);

		SetSettingsResponse settingResponse = createObjects(result);
		L.print(1, "Settings ", result.toString());
		return settingResponse;
	}

	/**
	 * creates and populates an object
	 * 
	 * @param result
	 * @return
	 */
	private SetSettingsResponse createObjects(SoapObject result) {
		SetSettingsResponse settingsResponse = new SetSettingsResponse();

		// ArrayIndexOutOfBounds and NullPointer exceptions are rethrown unchanged. Any other
		// exception, such as a bad number or a failed cast, is wrapped in RuntimeException.
		try {

			// Layout: index 0 holds the error code, index 1 the error message, and index 2 onward
			// the set results. Example: 5 properties give 3 results, read from indices 2 to 4.
			int noOfTags = result.getPropertyCount();

			// With one property and a success code, the array size below is -1. Creating it throws
			// NegativeArraySizeException, which is rethrown wrapped.
			settingsResponse.setNoOfSetResults((noOfTags - 2));// the first
																// two
																// properties
																// are not set
																// results

			settingsResponse.setError(Integer.parseInt(result.getProperty(0)
					.toString()));

			// Both -1 and 0 count as success, and only then are the set results read.
			if (settingsResponse.getError() == -1
					|| settingsResponse.getError() == 0) {
				SetResults[] setResults = new SetResults[noOfTags - 2];

				// set results start at index 2
				for (int i = 2; i <= (noOfTags - 1); i++) {
					result.getPropertyInfo(i, new PropertyInfo());

					// Setreuslts may be null

					SoapObject setResultsObject = (SoapObject) result
							.getProperty(i);

					// A null set result throws NullPointerException here, and it is rethrown
					// unwrapped.
					setResultsObject.getPropertyInfo(0, new PropertyInfo());

					// Each set result holds tag, error and message at indices 0 to 2. A
					// non-numeric error fails in parseInt.
					Object tag = (setResultsObject.getProperty(0));

					Object error = setResultsObject.getProperty(1);
					Object message = setResultsObject.getProperty(2);

					// Shifts the index by 2 so the array starts at 0, for example property 2 goes
					// to slot 0.
					setResults[i - 2] = new SetResults();
					setResults[i - 2].setTag(tag.toString());
					setResults[i - 2]
							.setError(Integer.parseInt(error.toString()));
					setResults[i - 2].setMessage(message.toString());
				}
				settingsResponse.setSetResults(setResults);
			} else {
				// There is an error
				settingsResponse.setErrorMessage(result.getProperty(1)
						.toString());
			}

		} catch (ArrayIndexOutOfBoundsException ae) {
			throw ae;
		} catch (NullPointerException ne) {
			throw ne;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return settingsResponse;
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

		SoapObject setList = new SoapObject(namespace, method);

		// Every pass adds one entry under the repeated "setRequests" name, in array order.
		for (int i = 0; i < tag.length; i++) {
			SoapObject setRequestObject = new SoapObject(namespace, method);
			setRequestObject.addProperty("tag", tag[i]);

			setRequestObject.addProperty("value", value[i]);

			setList.addProperty("setRequests", setRequestObject);
		}

		bodyIn.addProperty("userCredentials", userCredentials);
		bodyIn.addProperty("setList", setList);

		envelope.bodyOut = bodyIn;

		return envelope;
	}

	/**
	 * This method returns a soapObject base on the request sent
	 * 
	 * @return
	 * 
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	private SoapObject getSoapResponse(SoapSerializationEnvelope envelope)
			throws SSLException, SocketException, UnknownHostException,
			XmlPullParserException, SecurityException, Exception {
		// No timeout is passed, so the transport's default applies.
		httpTransport = new HttpTransportSE("http://device.example/sdk/sdk.php");
		httpTransport.debug = true;
		httpTransport.call("http://device.example/sdk/retrieveMessage", envelope);

		result = (SoapObject) envelope.getResponse();
		System.out.println(result.toString());

		return result;
	}

}
