/*
 * Activity that shows the FAQ layout when created and holds no logic of its own.
 */
package com.example.afir006;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import online.afir.www.afir.R;

public class FAQ extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
    }
}
