/*
 * Fragment built by newInstance, which puts the id under "id" and the query under "query" in its
 * arguments.
 */
package com.obtezo.visitorshield.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * One contact tab's page, carrying that tab's id and the contact query in its arguments.
 */
public class ContactFragment extends Fragment {

    /**
     * Needed so the framework can recreate the fragment along with its arguments.
     */
    public ContactFragment() {
    }

    public static ContactFragment newInstance(long id, String query) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }
}
