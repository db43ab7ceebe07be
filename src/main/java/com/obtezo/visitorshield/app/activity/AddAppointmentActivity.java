/*
 * Runs the screen for booking a visitor appointment. It first sends the user to setup or login if
 * the company or user session is missing, and puts the current date and time into two labels. It
 * then loads purpose options from the company server into a spinner and, when the button is
 * pressed, posts the form back. The date and time labels are the only place the chosen values
 * live: pickers write formatted text into them, and the picker and submit handlers parse it back
 * by splitting on colons and slashes, so the label format must stay the same everywhere. Two
 * AsyncTasks do the network I/O off the main thread and share the JSON_STRING field for the raw
 * reply.
 */
package com.obtezo.visitorshield.app.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obtezo.visitorshield.CheckInternet;
import com.obtezo.visitorshield.R;
import com.obtezo.visitorshield.SessionManager;
import com.obtezo.visitorshield.app.adapter.DataPackager;
import com.obtezo.visitorshield.chat.Activity.MainChatActivity;
import com.obtezo.visitorshield.chat.Handlers.AppHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAppointmentActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Button add_appointment;
    SessionManager session;
    /**
     * Session maps, filled in onCreate only after both session checks pass. LOGIN_USER supplies
     * the header name and designation and the "id" sent with each appointment; COMPANY_INFO
     * supplies "company_url" and "db", which every request URL and payload is built from.
     */
    HashMap<String, String> LOGIN_USER, COMPANY_INFO;
    TextView name, email, phone, designation, company_name, date, time;
    Spinner purpose;
    /**
     * Raw server reply shared by both background tasks. The add task stores the single reply line
     * here for onPostExecute to compare. The purpose task uses it as its line-reading variable.
     */
    String JSON_STRING;
    /**
     * Captured once when the activity is created; only used to write the initial date and time
     * labels, not refreshed afterwards.
     */
    Calendar calendar = Calendar.getInstance();
    DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * Accepts a local part of letters, digits and ._%+-, an @, a domain of letters, digits, dots
     * or dashes, then a dot and a 2 to 6 letter suffix. CASE_INSENSITIVE lets lower-case addresses
     * match the upper-case classes.
     */
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    String MAINURL = "http://192.168.1.102/v1silver_v2/user/api/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_appointment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer toggle hides the soft keyboard whenever the drawer finishes opening or
        // closing, so the keyboard from a form field does not stay up over the drawer or the form.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        };

        drawer.setDrawerListener(toggle);
        // Aligns the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        /**
         * Session check
         * if company is not login
         */
        session = new SessionManager(getApplicationContext());
        // Company access is checked before user login, so a device with no company setup goes to
        // installation even if a user session exists. The return stops onCreate so nothing below
        // runs with the session maps unset.
        if (!session.isCompanyAccess()) {
            Intent gotoLogin = new Intent(this, InstallationActivity.class);
            startActivity(gotoLogin);
            finish();
            return;
        }

        /**
         * Session check
         * if user is not login
         */
        if (!session.isLoggedIn()) {
            Intent gotoLogin = new Intent(this, LoginActivity.class);
            startActivity(gotoLogin);
            finish();
            return;
        }

        /**
         * Fetch User session Data
         */
        LOGIN_USER = session.getUserDetails();

        COMPANY_INFO = session.getCompanyDetails();

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        phone = findViewById(R.id.phone);
        company_name = findViewById(R.id.company_name);
        designation = findViewById(R.id.designation);
        purpose = findViewById(R.id.purpose);
        date = findViewById(R.id.date);
        time = findViewById(R.id.time);


        // Must run after LOGIN_USER is read, since it fills the drawer header from that map.
        getNavHeaderInfo();

        // Either check is enough to start loading the purpose list. Without a connection the
        // spinner stays without entries, which the submit handler treats as an empty purpose.
        if (isNetworkConnected() || CheckInternet.isOnline()) {
            _getPurposeList();
        }

        date = findViewById(R.id.date);
        time = findViewById(R.id.time);

        //get Month
        int month_long = calendar.get(Calendar.MONTH);
        month_long = month_long + 1;
        String month = "" + month_long;
        if (month_long < 10) {
            month = "0" + month_long;
        }

        Log.d("Month", month);


        // Date
        String today_date_short = "" + calendar.get(Calendar.DATE);
        if (calendar.get(Calendar.DATE) < 10) today_date_short = "0" + calendar.get(Calendar.DATE);
        // The label format is "Date: YYYY/MM/DD" with two-digit month and day, for example day 7
        // becomes "07". The date picker and the submit handler split on ":" and "/" and depend on
        // exactly this shape.
        date.setText("Date: " + calendar.get(Calendar.YEAR) + "/" + month + "/" + today_date_short);

        //Time
        String today_time = "";
        int AM_PM = calendar.get(Calendar.AM_PM);
        String aps = "PM";
        // Calendar.HOUR runs 0 to 11, so 0 is shown as 12. For example, at 14:05 HOUR is 2 and
        // AM_PM is PM, giving "Time: 02:05 PM"; at 00:30 it gives "Time: 12:30 AM".
        int hour = calendar.get(Calendar.HOUR);
        if (AM_PM == Calendar.AM) aps = "AM";
        if (hour == 0) today_time = "12";
        else if (hour < 10) today_time = "0" + hour;
        else today_time = "" + hour;

        int minute = calendar.get(Calendar.MINUTE);
        String today_minute = "" + calendar.get(Calendar.MINUTE);

        if (minute < 10) today_minute = "0" + minute;

        time.setText("Time: " + today_time + ":" + today_minute + " " + aps);


        // The click handlers are registered after the labels hold text, because each one parses
        // the current label text when clicked.
        _datePick();
        _timePick();
        addAppointment();
    }


    /**
     * True when the system reports any active network. This does not prove the server can be
     * reached; a failed request is handled later by a null reply.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    private void getNavHeaderInfo() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        View hView = navigationView.getHeaderView(0);
        TextView nav_user = hView.findViewById(R.id.nav_header_name);
        TextView nav_user_designation = hView.findViewById(R.id.nav_header_designation);
        nav_user.setText(LOGIN_USER.get("name"));
        nav_user_designation.setText(LOGIN_USER.get("designation"));
    }

    /**
     * execute() runs onPreExecute on the UI thread, which builds the URL from COMPANY_INFO, then
     * fetches in the background and fills the spinner in onPostExecute.
     */
    private void _getPurposeList() {
        BackgroundPurposeTask purposeTask = new BackgroundPurposeTask();
        purposeTask.execute();
    }


    private void addAppointment() {
        add_appointment = findViewById(R.id.add_appointment);
        add_appointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splitting "Date: YYYY/MM/DD" on ":" leaves the date as the second piece. Slashes
                // are then swapped for dashes, so the server receives "YYYY-MM-DD".
                String[] separated = date.getText().toString().split(":");
                String new_date = separated[1].trim().replace('/', '-');

                // "Time: 02:05 PM" splits on ":" into "Time", " 02" and "05 PM", which are
                // rejoined as "02:05 PM", the 12-hour form sent to the server.
                String[] separated2 = time.getText().toString().split(":");
                String new_time = separated2[1].trim() + ":" + separated2[2].trim();
                // The selected item is null when the purpose list never loaded. The placeholder
                // first entry added by _listView is also mapped to "", so the purpose is always
                // optional.
                String visitor_purpose = purpose.getSelectedItem() == null ? "" : purpose.getSelectedItem().toString();
                if (visitor_purpose.equals("Purpose Of Visiting  \u25BC")) visitor_purpose = "";

                // Validation shows its own dialog on failure, so a false result here needs no
                // further handling.
                boolean isOkay = checkValidity(new_date, new_time);
                if (isOkay) {
                    if (isNetworkConnected() || CheckInternet.isOnline()) {
                        // Argument order must match the task constructor: name, company,
                        // designation, phone, email, the logged-in user's id as "visiting",
                        // purpose, date, time, and the fixed status "2".
                        BackgroundAddAppointmentTask addAppointmentTask = new BackgroundAddAppointmentTask(name.getText().toString(), company_name.getText().toString(), designation.getText().toString(), phone.getText().toString(), email.getText().toString(), LOGIN_USER.get("id"), visitor_purpose, new_date, new_time, "2");
                        addAppointmentTask.execute();
                    } else {
                        // Offline path: a dialog built from the shared message layout whose OK
                        // button only dismisses it. Nothing is queued for later sending.
                        LayoutInflater inflater = getLayoutInflater();
                        View alertView = inflater.inflate(R.layout.message, null);
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(AddAppointmentActivity.this);

                        TextView title = alertView.findViewById(R.id.title);
                        ImageView messageIcon = alertView.findViewById(R.id.messageIcon);
                        TextView message = alertView.findViewById(R.id.message);
                        TextView ok = alertView.findViewById(R.id.ok);

                        title.setText("CONNECTION FAILED");
                        messageIcon.setImageResource(R.mipmap.conflict);
                        message.setText("Sorry, No Internet connection");
                        ok.setText("OK");

                        mBuilder.setView(alertView);
                        final AlertDialog dialog = mBuilder.create();
                        dialog.show();

                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Checks the required fields in a fixed order (name, phone, date, time) and reports only the
     * first empty one in a single dialog. An email is optional, but if one is entered it must
     * match the pattern; the email check runs only after the required fields pass, so at most one
     * dialog appears per press.
     */
    private boolean checkValidity(String date, String time) {

        boolean okay = true;
        String field = null;
        String name2 = name.getText().toString(),
                phone2 = phone.getText().toString();

        if (name2.isEmpty()) {
            field = "Name";
            okay = false;
        } else if (phone2.isEmpty()) {
            field = "Phone";
            okay = false;
        } else if (date == "") {
            field = "Date";
            okay = false;
        } else if (time == "") {
            field = "Time";
            okay = false;
        }

        if (!okay) {
            View alertView = getLayoutInflater().inflate(R.layout.message, null);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

            TextView title = alertView.findViewById(R.id.title);
            ImageView messageIcon = alertView.findViewById(R.id.messageIcon);
            TextView message = alertView.findViewById(R.id.message);
            TextView ok = alertView.findViewById(R.id.ok);

            title.setText("EMPTY FIELD");
            messageIcon.setImageResource(R.mipmap.conflict);
            // field holds the label of the first failing check, so the message reads, for example,
            // "Phone can not be empty."
            message.setText(field + " can not be empty.");
            ok.setText("OK");

            mBuilder.setView(alertView);
            final AlertDialog dialog = mBuilder.create();
            dialog.show();

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (okay == true) {
            // The email is trimmed before both the emptiness test and the pattern test, so
            // surrounding spaces neither count as an entry nor make a valid address fail.
            if (!email.getText().toString().trim().isEmpty() && !validate(email.getText().toString().trim())) {
                View alertView = getLayoutInflater().inflate(R.layout.message, null);
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

                TextView title = alertView.findViewById(R.id.title);
                ImageView messageIcon = alertView.findViewById(R.id.messageIcon);
                TextView message = alertView.findViewById(R.id.message);
                TextView ok = alertView.findViewById(R.id.ok);

                title.setText("Email Validation");
                messageIcon.setImageResource(R.mipmap.conflict);
                message.setText("Enter a valid Email address");
                ok.setText("OK");

                mBuilder.setView(alertView);
                final AlertDialog dialog = mBuilder.create();
                dialog.show();

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Marks the form invalid after the email dialog so the caller does not submit.
                okay = false;
            }
        }

        return okay;
    }

    /**
     * validate your email address format.
     */
    public static boolean validate(final String emailStr) {
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(emailStr);
        return matcher.find();
    }


    /**
     * Date picker
     */
    private void _datePick() {
        // Seeds the picker from the current label rather than from the calendar, so reopening it
        // shows the date last chosen. For "Date: YYYY/MM/DD" the second ":" piece splits on "/"
        // into year, month and day.
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] separated = date.getText().toString().split(":");
                String[] separated2 = separated[1].trim().split("/");
                int year = Integer.parseInt(separated2[0]);
                int month = Integer.parseInt(separated2[1]);
                int day = Integer.parseInt(separated2[2]);
                updateDate(year, month, day);
            }
        });
    }

    /**
     * DatePicker reports a zero-based month, so it is increased by one and padded. For example,
     * month 0 and day 5 give "01" and "05", writing the label back in the same "Date: YYYY/MM/DD"
     * shape.
     */
    DatePickerDialog.OnDateSetListener dpickerListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int month, int day) {
                    String month2, day2;
                    month = month + 1;
                    if (month < 10) month2 = "0" + month;
                    else month2 = "" + month;

                    if (day < 10) day2 = "0" + day;
                    else day2 = "" + day;

                    date.setText("Date: " + year + "/" + month2 + "/" + day2);
                }
            };

    /**
     * The label month is 1-based, while DatePickerDialog expects 0-based, hence month - 1. The
     * minimum date is now minus one second, so today stays selectable and earlier days are
     * blocked.
     */
    private void updateDate(int year, int month, int day) {

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                dpickerListener, year, month - 1, day);

        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }


    /**
     * Time Picker
     */
    private String timeParse(String time) {

        // Converts the 12-hour label form into 24-hour form, for example "02:05 PM" becomes
        // "14:05". The input parser uses Locale.US so the AM/PM markers match the English text the
        // labels contain. Returns null if parsing fails.
        String inputPattern = "hh:mm a";
        String outputPattern = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(inputPattern, Locale.US);
        SimpleDateFormat sdfs = new SimpleDateFormat(outputPattern);

        String str = null;

        try {
            Date dt = sdf.parse(time);
            str = sdfs.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        return str;
    }

    private void _timePick() {
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same split as in the submit handler: "Time: 02:05 PM" gives "02:05 PM", which is
                // then converted to 24-hour form.
                String[] separated2 = time.getText().toString().split(":");
                String new_time = separated2[1].trim() + ":" + separated2[2].trim();

                // The picker needs a 0 to 23 hour, so "14:05" yields HOUR 14 and MINUTE 5.
                String[] separated3 = timeParse(new_time).split(":");
                int HOUR = Integer.parseInt(separated3[0]);
                int MINUTE = Integer.parseInt(separated3[1]);
                updateTime(HOUR, MINUTE);
            }
        });
    }

    private void updateTime(int HOUR, int MINUTE) {
        // false makes the dialog display a 12-hour clock. The hour passed in is still 0 to 23, and
        // onTimeSet receives 0 to 23 back.
        new TimePickerDialog(this, tpickerListener, HOUR, MINUTE, false).show();
    }

    /**
     * Converts the picker's 24-hour value to the 12-hour label form: 0 becomes 12 AM, 12 stays 12
     * PM, and 13 becomes 01 PM. Hours and minutes are padded to two digits so the label splits the
     * same way as the initial one.
     */
    TimePickerDialog.OnTimeSetListener tpickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            String hourString = "";
            String AM_PM = "AM";
            if (hourOfDay >= 12) {
                AM_PM = "PM";
                if (hourOfDay > 12) hourOfDay = hourOfDay - 12;
            } else if (hourOfDay == 0) hourOfDay = 12;
            if (hourOfDay > 9) hourString = "" + hourOfDay;
            else hourString = "0" + hourOfDay;

            String minutes = "" + minute;
            if (minute < 10) minutes = "0" + minute;
            time.setText("Time: " + hourString + ":" + minutes + " " + AM_PM);
        }
    };


    @Override
    public void onBackPressed() {
        // Back always returns to MainActivity and finishes this screen instead of popping the back
        // stack, so the unsent form is discarded.
        Intent i = new Intent(AddAppointmentActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_appointment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // The About and Settings items replace this screen and finish it. The super call still
        // runs for every item.
        if (id == R.id.action_about) {
            Intent i = new Intent(AddAppointmentActivity.this, AboutActivity.class);
            startActivity(i);
            finish();
        }

        if (id == R.id.action_settings) {
            Intent i = new Intent(AddAppointmentActivity.this, SettingActivity.class);
            startActivity(i);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Hides the soft keyboard whenever a drawer item is chosen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        //Logout
        if (id == R.id.nav_logout) {
            // Clears the local chat database before ending the session, so no chat data from this
            // user stays behind after logout.
            AppHandler.getInstance().getDBHandler().resetDatabase();
            session.logoutUser();
            finish();
        }

        //Intent to Home Page Activity
        else if (id == R.id.nav_home) {
            Intent i = new Intent(AddAppointmentActivity.this, MainActivity.class);
            startActivity(i);
            finish();
        }

        //Intent to Add Appointment Page Activity
        else if (id == R.id.nav_add_appointment) {
            // Restarting this same activity and finishing the current one gives a fresh form with
            // the current date and time.
            Intent i = new Intent(AddAppointmentActivity.this, AddAppointmentActivity.class);
            startActivity(i);
            finish();
        }
        //Intent to Pending Appointment Page Activity
        else if (id == R.id.nav_pending_appointment) {
            Intent i = new Intent(AddAppointmentActivity.this, PendingAppointmentActivity.class);
            startActivity(i);
            finish();
        }

        //Intent to Appointment Page Activity
        else if (id == R.id.nav_appointment) {
            Intent i = new Intent(AddAppointmentActivity.this, AppointmentsActivity.class);
            startActivity(i);
            finish();
        }

        //Intent to contact Page Activity
        else if (id == R.id.nav_contact) {
            Intent i = new Intent(AddAppointmentActivity.this, ContactActivity.class);
            startActivity(i);
            finish();
        }

        //Intent to chat Page Activity
        else if (id == R.id.nav_chat) {
            Intent i = new Intent(AddAppointmentActivity.this, MainChatActivity.class);
            startActivity(i);
            finish();
        }

        //Intent to new meeting Page Activity
        else if (id == R.id.nav_new_meeting) {
            Intent i = new Intent(getApplicationContext(), NewMeetingActivity.class);
            startActivity(i);
            finish();
        }

        //Intent to meetings Page Activity
        else if (id == R.id.nav_meetings) {
            Intent i = new Intent(getApplicationContext(), MeetingActivity.class);
            startActivity(i);
            finish();
        }

        //Intent to profile Page Activity
        else if (id == R.id.nav_account) {
            Intent i = new Intent(AddAppointmentActivity.this, AccountActivity.class);
            startActivity(i);
            finish();
        }

        // Every branch, including logout, reaches this close call and returns true to mark the
        // item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Posts one appointment to the company server. Its fields are copied from the form at the
     * moment the button is pressed, so later edits do not affect a request already in flight.
     */
    class BackgroundAddAppointmentTask extends AsyncTask<Void, Void, Void> {
        String json_url, visitor_name, company_name, designation, phone, email, visiting, purpose, date, time, status;
        ProgressDialog pd;


        public BackgroundAddAppointmentTask(String visitor_name, String company_name, String designation, String phone, String email, String visiting, String purpose, String date, String time, String status) {
            this.visitor_name = visitor_name;
            this.company_name = company_name;
            this.designation = designation;
            this.phone = phone;
            this.email = email;
            this.visiting = visiting;
            this.purpose = purpose;
            this.date = date;
            this.time = time;
            this.status = status;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Cleared first so any failure below leaves it null, which onPostExecute reports as a
            // connection failure rather than a conflict.
            JSON_STRING = null;
            try {
                URL url = new URL(json_url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                // setDoOutput makes the connection send a request body, which carries the packed
                // form data.
                httpURLConnection.setDoOutput(true);
                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The company's "db" value travels with every appointment, alongside the form
                // fields.
                DataPackager dataPackager = new DataPackager(visitor_name, company_name, designation, phone, email, visiting, purpose, date, time, status, COMPANY_INFO.get("db"));
                String packedData = dataPackager.packAddAppointmentData();
                bw.write(packedData);
                bw.flush();
                bw.close();
                os.close();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // Only the first reply line is kept, and it is compared as a whole against
                // "success".
                JSON_STRING = bufferedReader.readLine();
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Built on the UI thread before the background work starts, from the company_url held
            // in the session.
            json_url = "http://" + COMPANY_INFO.get("company_url") + "/user/api/add_appointment.php";
            pd = new ProgressDialog(AddAppointmentActivity.this);
            pd.setTitle("Loading");
            pd.setMessage("Please wait");
            pd.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Three outcomes: exactly "success" shows the added dialog; a null reply shows a
            // connection failure; any other text is shown as a time conflict with an existing
            // appointment.
            if ("success".equals(JSON_STRING)) {
                View alertView = getLayoutInflater().inflate(R.layout.message, null);
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(AddAppointmentActivity.this);

                TextView title = alertView.findViewById(R.id.title);
                ImageView messageIcon = alertView.findViewById(R.id.messageIcon);
                TextView message = alertView.findViewById(R.id.message);
                TextView ok = alertView.findViewById(R.id.ok);

                title.setText("APPOINTMENT ADDED");
                messageIcon.setImageResource(R.mipmap.success);
                message.setText("Appointment has been added successfully");
                ok.setText("OK");

                mBuilder.setView(alertView);
                final AlertDialog dialog = mBuilder.create();
                dialog.show();

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The OK button opens the appointments list; the dialog and this activity
                        // are left as they are.
                        Intent i = new Intent(AddAppointmentActivity.this, AppointmentsActivity.class);
                        startActivity(i);
                    }
                });
            } else {
                View alertView = getLayoutInflater().inflate(R.layout.message, null);
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(AddAppointmentActivity.this);

                TextView title = alertView.findViewById(R.id.title);
                ImageView messageIcon = alertView.findViewById(R.id.messageIcon);
                TextView message = alertView.findViewById(R.id.message);
                TextView ok = alertView.findViewById(R.id.ok);

                title.setText(JSON_STRING == null ? "CONNECTION FAILED" : "CONFLICT");
                messageIcon.setImageResource(R.mipmap.conflict);
                message.setText(JSON_STRING == null ? "Sorry, the appointment could not be sent" : "Sorry,There is already an Appointment at this time. Please choose a different time");
                ok.setText("Back");

                mBuilder.setView(alertView);
                final AlertDialog dialog = mBuilder.create();
                dialog.show();

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }


            // The progress dialog is dismissed in every outcome, after the result dialog has been
            // shown.
            pd.dismiss();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Fetches the visit purposes for the company's database with a plain GET and turns the JSON
     * reply into the spinner's entries.
     */
    class BackgroundPurposeTask extends AsyncTask<Void, Void, String> {
        String json_url;
        ProgressDialog pd;
        String results;

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(json_url);
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = httpURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                // Reads every line, joined with newlines and trimmed at the end, so a multi-line
                // JSON body parses as one document.
                while ((JSON_STRING = bufferedReader.readLine()) != null) {
                    stringBuilder.append(JSON_STRING + "\n");
                }
                bufferedReader.close();
                inputStream.close();
                httpURLConnection.disconnect();
                return stringBuilder.toString().trim();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an exception; a null result makes _listView return without
            // touching the spinner.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The company's "db" value is passed as a query parameter, so each company gets its
            // own purpose list.
            json_url = "http://" + COMPANY_INFO.get("company_url") + "/user/api/purpose_list.php?db=" + COMPANY_INFO.get("db");
        }

        @Override
        protected void onPostExecute(String result) {
            _listView(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            pd = new ProgressDialog(AddAppointmentActivity.this);
            pd.setMessage("Please wait");
            pd.show();
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Expects an object of the form {"data":[{"name":...},...]}. A null reply or unparseable
         * JSON leaves the spinner unchanged. A missing "data" array or "name" key is only logged,
         * and the adapter is then not set.
         */
        private void _listView(String result) {
            results = result;
            List<String> list = new ArrayList<String>();
            JSONObject jsonResult = null;

            if (result == null) return;
            try {
                jsonResult = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            try {
                JSONArray data = jsonResult.getJSONArray("data");
                // The placeholder goes first so it is selected by default. The submit handler
                // compares against this exact text, including the double space and the arrow, so
                // both must change together.
                list.add("Purpose Of Visiting  \u25BC");

                for (int i = 0; i < data.length(); i++) {
                    String name = data.getJSONObject(i).getString("name");
                    list.add(name);
                }

                // The spinner is looked up again here, and its adapter is set on the UI thread
                // because onPostExecute runs there.
                Spinner purpose = findViewById(R.id.purpose);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        AddAppointmentActivity.this,
                        android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                purpose.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
