/*
 * Sends one task request to a SOAP web service and turns the reply into a PerformTaskResponse.
 * performTask builds the envelope with createHeader, which nests the configured credentials and
 * the task's ID and optional single option, then sends it through getSoapResponse and hands the
 * reply to createObjects. createObjects parses the reply by reflection and adds a localized
 * message for two known error codes. The envelope and result fields carry data between these steps
 * and are overwritten on every call.
 */
package com.lanveza.webservices;

import com.lanveza.R;
import com.lanveza.TheAppApplication;
import com.lanveza.data.PerformTaskResponse;
import com.lanveza.data.Task;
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
 * The response will be returned based on the task id and option name that is
 * sent. This class creates the request envelope with the required parameters
 * and forwards it.
 * 
 */
public class PerformTask {

	private HttpTransportSE httpTransport;
	
	/**
	 * Set by createHeader and passed to getSoapResponse, which reads the reply back out of this
	 * same envelope object.
	 */
	SoapSerializationEnvelope envelope;
	/**
	 * result holds the latest reply only; each performTask call replaces it.
	 */
	SoapObject request, result = null;
	Task task;
	
	/**
	 * Server error codes that createObjects maps to localized messages; every other code keeps
	 * whatever message the parser filled in.
	 */
	private final static int NUMBER_NULL = 303;
	private final static int DUPLICATE_ENTRY = 351;

	/**
	 * The task's name must not be null, because createHeader calls equals on it to decide whether
	 * to send an options element.
	 */
	public PerformTask(Task task) {
		this.task = task;
	}

	public PerformTaskResponse performTask() throws SSLException,
			SocketException, UnknownHostException, XmlPullParserException,
			SecurityException, Exception {

		// "performTask" becomes the element name of the body and of every nested object, all
		// qualified by the namespace argument.
		envelope = createHeader("performTask", "http://device.example/sdk/retrieveMessage",
		"http://device.example/sdk","http://device.example/sdk/sdk.php");

		result = getSoapResponse(envelope);
		System.out.println("RESPONSE........." + result);

		return createObjects(result);
	}

	/**
	 * creates and populates an object
	 * 
	 * @param result
	 * @return
	 */
	private PerformTaskResponse createObjects(SoapObject result) {
		// The -1 error code is what callers get back if parsing throws one of the exceptions
		// caught below.
		PerformTaskResponse performTaskResponse = new PerformTaskResponse(-1);

		try {

			performTaskResponse = (PerformTaskResponse) Ksoap2ResultParser
					.parseBusinessObject(result, PerformTaskResponse.class
							.getName());

			// Example: a parsed error of 303 gets the ws_response_303 text, 351 gets
			// ws_addcontact_response_351, and 0 falls through unchanged.
			switch (performTaskResponse.getError()) {

			case NUMBER_NULL:
				performTaskResponse.setErrorMessage(TheAppApplication
						.getContext().getString(R.string.ws_response_303));
				break;
			case DUPLICATE_ENTRY:
				performTaskResponse.setErrorMessage(TheAppApplication
						.getContext().getString(R.string.ws_addcontact_response_351));
				break;
			}

		} catch (NumberFormatException e) {
			// Each of these failures is only printed, so the method returns the -1 placeholder
			// instead of throwing.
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

		return performTaskResponse;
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

		// The body nests as userCredentials plus taskList, then requestList, holding taskID and at
		// most one options element with name, value and dataType.
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		SoapObject bodyIn = new SoapObject(namespace, method);

		SoapObject userCredentials = new SoapObject(namespace, method);
		userCredentials.addProperty("userName", Configuration.userName);
		userCredentials.addProperty("password", Configuration.password);

		SoapObject taskListObject = new SoapObject(namespace, method);

		SoapObject requestListObject = new SoapObject(namespace, method);

		SoapObject propertyObject = new SoapObject(namespace, method);

		propertyObject.addProperty("name", task.getName());
		propertyObject.addProperty("value", task.getValue());
		propertyObject.addProperty("dataType", task.getDataType());

		// ksoap2 writes properties in the order they are added, so taskID comes before options in
		// the request.
		requestListObject.addProperty("taskID", task.getTaskID());
		// only add the property object if there is a value
		if (!task.getName().equals(""))
			requestListObject.addProperty("options", propertyObject);

		taskListObject.addProperty("requestList", requestListObject);

		bodyIn.addProperty("userCredentials", userCredentials);
		bodyIn.addProperty("taskList", taskListObject);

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
			XmlPullParserException, SecurityException, Exception 
	{
		// The second argument is the connection timeout, 8000 milliseconds here.
		httpTransport = new HttpTransportSE("http://device.example/sdk/sdk.php",
				8000);

		httpTransport.debug = true;

		// The first argument is sent as the SOAPAction; the call blocks until a reply arrives or
		// the timeout ends.
		httpTransport.call("http://device.example/sdk/retrieveMessage", envelope);

		// getResponse returns the first element of the reply body, and a SOAP fault from the
		// server is thrown from here; the cast requires a complex element.
		result = (SoapObject) envelope.getResponse();
		System.out.println("Result......." + result.toString());

		return result;
	}
}
