package com.lanveza.webservices;

import com.lanveza.data.GetUserListResponse;
import com.lanveza.data.UserValues;
import com.lanveza.utils.Configuration;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Calls the getUserList web service with the configured credentials and builds one UserValues per
 * returned entry.
 */
public class GetUserList {
	private SoapObject result ;
	private SoapSerializationEnvelope envelope;
	
	/**
	 * Transport and SOAP exceptions propagate. A null result makes createObjects fail inside its
	 * catch, returning the response built with -8.
	 */
	public GetUserListResponse getUserList() throws Exception {
		
		//create soap envelope headers
		envelope = createHeader("getUserList", "http://terminal.example/sdk/retrieveMessage" , "http://terminal.example/sdk", "http://terminal.example/sdk/sdk.php");
		//getting result from respective soap calls
		result = getSoapResponse(envelope);
		
		return createObjects(result);
	}
	
	/**
	 *  Post processing for values returned from the soap call
	 * ksoap operations are performed upon the results to retrieve the user entries.
	 * @param result SoapObject returned by the getUserList web service
	 * @return GetUserListResponse object that stores the values from soap result
	 */
	private GetUserListResponse createObjects(SoapObject result) {

		GetUserListResponse responseObj = new GetUserListResponse(-8);
		try {
			
			int count = result.getPropertyCount();
			// Same layout as the status reply: code at 0, message at 1, users from 2. A reply with
			// 4 properties gives 2 users.
			responseObj.setNumberOfUser(count-2);

			responseObj.setError(Integer.parseInt(result.getProperty(0).toString()));

			if(responseObj.getError() == -1 || responseObj.getError() == 0){
				
				// Sized exactly to the entries, since every entry is kept. A reply with fewer than
				// 2 properties makes the size negative; that exception is caught below.
				UserValues[] users = new UserValues[count-2];
				int k=0;
				for(int j=2; j <= count-1; j++){
					result.getPropertyInfo(j, new PropertyInfo());
		        	SoapObject objectValue = (SoapObject) result.getProperty(j);
		        	objectValue.getPropertyInfo(0, new PropertyInfo());
		        	// The first eight fields are read by position, so their order in the reply
		        	// matters; isAdmin is looked up by name.
		        	Object userName = objectValue.getProperty(0);
		        	Object password = objectValue.getProperty(1);
		        	Object outgoingCall = objectValue.getProperty(2);
		        	Object userPriority = objectValue.getProperty(3);
		        	Object sendSMS = objectValue.getProperty(4);
		        	Object receiveSMS = objectValue.getProperty(5);
		        	Object twitter = objectValue.getProperty(6);
		        	Object tracking = objectValue.getProperty(7);
		        	Object isAdmin = objectValue.getProperty("isAdmin");

					users[k] = new UserValues();
					users[k].setUserName(userName.toString());
					// Flags are true only for the exact lowercase text "true"; anything else reads
					// as false.
					users[k].setAdmin(isAdmin.toString().equals("true"));
					users[k].setOutgoingCall(outgoingCall.toString().equals("true"));
					users[k].setPassword(password.toString());
					users[k].setReceiveSms(receiveSMS.toString().equals("true"));
					users[k].setSendSms(sendSMS.toString().equals("true"));
					users[k].setTwitter(twitter.toString().equals("true"));
					users[k].setTracking(tracking.toString().equals("true"));
					// A non-numeric priority throws NumberFormatException, caught below, and the
					// user list stays unset.
					users[k].setUserPriority(Integer.parseInt(userPriority.toString()));

					k=k+1;
				}
				responseObj.setUsers(users);
			}else{
				responseObj.setErrorMessage(result.getProperty(1).toString());
			}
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
	 * @return SOAPEnvelope object
	 */
	private SoapSerializationEnvelope createHeader(String methodName, String action, String namespace, String url) {

		envelope = new SoapSerializationEnvelope(100);
		
		SoapObject soapObject = new SoapObject(namespace, methodName);

		SoapObject soapObject1 = new SoapObject(namespace, methodName);

		soapObject1.addProperty("userName", Configuration.userName);
		soapObject1.addProperty("password", Configuration.password);
	    
		soapObject.addProperty("userCredentials",soapObject1);

		envelope.bodyOut = soapObject;
		return envelope;
	}

	/**
	 * performs an web service call and returns result
	 * @param envelope
	 * @return SoapObject result of the call
	 * @throws Exception
	 */
	private SoapObject getSoapResponse(
			SoapSerializationEnvelope envelope) throws Exception {
		HttpTransportSE httpTransport;
		
		httpTransport = new HttpTransportSE("http://terminal.example/sdk/sdk.php", 4000);    // timeout is kept to 4 seconds
		httpTransport.debug = true;
	      
		httpTransport.call("http://terminal.example/sdk/retrieveMessage" , envelope);
		

		//  Response
		result = (SoapObject) envelope.getResponse();
		return result;
	}

}
