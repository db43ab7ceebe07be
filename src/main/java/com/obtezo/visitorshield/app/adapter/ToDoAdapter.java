package com.obtezo.visitorshield.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtezo.visitorshield.R;
import com.obtezo.visitorshield.app.ToDoListView;
import com.obtezo.visitorshield.chat.Handlers.DatabaseHandler;

import java.util.ArrayList;

public class ToDoAdapter extends RecyclerView.Adapter<ToDoAdapter.ViewHolder> {
   ArrayList<ToDoListView> toDoListViews;
    Context mContext;
    DatabaseHandler dbHandler;

    public ToDoAdapter(Context context , ArrayList<ToDoListView> dates) {

        this.toDoListViews = dates;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.todo_singleview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        dbHandler = new DatabaseHandler(mContext);
        // Marks the holder as not recyclable, so RecyclerView will not reuse this row for another
        // position while the flag is set.
        viewHolder.setIsRecyclable(false);
        final ToDoListView toDoListView = toDoListViews.get(i);
        viewHolder.todo_title.setText(toDoListView.getTitle());
        // The date and time views both receive the same getDate_time string.
        viewHolder.date.setText(toDoListView.getDate_time());
        viewHolder.time.setText(toDoListView.getDate_time());

    }

    @Override
    public int getItemCount() {
        return toDoListViews.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView todo_title,date,time;

        public ViewHolder(View view) {
            super(view);
            todo_title = view.findViewById(R.id.todo_title);
            date = view.findViewById(R.id.date);
            time = view.findViewById(R.id.time);
        }
    }
}
