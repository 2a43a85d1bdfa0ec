/*
 * Fetches settings for a list of tags. The constructor stores the tags, and createHeader packs one
 * requestList entry per tag next to the Configuration credentials. getSoapResponse posts the SOAP
 * 1.0 envelope, and createObjects turns the reply into a GetSettingsResponse with one
 * Configurations entry per returned setting. Property 0 of the reply is the error code. For codes
 * -1, 0 and 205, the entries from property 2 onward are read; for any other code, property 1
 * becomes the error message. Transport errors propagate to the caller, while parsing errors are
 * printed and swallowed.
 */
package com.lanveza.webservices;

import com.lanveza.data.Configurations;
import com.lanveza.data.GetSettingsResponse;
import com.lanveza.utils.Configuration;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetSettings {

	SoapSerializationEnvelope envelope;
	SoapObject request, result;
	
	/**
	 * The tags are read when createHeader runs, and an empty array sends an empty reqList.
	 */
	private String[] tag;

	public GetSettings(String[] tag) {
		
		this.tag=tag;
	}

	public GetSettingsResponse getSettings() throws Exception {

		String methodName = "getSettings";
		String location = "http://satlink.example/sdk";

		// create soap header
		envelope = createHeader(methodName, location);

		result = getSoapResponse(envelope);

		return createObjects(result);
	}

	private GetSettingsResponse createObjects(SoapObject result2) {

		GetSettingsResponse getSettingsResponse = new GetSettingsResponse();

		int propertycount=0;

		try {
			propertycount = result2.getPropertyCount();
			// The reply has two leading properties and then one per setting, so 6 properties mean
			// 4 settings.
			int noOfElements=propertycount-2;
			
			getSettingsResponse.setNoOfConfigurations(noOfElements);

			int error=Integer.parseInt(result2.getProperty(0).toString());
			getSettingsResponse.setError(error);

			// All three codes take the parse path. A reply with error 205 still fills
			// configurations, while any other code, such as 7, goes to the else branch and copies
			// property 1 as the message.
			if (getSettingsResponse.getError() == -1
					|| getSettingsResponse.getError() == 0
					|| getSettingsResponse.getError() == 205) {

				PropertyInfo pi = new PropertyInfo();

				Configurations[] configurations = new Configurations[noOfElements];
				for (int index = 2; index <= propertycount - 1; index++) {

					result2.getPropertyInfo(index, pi);
					SoapObject soapObject = (SoapObject) result2
							.getProperty(index);
					soapObject.getPropertyInfo(0, new PropertyInfo());

					// Each setting has six children, read by position: tag, friendly name, data
					// type, value, min and max.
					Object tags = soapObject.getProperty(0);
					Object friendlyName = soapObject.getProperty(1);
					Object dataType = soapObject.getProperty(2);
					Object value = soapObject.getProperty(3);
					Object minValue = soapObject.getProperty(4);
					Object maxValue = soapObject.getProperty(5);

					configurations[index - 2] = new Configurations();
					configurations[index - 2].setTag(tags.toString());
					configurations[index - 2].setFriendlyName(friendlyName.toString());
					configurations[index - 2].setDataType(dataType.toString());
					// An empty value element prints as anyType{} and is stored as an empty string.
					// The min and max below are stored as their text with no such check.
					if(value.toString().equals("anyType{}")){
						configurations[index - 2].setValue("");
					}
					else{
						configurations[index - 2].setValue(value.toString());
					}
					
					String min=String.valueOf(minValue.toString());
					
					configurations[index - 2].setMinValue(min);
					
					String max=String.valueOf(maxValue.toString());
					
					configurations[index - 2].setMaxValue(max);

				}
				getSettingsResponse.setConfigurations(configurations);
			} else {
				getSettingsResponse.setErrorMessage(result2.getProperty(1).toString());
			}
		} catch (Exception e){
			e.printStackTrace();
		} 
		return getSettingsResponse;
	}

	private SoapSerializationEnvelope createHeader(String methodName, String nameSpace) {

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		final SoapObject request = new SoapObject(nameSpace, methodName);
		
		final SoapObject userCredentialsPojo = new SoapObject(nameSpace,
				methodName);
		final SoapObject reqList = new SoapObject(nameSpace,
				methodName);

		// Each tag gets its own wrapper holding a single tag property, and every wrapper is added
		// to reqList under the repeated name requestList. For example, tags {a, b} give two
		// requestList children.
		for(int i=0;i<tag.length;i++){
			final SoapObject reqList_tag = new SoapObject(nameSpace,
					methodName);
			reqList_tag.addProperty("tag", tag[i]);
			reqList.addProperty("requestList", reqList_tag);

		}

		userCredentialsPojo.addProperty("userName", Configuration.userName);
		userCredentialsPojo.addProperty("password", Configuration.password);

		// The body holds userCredentials first, then reqList.
		request.addProperty("userCredentials", userCredentialsPojo);
		request.addProperty("reqList", reqList);

		envelope.bodyOut = request;

		return envelope;
	}

	private SoapObject getSoapResponse(SoapSerializationEnvelope envelope2)
			throws Exception {

		// No timeout argument is passed here, unlike the 3000 and 4000 ms given in the contact
		// calls.
		HttpTransportSE httpTransport = new HttpTransportSE("http://satlink.example/sdk/sdk.php");
		httpTransport.debug = true;
		httpTransport.call("http://satlink.example/sdk/retrieveMessage", envelope2);
		result = (SoapObject) envelope2.getResponse();

		return result;

	}

}
