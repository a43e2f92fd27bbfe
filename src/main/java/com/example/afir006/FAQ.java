package com.example.afir006;

import android.os.Bundle;

import b.b.c.h;

import online.afir.www.afir.R;

/**
 * Static screen that only shows the FAQ layout.
 */
public class FAQ extends h {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
    }
}
