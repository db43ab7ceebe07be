/*
 * Stores the signed-in user, the company installation and the chat user as string entries in one
 * private SharedPreferences file, with boolean flags for login and company access. The constructor
 * opens that file and one editor, and every writer shares that editor. The grouped create methods
 * stage their values and commit together, while the single-field chat setters only stage. Readers
 * return fresh HashMaps in which absent entries are null. The clearing methods snapshot the groups
 * they keep, wipe the whole file, then rewrite those groups through the create methods; the check
 * and logout methods start activities through the held context.
 */
package com.obtezo.visitorshield;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obtezo.visitorshield.app.activity.InstallationActivity;
import com.obtezo.visitorshield.app.activity.LoginActivity;

import java.util.HashMap;

public class SessionManager {
    SharedPreferences pref;

    /**
     * One editor is reused for the instance's lifetime, so anything put on it and not yet
     * committed is written by the next commit from any method of this instance.
     */
    SharedPreferences.Editor editor;

    Context _context;

    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "vshield_pref";

    /**
     * The two flags default to false when absent, so a fresh install is neither logged in nor
     * company-activated.
     */
    private static final String IS_LOGIN = "IsLoggedIn";

    private static final String IS_COMPANYACCESS = "IsCompanyAccess";

    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_DESIGNATION = "designation";
    public static final String KEY_ISFIRSTTIME = "first_time";

    public static final String KEY_COMPANYID = "comapny_id";
    public static final String KEY_COMPANYURL = "company_url";

    public static final String KEY_DB = "db";
    public static final String KEY_PASSKEY = "PASSKEY";
    public static final String KEY_LOGO = "logo";

    public static final String KEY_IMAGESENT = "chat_image_sent";
    public static final String KEY_MESSAGEISSEEN = "chat_message_issen";

    public static final String KEY_CHATUSER = "chat_user";
    public static final String KEY_CHATUSERNAME = "chat_username";
    public static final String KEY_CHATEMAIL = "chat_email";
    public static final String KEY_CHATNAME = "chat_name";
    public static final String KEY_CHATICON = "chat_icon";
    public static final String KEY_CHATSTATUS = "chat_status";
    public static final String KEY_CHATCREATEDAT = "chat_created_At";
    public static final String KEY_CHATPAUSENOTIFICATION = "chat_pause_notification";

    /**
     * The context is kept because the check and logout methods later start activities with it.
     */
    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Writes IS_LOGIN and the seven user fields in one commit. Because SharedPreferences treats
     * putString with null as a removal, a null argument deletes that key, and getUserDetails reads
     * it back as null.
     */
    public void createLoginSession(String id,
                                   String name,
                                   String email,
                                   String phone,
                                   String designation,
                                   String first_time,
                                   String chat_image_sent){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_ID, id);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_PHONE, phone);
        editor.putString(KEY_DESIGNATION, designation);
        editor.putString(KEY_ISFIRSTTIME, first_time);
        editor.putString(KEY_IMAGESENT, chat_image_sent);
        // commit changes
        editor.commit();
    }

    /**
     * Commits at once; the value is read back through getMessageIsSeen.
     */
    public void setMessageIsSeen(String is_seen){

        editor.putString(KEY_MESSAGEISSEEN, is_seen);
        editor.commit();
    }

    public void setImageSent(String image_sent){

        editor.putString(KEY_IMAGESENT, image_sent);
        editor.commit();
    }

    /**
     * This method also sets IS_LOGIN, so a chat session written on its own makes isLoggedIn return
     * true.
     */
    public void createChatUserSession(String chat_user,
                                      String chat_username,
                                      String chat_email,
                                      String chat_name,
                                      String chat_icon,
                                      String chat_status,
                                      String chat_created_at,
                                      String chat_pause_notification){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_CHATUSER, chat_user);
        editor.putString(KEY_CHATUSERNAME, chat_username);
        editor.putString(KEY_CHATEMAIL, chat_email);
        editor.putString(KEY_CHATNAME, chat_name);
        editor.putString(KEY_CHATICON, chat_icon);
        editor.putString(KEY_CHATSTATUS, chat_status);
        editor.putString(KEY_CHATCREATEDAT, chat_created_at);
        editor.putString(KEY_CHATPAUSENOTIFICATION, chat_pause_notification);
        // commit changes
        editor.commit();
    }

    /**
     * Sets the company-access flag that checkCompanyAccess tests, independently of IS_LOGIN.
     */
    public void createCompanySession(String company_id, String company_url, String passkey, String db, String logo){

        editor.putBoolean( IS_COMPANYACCESS, true );

        editor.putString( KEY_COMPANYID, company_id );
        editor.putString( KEY_COMPANYURL, company_url );
        editor.putString( KEY_PASSKEY, passkey );
        editor.putString( KEY_DB, db );
        editor.putString( KEY_LOGO, logo );
        editor.commit();
    }

    /**
     * Does nothing when IS_LOGIN is true; otherwise it launches LoginActivity, but it does not
     * stop the caller, so code after this call still runs.
     */
    public void checkLogin(){

        if(!this.isLoggedIn())
        {
            Intent i = new Intent(_context,LoginActivity.class);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // FLAG_ACTIVITY_NEW_TASK is required when the held context is not an Activity, such as
            // an application context.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        }
    }

    /**
     * Follows the same pattern as checkLogin, keyed on IS_COMPANYACCESS and leading to
     * InstallationActivity.
     */
    public void checkCompanyAccess(){

        if(!this.isCompanyAccess()){

            Intent i = new Intent(_context,InstallationActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);
        }
    }

    /**
     * Each call builds a new map from the file; a key that was never written, or was removed by a
     * null write, maps to null rather than being left out.
     */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_ID, pref.getString(KEY_ID, null));

        user.put(KEY_NAME, pref.getString(KEY_NAME, null));

        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

        user.put(KEY_PHONE, pref.getString(KEY_PHONE, null));

        user.put(KEY_DESIGNATION, pref.getString(KEY_DESIGNATION, null));

        user.put(KEY_ISFIRSTTIME, pref.getString(KEY_ISFIRSTTIME, null));

        user.put(KEY_IMAGESENT, pref.getString(KEY_IMAGESENT, null));

        // return user
        return user;
    }

    public HashMap<String, String> getCompanyDetails(){
        HashMap<String, String> company = new HashMap<String, String>();
        company.put(KEY_COMPANYID, pref.getString(KEY_COMPANYID, null));

        company.put(KEY_COMPANYURL, pref.getString(KEY_COMPANYURL, null));
        company.put(KEY_PASSKEY, pref.getString(KEY_PASSKEY, null));
        company.put(KEY_DB, pref.getString(KEY_DB, null));
        company.put(KEY_LOGO, pref.getString(KEY_LOGO, null));

        return company;
    }

    public HashMap<String, String> getImageSent(){
        HashMap<String, String> imageSent = new HashMap<String, String>();

        imageSent.put(KEY_IMAGESENT, pref.getString(KEY_IMAGESENT, null));

        return imageSent;
    }

    public HashMap<String, String> getChatUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();

        user.put(KEY_CHATUSER, pref.getString(KEY_CHATUSER, null));
        user.put(KEY_CHATUSERNAME, pref.getString(KEY_CHATUSERNAME, null));
        user.put(KEY_CHATEMAIL, pref.getString(KEY_CHATEMAIL, null));
        user.put(KEY_CHATNAME, pref.getString(KEY_CHATNAME, null));
        user.put(KEY_CHATICON, pref.getString(KEY_CHATICON, null));
        user.put(KEY_CHATSTATUS, pref.getString(KEY_CHATSTATUS, null));
        user.put(KEY_CHATCREATEDAT, pref.getString(KEY_CHATCREATEDAT, null));
        user.put(KEY_CHATPAUSENOTIFICATION, pref.getString(KEY_CHATPAUSENOTIFICATION, null));

        // return user
        return user;
    }

    /**
     * The stored seen value is returned under KEY_ID, not KEY_MESSAGEISSEEN, so callers read it
     * with KEY_ID.
     */
    public HashMap<String, String> getMessageIsSeen(){
        HashMap<String, String> message = new HashMap<String, String>();
        message.put(KEY_ID, pref.getString(KEY_MESSAGEISSEEN, null));

        return message;
    }

    /**
     * Like the other single-field chat setters below, this stages the value and IS_LOGIN on the
     * shared editor without committing. They reach the file only when a later commit on this same
     * instance runs.
     */
    public void setChatUser(String chat_user){
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_CHATUSER, chat_user);
    }

    public void setChatUsername(String chat_username){
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_CHATUSERNAME, chat_username);
    }

    public void setChatEmail(String chat_email){
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_CHATEMAIL, chat_email);
    }

    public void setChatName(String chat_name){
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_CHATNAME, chat_name);
    }

    public void setChatIcon(String chat_icon){
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_CHATICON, chat_icon);
    }

    public void setChatStatus(String chat_status){
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_CHATSTATUS, chat_status);
    }

    public void setChatpausenotification(String pause_notification){
        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_CHATPAUSENOTIFICATION, pause_notification);
    }

    /**
     * These static accessors expose the chat key names so other classes can look up entries in the
     * map from getChatUserDetails.
     */
    public static String getKeyChatuser(){
        return KEY_CHATUSER;
    }
    public static String getKeyChatusername(){
        return KEY_CHATUSERNAME;
    }
    public static String getKeyChatemail(){
        return KEY_CHATEMAIL;
    }
    public static String getKeyChatname(){
        return KEY_CHATNAME;
    }
    public static String getKeyChaticon(){
        return KEY_CHATICON;
    }
    public static String getKeyChatstatus(){
        return KEY_CHATSTATUS;
    }
    public static String getKeyChatcreatedat(){
        return KEY_CHATCREATEDAT;
    }
    public static String getKeyChatpausenotification(){
        return KEY_CHATPAUSENOTIFICATION;
    }

    /**
     * The snapshots are taken first because the clear and commit below empty the whole file, chat
     * keys included. Only the login and company groups are rewritten, so the chat fields and the
     * message-seen value are gone afterwards. For example, with company id C and chat user U
     * stored, getCompanyDetails still holds C afterwards, while getChatUserDetails maps every key
     * to null. Both create methods set their flags, so IS_LOGIN and IS_COMPANYACCESS read true
     * afterwards whatever they were before. The removed chat map is returned.
     */
    public HashMap<String, String> destroyChatUser(){
        HashMap<String, String> user = getUserDetails();
        HashMap<String, String> company = getCompanyDetails();
        HashMap<String, String> chatuser = getChatUserDetails();
        // clearing all data from Shared Preferences
        editor.clear();
        editor.commit();

        // Restore the login and company sessions, dropping only the chat user
        this.createLoginSession(user.get(KEY_ID),
                user.get(KEY_NAME),
                user.get(KEY_EMAIL),
                user.get(KEY_PHONE),
                user.get(KEY_DESIGNATION),
                user.get(KEY_ISFIRSTTIME),
                user.get(KEY_IMAGESENT));

        this.createCompanySession(company.get(KEY_COMPANYID),
                company.get(KEY_COMPANYURL),
                company.get(KEY_PASSKEY),
                company.get(KEY_DB),
                company.get(KEY_LOGO));

        Intent i = new Intent(_context, LoginActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return chatuser;
    }

    /**
     * Only the company group survives. Afterwards IS_LOGIN is absent and reads false, while
     * IS_COMPANYACCESS is true because createCompanySession sets it. A later checkCompanyAccess
     * therefore passes and checkLogin redirects. The company map must be read before the clear,
     * since the clear erases it.
     */
    public void logoutUser(){
        HashMap<String, String> company = getCompanyDetails();
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();

        this.createCompanySession(company.get(KEY_COMPANYID),
                company.get(KEY_COMPANYURL),
                company.get(KEY_PASSKEY),
                company.get(KEY_DB),
                company.get(KEY_LOGO));

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Drops the user group and the message-seen value and rewrites the company and chat groups
     * from snapshots taken before the clear. createChatUserSession writes IS_LOGIN as true, so
     * isLoggedIn returns true afterwards. The returned map holds the user fields as they were
     * before clearing.
     */
    public HashMap<String, String> destroyLoginInfo(){
        HashMap<String, String> user = getUserDetails();
        HashMap<String, String> company = getCompanyDetails();
        HashMap<String, String> chatuser = getChatUserDetails();

        editor.clear();
        editor.commit();

        this.createCompanySession(company.get(KEY_COMPANYID),
                company.get(KEY_COMPANYURL),
                company.get(KEY_PASSKEY),
                company.get(KEY_DB),
                company.get(KEY_LOGO));

        this.createChatUserSession(chatuser.get(KEY_CHATUSER),
                chatuser.get(KEY_CHATUSERNAME),
                chatuser.get(KEY_CHATEMAIL),
                chatuser.get(KEY_CHATNAME),
                chatuser.get(KEY_CHATICON),
                chatuser.get(KEY_CHATSTATUS),
                chatuser.get(KEY_CHATCREATEDAT),
                chatuser.get(KEY_CHATPAUSENOTIFICATION));

        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Add new Flag to start new Activity
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return user;
    }

    /**
     * Returns false when the flag was never written or after a clear that was not followed by a
     * rewrite setting it.
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public boolean isCompanyAccess() {
        return pref.getBoolean(IS_COMPANYACCESS, false);
    }
}
