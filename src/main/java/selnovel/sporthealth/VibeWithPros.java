/*
 * Shows a server web page inside a WebView, under a title bar whose back control closes the
 * activity. onCreate shows a loading dialog, builds the page address from Globals.NetworkID and
 * the stored AppUserID, and hides the dialog once the page finishes loading. onResume checks
 * connectivity each time the activity comes to the foreground.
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

public class VibeWithPros extends Activity {
    private TextView back,custom_title;
    private WebView web_view;

	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.standard_activity);
	        Log.v("Navigation", "VibeWithPros"); 
	        back = (TextView) findViewById(R.id.back); 
	        custom_title = (TextView) findViewById(R.id.custom);
	        custom_title.setText("Vibe With Pros"); 
	       	back.setOnClickListener(new View.OnClickListener() {
	   			@Override
	   			public void onClick(View v) { 
	   				finish();
	   			}
	   		});
	   		
	   		// The dialog opened here stays up until onPageFinished below calls hideDialog, so it
	   		// covers the whole first page load.
	   		Functions.showDialog("Loading, Please wait...", this); 
	   		String AppUserID = SharedPreference.getValueFromStorage(getApplicationContext(),"AppUserID",SharedPreference.USER_PREF_NAME);
	        web_view = (WebView) findViewById(R.id.webview);
	   		web_view.setWebViewClient(new WebViewClient());
	   		WebSettings webSettings = web_view.getSettings();
	   		webSettings.setPluginState(WebSettings.PluginState.ON);
	   		webSettings.setJavaScriptEnabled(true);
	   		web_view.loadUrl(Globals.BASE_URL2 + "FindPros.aspx?n="+Globals.NetworkID+"&a="+AppUserID);
	   		
	   		// This client replaces the plain one set above, so it is the one that receives
	   		// onPageFinished. As a WebViewClient, it also keeps followed links inside this view.
	   		web_view.setWebViewClient(new WebViewClient() { 
	   		@Override
	   		public void onPageFinished(WebView view, String URL) { 
	   		Functions.hideDialog(); 
	   		} 
	   		});
	   		
 
	    }
	 
	    @Override
	    public void onResume(){
	    	super.onResume();
	    	boolean connected = Functions.haveNetworkConnection(this);
	        // This check runs on every resume, not only the first start, so coming back to the
	        // screen without a network raises the alert again.
	        if(!connected){
	         Functions.alertDialog(this);
	        }
	       }
}
