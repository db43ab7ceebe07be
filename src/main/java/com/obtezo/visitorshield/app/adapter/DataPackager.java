/*
 * Holds eleven appointment strings and turns them into one form-encoded request body.
 * packAddAppointmentData walks a fixed table of field name and value, encodes both sides with
 * URLEncoder in UTF-8 and joins the pairs. Because of that encoding, values containing & or = come
 * back whole when the body is decoded.
 */
package com.obtezo.visitorshield.app.adapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Packs a new appointment into the form body that add_appointment.php reads.
 */
public class DataPackager {
    String visitor_name, company_name, designation, phone, email, visiting, purpose, date, time, status, db;

    public DataPackager(String visitor_name, String company_name, String designation, String phone, String email, String visiting, String purpose, String date, String time, String status, String db) {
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
        this.db = db;
    }

    /**
     * Each field as name=value, URL-encoded in UTF-8, joined by &.
     */
    public String packAddAppointmentData() throws UnsupportedEncodingException {
        // The table's order fixes the order of pairs in the body, and every field must be
        // non-null, since URLEncoder.encode throws NullPointerException on null.
        String[][] fields = {{"visitor_name", visitor_name}, {"company_name", company_name},
                {"designation", designation}, {"phone", phone}, {"email", email}, {"visiting", visiting},
                {"purpose", purpose}, {"date", date}, {"time", time}, {"status", status}, {"db", db}};
        StringBuilder data = new StringBuilder();
        for (String[] field : fields) {
            // The & goes before every pair but the first, so two pairs give a=1&b=2 with no
            // leading or trailing separator.
            if (data.length() > 0) data.append("&");
            // Encoding turns a space into + and & into %26, so the value A & B = C is sent as
            // A+%26+B+%3D+C.
            data.append(URLEncoder.encode(field[0], "UTF-8")).append("=")
                    .append(URLEncoder.encode(field[1], "UTF-8"));
        }
        return data.toString();
    }
}
