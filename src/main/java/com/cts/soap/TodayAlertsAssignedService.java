/*
 * Posts a SOAP envelope for today's detailed alerts and builds a list of EmployeeDetails from the
 * Table1 rows in the reply. Each row supplies transaction, company, member, contact, status, date,
 * description, address and coordinates. One method owns the whole path: it creates a short-lived
 * DefaultHttpClient, reads the body into a string, optionally logs it, parses it with DOM, copies
 * recognised child elements into instance fields, and adds an entry per row unless Result marks
 * the row as empty. The fields keep their values between rows and between calls, so a missing
 * element inherits the previous value. One call at a time per instance keeps them consistent.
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

public class TodayAlertsAssignedService {

	/**
	 * These are the per-column values last read. They start as "" and are not reset, so if row 2
	 * omits DESCRIPTION it is given row 1's description.
	 */
	private String transactionId = "", companyName = "", memberId = "",
			companyId = "", transTypeId = "", contactName = "", mobileNo = "",
			email = "", clientStatus = "", transDate = "", description = "",
			address = "", latitude = "", longitude = "", statusId = "",
			result = "";
	private int rowCount, childCount;
	/**
	 * Sent as the soapaction header; it is public and mutable, so a caller may point the request
	 * at another action.
	 */
	public String soapAction = "http://tempuri.org/Pro_Todays_Detailed_alerts";

	/**
	 * Returns one entry per kept row, which may be an empty list. It returns null if building,
	 * sending, reading or parsing throws, so null means failure while an empty list means no data.
	 */
	public ArrayList<EmployeeDetails> getTodayAlerts(final Context ctx,
			String envelope, String url) {
		ArrayList<EmployeeDetails> empInfoList = new ArrayList<EmployeeDetails>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// Connection setup may take 8000 ms and each read may wait 10000 ms; a timeout throws into
		// the catch and yields null.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		// Turns on Expect: 100-continue, so the envelope is sent only after the server accepts the
		// request headers.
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
					// The entire entity is read into memory and decoded with the platform default
					// charset. The status line is ignored, so a non-success reply is still handed
					// to the XML parser.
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
				Swac.writeLog("TodayAlerts_AssignedTaskService :\n" + envelope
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
			// All Table1 descendants of the root are counted, in document order, and entries are
			// appended in that order.
			rowCount = nList.getLength();
			/* Iterate all rows to retrieve required attributes. */
			for (int s = 0; s < rowCount; s++) {
				Node fstNode = nList.item(s);
				NodeList childNode = fstNode.getChildNodes();

				childCount = childNode.getLength();
				for (int k = 0; k < childCount; k++) {
					Node node = childNode.item(k);
					// Child lists include #text whitespace nodes, whose names match no branch, so
					// they leave every field unchanged.
					String nodeValue = node.getNodeName();

					// Names match regardless of case. Only the first child's value is taken:
					// <TRANS_DATE>x</TRANS_DATE> gives "x", and <TRANS_DATE/> gives "".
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
					} else if (nodeValue.equalsIgnoreCase("Result")) {
						if (node.hasChildNodes())
							result = node.getFirstChild().getNodeValue();
						else
							result = "";
					}
				}

				// Rows whose Result is "No records found" (any case) or null are skipped. Because
				// result persists, a row without a Result element is judged by the last Result
				// seen, which is "" on a new instance and therefore kept.
				if (!(result == null || result
						.equalsIgnoreCase("No records found"))) {
					// One new object per kept row; the setters receive the current field values,
					// so a later row's parsing cannot change earlier entries.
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

					empInfoList.add(empInfo);
				}
			}

		} catch (Exception e) {
			// The finally block still runs after this return, so the client is always shut down.
			e.printStackTrace();
			return null;
		} finally {
			// The client is local to this call, so shutting it down releases only the connections
			// this request opened.
			httpClient.getConnectionManager().shutdown();
		}
		return empInfoList;
	}
}
