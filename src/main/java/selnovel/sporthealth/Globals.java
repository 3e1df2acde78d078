/*
 * Holds the shared service base addresses and the network id that request URLs are built from.
 */
package selnovel.sporthealth;

public class Globals
{

    public static String BASE_URL="https://portal.example/mobileloginsh.aspx/";
    public static String BASE_URL2="https://portal.example/";
    public static String BASE_URL3="https://ws.portal.example/appuserservice.asmx/";
    public static String NetworkID="89";
    public static String SENDER_ID="YOUR_SENDER_ID";
    /**
     * Both endpoint strings are built once, when the class loads, so a later change to NetworkID
     * or BASE_URL3 does not reach them.
     */
    public static String checkbarcode=BASE_URL3+"AppUserLoginSHBarcode?n="+NetworkID;
    public static String updateAccount=BASE_URL3+"AppUserUpdate?n="+NetworkID;


}
