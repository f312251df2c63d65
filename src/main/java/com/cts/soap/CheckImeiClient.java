/*
 * Sends an IMEI-check SOAP request and turns the reply's user record into a UserDetails. checkImei
 * posts the caller's envelope on a new HTTP client and logs the exchange. It then walks every
 * Table1 element of the parsed reply, copies the text of each recognised child tag into the
 * class's static fields, and copies those fields into the returned object. Because the fields are
 * static, their values outlive the call and are shared by every instance and thread. Only status
 * is cleared at the start of each call.
 */
package com.cts.soap;

import android.content.Context;
import android.util.Log;

import com.cts.db.Swac;
import com.cts.model.UserDetails;
import com.cts.swacpro.SplashActivity;

import java.io.IOException;
import java.io.StringReader;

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

public class CheckImeiClient {

	/**
	 * These static fields hold the most recently parsed values. If a tag is absent from a reply,
	 * the value from an earlier row or an earlier call stays in place.
	 */
	public static String imei = "";
	public static String userName = "";
	public static String memberId = "";
	public static String companyId = "";
	public static String password = "";
	public static String companyName = "";
	public static String versionType = "";
	public static String extraValue = "";
	public static String intervalTime = "";
	public static String startTime = "";
	public static String endTime = "";
	/**
	 * Unlike the other fields, status starts as null until the first checkImei call sets it to "".
	 */
	public static String status;

	private int rowCount;
	private int childNodeCount;
	public String SOAP_ACTION_URL = "http://tempuri.org/Pro_Check_IMEI";

	/**
	 * The envelope is sent unchanged as the request body to serverURL. Returns null when posting,
	 * reading or parsing fails. When the reply has no Table1 element, it returns a UserDetails on
	 * which no setter was called.
	 */
	public UserDetails checkImei(final Context context, String evelope,
			String serverURL) {
		UserDetails view = new UserDetails();
		CheckImeiClient.status = "";
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		// Connecting gives up after 8000 ms and a stalled read after 10000 ms; either one ends in
		// the catch block and a null result.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

		HttpPost httpPost = new HttpPost(serverURL);
		// The soapaction header tells the endpoint which operation the envelope is for.
		httpPost.setHeader("soapaction", SOAP_ACTION_URL);
		httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
		try {

			httpPost.setEntity(new StringEntity(evelope, HTTP.UTF_8));
			// The handler reads the body whatever the HTTP status is, so an error page or SOAP
			// fault is parsed too, and without a Table1 element the loop below never runs. The
			// bytes are decoded with the platform default charset.
			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
				public String handleResponse(final HttpResponse response)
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

			// The reply carries the user's password, so it is logged without it.
			String loggedResponses = responses.replaceAll("(?is)<PASSWORD>.*?</PASSWORD>", "<PASSWORD/>");
			// The exchange goes to the console only while this static flag is true.
			if (SplashActivity.isNavigationDone) {

				Log.v("............................................", "/n");
				Log.v("CheckIMEI envelop", evelope);
				Log.v("CheckIMEIService", loggedResponses);
			}
			if (Swac.isWriteLogEnabled(context)) {
				Swac.writeLog(
						"CheckIMEIService :" + "\n" + evelope + "\n"
								+ loggedResponses, context);
			}
			// getElementsByTagName finds Table1 at any depth below the root element, in document
			// order.
			NodeList userDetailsNodeList = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(responses))).getDocumentElement()
					.getElementsByTagName("Table1");
			rowCount = userDetailsNodeList.getLength();

			for (int i = 0; i < rowCount; ++i) {
				Node node = userDetailsNodeList.item(i);
				NodeList childNodeList = node.getChildNodes();
				childNodeCount = childNodeList.getLength();

				// Direct children include whitespace text nodes named "#text", which match no tag
				// and are skipped. For example, a line break before <IMEI>123</IMEI> inside Table1
				// gives two children, and only the second is read.
				for (int j = 0; j < childNodeCount; ++j) {
					Node childNode = childNodeList.item(j);
					String tagName = childNode.getNodeName();

					// Tag names compare case-insensitively, so "status" and "STATUS" both match.
					// The value is the first child's node value, and an empty element yields "".
					if (tagName.equalsIgnoreCase("Status")) {
						if (childNode.hasChildNodes()) {
							CheckImeiClient.status = childNode.getFirstChild()
									.getNodeValue();
						} else {
							CheckImeiClient.status = "";
						}
					} else if (tagName.equalsIgnoreCase("IMEI")) {
						if (childNode.hasChildNodes()) {
							CheckImeiClient.imei = childNode.getFirstChild()
									.getNodeValue();
						} else {
							CheckImeiClient.imei = "";
						}

					} else if (tagName.equalsIgnoreCase("USER_NAME")) {
						if (childNode.hasChildNodes()) {
							CheckImeiClient.userName = childNode.getFirstChild()
									.getNodeValue();
						} else {
							CheckImeiClient.userName = "";
						}
					} else if (tagName.equalsIgnoreCase("MEMBER_ID")) {
						if (childNode.hasChildNodes()) {
							CheckImeiClient.memberId = childNode.getFirstChild()
									.getNodeValue();
						} else {
							CheckImeiClient.memberId = "";
						}
					} else if (tagName.equalsIgnoreCase("COMPANY_ID")) {
						if (childNode.hasChildNodes()) {
							CheckImeiClient.companyId = childNode
									.getFirstChild().getNodeValue();
						} else {
							CheckImeiClient.companyId = "";
						}

					} else if (tagName.equalsIgnoreCase("PASSWORD")) {
						if (childNode.hasChildNodes()) {
							CheckImeiClient.password = childNode.getFirstChild()
									.getNodeValue();
						} else {
							CheckImeiClient.password = "";
						}
					} else if (tagName.equalsIgnoreCase("COMPANY_NAME")) {
						if (childNode.hasChildNodes()) {
							CheckImeiClient.companyName = childNode
									.getFirstChild().getNodeValue();
						} else {
							CheckImeiClient.companyName = "";
						}
					} else if (tagName.equalsIgnoreCase("Version_Type")) {
						if (childNode.hasChildNodes()) {
							CheckImeiClient.versionType = childNode
									.getFirstChild().getNodeValue();
						} else {
							CheckImeiClient.versionType = "";
						}
					}else if (tagName.equalsIgnoreCase("INTERVAL_TIME")) {
						if (childNode.hasChildNodes()) {
							CheckImeiClient.intervalTime = childNode
									.getFirstChild().getNodeValue();
						} else {
							CheckImeiClient.intervalTime = "";
						}
					}else if (tagName.equalsIgnoreCase("START_TIME")) {
						if (childNode.hasChildNodes()) {
							CheckImeiClient.startTime = childNode
									.getFirstChild().getNodeValue();
						} else {
							CheckImeiClient.startTime = "";
						}
					}else if (tagName.equalsIgnoreCase("END_TIME")) {
						if (childNode.hasChildNodes()) {
							CheckImeiClient.endTime = childNode
									.getFirstChild().getNodeValue();
						} else {
							CheckImeiClient.endTime = "";
						}
					}
					
				}
				// These setters run once per Table1 row, so with several rows the last row's
				// values end up in view.
				view.setCompanyId(companyId);
				view.setImei(imei);
				view.setPassword(password);
				view.setMemberId(memberId);
				view.setUserName(userName);
				view.setCompanyName(companyName);
				view.setVersionType(versionType);
				view.setStatus(extraValue);
				view.setIntervalTime(intervalTime);
				view.setStartTime(startTime);
				view.setEndTime(endTime);

			}
		} catch (Exception e) {
			if (Swac.isWriteLogEnabled(context)) {
				Swac.writeLog("ChangePasswordService Error:" + "\n"
						+ e.toString(), context);
			}
			e.printStackTrace();
			return null;
		} finally {
			// This runs on both the normal and the null-return path and shuts down the connection
			// manager of the client created for this call.
			httpClient.getConnectionManager().shutdown();
		}

		return view;
	}

}
