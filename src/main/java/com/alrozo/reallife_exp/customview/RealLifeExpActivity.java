package com.alrozo.reallife_exp.customview;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens. The screens use the AppCompat API (setSupportActionBar,
 * getSupportActionBar, getSupportFragmentManager) and the lifecycle callbacks they override all
 * call through to AppCompatActivity, so nothing is added here.
 */
public class RealLifeExpActivity extends AppCompatActivity {

}
