package com.obtezo.visitorshield.app;

/**
 * One to-do row: its title and its date and time.
 */
public class ToDoListView {
    String title, date_time;

    public ToDoListView(String title, String date_time) {
        this.title = title;
        this.date_time = date_time;
    }

    public String getTitle() {
        return title;
    }

    public String getDate_time() {
        return date_time;
    }
}
