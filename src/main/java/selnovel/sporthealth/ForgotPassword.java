/*
 * Shows this network's password recovery page in a WebView behind a loading dialog that closes
 * when the page finishes. The back label only finishes the activity, and onResume shows an alert
 * when there is no network connection.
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

public class ForgotPassword extends Activity {

    private TextView back;
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        Log.v("Navigation", "ForgotPassword");
        // The dialog is shown before the WebView starts loading, and only the onPageFinished
        // callback below hides it.
        Functions.showDialog("Loading, Please wait...", this);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        web_view = (WebView) findViewById(R.id.webview);
        web_view.setWebViewClient(new WebViewClient());
        WebSettings settings = web_view.getSettings();
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);

        // Only NetworkID goes into the query; this page needs no stored user value.
        web_view.loadUrl(Globals.BASE_URL2 + "MobileForgotPassword.aspx?n=" + Globals.NetworkID);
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
        boolean connected = Functions.haveNetworkConnection(this);
        if (!connected) {
            Functions.alertDialog(this);
        }

    }
}
