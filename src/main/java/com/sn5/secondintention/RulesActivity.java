package com.sn5.secondintention;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class RulesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        //Set up the instance of the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed first. Only then does getSupportActionBar refer to it when
        // the up arrow is enabled.
        setSupportActionBar(toolbar);

        //Enable the back button on the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
