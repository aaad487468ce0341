/*
 * Hosts Fragment4 in the R.id.task container, adding it with a fragment transaction when the
 * activity is created.
 */
package com.ixsadex.weathernow;

import android.os.Bundle;

import com.ixsadex.weathernow.fragment.Fragment4;

public class TaskActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        getSupportFragmentManager().beginTransaction().add(R.id.task, new Fragment4()).commit();

    }
}
