/*
 * AppCompatActivity opened by the navigation drawer's contact item.
 */
package com.obtezo.visitorshield.app.activity;

import android.support.v7.app.AppCompatActivity;

public class ContactActivity extends AppCompatActivity {
}
