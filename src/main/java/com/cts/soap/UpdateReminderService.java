/*
 * Sends a reminder-update SOAP envelope and returns the text of the Result element from the reply.
 * A fresh DefaultHttpClient posts the request, the reply body is buffered into a string,
 * optionally logged, and parsed with DOM. Every Table1 row is scanned for Result. The value is
 * kept in an instance field that outlives the call, so a reply without Result returns whatever the
 * previous call left there.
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

public class UpdateReminderService {

	/**
	 * Holds the last Result text read. It starts as "" and is not reset at the start of a call.
	 */
	private String result = "";
	private int rowCount, childCount;
	/**
	 * Used as the soapaction header and can be reassigned by callers before a call.
	 */
	public String soapAction = "http://tempuri.org/Pro_Update_Reminder";

	/**
	 * Returns the Result text, or null if anything throws. For example,
	 * <Table1><Result>OK</Result></Table1> gives "OK".
	 */
	public String updateReminder(final Context ctx, String envelope, String url) {
		ArrayList<EmployeeDetails> empInfoList = new ArrayList<EmployeeDetails>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
		// The connect limit is 8000 ms and the read limit is 10000 ms; a timeout ends in the catch
		// and returns null.
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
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
					// Reads the whole body and decodes it with the platform default charset. No
					// status check is made, so an error body is parsed too.
					byte[] b = EntityUtils.toByteArray(entity);
					out.append(new String(b, 0, b.length));
					return out.toString();
				}
			};

			String response = httpClient.execute(httppost, rh);

			if (SplashActivity.isNavigationDone) {
				Log.v("UpdateReminder envelop", envelope);
				Log.v("UpdateReminder Service", response);
			}

			if (Swac.isWriteLogEnabled(ctx))
				Swac.writeLog("TodayAlerts_UpdateReminderService :\n" + envelope + "\n"
						+ response, ctx);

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
			// Table1 is matched at any depth; rows are visited in document order.
			rowCount = nList.getLength();
			/* Iterate all rows to retrieve the result. */
			for (int s = 0; s < rowCount; s++) {
				Node fstNode = nList.item(s);
				NodeList childNode = fstNode.getChildNodes();

				childCount = childNode.getLength();
				for (int k = 0; k < childCount; k++) {
					Node node = childNode.item(k);
					String nodeValue = node.getNodeName();

					// Match ignores case; with several rows, the last Result read wins. An empty
					// <Result/> sets "" rather than leaving the old value.
					if (nodeValue.equalsIgnoreCase("Result")) {
						if (node.hasChildNodes())
							result = node.getFirstChild().getNodeValue();
						else
							result = "";
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still shuts the client down after this return.
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// With no Table1 rows or no Result element, this returns the field's prior value: "" on a
		// new instance, or the previous call's result otherwise.
		return result;
	}
}
