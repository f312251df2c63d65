/*
 * Fetches a day's report entries over SOAP and returns one AddressInfo for each accepted Table1
 * row. fetchDayReports posts the envelope, logs the exchange, and parses the reply. For each
 * Table1 element, it reads the member, company, time, description, status and result tags from the
 * element's direct children into fields. A row is added to the list only when its Result is not
 * "0" and not null. An empty list means no row qualified, while null means the request or the
 * parse failed.
 */
package com.cts.soap;

import android.content.Context;
import android.util.Log;

import com.cts.db.Swac;
import com.cts.model.AddressInfo;
import com.cts.swacpro.SplashActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DayReportClient {

	/**
	 * This field is static and shared across instances. A row without a Result tag is judged by
	 * the previous row's value, or by the value left from an earlier call.
	 */
	public static String result = "";

	/**
	 * These fields are per-row scratch values and are not reset between rows, so a row missing a
	 * tag inherits the previous row's value.
	 */
	private String status = "";
	private String description = "";
	private String time = "";
	private String transCompanyName = "";
	private String memberId = "";
	private int rowCount;
	private int childNodeCount;

	public String SOAP_ACTION_URL = "http://tempuri.org/Pro_Day_Report";

	/**
	 * Returns the accepted rows in document order. Returns null if posting, reading or parsing
	 * throws.
	 */
	public ArrayList<AddressInfo> fetchDayReports(final Context context,
			String envelope, String serverURL) {
		ArrayList<AddressInfo> dayReportInfoArrayList = new ArrayList<AddressInfo>();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
		// Allows 8000 ms to connect and 10000 ms between reads; a timeout leads to the null
		// return.
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

		HttpPost httpPost = new HttpPost(serverURL);
		httpPost.setHeader("soapaction", SOAP_ACTION_URL);
		httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
		try {

			StringEntity tmp = new StringEntity(envelope, HTTP.UTF_8);
			httpPost.setEntity(tmp);

			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

				// The handler reads the body whatever the HTTP status is and decodes it with the
				// platform default charset.
				public String handleResponse(final HttpResponse response)
						throws IOException {
					return readBody(response);
				}

				protected String readBody(HttpResponse response)
						throws IOException {
					HttpEntity entity = response.getEntity();
					StringBuffer sb = new StringBuffer();

					byte[] b = EntityUtils.toByteArray(entity);
					sb.append(new String(b, 0, b.length));

					return sb.toString();
				}
			};

			final String responses = httpClient.execute(httpPost,
					responseHandler).toString();
			if (SplashActivity.isNavigationDone) {

				Log.v("DayReportsenvelop", envelope);
				Log.v("DayReportsService", responses);
			}
			if (Swac.isWriteLogEnabled(context)) {
				Swac.writeLog("DayReportsDetailsService :" + "\n" + envelope
						+ "\n" + responses, context);
			}

			// Table1 is matched at any depth below the root. With no matches the method returns an
			// empty list.
			NodeList rows = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(responses))).getDocumentElement()
					.getElementsByTagName("Table1");
			rowCount = rows.getLength();

			for (int i = 0; i < rowCount; ++i) {
				Node node = rows.item(i);
				NodeList childNodeList = node.getChildNodes();
				childNodeCount = childNodeList.getLength();

				for (int j = 0; j < childNodeCount; ++j) {
					Node childNode = childNodeList.item(j);

					String tagName = childNode.getNodeName();

					// Tags compare case-insensitively. Whitespace text nodes named "#text" match
					// nothing and are skipped.
					if (tagName.equalsIgnoreCase("MEMBER_ID")) {
						if (childNode.hasChildNodes()) {
							this.memberId = childNode.getFirstChild()
									.getNodeValue();
						} else {
							this.memberId = "";
						}
					} else if (tagName.equalsIgnoreCase("TRANS_COMPANY_NAME")) {
						if (childNode.hasChildNodes()) {
							this.transCompanyName = childNode.getFirstChild()
									.getNodeValue();
						} else {
							this.transCompanyName = "";
						}
					} else if (tagName.equalsIgnoreCase("Time")) {
						if (childNode.hasChildNodes()) {
							this.time = childNode.getFirstChild().getNodeValue();
						} else {
							this.time = "";
						}
					} else if (tagName.equalsIgnoreCase("Description")) {
						if (childNode.hasChildNodes()) {
							this.description = childNode.getFirstChild()
									.getNodeValue();
						} else {
							this.description = "";
						}
					} else if (tagName.equalsIgnoreCase("Status")) {
						if (childNode.hasChildNodes()) {
							this.status = childNode.getFirstChild()
									.getNodeValue();
						} else {
							this.status = "";
						}
					} else if (tagName.equalsIgnoreCase("Result")) {
						// An empty <Result/> sets "", which is not "0", so such a row is still
						// added.
						if (childNode.hasChildNodes()) {
							DayReportClient.result = childNode.getFirstChild()
									.getNodeValue();
						} else {
							DayReportClient.result = "";
						}
					}
				}
				// Add the object to arraylist only when the service send valid
				// response
				if (DayReportClient.result != null
						&& !DayReportClient.result.equalsIgnoreCase("0")) {
					// A new object is created for each accepted row, so list entries do not share
					// state.
					final AddressInfo report = new AddressInfo();
					report.setMemberId(memberId);
					report.setCompanyName(transCompanyName);
					report.setTime(time);
					report.setDescription(description);
					report.setStatus(status);
					dayReportInfoArrayList.add(report);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Shuts down the client created for this call on both the return path and the null
			// path.
			httpClient.getConnectionManager().shutdown();
		}

		return dayReportInfoArrayList;
	}

}
