package com.lanveza.webservices;

import com.lanveza.data.GetVersionResponse;
import com.lanveza.utils.L;

import java.io.IOException;
import java.net.UnknownHostException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Calls getVersion with an empty body and no credentials.
 */
public class GetVersion {

	private static final String TAG = GetVersion.class.getCanonicalName();
	SoapSerializationEnvelope envelope;
	SoapObject request;
	SoapObject result;

	/**
	 * Returns null when the host is unknown or no result is obtained. Otherwise the response
	 * carries a firmware version only if the reply had exactly two properties.
	 */
	public GetVersionResponse getVersion() {

		GetVersionResponse version = null;

		//create soap envelope headers
		envelope = createHeader("getVersion", "http://terminal.example/sdk");

		//getting result from respective soap calls
		if(envelope != null){

			result = getSoapResponse(envelope);

			//processing result from respective soap calls
			if(result != null){
				version = createObjects(result);
			}
		}

		return version;
	}

	/**
	 * function to parse data from soap result and store it in objects.
	 * @param soapResponseObject
	 * @return GetVersionResponse object that stores the values from soapresult
	 */
	private GetVersionResponse createObjects(SoapObject soapResponseObject) {
		GetVersionResponse getVersion = new GetVersionResponse(-1);
		try {

			int count = soapResponseObject.getPropertyCount();

			// The version is read from property 1 only when the reply has exactly two properties;
			// any other shape is logged at level 1.
			if(count == 2){
				Object result = (SoapPrimitive) soapResponseObject.getProperty(1);
				getVersion.setFirmwareVersion(result.toString());
			}else{
				L.print(1, TAG,soapResponseObject.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return getVersion;
	}


	/**
	 * creating soap request and envelope data
	 * @param methodName name of the SOAP method
	 * @param namespace namespace for Config parameter
	 * @return SOAPEnvelope object
	 */
	private SoapSerializationEnvelope createHeader(String methodName, String namespace) {
		envelope = new SoapSerializationEnvelope(100);
		SoapObject soapObject = new SoapObject(namespace, methodName);

		envelope.bodyOut = soapObject;

		return envelope;
	}

	/**
	 * performs an web service call and returns result
	 * @param envelope
	 * @return SoapObject result of the call, or null if the host is unknown
	 */
	private SoapObject getSoapResponse(
			SoapSerializationEnvelope envelope) {
		HttpTransportSE httpTransport;
		
		httpTransport = new HttpTransportSE("http://terminal.example/sdk/sdk.php", 4000);    // timeout is kept to 4 seconds
		httpTransport.debug = true;
		try {
			// This call uses the isAlive SOAP action.
			httpTransport.call("http://terminal.example/sdk/isAlive" , envelope);

		} catch (UnknownHostException e) {
			e.printStackTrace();
			L.print(0, TAG, "No host, failing");
			return null;

		} catch (IOException e){
			e.printStackTrace();
		} catch (XmlPullParserException e){
			e.printStackTrace();
		}
		try {
			// If this throws, the result field keeps its value from an earlier call on the same
			// instance.
			result = (SoapObject) envelope.getResponse();
		} catch (SoapFault e) {
			e.printStackTrace();
		} catch ( NullPointerException e){
			e.printStackTrace();
		}

		return result;
	}

}
