package com.valvador.maskapp;

import android.support.v7.app.AppCompatActivity;

/**
 * Common parent of the app's screens; CurtainHelper casts its context to it to find the content
 * view.
 */
public class BaseActivity extends AppCompatActivity {
}
