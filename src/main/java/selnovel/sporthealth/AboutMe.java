/*
 * Lets the user edit birthday, gender, height and weight, then posts the whole stored profile with
 * those changes to the account-update service. onCreate fills the fields from user storage,
 * turning the stored centimetre height into feet and inches, and wires the gender buttons, which
 * record the choice in male_female. Save turns feet and inches back into whole centimetres and
 * hands them to update_user_prof, which adds the other stored values and sends one POST; a
 * successful answer closes the screen.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.os.Bundle;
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

import org.json.JSONObject;

public class AboutMe extends Activity {
    private String TAG = "updateaccountdone";
    private TextView back;
    private TextView save;

    private Button male;
    private Button female;
    private EditText birthday;
    private EditText heightFt;
    private EditText heightIn;
    private EditText weight;
    /**
     * Gender sent on save: set to the stored value in onCreate and to "Male" or "Female" whenever
     * a button is tapped.
     */
    String male_female = "male";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_me);

        birthday = (EditText) findViewById(R.id.bdate);
        heightFt = (EditText) findViewById(R.id.heightFt);
        heightIn = (EditText) findViewById(R.id.heightIn);
        weight = (EditText) findViewById(R.id.wa8);

        male = (Button) findViewById(R.id.male_1);
        female = (Button) findViewById(R.id.female_1);
        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutMe.this.finish();
            }
        });
        save = (TextView) findViewById(R.id.saveBtn);

        // The date is shown through Functions.convertDate, and update_user_prof sends the shown
        // text as DOB, not the stored one.
        String dob =  SharedPreference.getValueFromStorage(getApplicationContext(), "date", SharedPreference.USER_PREF_NAME);
        Log.d("DOB",dob);
        birthday.setText(Functions.convertDate(dob));

        String gender =  SharedPreference.getValueFromStorage(getApplicationContext(), "Gender", SharedPreference.USER_PREF_NAME);
        male_female = gender;
        // Only the lowercased text is compared, so any stored value other than male in some letter
        // case highlights the female button; male_female keeps the stored text as it is until a
        // button is tapped.
        if(gender.toLowerCase().equals("male")) male.setBackground(getResources().getDrawable(R.mipmap.icon1_blue));
        else female.setBackground(getResources().getDrawable(R.mipmap.icon2_blue));

        String weight_str =  SharedPreference.getValueFromStorage(getApplicationContext(), "Weight", SharedPreference.USER_PREF_NAME);
        weight.setText(weight_str);

        String height=  SharedPreference.getValueFromStorage(getApplicationContext(), "Height", SharedPreference.USER_PREF_NAME);
        // Height is stored as centimetre text and must parse as a float, or Float.parseFloat
        // throws. Example: 175 gives 175 / 2.54 = 68.9, rounded to 69 inches, shown as 5 ft and 9
        // in.
        float cm = Float.parseFloat(height);
        // 2.54 cm to the inch, 12 inches to the foot
        int inches = Math.round(cm / 2.54f);

        Log.d("inches",""+inches);
        heightFt.setText(""+ inches / 12);
        heightIn.setText(""+ inches % 12);

        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap first resets the other button to its unselected image, so only one
                // shows as selected.
                female.setBackground(getResources().getDrawable(R.drawable.female_unselected_black));
                male_female = "Male";
                male.setBackground(getResources().getDrawable(R.drawable.male_selected));
            }
        });

        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male.setBackground(getResources().getDrawable(R.drawable.male_unselected_black));
                male_female = "Female";
                female.setBackground(getResources().getDrawable(R.drawable.feemale_selected));
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Calculate height in cm from feet and inches
                double h;
                try {
                    // Both fields must be whole numbers. Example: 5 ft 9 in is 69 inches, times
                    // 2.54 = 175.26, rounded below to 175; a stored 176 also loads as 69 inches
                    // and so saves as 175.
                    h = (Integer.parseInt(heightFt.getText().toString()) * 12 + Integer.parseInt(heightIn.getText().toString())) * 2.54;
                } catch (NumberFormatException e) {
                    (heightIn.getText().length() == 0 ? heightIn : heightFt).setError("Please enter valid value");
                    // Nothing is sent when either field fails to parse. The error mark goes on the
                    // inches field when it is empty, otherwise on the feet field.
                    return;
                }

                //Round figure
                int n = (int) Math.round(h);
                String ht = String.valueOf(n);

                update_user_prof(ht);
            }
        });
    }

    /**
     * Shows a progress dialog that both response listeners hide. DOB, gender, height and weight
     * come from this screen, DeviceToken and HomeClubID are always "0", and the rest are read from
     * user storage.
     */
    public void update_user_prof(String height) {
        Functions.showDialog(getResources().getString(R.string.updatingUser), AboutMe.this);
        HashMap<String, String> param = new HashMap<>();

        // If any storage read throws, the keys not yet put are left out and the request still goes
        // out with the rest.
        try {

            param.put("AppUserID", SharedPreference.getValueFromStorage(getApplicationContext(), "AppUserID", SharedPreference.USER_PREF_NAME));
            param.put("FirstName", SharedPreference.getValueFromStorage(getApplicationContext(), "FirstName", SharedPreference.USER_PREF_NAME));
            param.put("LastName", SharedPreference.getValueFromStorage(getApplicationContext(), "LastName", SharedPreference.USER_PREF_NAME));
            param.put("UserName", SharedPreference.getValueFromStorage(getApplicationContext(), "NetworkUserName", SharedPreference.USER_PREF_NAME));
            param.put("Password", SharedPreference.getValueFromStorage(getApplicationContext(), "Password", SharedPreference.USER_PREF_NAME));
            param.put("Email", SharedPreference.getValueFromStorage(getApplicationContext(), "Email", SharedPreference.USER_PREF_NAME));
            param.put("DeviceToken", "0");
            param.put("DOB", birthday.getText().toString());
            param.put("Gender", male_female );
            param.put("FocusAreas", SharedPreference.getValueFromStorage(getApplicationContext(), "FocusAreas", SharedPreference.USER_PREF_NAME));
            param.put("Height", height);
            param.put("Weight", weight.getText().toString());
            param.put("NetworkID", Globals.NetworkID);
            param.put("HomeClubID","0" );

        } catch (Exception e1) {
        }

        // Only a copy without the Password entry is logged, while param still carries the password
        // to the request.
        HashMap<String, String> loggedParams = new HashMap<>(param);
        loggedParams.remove("Password");
        Log.d("params", "----" + loggedParams);
        RequestQueue queue = MyVolley.getRequestQueue();
        CustomRequest crq = new CustomRequest(Request.Method.POST, Globals.updateAccount, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Functions.hideDialog();
                    Log.d("Response===============", "" + response);


                    // A successful answer closes the screen without reading the response body.
                    AboutMe.this.finish();


                } catch (Exception e) {
                    Log.d(" catch Response======", "" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Functions.hideDialog();
                // no answer came, so nothing was saved: the screen stays open with its changes
                if (volleyError instanceof TimeoutError || volleyError instanceof NetworkError) {
                    Functions.showToast(AboutMe.this, "Please connect to internet");
                    return;
                }
                // An error with no HTTP response that is not a timeout or network error closes the
                // screen. An error that carries an HTTP response is only logged, and the screen
                // stays open.
                if (volleyError.networkResponse == null) {
                    AboutMe.this.finish();
                    Log.d("Error response network1", "" + volleyError);
                    if (volleyError.getClass().equals(TimeoutError.class)) {
                        Log.d("Error response network2", "" + volleyError.networkResponse);
                    }
                } else {
                    Log.d("Error response network3", "" + volleyError);
                }
            }
        },TAG);
        queue.add(crq);
    }
}
