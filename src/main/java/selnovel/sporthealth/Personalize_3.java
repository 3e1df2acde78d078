/*
 * Collects height in feet and inches and weight, prefilled from the user JSON passed in extras,
 * then posts the full user record to the account update service. Stored height is in centimetres,
 * so it is turned into feet and inches for the fields and back into centimetres before sending.
 * The gender, birthday and focus areas gathered by earlier screens are read once in onCreate and
 * sent unchanged. On a reply, the returned JSON is saved as the stored user and Home opens on a
 * fresh task. On timeout or no network it stays here; on any other error it saves the JSON it was
 * given and still opens Home.
 */
package selnovel.sporthealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;

import selnovel.sporthealth.api.CustomRequest;
import selnovel.sporthealth.api.MyVolley;

import org.json.JSONException;
import org.json.JSONObject;

public class Personalize_3 extends AppCompatActivity {

    /**
     * Passed to CustomRequest as the request tag for this update.
     */
    private String TAG = "updateaccountdone";
    private Button done;
    private TextView back;
    private TextView skip;
    private EditText heightFt;
    private EditText heightIn;
    private  EditText weight;
    private Context context;
    private JSONObject userData;
    private String height;
    private String birthday;
    private String focus_area;
    private String gender;
    private Bundle extras;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalise_3);
        context = this;

        done = (Button) findViewById(R.id.done);
        back = (TextView) findViewById(R.id.back);
        heightFt = (EditText) findViewById(R.id.htFt);
        heightIn = (EditText) findViewById(R.id.htIn);
        weight = (EditText) findViewById(R.id.w8);

        extras = getIntent().getExtras();
        // JSON text of the current user. userData is parsed from it below and later supplies
        // AppUserID, FirstName and LastName.
        String res = extras.getString("userData");
        gender = extras.getString("gender");
        // The birthday arrives under "BD" and is sent as DOB exactly as received.
        birthday=extras.getString("BD");
        focus_area = extras.getString("focusAreas");


        skip = (TextView)findViewById(R.id.skip_btn1);

        // Skip opens Home without posting anything, so nothing entered on this screen is saved.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(context,Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        try {
            userData = new JSONObject(res);
            weight.setText(userData.getString("Weight"));

            String height = userData.getString("Height");
            // For example, a stored "170" becomes 170 / 2.54 = 66.93, rounded to 67 inches.
            float cm = Float.parseFloat(height);
            // 2.54 cm to the inch, 12 inches to the foot
            int inches = Math.round(cm / 2.54f);
            Log.d("inches", "" + inches);
            // Integer division gives the feet: 67 / 12 = 5.
            heightFt.setText("" + inches / 12);

            // The remainder gives the inches: 67 % 12 = 7, so 170 cm shows as 5 ft 7 in.
            heightIn.setText("" + inches % 12);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Converts the prefilled fields back to centimetres: (5 * 12 + 7) * 2.54 = 170.18, rounded
        // to 170. The round trip can shift a value by a centimetre; 171 cm also shows as 5 ft 7 in
        // and comes back as 170. The done handler recomputes height before sending.
        double h = (Integer.parseInt(heightFt.getText().toString()) * 12 + Integer.parseInt(heightIn.getText().toString())) * 2.54;
        int n = (int) Math.round(h);
        this.height = String.valueOf(n);
        Log.d("Height", "  " + n);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int inchHeight, ftHeight;
                try {
                    inchHeight = Integer.parseInt(heightIn.getText().toString());
                    ftHeight = Integer.parseInt(heightFt.getText().toString());
                } catch (NumberFormatException e) {
                    (heightIn.getText().length() == 0 ? heightIn : heightFt).setError("Please enter valid value");
                    return;
                }

                // Inch values up to 12 pass this check, and feet values up to 12 pass the next
                // one.
                if (inchHeight<13){
                    if (ftHeight<13){
                            // For example, 5 ft 11 in gives 71 * 2.54 = 180.34, which rounds to
                            // 180 and is sent as "180".
                            double h = (ftHeight * 12 + inchHeight) * 2.54;
                            int n = (int) Math.round(h);
                            height = String.valueOf(n);
                            Log.d("Height", "  " + n);
                            update_user_2();
                    }else{
                        heightFt.setError("Please enter valid value");
                    }
                }else{
                    heightIn.setError("inch must be less than 13");
                }

            }
        });
    }
    /**
     * Sends every field the update service takes, mixing values from the parsed user JSON, the
     * extras from earlier screens and this screen's inputs.
     */
    public void update_user_2() {
        Functions.showDialog(getResources().getString(R.string.updatingUser), this);
        final HashMap<String, String> param = new HashMap<String, String>();
        try {

             param.put("AppUserID", userData.getString("AppUserID"));
             param.put("FirstName", userData.getString("FirstName"));
             param.put("LastName", userData.getString("LastName"));
             // UserName, Password and Email come from extras under "user_name", "pass" and
             // "email_usr", not from the user JSON.
             param.put("UserName",extras.getString("user_name"));
             param.put("Password",extras.getString("pass"));
             param.put("Email", extras.getString("email_usr"));
             // DeviceToken and HomeClubID are always sent as the fixed text "0".
             param.put("DeviceToken", "0");
            param.put("DOB",birthday);
            param.put("Gender", gender);
            param.put("FocusAreas",focus_area);
            param.put("Height", height);
            // Weight is sent as typed, with no parsing or range check, unlike height.
            param.put("Weight", weight.getText().toString());
            param.put("NetworkID", Globals.NetworkID);
            param.put("HomeClubID", "0");//AppUserID,FirstName,LastName,UserName,Password,Email,DeviceToken,DOB,Gender,FocusAreas,Height,Weight,NetworkID,HomeClubID
        } catch (Exception ee) {
            Log.d("User Data catch in call", "" + ee);
        }
        // the password is kept out of the log
        HashMap<String, String> loggedParams = new HashMap<String, String>(param);
        // The copy gets the removal; param still carries the password in the request.
        loggedParams.remove("Password");
        Log.d("params", "----" + loggedParams);
        RequestQueue queue = MyVolley.getRequestQueue();
        // The success listener receives the reply as a JSONObject. Each listener hides the
        // progress dialog opened at the start of this method.
        CustomRequest crq = new CustomRequest(Request.Method.POST, Globals.updateAccount, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Functions.hideDialog();
                try {
                    // the answer is the member as the service now holds it
                    SharedPreference.SaveUserJsonToStorage(getApplicationContext(), response, SharedPreference.USER_PREF_NAME);
                    Log.d("Response===============", "" + response);
                    Log.d("userdata now is", "" + userData);
                    Intent intent = new Intent(context, Home.class);
                    
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from Home
                    // does not return to the personalise screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);

                } catch (Exception e) {
                    Log.d(" catch Response====" +" p3", "" + e);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Functions.hideDialog();
                // no answer came, so nothing was saved: stay on this screen
                if (error instanceof TimeoutError || error instanceof NetworkError) {
                    Functions.showToast(Personalize_3.this, "Please connect to internet");
                    return;
                }
                // For any other failure, the user JSON received from the previous screen is stored
                // as it came; the height and weight entered here are not part of it.
                SharedPreference.SaveUserJsonToStorage(getApplicationContext(), userData, SharedPreference.USER_PREF_NAME);


                Intent intent = new Intent(context, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);

                // This logging runs after Home has been started and does not change what happens
                // next.
                if (error.networkResponse == null) {
                    Log.d("volley error ",""+error.networkResponse);
                    Log.d("Error response network1", "" + error);
                    if (error.getClass().equals(TimeoutError.class)) {
                        Log.d("Error response network2",""+error.networkResponse);
                    }
                } else {
                    Log.d("Error response network3","" + error);
                }
            }
        }, TAG);

        queue.add(crq);
    }
}
