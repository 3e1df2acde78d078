/*
 * Base class for data objects that post form-encoded data with Apache HttpClient and return the
 * reply body as text. postData sends a caller-built list of name-value pairs to serverBaseURL,
 * while postData1 wraps one string under the name "Packet" and posts it to serverBaseURL plus
 * remoteFileName. Both block until the reply arrives and use 15-second timeouts. On any failure or
 * any status other than 200 they return an empty string, so callers must read "" as "no data".
 * decodeJsonResponse turns a JSON array of field/value objects into a two-column table.
 */
package selnovel.sporthealth.datatransterinterface;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import selnovel.sporthealth.Globals;
import selnovel.sporthealth.SharedPreference;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTransferInterface 
{
	/**
	 * Set by the one-argument constructor; stays null with the no-argument constructor.
	 */
	public Context DTIContext = null;
	private String packetName = "Packet";
	/**
	 * Path suffix that subclasses set; only postData1 appends it to serverBaseURL.
	 */
	public String remoteFileName = "";
	
	final String FavoriteOrganizationID = SharedPreference.getValueFromStorage(DTIContext,"FavoriteOrganizationID",SharedPreference.USER_PREF_NAME);
	
	/**
	 * Built from Globals.NetworkID when the instance is created, so a later change to NetworkID
	 * does not reach an existing instance.
	 */
	private String serverBaseURL = "http://ws.service.example/OrganizationService.asmx/OrganizationGet?networkID="+ Globals.NetworkID +"&organizationID=90";
	
	public DataTransferInterface(){
	}
	
	public DataTransferInterface(Context ctx){
		this.DTIContext=ctx;
	}
	public boolean cancelRequest(){
		boolean requestCanceled=false;
		
	return requestCanceled;

	}

    /**
     * Returns the full body only for a 200 reply. It returns "" when encoding fails, the server
     * answers 408 or another status, or any exception is thrown. When sendValuePair is false, the
     * pairs are ignored and the POST goes out without a body.
     */
    public String postData(List<NameValuePair> jsonData,boolean sendValuePair) {
		String resText = "";
		try {
		    
			List<NameValuePair> dataValuePair = jsonData;		
			
			DefaultHttpClient httpclient = new DefaultHttpClient();			
			String wURL = this.serverBaseURL;
			
			
			Log.d("URL", wURL);										
			HttpParams params = httpclient.getParams(); 
			// Both the connect timeout and the per-read socket timeout are 15000 ms, so a stalled
			// server makes this return "" after about 15 seconds without data.
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			Log.v("httppost","HTTP request is sending");
			
			HttpPost httppost = new HttpPost(wURL);
			
			    if(sendValuePair){
			    	try {
						httppost.setEntity(new UrlEncodedFormEntity(dataValuePair,"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						Log.d("Encoding Problem : ", "set valid encoding for http request.... UnsupportedEncodingException  "); 
						e.printStackTrace();
						return "";
					}
			    }
	
			// execute blocks the calling thread; on the Android main thread the platform throws
			// instead, and the final catch turns that into "".
			HttpResponse response = httpclient.execute(httppost);
			Header[] headers = response.getAllHeaders();
			for (Header header : headers) {
				Log.v("Key : " + header.getName(), " ,Value : " + header.getValue());
			}
			
			int status = response.getStatusLine().getStatusCode();
			if ( status == HttpStatus.SC_REQUEST_TIMEOUT ) {//request timed out
				return "";
			}  
			if ( status == HttpStatus.SC_OK ) {
				if(response!=null && response.equals("")){
					Log.v("response", "Response empty");
					return "";
				}
				InputStream is = response.getEntity().getContent();				
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(20);
				int current = 0;
				// Copies the body one byte at a time into a buffer that starts at 20 bytes and
				// grows as needed.
				while((current = bis.read()) != -1){
					baf.append((byte)current);
				}
				// Decodes the bytes with the platform default charset, not the charset named in
				// the response headers.
				resText = new String(baf.toByteArray());
				is.close();
				bis.close();
				baf.clear();
				Log.v("httppost","HTTP response recieved");				
			}
		} catch (ClientProtocolException e) {
			// Each specific catch only logs its own message and yields "". They sit before
			// IOException because each is a subclass of it, and Java rejects a subclass catch
			// placed after its superclass.
			Log.d("C P E : ", "Client Protocol Exception..... check webaddress and port  "); 
			e.printStackTrace();
			resText = "";
		} catch (UnknownHostException e) {
			Log.d("Unknown Host E : ",  "Unknown Host Exception........ server is not responding.Check u have internet connection... "); 
			e.printStackTrace();
			resText = "";
		}		
		catch (HttpHostConnectException e) {
			Log.d("HttpHostConnectException", "Connection to required url");
			e.printStackTrace();			
			resText = "";
		}
		catch (SocketException e) {
			Log.d("SocketExcetion", "Socket closed ");
			e.printStackTrace();			
			resText = "";
		}	
		catch (IOException e) {	
			Log.d("I O E : ", "Input output exception........ check server is running properly... "); 
			e.printStackTrace();
			resText = "";
		}
		catch (Exception e) {	
			Log.d("exception : ", "threading problem.."); 
			e.printStackTrace();
			resText = "";
		}
		return resText;
	}
    	
 /**
  * Same flow and failure results as postData, but the body is always the single form pair
  * Packet=jsonData, and remoteFileName is appended to the URL; with remoteFileName "", the URL is
  * just serverBaseURL.
  */
 public String postData1(String jsonData,boolean sendValuePair) {
		String resText = "";
		try {
		    
			List<NameValuePair> dataValuePair = new ArrayList<NameValuePair>(1);
			dataValuePair.add(new BasicNameValuePair(packetName, jsonData));
			
			DefaultHttpClient httpclient = new DefaultHttpClient();			
			String wURL = this.serverBaseURL + remoteFileName;
						
			Log.d("URL", wURL);										
			HttpParams params = httpclient.getParams(); 
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			Log.v("httppost","HTTP request is sending");
			
			HttpPost httppost = new HttpPost(wURL);
			
			    if(sendValuePair){
			    	try {
						httppost.setEntity(new UrlEncodedFormEntity(dataValuePair,"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						Log.d("Encoding Problem : ", "set valid encoding for http request.... UnsupportedEncodingException  "); 
						e.printStackTrace();
						return "";
					}
			    }
	
			HttpResponse response = httpclient.execute(httppost);
			Header[] headers = response.getAllHeaders();
			for (Header header : headers) {
				Log.v("Key : " + header.getName(), " ,Value : " + header.getValue());
			}
			
			int status = response.getStatusLine().getStatusCode();
			if ( status == HttpStatus.SC_REQUEST_TIMEOUT ) {//request timed out
				return "";
			}  
			if ( status == HttpStatus.SC_OK ) {
				if(response!=null && response.equals("")){
					Log.v("response", "Response empty");
					return "";
				}
				InputStream is = response.getEntity().getContent();				
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(20);
				int current = 0;
				while((current = bis.read()) != -1){
					baf.append((byte)current);
				}
				resText = new String(baf.toByteArray());
				is.close();
				bis.close();
				baf.clear();
				Log.v("httppost","HTTP response recieved");				
			}
		} catch (ClientProtocolException e) {
			Log.d("C P E : ", "Client Protocol Exception..... check webaddress and port  "); 
			e.printStackTrace();
			resText = "";
		} catch (UnknownHostException e) {
			Log.d("Unknown Host E : ",  "Unknown Host Exception........ server is not responding.Check u have internet connection... "); 
			e.printStackTrace();
			resText = "";
		}		
		catch (HttpHostConnectException e) {
			Log.d("HttpHostConnectException", "Connection to required url");
			e.printStackTrace();			
			resText = "";
		}
		catch (SocketException e) {
			Log.d("SocketExcetion", "Socket closed ");
			e.printStackTrace();			
			resText = "";
		}	
		catch (IOException e) {	
			Log.d("I O E : ", "Input output exception........ check server is running properly... "); 
			e.printStackTrace();
			resText = "";
		}
		catch (Exception e) {	
			Log.d("exception : ", "threading problem.."); 
			e.printStackTrace();
			resText = "";
		}
		return resText;
	}

    /**
     * Builds a form-encoded string, joining pairs with "&" and UTF-8-encoding names and values.
     * For example, (a,"1") and (b,"x y") give "a=1&b=x+y", and an empty list gives "".
     */
    private String getQuery(List<? extends NameValuePair> nameValuePairs) throws UnsupportedEncodingException
    {

        StringBuilder result = new StringBuilder();
        boolean first = true;
        
        for (NameValuePair pair : nameValuePairs)
        {
            if (first)
                first = false;                
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }
   
	/**
	 * Expects an array of objects with "field" and "value" keys, so [{"field":"a","value":"b"}]
	 * gives {{"a","b"}}. Returns null when res is not a JSON array. If an element lacks a key,
	 * rows from that element on stay filled with nulls.
	 */
	public String[][] decodeJsonResponse(String res){
		String[][] responseArray = null;
		try {
			JSONArray arr = new JSONArray(res);
			int row = arr.length();
			int column = 2;
			responseArray = new String[row][column];
			
			for (int i = 0; i < row; i++) {
				JSONObject childObj = arr.getJSONObject(i);
				responseArray[i][0] = childObj.getString("field");
				responseArray[i][1] = childObj.getString("value");
			}
		} catch (JSONException e) {
			Log.v("DTI_JSON_EXCEPTION",e.getMessage());
		}
		return responseArray;
	}

}
