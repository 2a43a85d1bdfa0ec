/*
 * Downloads the server's contact list and replaces the local copy with it. getContactList sends a
 * request carrying only the credentials, getSoapResponse posts it with a 4000 ms timeout, and
 * createObjects reads the reply. When the reply's first property is error 0, createObjects deletes
 * all contacts through ContactModel, inserts each received contact one at a time, and also returns
 * them in a GetContactListResponse. The delete runs before any insert, so a failure partway
 * through leaves the store holding only the contacts inserted so far.
 */
package com.lanveza.webservices;

import android.content.Context;

import com.lanveza.constants.WsConstants;
import com.lanveza.data.Contact;
import com.lanveza.data.GetContactListResponse;
import com.lanveza.model.ContactModel;
import com.lanveza.utils.Configuration;
import com.lanveza.utils.L;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetIridiumContactList {

	SoapSerializationEnvelope envelope;
	SoapObject request, result;
	
	private ContactModel contactModel;
	
	/**
	 * The ContactModel is built once from the given context and reused for every call.
	 */
	public GetIridiumContactList(Context context) {

		contactModel = new ContactModel(context);
		
	}

	/**
	 * Nothing is caught on this path, so transport and XML exceptions propagate directly.
	 */
	public GetContactListResponse getContactList()
			throws Exception {

		String methodName = WsConstants.METHOD_NAME_GETCONTACTLIST;
		String soapAction = "http://satlink.example/sdk/retrieveMessage";
		String namespace = "http://satlink.example/sdk";
		String url = "http://satlink.example/sdk/sdk.php";

		// create soap header
		envelope = createHeader(methodName, soapAction, namespace, url);

		result = getSoapResponse(envelope);

		return createObjects(result);
	}

	private GetContactListResponse createObjects(SoapObject result2) {
		
		GetContactListResponse getContactListResponse = new GetContactListResponse(-1);

		try {
			int propertycount;
			int index;
			propertycount = result2.getPropertyCount();
			// The reply layout is taken as: property 0 is the error code, property 1 is skipped,
			// and each property from 2 on is one contact. A reply with 5 properties gives
			// noOfElements 3 and indexes 2, 3 and 4.
			int noOfElements=propertycount-2;
			
			getContactListResponse.setNoOfContact(noOfElements);
			int error=Integer.parseInt(result2.getProperty(0).toString());
			getContactListResponse.setError(error);
			// A nonzero error returns before the delete, so stored contacts stay as they were and
			// the contact array is never set.
			if (error != 0) {
				return getContactListResponse;
			}
			PropertyInfo pi = new PropertyInfo();
			
			L.print(0, "GetIridiumContactList", "Deleting Iridium Contacts from database");
			contactModel.deleteAllContact();
			
			// Slot index-2 maps reply positions 2 to propertycount-1 onto 0 to noOfElements-1.
			Contact[] contact=new Contact[noOfElements];
			for(index=2;index<=propertycount-1;index++){
					result2.getPropertyInfo(index, pi);
					SoapObject contactList=(SoapObject)result2.getProperty(index);
					contactList.getPropertyInfo(0, new PropertyInfo());
					
					// Children are read by position: 0 is the id, 1 the name, 2 the number and 3
					// the favourite flag.
					Object id=contactList.getProperty(0);
					Object name=contactList.getProperty(1);					
					Object number=contactList.getProperty(2);
					
					Object isFavourite = contactList.getProperty(3);

					contact[index-2]=new Contact();
					
					contact[index-2].setId(id.toString());
					
					// ksoap2 prints an empty complex element as anyType{}, so a contact with an
					// empty name is stored under its number instead.
					if(name.toString().equals("anyType{}")){
						contact[index-2].setName(number.toString());
					}
					else{
						contact[index-2].setName(name.toString());
					}

					contact[index-2].setNumber(number.toString());
					contact[index-2].setIsFavourite(isFavourite.toString());
					
					L.print(0, "GetIridiumContactList", "Inserting Iridium Contacts to database");
					// Each contact is inserted as soon as it is built, so a malformed later entry
					// stops the loop after the earlier ones are already saved.
					contactModel.insertIridiumContact(contact[index-2]);
			}
			getContactListResponse.setContact(contact);
		}
		
		catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return getContactListResponse;
	}

	private SoapSerializationEnvelope createHeader(String methodName,
			String soapAction, String namespace, String url) {
		

		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		final SoapObject request = new SoapObject(namespace, methodName);
		final SoapObject userCredentialsPojo = new SoapObject(namespace,
				methodName);

		env:
		{
			userCredentialsPojo.addProperty("userName",
					Configuration.userName);
			userCredentialsPojo.addProperty("password",
					Configuration.password);

			// The request carries only the credentials object.
			request.addProperty("userCredentials", userCredentialsPojo);

			envelope.bodyOut = request;

			break env;
		}
		return envelope;
	}

	private SoapObject getSoapResponse(SoapSerializationEnvelope envelope2)
			throws Exception {

		// 4000 is the timeout in milliseconds.
		HttpTransportSE httpTransport = new HttpTransportSE("http://satlink.example/sdk/sdk.php", 4000);
		httpTransport.debug = true;
		httpTransport.call("http://satlink.example/sdk/retrieveMessage", envelope2);
		result = (SoapObject) envelope2.getResponse();

		// This reply goes to standard output, while the other calls use L.print.
		System.out.println(result.toString());

		return result;

	}

}
