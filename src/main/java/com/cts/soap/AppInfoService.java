/*
 * Posts a SOAP envelope to the given URL and turns each Table1 element in the reply into four list
 * entries. fetchAppInfo sends the request with fixed timeouts and reads the body in a response
 * handler. It then parses the body into a DOM and, for each Table1, appends VERSION_NAME,
 * BEGIN_DATE, END_DATE and DAYS_LEFT in that order. The four values pass through instance fields
 * that the parse loop fills and then copies into the list. Any failure is written to the app log
 * when logging is enabled and yields null, and the HTTP connection is shut down in every case.
 */
package com.cts.soap;

import android.content.Context;
import android.util.Log;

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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AppInfoService {

	/**
	 * These fields keep their values between Table1 elements and between calls on the same object.
	 * A field missing from a later Table1 therefore repeats the earlier value instead of resetting
	 * to empty.
	 */
	private String versionName = "", beginDate = "", endDate = "",daysLeft = ""; 
	private int tableCount,childCount; 
		//SOAP Action
		public String soapAction="http://tempuri.org/Pro_App_Info";
		
		/**
		 * Returns four strings per Table1, so two Table1 elements give a list of 8, with the
		 * second set at indexes 4 to 7. The list is empty when the reply has no Table1, and the
		 * method returns null on any network or parse error. It blocks until the reply arrives or
		 * a timeout expires.
		 */
		public ArrayList<String> fetchAppInfo(Context context,String envelope,String webserviceUrl) {
			ArrayList<String> list = new ArrayList<String>();
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParameters = httpClient.getParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			int timeoutConnection = 8000;
			HttpConnectionParams
					.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// Sends the Expect: 100-continue header, so the server can refuse the request before
			// the envelope body goes out.
			HttpProtocolParams.setUseExpectContinue(httpClient.getParams(),
					true);
			HttpPost httppost = new HttpPost(webserviceUrl);

			// SOAP 1.1 identifies the called operation through this header.
			httppost.setHeader("soapaction", soapAction);
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");

			try {
				StringEntity se = new StringEntity(envelope, HTTP.UTF_8);
				httppost.setEntity(se);

				// Response handler
				ResponseHandler<String> rh = new ResponseHandler<String>() {
					// invoked when client receives response
					public String handleResponse(HttpResponse response) throws IOException {

						
						return readResponse(response);
					}

					public String readResponse(HttpResponse response) throws IOException {

						HttpEntity entity = response.getEntity();

						StringBuffer out = new StringBuffer();
						byte[] b = EntityUtils.toByteArray(entity);
						// Decodes the whole body with the platform default charset.
						String responseBody = new String(b, 0, b.length);
						out.append(responseBody);
						
						

						return out.toString();

					}
				};

				String response = httpClient.execute(httppost,rh);
				 // The request and the reply are logged only after the flag in SplashActivity is
				 // set.
				 if(SplashActivity.isNavigationDone){
					Log.v("AppInfoService", envelope);
					Log.v("AppInfoService", response);
				 }
				 
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// With DOCTYPE declarations refused, a reply that contains one fails to parse
					// and ends in the catch below, so no DTD or external entity is processed.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
					// parser does not support the feature; it is left as is
				}
				DocumentBuilder builder = null;
				builder = factory.newDocumentBuilder();
				Document doc = builder.parse(new InputSource(new StringReader(
						response)));
				Element element = doc.getDocumentElement();
				// getElementsByTagName searches the whole tree, so Table1 elements at any depth
				// are included, in document order.
				NodeList tableList = element.getElementsByTagName("Table1");
				tableCount = tableList.getLength();
				for (int tableIndex = 0; tableIndex < tableCount; tableIndex++) {
					Node tableitermNode = tableList.item(tableIndex);
					NodeList tableNode = tableitermNode.getChildNodes();
					childCount = tableNode.getLength();
					for (int i = 0; i < childCount; i++) {
						Node node = tableNode.item(i);
						String name = node.getNodeName();
						// Names are compared ignoring case. Only the first child node's value is
						// taken, and an element with no children gives an empty string.
						if (name.equalsIgnoreCase("VERSION_NAME")) {
							Boolean hasChild = node.hasChildNodes();
							if (hasChild) {
								versionName = node.getFirstChild()
										.getNodeValue();
							} else
								versionName = "";
						} else if (name.equalsIgnoreCase("BEGIN_DATE")) {
							Boolean hasChild = node.hasChildNodes();
							if (hasChild) {
								beginDate = node.getFirstChild().getNodeValue();
							} else
								beginDate = "";
						} else if (name.equalsIgnoreCase("END_DATE")) {
							Boolean hasChild = node.hasChildNodes();
							if (hasChild) {
								endDate = node.getFirstChild().getNodeValue();
							} else
								endDate = "";
						} else if (name.equalsIgnoreCase("DAYS_LEFT")) {
							Boolean hasChild = node.hasChildNodes();
							if (hasChild) {
								daysLeft = node.getFirstChild().getNodeValue();
							} else
								daysLeft = "";
						} 
					}
					
					// Appended once per Table1, always in this order, so a caller reads value k of
					// row r from index 4*r + k.
					list.add(versionName);
					list.add(beginDate);
					list.add(endDate);
					list.add(daysLeft);
				}
			} catch (Exception e) {
				if(Swac.isWriteLogEnabled(context)){
					Swac.writeLog("CheckIMEIService Error:\n"+e.toString(), context);
				}
				e.printStackTrace();
				// Returns null rather than a partial list, so callers must check for null.
				return null;
			}finally{
				// Runs on success, on failure and on the early return alike, releasing the
				// connection.
				httpClient.getConnectionManager().shutdown();
			}
			return list;
			
		}	
}
