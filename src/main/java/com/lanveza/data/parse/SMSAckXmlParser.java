/*
 * Pulls the message id, datetime, status and recipient number out of an SMS delivery
 * acknowledgement string. It finds each tag with indexOf, takes the text between the opening and
 * closing tags, and returns the values in an SMSAckResponse.
 */
package com.lanveza.data.parse;

import com.lanveza.data.SMSAckResponse;
import com.lanveza.utils.L;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SMSAckXmlParser {
	private static String TAG = SMSAckXmlParser.class.getCanonicalName();

	public static SMSAckResponse parseSMSAck(String responseString)
			throws SAXException, IOException, ParserConfigurationException {
		SMSAckResponse response = new SMSAckResponse();
		String messageId = null;
		String datetime = null;
		String status = null;
		String remoteParty = null;
		String recipientURL = null;
		int startIndex = 0;
		int endIndex = 0;
		// Newlines and tabs are stripped first so the extracted values carry neither; spaces are
		// kept.
		responseString = responseString.replaceAll("\n", "");
		responseString = responseString.replaceAll("\t", "");
		startIndex = responseString.indexOf("<message-id>")
				+ "<message-id>".length();
		// Searching for the closing tag from startIndex pairs it with this opening tag; if it is
		// not found, indexOf gives -1 and substring throws.
		endIndex = responseString.indexOf("</message-id>", startIndex);
		messageId = responseString.substring(startIndex, endIndex);

		startIndex = responseString.indexOf("<datetime>") + "<datetime>".length();
		endIndex = responseString.indexOf("</datetime>", startIndex);
		datetime = responseString.substring(startIndex, endIndex);
		L.print(2, TAG, "Date " + datetime);
		startIndex = responseString.indexOf("<status>") + "<status>".length();

		endIndex = responseString.indexOf("</status>", startIndex);
		status = responseString.substring(startIndex, endIndex);
		// Strips self-closing markup, so "<processed/>" inside the status tag becomes "processed".
		status = status.replaceAll("<", "");
		status = status.replaceAll("/>", "");
		L.print(2, TAG, "status " + status);
		startIndex = responseString.indexOf("<recipient_uri>") + "<recipient_uri>".length();
		endIndex = responseString.indexOf("</recipient_uri>", startIndex);
		remoteParty = responseString.substring(startIndex, endIndex);
		remoteParty = remoteParty.replaceAll("<", "");
		remoteParty = remoteParty.replaceAll("/>", "");
		// Example: "sip:12345@host" yields recipientURL "12345"; the full remoteParty value is
		// only logged.
		startIndex = remoteParty.indexOf("sip:") + "sip:".length();
		endIndex = remoteParty.indexOf("@", startIndex);
		L.print(2, TAG, "remoteParty " + remoteParty);
		recipientURL = remoteParty.substring(startIndex, endIndex);

		response.setMessageId(messageId);
		response.setStatus(status);
		response.setDatetime(datetime);
		response.setRecipientURL(recipientURL);
		return response;
	}
}
