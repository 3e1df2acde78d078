/*
 * Sign-up screen that checks a member barcode against a last name before moving on to member
 * sign-up. The barcode can be typed or filled in by a camera scan: the scan button starts a
 * scanner activity for a result, and onActivityResult copies the decoded text into the field. The
 * sign-up button posts the barcode through the shared Volley queue. If the returned LastName
 * matches the typed one, ignoring case, the full reply goes to Member_signup; otherwise errors
 * appear on the fields. Other controls open an email chooser to the support address or close the
 * screen.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.microblink.activity.Pdf417ScanActivity;
import com.microblink.recognizers.barcode.bardecoder.BarDecoderRecognizerSettings;
import com.microblink.recognizers.barcode.pdf417.Pdf417RecognizerSettings;
import com.microblink.recognizers.barcode.pdf417.Pdf417ScanResult;
import com.microblink.recognizers.barcode.usdl.USDLRecognizerSettings;
import com.microblink.recognizers.barcode.zxing.ZXingRecognizerSettings;
import com.microblink.recognizers.settings.GenericRecognizerSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.results.barcode.BarcodeDetailedData;

import java.util.HashMap;

import selnovel.sporthealth.api.CustomRequest;
import selnovel.sporthealth.api.MyVolley;

import org.json.JSONObject;

public class SignUp extends Activity {

	private String TAG="checkbarcode";
	private Context context;
	private EditText barcodefield, lnamefield;
	private TextView support_email;
	private Button scan, signupbtn;
	private TextView back;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sing_up);
		Log.v("Navigation", "SignUp");
		// Kept so the anonymous listeners below can build intents with this activity as context.
		context=this;
		barcodefield=(EditText)findViewById(R.id.user_name);
		lnamefield=(EditText)findViewById(R.id.paswrd);
		support_email=(TextView)findViewById(R.id.supp_link);
		signupbtn=(Button)findViewById(R.id.sign_up);
		back=(TextView)findViewById(R.id.back);
		support_email.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] recipients = {getResources().getString(R.string.support_url)};
				// The recipient comes from the support_url string resource. The type
				// message/rfc822 limits the chooser to apps that handle email messages.
				Intent email = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
				email.setType("message/rfc822");
				email.putExtra(Intent.EXTRA_EMAIL, recipients);
				try {
					startActivity(Intent.createChooser(email, "Choose an email client from..."));
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(SignUp.this, "No email client installed.", Toast.LENGTH_LONG).show();
				}

			}
		});
		back.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		scan=(Button)findViewById(R.id.scan);
		scan.setOnClickListener( new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// All scanner options travel as intent extras. The four recognizer settings let
				// one scan read PDF417, Code39, Code128, QR, ITF and USDL barcodes.
				Intent intent = new Intent(context, Pdf417ScanActivity.class);

				intent.putExtra("EXTRAS_LICENSE_KEY", "YOUR-MICROBLINK-LICENSE-KEY");

				// Pdf417Recognizer and BarDecoderRecognizer can be simply created by their constructors
				Pdf417RecognizerSettings pdf417RecognizerSettings = new Pdf417RecognizerSettings();
				// allow barcodes without a quiet zone
				pdf417RecognizerSettings.setNullQuietZoneAllowed(true);

				BarDecoderRecognizerSettings oneDimensionalRecognizerSettings = new BarDecoderRecognizerSettings();
				// enable retrieving Code39 barcode data
				oneDimensionalRecognizerSettings.setScanCode39(true);

				// enable retrieving Code128 barcode data
				oneDimensionalRecognizerSettings.setScanCode128(true);

				USDLRecognizerSettings usdlRecognizerSettings = new USDLRecognizerSettings();
				ZXingRecognizerSettings zXingRecognizerSettings = new ZXingRecognizerSettings();
				zXingRecognizerSettings.setScanQRCode(true);
				zXingRecognizerSettings.setScanITFCode(true);



				// create an array of settings
				RecognizerSettings[] settArray = new RecognizerSettings[]{pdf417RecognizerSettings, oneDimensionalRecognizerSettings, zXingRecognizerSettings, usdlRecognizerSettings};

				intent.putExtra("EXTRAS_RECOGNIZER_SETTINGS_ARRAY", settArray);
				GenericRecognizerSettings genericSettings = new GenericRecognizerSettings();
				// One camera frame can yield several results, and onActivityResult loops over all
				// of them.
				genericSettings.setAllowMultipleScanResultsOnSingleImage(true);
				intent.putExtra("EXTRAS_GENERIC_SETTINGS", genericSettings);

				// you can enable or disable pinch to zoom for scan activity
				final boolean ALLOW_PINCH_TO_ZOOM = true;
				// you can enable showing focus rectangle for scan activity
				final boolean SHOW_FOCUS_RECTANGLE = true;

				intent.putExtra("EXTRAS_ALLOW_PINCH_TO_ZOOM", ALLOW_PINCH_TO_ZOOM);
				intent.putExtra("EXTRAS_SHOW_FOCUS_RECTANGLE", SHOW_FOCUS_RECTANGLE);




				//start the scan activity
				startActivityForResult(intent, 0);
			}
		});

signupbtn.setOnClickListener( new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Only lengths are checked, so a field holding just spaces passes and is sent as typed.
		if (barcodefield.getText().length() > 0 && lnamefield.getText().length()>0) {
			String barcode=barcodefield.getText().toString();
			String lname=lnamefield.getText().toString();
			Log.d("barcode   ",""+barcode +"========"+lname);
			checkbarcodename(barcode, lname);
		}else {
			// These are two separate ifs, not else-if, so both fields get an error when both are
			// empty.
			if (barcodefield.getText().length()==0){
		barcodefield.setError(getResources().getString(R.string.barcode_empty));
			}if (lnamefield.getText().length()==0){
				lnamefield.setError(getResources().getString(R.string.lastname_empty));
			}

		}

	}
});	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-null result intent is handled, whatever the request or result code.
		if (data != null) {
			Parcelable[] resultArray = data.getParcelableArrayExtra("EXTRAS_RECOGNITION_RESULT_LIST");
			// Only PDF417 results are used, and each one overwrites the field, so with several
			// results the last one wins.
			for (Parcelable p : resultArray) {
				if (p instanceof Pdf417ScanResult) {
					Pdf417ScanResult result = (Pdf417ScanResult) p;
					BarcodeDetailedData rawData = result.getRawData();

					// Takes the third colon-separated piece of the raw data's text form; for "a:b:
					// 12345" the field gets "12345" after trim.
					Log.d("barcode   ",""+rawData.toString().split(":")[2]);
					barcodefield.setText(rawData.toString().split(":")[2].trim());
				}
			}
		}
	}


	/**
	 * Only the barcode is sent; the last name is compared locally against the LastName in the
	 * reply.
	 */
	public void checkbarcodename(final String barcode,final String lname){

		Functions.showDialog(getResources().getString(R.string.signingupnow),SignUp.this);
		HashMap<String, String> param = new HashMap<>();
		param.put("Barcode", barcode);

		Log.d("URL ", "" + Globals.checkbarcode);
		// Splash calls MyVolley.init when this queue is null, so the shared queue is set up there.
		RequestQueue queue = MyVolley.getRequestQueue();

		CustomRequest crq = new CustomRequest(Request.Method.POST,
				Globals.checkbarcode, param,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The dialog is closed first so it goes away on every branch,
							// including the catch.
							Functions.hideDialog();


							Log.d("Response===============", "" + response);

							// The comparison ignores case, so "Smith" typed against a returned
							// "SMITH" matches. A reply without LastName makes getString throw into
							// the catch.
							if (response.getString("LastName").toLowerCase().equals(lname.toLowerCase())) {
								Intent intent = new Intent(context, Member_signup.class);
								Bundle b = new Bundle();
								// The whole reply is passed to Member_signup as JSON text under
								// the key "userData".
								b.putString("userData",response.toString());
								intent.putExtras(b);
								startActivity(intent);

							} else {
								lnamefield.setError(getResources().getString(R.string.lastnamenotmatch));

							}

						} catch (Exception e) {
							Log.d(" catch Response======", "" + e);
							// an answer without the member's last name: no member has this barcode
							barcodefield.setError(getResources().getString(R.string.barcode_error));
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Functions.hideDialog();
				Log.d("Error response network1", "" + volleyError);

				// With no networkResponse, for example on a timeout, the barcode field shows an
				// error. When an HTTP reply did arrive, only a log line is written.
				if (volleyError.networkResponse == null) {
					barcodefield.setError(getResources().getString(R.string.barcode_error));
					if (volleyError.getClass().equals(TimeoutError.class)) {

						Log.d("Error response network2", "" + volleyError.networkResponse);
					}
				} else {
					Log.d("Error response network3", "" + volleyError.networkResponse);
				}
			}
		},TAG
		);

		queue.add(crq);
	}

}
