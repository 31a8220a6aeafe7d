/*
 * Shows a screen titled Album that hosts an AlbumFragment in the albumContent container. Its
 * toolbar is the action bar, and the toolbar's up arrow behaves like the back button.
 */
package com.draronor.myholiphotoframes.vq4.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.draronor.myholiphotoframes.vq4.R;
import com.draronor.myholiphotoframes.vq4.fragments.AlbumFragment;

public class AlbumActivity extends AppCompatActivity {
    /**
     * Shared by all instances and overwritten on each onCreate, so it holds the bar of the most
     * recently created activity.
     */
    public static android.support.v7.app.ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Album");

        // Routing the navigation click through onBackPressed makes the up arrow behave exactly
        // like back.
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        AlbumFragment fragment = new AlbumFragment();
        // A recreated activity gets its AlbumFragment back from the fragment manager.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.albumContent, fragment, null).commit();
    }

}
