/*
 * Launch screen that either logs in with stored credentials or, after a pause, opens the selection
 * screen. onCreate makes sure the shared Volley queue exists. It calls makeLogin when both a
 * stored username and password are non-empty; otherwise, or on any exception, a Task thread waits
 * and starts Main_selection. A successful login saves the user JSON and opens Home unless
 * AppUserID is "0" or missing, which falls back to Task, as does any network error.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import selnovel.sporthealth.api.CustomRequest;
import selnovel.sporthealth.api.MyVolley;

import org.json.JSONObject;

public class Splash extends Activity {
	/**
	 * Milliseconds the Task thread sleeps: 4000 ms is 4 seconds.
	 */
	private int SPLASH_SHOW_TIME = 4000;
	private String regId;
	private Context context;
	String TAG = "Splash";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		context=this;

		// Created only when absent, so this screen and later ones such as SignUp find a queue.
		if (MyVolley.getRequestQueue() == null  ) {
			MyVolley.init(this);

		}

		try {
			final String user_checker_name = SharedPreference.getValueFromStorage(getApplicationContext(),  "username", SharedPreference.USER_PREF_NAME);
			final String user_checker_password = SharedPreference.getValueFromStorage(getApplicationContext(), "password", SharedPreference.USER_PREF_NAME);
			SharedPreference.getValueFromStorage(getApplicationContext(), "AppUserID", SharedPreference.USER_PREF_NAME);

			// Both values must be non-null and non-empty; a missing key reads as null.
			if (user_checker_name != null && !user_checker_name.equals("") && user_checker_password !=null && !user_checker_password.equals("")) {
				Log.d("checking user data ?",user_checker_name);
				makeLogin(user_checker_name, user_checker_password);
			}else {
				new Thread(new Task()).start();
			}

		} catch (Exception e) {

			new Thread(new Task()).start();

		}





	}

	public void makeLogin(String name, String password) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("Login",name);
		param.put("Password", password);

		RequestQueue queue = MyVolley.getRequestQueue();

		CustomRequest crq = new CustomRequest(Request.Method.POST,
				"https://ws.sportsapp.example/appuserservice.asmx/AppUserLoginSH",
				param, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Logger.json("api:params Login", "" + response);

				// Static fields on Login get the member and session IDs; optString yields "" for
				// absent keys.
				Login.member_ID = response.optString("MemberID");
				Login.Session_ID = response.optString("SessionID");
				// Saved before the branch, so both outcomes keep whatever fields were copied; a
				// missing field stops the copy at that point.
				SharedPreference.SaveUserJsonToStorage(Splash.this.getApplicationContext(),response, SharedPreference.USER_PREF_NAME);
				// The default "0" makes a missing AppUserID count like "0", so {"MemberID":"7"}
				// takes the Task path.
				if (response.optString("AppUserID", "0").equals("0")) {
					new Thread(new Task()).start();
				} else if (response.toString().length()>0){
					Intent intent = new Intent(getApplicationContext(), Home.class);
					startActivity(intent);
					finish();
				}

				Functions.hideDialog();

			}
		},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Functions.hideDialog();

						// The toast appears only for connection failures; both branches then run
						// the same delayed fallback.
						if (volleyError.toString().contains("java.net.ConnectException")) {
							Functions.showToast(Splash.this,
									"Please connect to internet");
							new Thread(new Task()).start();
						} else {
							new Thread(new Task()).start();
						}
					}
				}, "LOGIN");

			queue.add(crq);
	}




	@Override
	public void onResume() {

		super.onResume();
		boolean connected = Functions.haveNetworkConnection(Splash.this);
		if (!connected) {
			Functions.alertDialog(Splash.this);
		}
	}

	/**
	 * Runs on its own thread so the sleep does not block the UI. An interruption just ends the
	 * wait early, and finish() then removes the splash.
	 */
	class Task implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(SPLASH_SHOW_TIME);
			} catch (InterruptedException e) {
			}
			Intent intent = new Intent(getApplicationContext(), Main_selection.class);
			startActivity(intent);
			finish();
		}
	}
}
