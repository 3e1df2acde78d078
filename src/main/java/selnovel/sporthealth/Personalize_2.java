/*
 * Lets the user pick focus areas by tapping eight image tiles, then hands the choice on to
 * Personalize_3. Each tile's background drawable is the only record of whether it is chosen, and
 * taps edit the shared string selected_data, which holds two-digit codes each followed by a comma.
 * A tap that would add a code is refused once four codes are held. Continue sends selected_data
 * and skip sends a lone comma, both under "focusAreas" in the same bundle that came in, so the
 * keys set by earlier screens travel on with it.
 */
package selnovel.sporthealth;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class Personalize_2 extends AppCompatActivity {

    private Button step2;
    private TextView back;
    private TextView skip;
    private Context context;
    private Bundle userExtras;


    private ImageView cardio;
    private ImageView core;
    private ImageView explosive;
    private ImageView strength;
    private ImageView flexi;
    private ImageView speed;
    private ImageView reg_inj;
    private ImageView mind_bod;

    /**
     * Chosen codes in tap order, each ending in a comma; for example "16,20," after cardio then
     * strength. It stays empty while nothing is chosen.
     */
    private String selected_data = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalise_2);
        // Kept so the anonymous click listeners can build intents without reaching for the outer
        // instance.
        context = this;

        step2 = (Button) findViewById(R.id.step2);
        back = (TextView) findViewById(R.id.back);

        cardio = (ImageView) findViewById(R.id.card);
        core = (ImageView) findViewById(R.id.core);
        explosive = (ImageView) findViewById(R.id.expl);
        strength = (ImageView) findViewById(R.id.strnth);
        flexi = (ImageView) findViewById(R.id.flxb);
        speed = (ImageView) findViewById(R.id.sp_ag);
        reg_inj = (ImageView) findViewById(R.id.reg);
        mind_bod = (ImageView) findViewById(R.id.mind_bod);


        //present data from previous intent
        userExtras = getIntent().getExtras();
        userExtras.getString("userData");

        skip = (TextView) findViewById(R.id.skip_btn);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Personalize_3.class);
                // Skipping sends a single comma rather than an empty string, and any tiles already
                // chosen here are ignored.
                userExtras.putString("focusAreas", ",");
                // putExtras adds every entry of the incoming bundle, so "userData", "gender", "BD"
                // and the rest reach the next screen together with focusAreas.
                intent.putExtras(userExtras);
                startActivity(intent);
            }
        });



        // Cardio tile, code 16. Tapping while it shows caactive switches it back to ca and drops
        // "16,"; otherwise it turns active and appends "16," if fewer than four codes are held.
        cardio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // split drops trailing empty strings, so "" and "16," both give a list of one,
                // "16,20," gives two and "16,20,15,19," gives four. The count is one too high only
                // when nothing is chosen, which never reaches the limit.
                List<String> selectedAreas = Arrays.asList(selected_data.split(","));
                Log.d("data size", " " + selectedAreas.size());
                Drawable d1 = cardio.getBackground();
                Drawable d2 = Personalize_2.this.getResources().getDrawable(R.drawable.caactive);

                // Drawables loaded from the same resource share one ConstantState through the
                // resources cache, so comparing the states by identity tells whether the tile now
                // shows its active image.
                if (d1.getConstantState() == d2.getConstantState()) {
                    //caactive
                    cardio.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.ca));
                    String removetxt = "16,";
                    // Every code is two digits ending in a comma, so replacing "16," removes only
                    // this tile's entry; for example "20,16,15," becomes "20,15,".
                    selected_data = selected_data.replace(removetxt, "").trim();
                } else {
                    // With three codes held the size is 3 and a fourth is appended; with four the
                    // size is 4, nothing is added and the tile keeps its inactive image.
                    if (selectedAreas.size() < 4) {
                        selected_data = selected_data + "16,";
                        cardio.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.caactive));
                    }
                }
            }
        });

        // Explosive tile, code 19, tested against the explosive_power image. When it shows that
        // image, the tap sets explosive_powe_activer and removes "19,"; otherwise it appends "19,"
        // if there is room and sets explosive_power.
        explosive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selectedAreas = Arrays.asList(selected_data.split(","));
                Drawable d1 = explosive.getBackground();
                Drawable d2 = Personalize_2.this.getResources().getDrawable(R.drawable.explosive_power);

                if (d1.getConstantState() == d2.getConstantState()) {
                    explosive.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.explosive_powe_activer));
                    String removetxt = "19,";
                    // As with the other tiles, removing a code that is not in the string leaves
                    // selected_data unchanged.
                    selected_data = selected_data.replace(removetxt, "").trim();
                } else {
                    if (selectedAreas.size() < 4) {
                        selected_data = selected_data + "19,";
                        explosive.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.explosive_power));
                    }
                }
            }
        });


        // Core tile, code 15, toggling between coreactive and core by the same rule as cardio.
        core.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selectedAreas = Arrays.asList(selected_data.split(","));
                Drawable d1 = core.getBackground();
                Drawable d2 = Personalize_2.this.getResources().getDrawable(R.drawable.coreactive);

                if (d1.getConstantState() == d2.getConstantState()) {
                    core.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.core));
                    String removetxt = "15,";
                    selected_data = selected_data.replace(removetxt, "").trim();
                } else {
                    if (selectedAreas.size() < 4) {
                        selected_data = selected_data + "15,";
                        core.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.coreactive));
                    }
                }
            }
        });


        // Strength tile, code 20, toggling between st_active and st. The four-code limit applies
        // only when adding.
        strength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selectedAreas = Arrays.asList(selected_data.split(","));
                Drawable d1 = strength.getBackground();
                Drawable d2 = Personalize_2.this.getResources().getDrawable(R.drawable.st_active);

                if (d1.getConstantState() == d2.getConstantState()) {
                    strength.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.st));
                    String removetxt = "20,";
                    selected_data = selected_data.replace(removetxt, "").trim();
                } else {
                    if (selectedAreas.size() < 4) {
                        selected_data = selected_data + "20,";
                        strength.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.st_active));
                    }
                }
            }
        });


        // Flexibility tile, code 17, toggling between fxactive and fx.
        flexi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selectedAreas = Arrays.asList(selected_data.split(","));
                Drawable d1 = flexi.getBackground();
                Drawable d2 = Personalize_2.this.getResources().getDrawable(R.drawable.fxactive);

                if (d1.getConstantState() == d2.getConstantState()) {

                    flexi.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.fx));
                    String removetxt = "17,";
                    selected_data = selected_data.replace(removetxt, "").trim();

                } else {
                    if (selectedAreas.size() < 4) {
                        selected_data = selected_data + "17,";
                        flexi.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.fxactive));
                    }
                }
            }
        });


        // Speed tile, code 21, toggling between sp_active and sp.
        speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selectedAreas = Arrays.asList(selected_data.split(","));
                Drawable d1 = speed.getBackground();
                Drawable d2 = Personalize_2.this.getResources().getDrawable(R.drawable.sp_active);

                if (d1.getConstantState() == d2.getConstantState()) {

                    speed.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.sp));
                    String removetxt = "21,";
                    selected_data = selected_data.replace(removetxt, "").trim();

                } else {
                    if (selectedAreas.size() < 4) {
                        selected_data = selected_data + "21,";
                        speed.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.sp_active));
                    }
                }
            }
        });

        // Tile with code 18, toggling between reactive and red.
        reg_inj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selectedAreas = Arrays.asList(selected_data.split(","));
                Drawable d1 = reg_inj.getBackground();
                Drawable d2 = Personalize_2.this.getResources().getDrawable(R.drawable.reactive);

                if (d1.getConstantState() == d2.getConstantState()) {
                    //reactive
                    reg_inj.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.red));
                    String removetxt = "18,";
                    selected_data = selected_data.replace(removetxt, "").trim();

                } else {
                    if (selectedAreas.size() < 4) {
                        selected_data = selected_data + "18,";
                        reg_inj.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.reactive));
                    }
                }
            }
        });


        // Mind and body tile, code 22, toggling between mbactive and mb.
        mind_bod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> selectedAreas = Arrays.asList(selected_data.split(","));
                Drawable d1 = mind_bod.getBackground();
                Drawable d2 = Personalize_2.this.getResources().getDrawable(R.drawable.mbactive);

                if (d1.getConstantState() == d2.getConstantState()) {
                    //mbActive
                    mind_bod.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.mb));
                    String removetxt = "22,";
                    selected_data = selected_data.replace(removetxt, "").trim();

                } else {
                    if (selectedAreas.size() < 4) {
                        selected_data = selected_data + "22,";
                        mind_bod.setBackground(Personalize_2.this.getResources().getDrawable(R.drawable.mbactive));
                    }
                }
            }
        });


        // Finishing returns to the previous screen, and the tiles chosen here are lost with this
        // activity.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        step2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown and hidden again within this same click, before the next
                // screen starts, because nothing here waits on the network.
                Functions.showDialog(getResources().getString(R.string.updatingUser), Personalize_2.this);

                Intent intent = new Intent(context, Personalize_3.class);
                // With no tile chosen this sends an empty string, unlike skip, which sends ",".
                userExtras.putString("focusAreas", selected_data);
                intent.putExtras(userExtras);
                Functions.hideDialog();
                startActivity(intent);
            }
        });
    }
}
