/*
 * AppCompatActivity opened by the navigation drawer's chat item.
 */
package com.obtezo.visitorshield.chat.Activity;

import android.support.v7.app.AppCompatActivity;

public class MainChatActivity extends AppCompatActivity {
}
