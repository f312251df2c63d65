/*
 * Posts a SOAP envelope for today's detailed alerts and turns each returned Table1 row into an
 * EmployeeDetails entry with ids, company, contact, status, dates, description, address,
 * coordinates and created date. A fresh DefaultHttpClient sends the request, the reply body is
 * read whole into a string, optionally logged, and then parsed with DOM. Inside each row,
 * recognised child elements copy their text into instance fields. A row becomes a list entry only
 * if its Result value does not mark it as empty. Because the fields persist across rows and across
 * calls, values can carry over, and one instance should serve one call at a time.
 */
package com.cts.soap;

import android.content.Context;
import android.util.Log;

import com.cts.model.EmployeeDetails;
import com.cts.db.Swac;
import com.cts.swacpro.SplashActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RemindersAlertsService {

	/**
	 * These hold the value most recently read for each column and are never cleared between rows
	 * or calls. For example, if row 1 has <EMAIL_ID>a</EMAIL_ID> and row 2 has no EMAIL_ID
	 * element, row 2's entry also gets email "a".
	 */
	private String transactionId = "", companyName = "", memberId = "",
			companyId = "", transTypeId = "", contactName = "", mobileNo = "",
			email = "", statusId = "", clientStatus = "", transDate = "",
			description = "", address = "", latitude = "", longitude = "",
			createdDate = "", result = "";
	private int rowCount, childCount;
	/**
	 * Used as the soapaction header; it is public and can be reassigned before a call.
	 */
	public String soapAction = "http://tempuri.org/Pro_Todays_Detailed_alerts";

	/**
	 * Returns the list of kept rows, which is empty if there are no Table1 rows or every row was
	 * rejected. It returns null on any exception, so callers must tell null (failure) apart from
	 * an empty list.
	 */
	public ArrayList<EmployeeDetails> getReminderAlerts(final Context ctx,
			String envelope, String url) {
		ArrayList<EmployeeDetails> empInfoList = new ArrayList<EmployeeDetails>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// The timeouts are 8000 ms to connect and 10000 ms between reads; when one expires, the
		// exception lands in the catch and the method returns null.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		// Enables Expect: 100-continue, so the server must accept the headers before the envelope
		// is sent.
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

		HttpPost httppost = new HttpPost(url);
		httppost.setHeader("soapaction", soapAction);
		httppost.setHeader("Content-Type", "text/xml; charset=utf-8");

		try {
			StringEntity tmp = new StringEntity(envelope, HTTP.UTF_8);
			httppost.setEntity(tmp);

			// Response handler
			ResponseHandler<String> rh = new ResponseHandler<String>() {
				// invoked when client receives response
				public String handleResponse(HttpResponse response)
						throws IOException {
					return readBody(response);
				}

				public String readBody(HttpResponse response)
						throws IOException {
					// get response entity
					HttpEntity entity = response.getEntity();

					// read content
					StringBuffer out = new StringBuffer();
					// The body is buffered fully and decoded with the platform default charset,
					// whatever charset the response declares. The HTTP status is not inspected, so
					// an error reply also reaches the parser.
					byte[] b = EntityUtils.toByteArray(entity);
					out.append(new String(b, 0, b.length));
					return out.toString();
				}
			};

			String response = httpClient.execute(httppost, rh);
			if (SplashActivity.isNavigationDone) {
				Log.v("Ta_AssignedTaskService", envelope);
				Log.v("Ta_AssignedTaskService", response);
			}

			if (Swac.isWriteLogEnabled(ctx))
				Swac.writeLog("TodayAlerts_RemindersService :\n" + envelope
						+ "\n" + response, ctx);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// reject DOCTYPE declarations where the parser supports it
				dbf.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(response));
			Document doc = db.parse(is);

			/* Get all the Table1 rows in the parsed xml. */
			NodeList nList = doc.getDocumentElement().getElementsByTagName(
					"Table1");
			// Table1 elements are found at any depth, in document order, which is also the order
			// of the resulting list.
			rowCount = nList.getLength();
			/* Iterate all rows to retrieve required attributes. */
			for (int s = 0; s < rowCount; s++) {
				Node fstNode = nList.item(s);
				NodeList childNode = fstNode.getChildNodes();

				childCount = childNode.getLength();
				for (int k = 0; k < childCount; k++) {
					Node node = childNode.item(k);
					// Whitespace text nodes carry the name #text and fall through every branch
					// unchanged.
					String nodeValue = node.getNodeName();

					// Comparisons ignore case. Each branch takes only the first child's value:
					// <MOBILE_NO>99</MOBILE_NO> gives "99", and an empty element gives "".
					if (nodeValue.equalsIgnoreCase("TRANSACTION_ID")) {
						if (node.hasChildNodes())
							transactionId = node.getFirstChild().getNodeValue();
						else
							transactionId = "";
					} else if (nodeValue
							.equalsIgnoreCase("TRANS_COMPANY_NAME")) {
						if (node.hasChildNodes())
							companyName = node.getFirstChild().getNodeValue();
						else
							companyName = "";
					} else if (nodeValue.equalsIgnoreCase("MEMBER_ID")) {
						if (node.hasChildNodes())
							memberId = node.getFirstChild().getNodeValue();
						else
							memberId = "";
					} else if (nodeValue.equalsIgnoreCase("COMPANY_ID")) {
						if (node.hasChildNodes())
							companyId = node.getFirstChild().getNodeValue();
						else
							companyId = "";
					} else if (nodeValue.equalsIgnoreCase("TRANS_TYPE_ID")) {
						if (node.hasChildNodes())
							transTypeId = node.getFirstChild().getNodeValue();
						else
							transTypeId = "";
					} else if (nodeValue.equalsIgnoreCase("CONTACT_PERSON_NAME")) {
						if (node.hasChildNodes())
							contactName = node.getFirstChild().getNodeValue();
						else
							contactName = "";
					} else if (nodeValue.equalsIgnoreCase("MOBILE_NO")) {
						if (node.hasChildNodes())
							mobileNo = node.getFirstChild().getNodeValue();
						else
							mobileNo = "";
					} else if (nodeValue.equalsIgnoreCase("EMAIL_ID")) {
						if (node.hasChildNodes())
							email = node.getFirstChild().getNodeValue();
						else
							email = "";
					} else if (nodeValue.equalsIgnoreCase("STATUS_ID")) {
						if (node.hasChildNodes())
							statusId = node.getFirstChild().getNodeValue();
						else
							statusId = "";
					} else if (nodeValue.equalsIgnoreCase("CLIENT_STATUS")) {
						if (node.hasChildNodes())
							clientStatus = node.getFirstChild().getNodeValue();
						else
							clientStatus = "";
					} else if (nodeValue.equalsIgnoreCase("TRANS_DATE")) {
						if (node.hasChildNodes())
							transDate = node.getFirstChild().getNodeValue();
						else
							transDate = "";
					} else if (nodeValue.equalsIgnoreCase("DESCRIPTION")) {
						if (node.hasChildNodes())
							description = node.getFirstChild().getNodeValue();
						else
							description = "";
					} else if (nodeValue.equalsIgnoreCase("ADDRESS_1")) {
						if (node.hasChildNodes())
							address = node.getFirstChild().getNodeValue();
						else
							address = "";
					} else if (nodeValue.equalsIgnoreCase("LATITUDE")) {
						if (node.hasChildNodes())
							latitude = node.getFirstChild().getNodeValue();
						else
							latitude = "";
					} else if (nodeValue.equalsIgnoreCase("LONGITUDE")) {
						if (node.hasChildNodes())
							longitude = node.getFirstChild().getNodeValue();
						else
							longitude = "";
					} else if (nodeValue.equalsIgnoreCase("CREATED_DATE")) {
						if (node.hasChildNodes())
							createdDate = node.getFirstChild().getNodeValue();
						else
							createdDate = "";
					} else if (nodeValue.equalsIgnoreCase("Result")) {
						// A Result child marks a message row rather than a data row; its text
						// decides at the check below whether the row is kept.
						if (node.hasChildNodes())
							result = node.getFirstChild().getNodeValue();
						else
							result = "";
					}
				}

				// The row is dropped when Result equals "No records found" in any case, or when it
				// is null, which happens if Result's first child is not a text node. Since result
				// is a field, a later row without its own Result reuses this value, so after one
				// "No records found" row, following rows lacking Result are dropped too.
				if (!(result == null || result
						.equalsIgnoreCase("No records found"))) {
					// A new object is made for each kept row, so list entries do not share state;
					// they receive the field values as they stand at this moment.
					EmployeeDetails empInfo = new EmployeeDetails();

					empInfo.setTransactionId(transactionId);
					empInfo.setCompanyName(companyName);
					empInfo.setMemberId(memberId);
					empInfo.setCompanyId(companyId);
					empInfo.setTransTypeId(transTypeId);
					empInfo.setContactName(contactName);
					empInfo.setMobileNo(mobileNo);
					empInfo.setEmail(email);
					empInfo.setStatusId(statusId);
					empInfo.setTransDate(transDate);
					empInfo.setDescription(description);
					empInfo.setAddress(address);
					empInfo.setClientStatus(clientStatus);
					empInfo.setLatitude(latitude);
					empInfo.setLongitude(longitude);
					empInfo.setCreatedDate(createdDate);

					empInfoList.add(empInfo);
				}
			}

		} catch (Exception e) {
			// Returning here still runs the finally block, so the client is shut down on this path
			// as well.
			e.printStackTrace();
			return null;
		} finally {
			// The client belongs to this call alone, so shutting down its connection manager
			// affects no other request.
			httpClient.getConnectionManager().shutdown();
		}
		return empInfoList;
	}
}
