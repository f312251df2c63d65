/*
 * Posts a caller-built SOAP envelope to the given URL and turns each Table1 row of the XML reply
 * into a ContactInfo holding its details, sent date and header text. A row is added only when its
 * Result cell reads Success, ignoring case. Cell values are first gathered into instance fields,
 * then copied into a new ContactInfo after each row's scan, so the fields act as scratch space
 * shared between rows and between calls. The method returns an empty list when no row qualifies
 * and null when anything throws, so callers can tell a failed call from an empty one.
 */
package com.cts.soap;

import android.content.Context;
import android.util.Log;

import com.cts.db.Swac;
import com.cts.model.ContactInfo;
import com.cts.swacpro.SplashActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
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
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ShowNotificationsService {

    public String soapAction = "http://tempuri.org/Pro_Show_Notifications";

    private int rowCount;
	private int childCount;
    /**
     * Scratch values for the row being read; they are never cleared, so a row missing a cell
     * inherits the value from the previous row or from the previous call on this instance.
     */
    private String details = "", sentDate = "", headerText = "", result = "";

    /**
     * Blocks on the network; Android rejects network calls on the main thread, which would show up
     * here as a null return.
     */
    public ArrayList<ContactInfo> showNotifications(final Context context,
                                                    String envelope, String url) {
		// Filled only after a successful parse; returned empty when the reply has no Success rows.
		ArrayList<ContactInfo> getNotificationsData = new ArrayList<>();
        DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpParams httpParams = httpClient.getParams();
		int timeoutConnection = 8000;
		// Gives up after 8 s trying to connect or 10 s without data while reading.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

        HttpPost httppost = new HttpPost(url);

		httppost.setHeader("soapaction", soapAction);
		httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
		try {
			StringEntity se = new StringEntity(envelope, HTTP.UTF_8);
			httppost.setEntity(se);

			ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
				@Override
				public String handleResponse(final HttpResponse response)
						throws IOException
				{
					StringBuffer response1 = new StringBuffer();

					HttpEntity entity = response.getEntity();

					// The body is taken in full whatever the HTTP status, decoded with the
					// platform default charset.
					byte[] result = EntityUtils.toByteArray(entity);

					response1 = response1.append(new String(result, 0,
							result.length));

					return response1.toString();

				}
			};

			String response = httpClient.execute(httppost,
					responseHandler);
			// Logs the request and reply to logcat only once the splash flow has set this flag.
			if (SplashActivity.isNavigationDone) {
				Log.v("Ntfctn_InternalService", envelope);
				Log.v("Ntfctn_InternalService", response.toString());
			}

			if (Swac.isWriteLogEnabled(context)) {
				Swac.writeLog("Notifications_InternalService :\n" + envelope + "\n"
						+ response.toString(), context);
			}

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            InputSource is = new InputSource();
            // Parses the response string directly, since it is already a String.
            is.setCharacterStream(new StringReader(response));

            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();

            // Table1 elements are found at any depth in document order, which is also the order of
            // the returned list.
            NodeList nl = rootElement.getElementsByTagName("Table1");
            rowCount = nl.getLength();

            for (int i = 0; i < rowCount; i++) {

                NodeList childNodes = nl.item(i).getChildNodes();
                childCount = childNodes.getLength();

                for (int j = 0; j < childCount; j++) {

                    Node childNode = childNodes.item(j);
                    String nodeName = childNode.getNodeName();
                    // Names match ignoring case; whitespace text nodes between cells match none of
                    // the four.
                    if (nodeName.equalsIgnoreCase("DETAILS")) {
                        if (childNode.hasChildNodes()) {
                            details = childNode.getFirstChild().getNodeValue();
                        } else {
                            details = "";
                        }
                    } else if (nodeName.equalsIgnoreCase("SENT_DATE")) {
                        if (childNode.hasChildNodes()) {
							sentDate = childNode.getFirstChild().getNodeValue();
						} else {
							sentDate = "";
						}
					} else if (nodeName.equalsIgnoreCase("HEADER_TEXT")) {
						if (childNode.hasChildNodes()) {
                            // Takes the first child's value only, so a cell whose first child is
                            // an element sets null.
                            headerText = childNode.getFirstChild().getNodeValue();
						} else {
                            headerText = "";
                        }
                    } else if (nodeName.equalsIgnoreCase("Result")) {
                        if (childNode.hasChildNodes()) {
							result = childNode.getFirstChild().getNodeValue();
						} else {
							result = "";
						}
					}
                }

                // The null check covers a Result cell whose first child is not text. Result also
                // carries over between rows: if the first row reads Success and the second has no
                // Result cell, the second row is added too, with whatever cells it supplied.
                if (result != null && result.equalsIgnoreCase("Success")) {
                    ContactInfo info = new ContactInfo();
                    info.setDetails(details);
                    info.setSentDate(sentDate);
                    info.setHeaderText(headerText);
                    getNotificationsData.add(info);
                }
            }
        } catch (Exception exception) {
            // Parse errors, timeouts and I/O failures all end here and discard any rows gathered
            // so far.
            exception.printStackTrace();
            return null;
        } finally {
            // Each call's client is shut down here, after success or failure.
            httpClient.getConnectionManager().shutdown();
        }
        return getNotificationsData;
    }

}
