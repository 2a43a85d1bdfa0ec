package com.lanveza.webservices;

import com.lanveza.constants.WsConstants;
import com.lanveza.data.Contact;
import com.lanveza.data.ModifyContactResponse;
import com.lanveza.data.parse.Ksoap2ResultParser;
import com.lanveza.utils.Configuration;

import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p><b>Description:</b></p>
 * 	<p> Calls the web service to modify a contact </p>
 */
public class ModifyContact {

	/**
	 * Envelope and result are kept in fields, so one instance serves one call at a time.
	 */
	SoapSerializationEnvelope envelope;
	private HttpTransportSE httpTransport;
	private Contact mContact;
	SoapObject request;
	SoapObject result;
	
	/**
	 * contact must be non-null; its fields are read only when the request is built.
	 */
	public ModifyContact(Contact contact){
		mContact = contact;
	}
	
	/**
	 * Transport and SOAP exceptions propagate to the caller.
	 */
	public ModifyContactResponse modifyContact()throws SSLException, SocketException, UnknownHostException, XmlPullParserException, SecurityException, Exception {
		
		envelope = createHeader(WsConstants.METHOD_NAME_MODIFYCONTACT, "http://terminal.example/sdk/retrieveMessage" , "http://terminal.example/sdk", "http://terminal.example/sdk/sdk.php");
		//getting result from respective soap calls
		result = getSoapResponse(envelope);
		return createObjects(result);
		
	}

	/**
	 *  Post processing for values returned from the soap call
	 * @param result SoapObject returned from the modifyContact web service
	 * @return ModifyContactResponse object that stores the  values from soap result
	 */
	private ModifyContactResponse createObjects(SoapObject result) {

		// -11 is returned if parsing throws one of the exceptions caught below. Other runtime
		// exceptions, such as ClassCastException, propagate.
		ModifyContactResponse responseObj = new ModifyContactResponse(-11);
		try {
			// The target type is passed to the parser by class name.
			responseObj = (ModifyContactResponse) Ksoap2ResultParser.parseBusinessObject(result, ModifyContactResponse.class.getName());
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
		return responseObj;
	}


	/**
	 * creating soap request and envelope data
	 * @param methodName name of the SOAP method
	 * @param action SOAP Action Header
	 * @param namespace namespace for Config parameter
	 * @param url url of the service
	 * @return SoapSerializationEnvelope object
	 */
	private SoapSerializationEnvelope createHeader(String methodName, String action, String namespace, String url) {

		envelope = new SoapSerializationEnvelope(100);
		
		SoapObject soapObject = new SoapObject(namespace, methodName);

		SoapObject soapObject1 = new SoapObject(namespace, methodName);

		soapObject1.addProperty("userName", Configuration.userName);
		soapObject1.addProperty("password", Configuration.password);

		// The contact element carries id, name, number and isFavourite, as read from the contact
		// at this moment.
		SoapObject soapObject2 = new SoapObject(namespace, methodName);

		soapObject2.addProperty("id", mContact.getId());
		soapObject2.addProperty("name", mContact.getName());
		soapObject2.addProperty("number", mContact.getNumber());
		soapObject2.addProperty("isFavourite", mContact.getIsFavourite());
		
		// Elements are sent in the order added: credentials first, then the contact.
		soapObject.addProperty("userCredentials",soapObject1);
		soapObject.addProperty("contact",soapObject2);

		envelope.bodyOut = soapObject;
		return envelope;
	}

	/**
	 * performs an web service call and returns result
	 * @param envelope
	 * @return SoapObject result of the call
	 * @throws SecurityException 
	 * @throws XmlPullParserException 
	 * @throws UnknownHostException 
	 * @throws SocketException 
	 * @throws SSLException 
	 * @throws Exception
	 */
	private SoapObject getSoapResponse(SoapSerializationEnvelope envelope) throws SSLException, SocketException, UnknownHostException, XmlPullParserException, SecurityException, Exception{
		httpTransport = new HttpTransportSE("http://terminal.example/sdk/sdk.php", 4000);    // timeout is kept to 4 seconds
		httpTransport.debug = true;
		httpTransport.call("http://terminal.example/sdk/retrieveMessage" , envelope);
		// A SOAP fault is thrown as SoapFault, and a primitive body throws ClassCastException;
		// both propagate.
		result = (SoapObject) envelope.getResponse();
		// A null result throws NullPointerException here, before returning.
		System.out.println(result.toString());
		return result;
	}
}
