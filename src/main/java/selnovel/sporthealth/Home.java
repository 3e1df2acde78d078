/*
 * Member hub screen: each entry view in the layout opens one activity when tapped, and two entries
 * also pass a "checker" string extra, "member" to the club schedule and "account" to the account
 * screen. On every resume it checks for an active network and shows the offline alert when there
 * is none.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * The signed-in member's hub: TimeLine's bar, and an entry for each member screen.
 */
public class Home extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Log.v("Navigation", "Home");

        open(R.id.timeline, TimeLine.class, null);
        open(R.id.search, Search.class, null);
        open(R.id.checkin, CheckIn.class, null);
        open(R.id.profile, Profile.class, null);
        open(R.id.schedule, ClubSchedule.class, "member");
        open(R.id.notifications, Notifications.class, null);
        open(R.id.alerts, AlertPreferences.class, null);
        open(R.id.account, Account.class, "account");
        open(R.id.more_options, MoreOptions.class, null);
        open(R.id.passes, Passes.class, null);
        open(R.id.rankings, Rankings.class, null);
        open(R.id.favorites, Favorites.class, null);
        open(R.id.missions, Missions.class, null);
        open(R.id.vibe_with_pros, VibeWithPros.class, null);
        open(R.id.vibing_with, VibingWith.class, null);
    }

    /**
     * The target class and extra are captured by the listener, so one helper serves every entry;
     * an id missing from activity_home makes findViewById return null and this call throw.
     */
    private void open(int id, final Class<?> screen, final String checker) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), screen);
                // A null checker adds no extra at all, so the target finds no "checker" key rather
                // than an empty value.
                if (checker != null) {
                    intent.putExtra("checker", checker);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the user comes back from a child screen, so the
        // alert can reappear on every return while offline.
        boolean connected = Functions.haveNetworkConnection(this);
        if (!connected) {
            Functions.alertDialog(this);
        }
    }
}
