/*
 * Volley request whose response body must be a JSON array. It carries the caller's parameter map
 * and decodes the response bytes with the charset from the response headers. A parsed JSONArray
 * goes to the supplied listener, while a decoding or JSON failure reaches the error listener as a
 * ParseError. Both constructors tag the request so callers can cancel it by group, and both give
 * it a single-attempt retry policy.
 */
package selnovel.sporthealth.api;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomRequestJsonArray extends Request<JSONArray> {
	private Response.Listener<JSONArray> listener;
	private Map<String, String> params;
	private com.android.volley.Response.ErrorListener ErrorListener;

	public CustomRequestJsonArray(String url, Map<String, String> params,
            Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener, 
            String tag) { 
		// Defaults to GET; the second constructor lets the caller choose the HTTP method.
		super(Method.GET, url, errorListener);
		this.listener = responseListener;
		this.params = params;
		setTag(tag);
		 // A 70000 ms timeout with 0 retries means one attempt that can wait about 70 seconds
		 // before Volley reports a timeout.
		 setRetryPolicy(new DefaultRetryPolicy(70000, 0,
				 DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 

	}

	public CustomRequestJsonArray(int method, String url,
			Map<String, String> params, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener,
            String tag) {
		super(method, url, errorListener);
		this.listener = responseListener;
		this.params = params;
		setTag(tag);
		 setRetryPolicy(new DefaultRetryPolicy(70000, 0,
				 DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 

	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Volley encodes this map into the body only for methods that send one, such as POST; a
		// null or empty map sends no body.
		return params;
	}

	@Override
	protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
		Response result;
		try {
			 String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// Cache headers are parsed as well, so Volley's cache can keep the reply according to
			// its HTTP caching headers.
			result = Response.success(new JSONArray(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			Log.d("testing error 1 ", " " + e.getMessage());
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			Log.d("testing error 2 ", " " + je.getMessage());
			result = Response.error(new ParseError(je));
		}

		return result;
	}

	@Override
	protected void deliverResponse(JSONArray response) {
		listener.onResponse(response);

	}

}
