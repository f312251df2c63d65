/*
 * Submits a customer-entry SOAP envelope and returns the Result text from the reply.
 * submitCustomerEntry posts on a new HTTP client, logs the request and reply, and parses every
 * Table1 element, keeping the last Result value in an instance field that it returns. Any failure
 * returns null instead.
 */
package com.cts.soap;

import android.content.Context;
import android.util.Log;

import com.cts.db.Swac;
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

public class CustomerEntryClient {

    private int childNodeCount;
    private int rowCount;
    /**
     * This field persists between calls on the same instance, so a reply with no Result tag
     * returns whatever the previous call stored, or "" on the first call.
     */
    private String result = "";

    public String SOAP_ACTION_URL = "http://tempuri.org/Pro_TDetails_Insert";

    /**
     * Returns the Result text, or null if sending, reading or parsing throws.
     */
    public String submitCustomerEntry(final Context context, String envelope, String serverURL) {
        ArrayList<String> list = new ArrayList<String>();
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParameters = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
        // Allows 8000 ms to connect and 10000 ms between reads; a timeout ends in the null return.
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

        HttpPost httpPost = new HttpPost(serverURL);
        httpPost.setHeader("soapaction", SOAP_ACTION_URL);
        httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
        // Declared outside the try so the catch block can log whatever reply arrived. It stays ""
        // when the failure happens before the reply is read.
        String responses = "";
        try {

            StringEntity tmp = new StringEntity(envelope, HTTP.UTF_8);
            httpPost.setEntity(tmp);

            ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

                // The handler reads the body whatever the HTTP status is and decodes it with the
                // platform default charset.
                public String handleResponse(final HttpResponse response) throws IOException {
                    return readBody(response);
                }

                protected String readBody(HttpResponse response) throws IOException {
                    HttpEntity entity = response.getEntity();
                    StringBuffer sb = new StringBuffer();

                    byte[] b = EntityUtils.toByteArray(entity);
                    sb.append(new String(b, 0, b.length));

                    return sb.toString();
                }
            };

            responses = httpClient.execute(httpPost, responseHandler);

            if (SplashActivity.isNavigationDone) {

                Log.v("CustomerEntryenvelop", envelope);
                Log.v("CustomerEntryService", responses);
            }

            if (Swac.isWriteLogEnabled(context)) {
                Swac.writeLog("CustomerEntryService :" + "\n" + envelope + "\n" + responses, context);
            }

            // Table1 elements are found at any depth below the root, in document order.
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
                    // Tags match case-insensitively, and each match overwrites result, so the last
                    // row wins. For example, two rows with Result 1 and 0 return "0".
                    if (tagName.equalsIgnoreCase("Result")) {
                        if (childNode.hasChildNodes()) {
                            this.result = childNode.getFirstChild().getNodeValue();
                        } else {
                            this.result = "";
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the envelope and any partial reply are logged under the same heading as
            // a success.
            if (Swac.isWriteLogEnabled(context)) {
                Swac.writeLog("CustomerEntryService :" + "\n" + envelope + "\n" + responses,
                        context);
            }
            return null;
        } finally {
            // Shuts down the per-call client on both the success path and the failure path.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }

}
