/*
 * Builds the check-in screen: a back button that finishes the activity, a fixed "Check In" title,
 * and two labels filled from the user preference store with the member's ID and last check-in
 * date.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the signed-in member's membership ID and last check-in date.
 */
public class CheckIn extends Activity {

    private TextView back, custom_title, member_id, checkin_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);
        Log.v("Navigation", "CheckIn");

        back = (TextView) findViewById(R.id.back);
        custom_title = (TextView) findViewById(R.id.custom);
        member_id = (TextView) findViewById(R.id.member_id);
        checkin_date = (TextView) findViewById(R.id.checkin_date);
        custom_title.setText("Check In");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both values are read once, in onCreate, so the labels don't follow later changes to the
        // stored values until the activity is created again.
        member_id.setText("Member ID: " + SharedPreference.getValueFromStorage(getApplicationContext(), "MemberID", SharedPreference.USER_PREF_NAME));
        checkin_date.setText("Last check-in: " + SharedPreference.getValueFromStorage(getApplicationContext(), "CheckInDate", SharedPreference.USER_PREF_NAME));
    }
}
