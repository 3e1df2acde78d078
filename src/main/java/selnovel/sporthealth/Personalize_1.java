/*
 * Greets the user, lets them pick a gender, edit the birthday and choose a profile photo, then
 * passes everything on to Personalize_2. onCreate parses the "userData" JSON extra to prefill the
 * name, gender and birthday, and loads the photo from the path stored under "imgPath". The photo
 * flow launches an image picker, saves the returned bitmap to the media store, resolves its file
 * path and stores it under "imgPath", which onCreate reads on a later visit. The step button adds
 * "gender" and "BD" to the received extras Bundle and starts Personalize_2 with it.
 */
package selnovel.sporthealth;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Personalize_1 extends AppCompatActivity{
    private Button step1,male,female;
    private TextView back,usrname;
    private EditText bDay;
    /**
     * The Bundle received from the launching Intent. step1 adds to it, so userData and any other
     * incoming extras are forwarded along with the new values.
     */
    private Bundle extras;
    private Context context;
    private RoundedImageView user_img;
    private String TAG = "updateaccount2";
    private JSONObject userData;
    /**
     * Sent as the "gender" extra. userData's Gender and the buttons set "male" or "Female", so the
     * value's case varies; any other Gender leaves "Male".
     */
    private String male_female = "Male";
    private final int ACTIVITY_CHOOSE_PHOTO = 3;
    private String mCurrentPhotoPath;
    private final int REQUEST_IMAGE_CAPTURE = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personlaize1);
        context = this;
        step1 = (Button) findViewById(R.id.step1);
        back = (TextView) findViewById(R.id.back);
        usrname = (TextView) findViewById(R.id.userName);
        user_img = (RoundedImageView) findViewById(R.id.user_img);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        male = (Button) findViewById(R.id.male);
        female = (Button) findViewById(R.id.female);
        bDay = (EditText) findViewById(R.id.bdate);
        extras = getIntent().getExtras();
        String res = extras.getString("userData");
        try {
            userData = new JSONObject(res);
            // NetworkUserName wins when present, unless it is the text "null", which falls back to
            // plain "Hi". Without it, ScreenName is used, and with neither the label is plain
            // "Hi". With NetworkUserName "joe" the label reads "Hi #JOE".
            if(userData.has("NetworkUserName")) {
                if(!userData.getString("NetworkUserName").equals(null) && !userData.getString("NetworkUserName").equals("null")) {
                    usrname.setText("Hi #" + userData.getString("NetworkUserName").toUpperCase());
                }else{
                    usrname.setText("Hi");
                }
            }else if(userData.has("ScreenName")){
                usrname.setText("Hi #" + userData.getString("ScreenName").toUpperCase());
            }else{

            usrname.setText("Hi");
            }

               // Gender is compared in lower case, so "MALE" or "Male" selects the male button.
               // getString throws JSONException when Gender or DOB is missing, which skips the
               // birthday and photo setup that follow.
               if(userData.getString("Gender").toLowerCase().equals("male")){
                   male.setBackground(getResources().getDrawable(R.drawable.male_selected));
                   male_female = "male";
               }else if(userData.getString("Gender").toLowerCase().equals("female")){
                   female.setBackground(getResources().getDrawable(R.drawable.feemale_selected));
                   male_female = "Female";
               }

               bDay.setText(Functions.convertDate(userData.getString("DOB")));

            String img_path =SharedPreference.getValueFromStorage(getApplicationContext(),"imgPath",SharedPreference.USER_PREF_NAME);
            // The stored path is decoded straight from disk; the check only rules out null and the
            // text "null".
            if(img_path != null && !img_path.equals("null")) {
                Bitmap d = BitmapFactory.decodeFile(img_path);
                user_img.setImageBitmap(d);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female.setBackground(getResources().getDrawable(R.drawable.female_unselected));
                male_female = "male";
                male.setBackground(getResources().getDrawable(R.drawable.male_selected));
            }

        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male.setBackground(getResources().getDrawable(R.drawable.male_unselected));
                male_female = "Female";
                female.setBackground(getResources().getDrawable(R.drawable.feemale_selected));
            }
        });
        // The loading dialog is shown and hidden within the same click, before the next screen
        // starts.
        step1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.showDialog(getResources().getString(R.string.updatingUser), Personalize_1.this);
              Intent intent = new Intent(context, Personalize_2.class);
                extras.putString("gender",male_female);
                extras.putString("BD",bDay.getText().toString());
                intent.putExtras(extras);
                Functions.hideDialog();
                 startActivity(intent);
            }
        });
        // The picker's result comes back through onActivityResult under REQUEST_IMAGE_CAPTURE.
        user_img.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent chooseImageIntent = ImagePicker.getPickImageIntent(Personalize_1.this);
                startActivityForResult(chooseImageIntent, REQUEST_IMAGE_CAPTURE);
            }


        });

    }



    /**
     * Only REQUEST_IMAGE_CAPTURE is handled here. A non-cancelled result is shown at once and
     * written to the media store through getImageUri. Its file path from getRealPathFromURI is
     * then saved as "imgPath", so onCreate can load it on a later visit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode != RESULT_CANCELED) {
                    Bitmap bitmap = ImagePicker.getImageFromResult(this, resultCode, data);
                    user_img.setImageBitmap(bitmap);


                    Uri tempUri = getImageUri(getApplicationContext(), bitmap);
                    String finalFile = getRealPathFromURI(tempUri);
                    SharedPreference.SaveUserToStorage(getApplicationContext(),"imgPath",finalFile,SharedPreference.USER_PREF_NAME);

                        Log.d("path for image",SharedPreference.getValueFromStorage(getApplicationContext(),"imgPath",SharedPreference.USER_PREF_NAME));
                }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Inserts the bitmap into the shared media store under the title "Title" and parses the
     * returned string into a content URI.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the "_data" column of the first row returned for the URI, which for a media store
     * image holds its file path, and closes the cursor before returning.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex("_data");
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }


}
