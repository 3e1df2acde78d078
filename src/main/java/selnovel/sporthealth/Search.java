/*
 * Loads a class listing page in a WebView under a bar titled "Find Activity", whose back control
 * closes the screen. The page URL carries the network, stored user and favourite organization IDs.
 * A loading dialog opens before the load, and the last WebView client set hides it when the page
 * finishes. onResume alerts when there is no network connection.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class Search extends Activity {

	
	private WebView web_view;
	private TextView back,custom_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.standard_activity);

		Log.v("Navigation", "Search");
		back = (TextView) findViewById(R.id.back);
		custom_title= (TextView)findViewById(R.id.custom);
		custom_title.setText("Find Activity");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
				
			}
		});
		
		Functions.showDialog("Loading, Please wait...", Search.this);
		String FavoriteOrganizationID=SharedPreference.getValueFromStorage(getApplicationContext(), "FavoriteOrganizationID", SharedPreference.USER_PREF_NAME);
		web_view = (WebView) findViewById(R.id.webview);
		web_view.setWebViewClient(new WebViewClient());
		WebSettings settings = web_view.getSettings();
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptEnabled(true);
		String AppUserID= SharedPreference.getValueFromStorage(getApplicationContext(),  "AppUserID", SharedPreference.USER_PREF_NAME);
		// Query keys: n is Globals.NetworkID, a the stored AppUserID, c the stored
		// FavoriteOrganizationID. A missing stored value is appended as the text "null", since the
		// read returns null.
		web_view.loadUrl(Globals.BASE_URL2+"MobileClasses.aspx?n="+Globals.NetworkID+"&a="+AppUserID+"&c="+FavoriteOrganizationID);
	
		// Replaces the plain client set above, so this onPageFinished is what closes the loading
		// dialog.
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Functions.hideDialog();
			}

		});

	
		
	}
	
	@Override
	public void onResume() {

		super.onResume();
		// Checked on every resume, not only after creation.
		boolean connected = Functions.haveNetworkConnection(Search.this);
		if (!connected) {
			Functions.alertDialog(Search.this);
		}
	}
}
