/*
 * Robolectric tests that walk a member through sign-up screen by screen. SignUp checks a barcode
 * and last name against the web service, and Member_signup sets the username and password.
 * Personalize_1, _2 and _3 then collect photo, gender, birth date, focus areas, height and weight
 * before Home. The helpers chain: check fills SignUp and clicks, create starts the Member_signup
 * whose intent check returns, and personalize1 passes the account step; each test starts the next
 * screen from the intent Host hands back. Tests that change members 502 or 503 on the service, or
 * the static Globals.updateAccount, restore them in finally blocks, because every later test
 * relies on them.
 */
package selnovel.sporthealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnovel.sporthealth.api.MyVolley;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Same application context the screens run in, so getSharedPreferences("User", 0) on it reads
     * exactly what a screen saved.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Screens started directly never pass through Splash, so the static queue is created here, and
     * only while getRequestQueue still gives null.
     */
    @Before
    public void queue() {
        // the request queue that Splash sets up at the app's start
        if (MyVolley.getRequestQueue() == null) {
            MyVolley.init(app);
        }
    }

    /**
     * Calls the service directly with a form-encoded body and parses the reply as one JSON object;
     * tests use it to read back what a screen saved, e.g. logging in as the new username, or to
     * put an account back afterwards.
     */
    private static JSONObject service(String method, String form) throws Exception {
        return new JSONObject(Host.service(method, form));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Null when the field carries no setError message, so a test can tell a missing error from a
     * wrong one.
     */
    private static String error(Activity screen, int id) {
        CharSequence e = ((EditText) screen.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /**
     * Drawables loaded from the same resource share one ConstantState, so this tells whether the
     * background came from that resource even though getDrawable builds a new Drawable object.
     */
    private static boolean shows(View view, int drawable) {
        return view.getBackground().getConstantState() == view.getResources().getDrawable(drawable).getConstantState();
    }

    /** SignUp's membership check; gives the intent it starts, or null. */
    private Intent check(SignUp signUp, String barcode, String lastName) {
        type(signUp, R.id.user_name, barcode);
        type(signUp, R.id.paswrd, lastName);
        signUp.findViewById(R.id.sign_up).performClick();
        // The progress dialog must be taken right after the click; the wait then ends once the
        // service has answered and the dialog is dismissed, or after 10 seconds.
        Dialog progress = ShadowDialog.getLatestDialog();
        Host.waitFor(10000, () -> !progress.isShowing());
        // Null when the check started nothing, as for an unknown barcode or a last name that does
        // not match.
        return Host.next();
    }

    /** Member_signup as SignUp opens it for a member. */
    private Member_signup create(String barcode, String lastName) {
        return Host.start(check(Robolectric.buildActivity(SignUp.class).setup().get(), barcode, lastName));
    }

    /** Member_signup's account step with valid input; gives the intent that opens Personalize_1. */
    private Intent personalize1(Member_signup create, String user, String pass) {
        type(create, R.id.user_name, user);
        type(create, R.id.paswrd, pass);
        type(create, R.id.confirmpswd, pass);
        create.findViewById(R.id.lets_started).performClick();
        // Waits for the intent itself rather than a dialog, because this step ends by starting
        // Personalize_1 only after its service call returns.
        return Host.awaitNext(10000);
    }

    @Test
    public void membershipCheckFindsTheMember() {
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        signUp.findViewById(R.id.sign_up).performClick();
        // An empty form reports both fields at once rather than stopping at the first.
        assertEquals(signUp.getString(R.string.barcode_empty), error(signUp, R.id.user_name));
        assertEquals(signUp.getString(R.string.lastname_empty), error(signUp, R.id.paswrd));

        // An unknown barcode marks the barcode field; a known barcode with another last name marks
        // the last-name field instead.
        assertNull(check(signUp, "999999", "Okafor"));
        assertEquals(signUp.getString(R.string.barcode_error), error(signUp, R.id.user_name));
        assertNull(check(signUp, "400100300", "Berg"));
        assertEquals(signUp.getString(R.string.lastnamenotmatch), error(signUp, R.id.paswrd));

        // The last name matches regardless of case: "okafor" here and "Okafor" in the other tests
        // both reach Member_signup.
        Intent create = check(signUp, "400100300", "okafor");
        assertEquals(Member_signup.class.getName(), create.getComponent().getClassName());
        // The userData extra carries the member's record as JSON; member 502 is the account the
        // later tests change and then restore.
        assertTrue(create.getStringExtra("userData").contains("\"AppUserID\":502"));

        signUp.findViewById(R.id.supp_link).performClick();
        // The support link starts a chooser whose EXTRA_INTENT is the email intent, with the
        // support address as its first recipient.
        Intent email = Host.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("support@portal.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void createAccountSetsTheMembersSignIn() throws Exception {
        Member_signup create = create("400100300", "Okafor");
        // Username and email are filled in from the record passed in userData.
        assertEquals("bokafor", ((EditText) create.findViewById(R.id.user_name)).getText().toString());
        assertEquals("ben@mail.example", ((EditText) create.findViewById(R.id.email_update)).getText().toString());
        // with no answer from the service the account is not made: the screen stays, and says so
        String update = Globals.updateAccount;
        // Points the update at an address where the request can only fail, to see the failure
        // path.
        Globals.updateAccount = "https://localhost:1/AppUserUpdate";
        try {
            type(create, R.id.paswrd, "run4fun");
            type(create, R.id.confirmpswd, "run4fun");
            create.findViewById(R.id.lets_started).performClick();
            assertTrue(Host.waitFor(10000, () -> "Please connect to internet".equals(ShadowToast.getTextOfLatestToast())));
            // A failed update must leave the user on Member_signup, so no intent is started.
            assertNull(Host.next());
        } finally {
            Globals.updateAccount = update;
        }
        try {
            Intent next = personalize1(create, "benok", "run4fun");
            assertEquals(Personalize_1.class.getName(), next.getComponent().getClassName());
            assertEquals("benok", next.getStringExtra("user_name"));
            // The new username and password must now sign in to the same member, 502.
            assertEquals(502, service("AppUserLoginSH", "Login=benok&Password=run4fun").getInt("AppUserID"));
        } finally {
            // Puts back bokafor / ben5678, which the other tests sign in with.
            service("AppUserUpdate", "AppUserID=502&UserName=bokafor&Password=ben5678");
        }
    }

    /** Plays the host's media store: an inserted image gets id 2, and each image's file is named by its id. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 2); }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 1; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }

        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_data"});
            c.addRow(new Object[] {new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".jpg").getPath()});
            return c;
        }
    }

    @Test
    public void personalizeOneShowsTheMemberAndThePickedPhoto() throws Exception {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Personalize_1 p1 = Host.start(personalize1(create("400100300", "Okafor"), "bokafor", "ben5678"));
        assertEquals("Hi #BOKAFOR", ((TextView) p1.findViewById(R.id.userName)).getText().toString());
        assertEquals("11/03/1985", ((EditText) p1.findViewById(R.id.bdate)).getText().toString());
        // The gender in the member's record is preselected; pressing female swaps both buttons'
        // backgrounds.
        assertTrue(shows(p1.findViewById(R.id.male), R.drawable.male_selected));
        p1.findViewById(R.id.female).performClick();
        assertTrue(shows(p1.findViewById(R.id.female), R.drawable.feemale_selected));
        assertTrue(shows(p1.findViewById(R.id.male), R.drawable.male_unselected));

        // the host's image streams (Robolectric's): the picked picture, and the file the saved one goes to
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Robolectric's content resolver serves this stream when the screen opens the picked URI;
        // an 8x8 PNG lets the shown bitmap's width be checked.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Id 2 is what Media.insert returns, and 2.jpg is the file Media.query names for it, so a
        // non-empty imgPath file ending in 2.jpg shows that the save went through insert, the
        // output stream and the query.
        shadowOf(app.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), new FileOutputStream(new File(app.getCacheDir(), "2.jpg")));
        p1.findViewById(R.id.user_img).performClick();
        Intent chooser = Host.next();
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Delivers the pick result to the activity as if the user had chosen the picture.
        shadowOf(p1).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap shown = ((BitmapDrawable) ((RoundedImageView) p1.findViewById(R.id.user_img)).getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
        String path = app.getSharedPreferences("User", 0).getString("imgPath", null);
        assertTrue(path.endsWith("2.jpg") && new File(path).length() > 0);

        p1.findViewById(R.id.step1).performClick();
        Intent next = Host.next();
        assertEquals(Personalize_2.class.getName(), next.getComponent().getClassName());
        // The gender sent follows the button pressed, and the birth date is passed on in the shown
        // MM/dd/yyyy form.
        assertEquals("Female", next.getStringExtra("gender"));
        assertEquals("11/03/1985", next.getStringExtra("BD"));

        // a female member who presses no gender button is sent on as shown
        Personalize_1 carla = Host.start(personalize1(create("400100400", "Diaz"), "carlad", "carla99"));
        carla.findViewById(R.id.step1).performClick();
        assertEquals("Female", Host.next().getStringExtra("gender"));
    }

    @Test
    public void personalizeTwoSendsTheChosenFocusAreas() {
        Personalize_1 p1 = Host.start(personalize1(create("400100300", "Okafor"), "bokafor", "ben5678"));
        p1.findViewById(R.id.step1).performClick();
        Personalize_2 p2 = Host.start(Host.next());
        p2.findViewById(R.id.skip_btn).performClick();
        // Skipping with nothing chosen sends a lone comma as the focus areas.
        assertEquals(",", Host.next().getStringExtra("focusAreas"));

        p2.findViewById(R.id.card).performClick();
        assertTrue(shows(p2.findViewById(R.id.card), R.drawable.caactive));
        p2.findViewById(R.id.mind_bod).performClick();
        p2.findViewById(R.id.card).performClick();
        // A second press on a chosen area deselects it, so card is left out of the list below.
        assertTrue(shows(p2.findViewById(R.id.card), R.drawable.ca));
        p2.findViewById(R.id.reg).performClick();
        p2.findViewById(R.id.step2).performClick();
        Intent next = Host.next();
        assertEquals(Personalize_3.class.getName(), next.getComponent().getClassName());
        // Ids are listed in the order chosen, each followed by a comma: mind_bod gives 22, then
        // reg gives 18.
        assertEquals("22,18,", next.getStringExtra("focusAreas"));
    }

    @Test
    public void personalizeThreeSendsEveryField() throws Exception {
        Personalize_1 p1 = Host.start(personalize1(create("400100400", "Diaz"), "carlad", "carla99"));
        p1.findViewById(R.id.female).performClick();
        p1.findViewById(R.id.step1).performClick();
        Personalize_2 p2 = Host.start(Host.next());
        p2.findViewById(R.id.card).performClick();
        p2.findViewById(R.id.flxb).performClick();
        p2.findViewById(R.id.step2).performClick();
        Personalize_3 p3 = Host.start(Host.next());
        // The stored 165 cm is shown as 5 ft 5 in (165 / 2.54 = 64.96 in, so 5 ft and 4.96 in,
        // shown rounded as 5).
        assertEquals("5", ((EditText) p3.findViewById(R.id.htFt)).getText().toString());
        assertEquals("5", ((EditText) p3.findViewById(R.id.htIn)).getText().toString());
        assertEquals("58", ((EditText) p3.findViewById(R.id.w8)).getText().toString());
        String update = Globals.updateAccount;
        try {
            type(p3, R.id.htIn, "7");
            type(p3, R.id.w8, "59");
            // with no answer from the service the screen stays, and says so
            Globals.updateAccount = "https://localhost:1/AppUserUpdate";
            p3.findViewById(R.id.done).performClick();
            assertTrue(Host.waitFor(10000, () -> "Please connect to internet".equals(ShadowToast.getTextOfLatestToast())));
            assertNull(Host.next());
            Globals.updateAccount = update;
            p3.findViewById(R.id.done).performClick();
            assertEquals(Home.class.getName(), Host.awaitNext(10000).getComponent().getClassName());
            JSONObject carla = service("AppUserLoginSH", "Login=carlad&Password=carla99");
            // 5 ft 7 in is 67 in, and 67 × 2.54 = 170.18, saved as 170 cm.
            assertEquals("170", carla.getString("Height"));
            assertEquals("59", carla.getString("Weight"));
            // card gives 16 and flxb gives 17; the gender is the one chosen on Personalize_1, and
            // the date goes back in the service's own form.
            assertEquals("16,17,", carla.getString("FocusAreas"));
            assertEquals("Female", carla.getString("Gender"));
            assertEquals("1995-07-21T00:00:00", carla.getString("DOB"));
            // and the member is stored as saved
            SharedPreferences stored = app.getSharedPreferences("User", 0);
            assertEquals("170 59 16,17,", stored.getString("Height", "") + " " + stored.getString("Weight", "")
                    + " " + stored.getString("FocusAreas", ""));
        } finally {
            Globals.updateAccount = update;
            // Puts member 503 back to 165 cm, 58 and a focus list of "," (%2C is the URL-encoded
            // comma).
            service("AppUserUpdate", "AppUserID=503&Height=165&Weight=58&FocusAreas=%2C");
        }
        // The skip button also leads to Home.
        p3.findViewById(R.id.skip_btn1).performClick();
        assertEquals(Home.class.getName(), Host.next().getComponent().getClassName());
    }

    @Test
    public void memberSignupChecksUsernamePasswordAndEmail() {
        Member_signup create = create("400100300", "Okafor");
        AlertDialog last = null;
        // Each of these usernames must be rejected, while "ab_c1" further down passes.
        for (String bad : new String[] {"abcd", "1abcde", "ab__cd", "abcde_", "ab-cd", "abcdefghijklmnopqrstu"}) {
            type(create, R.id.user_name, bad);
            create.findViewById(R.id.lets_started).performClick();
            AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
            // Each bad username must open a new alert dialog, not leave the earlier one showing.
            assertNotSame(bad, last, rules);
            assertTrue(shadowOf(rules).getMessage().toString().contains("Invalid Username"));
            last = rules;
        }
        type(create, R.id.user_name, "ab_c1");
        type(create, R.id.paswrd, "12345");
        type(create, R.id.confirmpswd, "12345");
        create.findViewById(R.id.lets_started).performClick();
        // The checks run in order (password, then confirmation, then email), and each click
        // reports only the first that fails.
        assertEquals(create.getString(R.string.passwordmmust), error(create, R.id.paswrd));
        type(create, R.id.paswrd, "abc1");
        create.findViewById(R.id.lets_started).performClick();
        assertEquals(create.getString(R.string.passnotmatch), error(create, R.id.confirmpswd));
        type(create, R.id.confirmpswd, "abc1");
        type(create, R.id.email_update, "ben@mail");
        create.findViewById(R.id.lets_started).performClick();
        assertEquals(create.getString(R.string.emailnotCorrect), error(create, R.id.email_update));
        // Once the username is valid, faults show as field errors, no further alert opens and no
        // screen is started.
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Host.next());
    }

    @Test
    public void personalizeTwoTakesAtMostFourFocusAreas() {
        // An empty JSON record is enough to open Personalize_2 on its own.
        Personalize_2 p2 = Host.start(new Intent(app, Personalize_2.class).putExtra("userData", "{}"));
        int[] areas = {R.id.card, R.id.expl, R.id.strnth, R.id.flxb, R.id.core, R.id.sp_ag};
        for (int area : areas) {
            p2.findViewById(area).performClick();
        }
        // After six presses only the first four areas are taken: expl keeps its selected
        // background, while core, the fifth, stays unselected.
        assertTrue(shows(p2.findViewById(R.id.expl), R.drawable.explosive_power));
        assertTrue(shows(p2.findViewById(R.id.core), R.drawable.core));
        p2.findViewById(R.id.step2).performClick();
        // card 16, expl 19, strnth 20 and flxb 17, in the order pressed; core and sp_ag were
        // refused.
        assertEquals("16,19,20,17,", Host.next().getStringExtra("focusAreas"));

        p2.findViewById(R.id.expl).performClick();
        p2.findViewById(R.id.core).performClick();
        assertTrue(shows(p2.findViewById(R.id.core), R.drawable.coreactive));
        p2.findViewById(R.id.step2).performClick();
        // Deselecting expl frees a place, so core is accepted and appended as 15 after the
        // remaining three.
        assertEquals("16,20,17,15,", Host.next().getStringExtra("focusAreas"));
    }

    @Test
    public void personalizeThreeChecksTheHeight() {
        Personalize_3 p3 = Host.start(new Intent(app, Personalize_3.class)
                .putExtra("userData", "{\"Height\":\"180\",\"Weight\":\"75\"}"));
        // 180 cm is 70.87 in, shown as 5 ft and 11 in after rounding.
        assertEquals("5", ((EditText) p3.findViewById(R.id.htFt)).getText().toString());
        assertEquals("11", ((EditText) p3.findViewById(R.id.htIn)).getText().toString());
        type(p3, R.id.htIn, "");
        p3.findViewById(R.id.done).performClick();
        // Empty inches, 13 inches and 13 feet are each refused with a field error, and no screen
        // is started.
        assertEquals("Please enter valid value", error(p3, R.id.htIn));
        type(p3, R.id.htIn, "13");
        p3.findViewById(R.id.done).performClick();
        assertEquals("inch must be less than 13", error(p3, R.id.htIn));
        type(p3, R.id.htIn, "2");
        type(p3, R.id.htFt, "13");
        p3.findViewById(R.id.done).performClick();
        assertEquals("Please enter valid value", error(p3, R.id.htFt));
        assertNull(Host.next());
    }

    @Test
    public void convertDateReadsTheServiceDate() {
        // The service's yyyy-MM-ddTHH:mm:ss form becomes MM/dd/yyyy; any other form, or null,
        // gives an empty string.
        assertEquals("04/12/1990", Functions.convertDate("1990-04-12T00:00:00"));
        assertEquals("", Functions.convertDate("12.04.1990"));
        assertEquals("", Functions.convertDate(null));
    }
}
