/*
 * Sends the getStatus SOAP request with the configured credentials and one tag option, then turns
 * the reply into a GetStatusResponse. getStatus builds the envelope with createHeader, sends it
 * with getSoapResponse, and passes any non-null reply to createObjects. The envelope and result
 * fields are overwritten on every call, so two calls on one instance interfere with each other.
 * While parsing, recognised entries are also copied into static fields of AboutAndTrackDtata and
 * Configuration, so other code sees the latest terminal values as a side effect.
 */
package com.lanveza.webservices;

import com.lanveza.data.AboutAndTrackDtata;
import com.lanveza.data.GetStatusResponse;
import com.lanveza.data.Status;
import com.lanveza.data.TagOptions;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class GetStatus {
	
	private static final String TAG = GetStatus.class.getCanonicalName();
	private HttpTransportSE httpTransport;
	SoapSerializationEnvelope envelope;
	SoapObject request;
	SoapObject result;
	
	public GetStatusResponse getStatus(TagOptions tagObject) throws Exception{
		
		// createHeader ignores the action and URL arguments, and getSoapResponse hard-codes the
		// same endpoint and action, so changing the endpoint means editing getSoapResponse.
		envelope = createHeader("getStatus", "http://terminal.example/sdk/retrieveMessage" , "http://terminal.example/sdk", "http://terminal.example/sdk/sdk.php", tagObject);
		
		//getting result from respective soap calls
		result = getSoapResponse(envelope);
		// Network and parse exceptions from getSoapResponse reach the caller; only a null reply
		// falls back to this default response built with -1.
		GetStatusResponse response = new GetStatusResponse(-1);
		if (result != null){
			response = createObjects(result);
		}
		return response;
		
	}

	/**
	 *  Post processing for values returned from the soap call
	 * ksoap operations are performed upon the results to retrieve the status entries.
	 * @param result SoapObject returned by the getStatus web service
	 * @return GetStatusResponse object that stores the values from soap result
	 */
	private GetStatusResponse createObjects(SoapObject result) {

		GetStatusResponse responseObj = new GetStatusResponse(-1);
		try {
			int count = result.getPropertyCount();
			// Property 0 holds the error code, property 1 a message, and status entries start at
			// index 2. For example, 18 properties give 16 entries, and skipped entries are still
			// counted.
			responseObj.setNoOfStatus(count-2);

			// If the code is not an integer, the exception handlers below catch it and return the
			// response without the error code set.
			responseObj.setError(Integer.parseInt(result.getProperty(0).toString()));
			// Both -1 and 0 are treated as success.
			if(responseObj.getError() == -1 || responseObj.getError() == 0){
				
				// There are sixteen recognised names, so the array is full only if each appears
				// once; slots for names that are absent stay null. A repeated name overflows the
				// array, the handler catches the error, and setStatus is never reached.
				Status[] status = new Status[16];
		        int j = 0;
				// The loop runs from index 2 to count-1 inclusive. The cast below fails, and is
				// caught, if an entry is not a nested SoapObject.
				for(int i=2 ; i <= count-1 ; i++){
					result.getPropertyInfo(i, new PropertyInfo());
		        	SoapObject statusObject = (SoapObject) result.getProperty(i);
		        	statusObject.getPropertyInfo(0, new PropertyInfo());
		        	// Each entry holds a name at position 0 and its value at position 1.
		        	Object name = statusObject.getProperty(0);
		        	Object value = statusObject.getProperty(1);
		        	
		        	
		        	// Names are matched case-insensitively. ksoap2 renders an empty element as
		        	// anyType{}, and these branches store it as an empty string.
		        	if(name.toString().equalsIgnoreCase("Location source")){
		        		AboutAndTrackDtata.setSourceLocation(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equals("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Satellites visible")){
		        		AboutAndTrackDtata.setNumberOfSatellite(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equals("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Latitude")){
		        		AboutAndTrackDtata.setGpsLatitude(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equals("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Longitude")){
		        		AboutAndTrackDtata.setGpsLongitude(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Altitude")){
		        		AboutAndTrackDtata.setGpsAltitude(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Time")){
		        		AboutAndTrackDtata.setGpsTime(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Serial number")){
		        		AboutAndTrackDtata.setMaxwellSerialNumer(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Iridium IMEI")){
		        		AboutAndTrackDtata.setIridiumIMEI(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Terminal firmware version")){
		        		AboutAndTrackDtata.setMaxwellFirmwareVersion(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Iridium transceiver firmware version")){
		        		AboutAndTrackDtata.setMaxwellTranceiverVersion(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		// The transceiver version is read back from AboutAndTrackDtata after
		        		// setting it, so Configuration.transceiver matches the stored value.
		        		Configuration.transceiver = AboutAndTrackDtata.getMaxwellTranceiverVersion();
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("PCB version")){
		        		AboutAndTrackDtata.setMaxwellHardwareVersion(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Iridium ICCID")){
		        		AboutAndTrackDtata.setSIMICCID(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Iridium SIM PIN required")){
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Iridium SIM Lock status")){
		        		// The lock status goes to Configuration only, not to AboutAndTrackDtata.
		        		Configuration.SIM_LOCK_STATUS = value.toString().equalsIgnoreCase("anyType{}")?"":value.toString();
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equals("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("GPS fix")){
		        		// This uses the same setter as Location source, so whichever entry comes
		        		// later in the reply decides the stored source location.
		        		AboutAndTrackDtata.setSourceLocation(value.toString().equalsIgnoreCase("anyType{}")?"":value.toString());
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equals("anyType{}")?"":value.toString());
		        	}else if(name.toString().equalsIgnoreCase("Is GPS powered on")){
		        		status[j] = new Status();
		        		status[j].setName(name.toString());
		        		status[j].setValue(value.toString().equals("anyType{}")?"":value.toString());
		        	}else{
		        		// entries not listed above are skipped
		        		continue;
		        	}
		        	
					
					// j advances only for recognised names, because the else branch continues
					// before reaching this line.
					j=j+1;
				}
				responseObj.setStatus(status);
			}else{
				// For any other error code, the message at property 1 is stored and logged at
				// level 1, and the status array stays unset.
				responseObj.setErrorMessage(result.getProperty(1).toString());
				L.print(1, TAG, result.getProperty(1).toString());
			}
		}catch(ArrayIndexOutOfBoundsException e){
			// All three handlers only print the trace, so a partly filled response is returned and
			// the static holders may already be partly updated.
			e.printStackTrace();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		catch (Exception e) {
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
	 * @param tagObject options sent with the request
	 * @return SOAPEnvelope object
	 */
	private SoapSerializationEnvelope createHeader(String methodName, String action, String namespace, String url, TagOptions tagObject) {

		// 100 is ksoap2's SOAP 1.0 envelope version.
		envelope = new SoapSerializationEnvelope(100);
		
		SoapObject soapObject = new SoapObject(namespace, methodName);

		// The credentials and options elements reuse the method's namespace and name as their
		// type.
		SoapObject soapObject1 = new SoapObject(namespace, methodName);

		soapObject1.addProperty("userName", Configuration.userName);
		soapObject1.addProperty("password", Configuration.password);

		soapObject.addProperty("userCredentials",soapObject1);
		SoapObject soapObject2 = new SoapObject(namespace, methodName);

		soapObject2.addProperty("name", tagObject.getName());
		// value is added only when it equals the empty string, so a non-empty value is left out of
		// the request; a null value throws here.
		if(tagObject.getValue().equals("")){

			soapObject2.addProperty("value", tagObject.getValue());
		}
		// dataType follows the same rule as value and is sent only when it is empty.
		if(tagObject.getDataType().equals("")){

			soapObject2.addProperty("dataType", tagObject.getDataType());
		}

		soapObject.addProperty("options",soapObject2);

		// The body is a getStatus element that contains userCredentials and options in that order.
		envelope.bodyOut = soapObject;
		return envelope;
	}

	/**
	 * performs an web service call and returns result
	 * @param envelope
	 * @return SoapObject result of the call
	 * @throws Exception
	 */
	private SoapObject getSoapResponse(SoapSerializationEnvelope envelope) throws SSLException, SocketException, UnknownHostException, XmlPullParserException, SecurityException, Exception{
		httpTransport = new HttpTransportSE("http://terminal.example/sdk/sdk.php", 4000);    // timeout is kept to 4 seconds
		// With debug on, the transport keeps the raw request and response text.
		httpTransport.debug = true;
		// Connection, SSL and XML errors from this call are not caught and propagate to getStatus.
		httpTransport.call("http://terminal.example/sdk/retrieveMessage" , envelope);
		// getResponse throws SoapFault when the server returns a fault, and the cast fails if the
		// reply is a primitive rather than an object.
		result = (SoapObject) envelope.getResponse();

		return result;
	}
}
