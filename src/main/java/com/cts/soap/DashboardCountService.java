/*
 * Posts a SOAP envelope to a dashboard-count endpoint and turns the reply into one PersonName that
 * carries four count strings: today's tasks, pending tasks, today's reminders and pending
 * reminders. The single method builds its own short-lived DefaultHttpClient and reads the whole
 * reply body into a string. It optionally logs the request and reply, parses the reply with DOM
 * and scans every Table1 element for the four named children. The four values live in instance
 * fields that survive between calls, so one instance should serve one call at a time. Any failure
 * yields null instead of an object.
 */
package com.cts.soap;

import android.content.Context;
import android.util.Log;

import com.cts.model.PersonName;
import com.cts.db.Swac;
import com.cts.swacpro.SplashActivity;

import java.io.IOException;
import java.io.StringReader;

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

public class DashboardCountService {

	/**
	 * These hold the last value read for each count. They start empty and are never reset per
	 * call, so a reply lacking an element keeps the value from an earlier row or an earlier call.
	 */
	private String todayTasks = "", pendingTasks = "", todayReminders = "",
			pendingReminders = "";
	private int rowCount, childCount;
	/**
	 * Sent as the soapaction header; being public and non-final, a caller can replace it before
	 * calling.
	 */
	public String soapAction = "http://tempuri.org/Pro_Internal_Dashboard_Count";

	/**
	 * Returns the filled PersonName. If the reply has no Table1 rows, it returns a PersonName on
	 * which no setter ran. If sending, reading or parsing throws, it returns null.
	 */
	public PersonName getDashboardCount(final Context ctx, String envelope,
			String url) {
		PersonName counts = new PersonName();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// The connect timeout is 8000 ms and the socket read timeout is 10000 ms; either one
		// expiring throws into the catch below, which gives null.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		// Sends Expect: 100-continue, so the body is held back until the server accepts the
		// headers.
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
					// The whole body is buffered and then decoded with the platform default
					// charset rather than the charset named in the response. The status code is
					// never checked, so an error body is parsed like any other reply.
					byte[] b = EntityUtils.toByteArray(entity);
					out.append(new String(b, 0, b.length));
					return out.toString();
				}
			};

			String response = httpClient.execute(httppost, rh);

			if (SplashActivity.isNavigationDone) {
				Log.v("Ta_IntrnlDshbrd_envelop", envelope);
				Log.v("Ta_IntrnlDshbrd_respons", response);
			}

			if (Swac.isWriteLogEnabled(ctx))
				Swac.writeLog("TodayAlerts_DashboardCountService :\n" + envelope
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
			// getElementsByTagName matches Table1 at any depth below the root, in document order.
			rowCount = nList.getLength();
			/* Iterate all rows to retrieve required attributes. */
			for (int s = 0; s < rowCount; s++) {
				Node fstNode = nList.item(s);
				NodeList childNode = fstNode.getChildNodes();

				childCount = childNode.getLength();
				for (int k = 0; k < childCount; k++) {
					Node node = childNode.item(k);
					// Whitespace between elements appears as #text nodes; these match none of the
					// names below and are skipped.
					String nodeValue = node.getNodeName();

					// Names match without regard to case. For example,
					// <TODAY_TASKS>5</TODAY_TASKS> gives "5", while an empty <TODAY_TASKS/> has no
					// child and gives "".
					if (nodeValue.equalsIgnoreCase("TODAY_TASKS")) {
						if (node.hasChildNodes())
							todayTasks = node.getFirstChild().getNodeValue();
						else
							todayTasks = "";
					} else if (nodeValue.equalsIgnoreCase("PENDING_TASKS")) {
						if (node.hasChildNodes())
							pendingTasks = node.getFirstChild().getNodeValue();
						else
							pendingTasks = "";
					} else if (nodeValue.equalsIgnoreCase("TODAY_REMAINDERS")) {
						if (node.hasChildNodes())
							todayReminders = node.getFirstChild().getNodeValue();
						else
							todayReminders = "";
					} else if (nodeValue.equalsIgnoreCase("PENDING_REMAINDERS")) {
						if (node.hasChildNodes())
							pendingReminders = node.getFirstChild()
									.getNodeValue();
						else
							pendingReminders = "";
					}
				}

				// The same object is overwritten for every row, so with several rows the last one
				// wins.
				counts.setTodayTasks(todayTasks);
				counts.setPendingTasks(pendingTasks);
				counts.setTodayReminders(todayReminders);
				counts.setPendingReminders(pendingReminders);
			}

		} catch (Exception e) {
			// Returning from here still runs the finally block, so the client is shut down on the
			// failure path too.
			e.printStackTrace();
			return null;
		} finally {
			// Each call creates its own client, so this shutdown releases only this call's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
		return counts;
	}
}
