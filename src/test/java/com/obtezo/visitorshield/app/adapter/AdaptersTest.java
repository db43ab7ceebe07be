package com.obtezo.visitorshield.app.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obtezo.visitorshield.R;
import com.obtezo.visitorshield.app.ContactFragment;
import com.obtezo.visitorshield.app.ToDoListView;
import com.obtezo.visitorshield.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own activity.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void toDoRowsShowTitleAndDateTime() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ToDoAdapter(activity, new ArrayList<>(Arrays.asList(
                new ToDoListView("Call Dana", "2026-12-16 10:00"), new ToDoListView("Badge", "2026-12-17 09:30")))));
        // Setting the list as content attaches it to the activity's window.
        activity.setContentView(list);
        // Measuring and laying out by hand at 480 by 800 makes the RecyclerView create its rows
        // now, since no frame pass runs in the test; both rows fit, so there are two children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("Call Dana", text(list.getChildAt(0), R.id.todo_title));
        assertEquals("Badge", text(second, R.id.todo_title));
        assertEquals("2026-12-17 09:30", text(second, R.id.date));
        // The time view shows the same full date-time string as the date view.
        assertEquals("2026-12-17 09:30", text(second, R.id.time));
    }

    @Test
    public void contactTabsCarryIdAndLastQuery() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(activity.getSupportFragmentManager());
        // The fragments passed carry no arguments, so the ids and queries read back must be set by
        // the adapter.
        adapter.addFragment(new ContactFragment(), "Staff", 3, "a");
        adapter.addFragment(new ContactFragment(), "Guests", 8, "b");

        assertEquals(2, adapter.getCount());
        assertEquals("Staff", adapter.getPageTitle(0));
        assertEquals("Guests", adapter.getPageTitle(1));
        // Item 1 is fetched before item 0, so the shared query cannot come from the order of
        // getItem calls.
        Fragment second = adapter.getItem(1);
        assertEquals(8, second.getArguments().getLong("id"));
        assertEquals("b", second.getArguments().getString("query"));
        Fragment first = adapter.getItem(0);
        assertEquals(3, first.getArguments().getLong("id"));
        // The first tab reports query b, the last one added: tabs keep their own ids but share the
        // most recent query.
        assertEquals("b", first.getArguments().getString("query"));
    }
}
