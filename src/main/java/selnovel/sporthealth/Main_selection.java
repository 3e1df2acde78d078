/*
 * Start screen with two routes: the login button opens Login, and the club button opens
 * ClubSchedule with the checker extra set to login.
 */
package selnovel.sporthealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Main_selection extends Activity
{

    private Button login,club;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_selection_view);
        login=(Button) findViewById(R.id.view_to_login);

        club=(Button) findViewById(R.id.view_to_club);
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent=new Intent(getApplicationContext(),Login.class);
                startActivity(intent);
            }
        });

        club.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent=new Intent(getApplicationContext(),ClubSchedule.class);
                // ClubSchedule reads this extra. The value login makes it use the title Club
                // Schedule and load the schedule with zero user and club ids.
                intent.putExtra("checker","login");
                startActivity(intent);
            }
        });
    }


}
