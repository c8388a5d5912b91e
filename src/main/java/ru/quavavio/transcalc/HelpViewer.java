/*
 * Shows either the about layout or a bundled help page in a WebView, chosen by the static topic
 * set before launch. The toolbar title matches the choice, and the up arrow closes the screen.
 */
package ru.quavavio.transcalc;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class HelpViewer extends AppCompatActivity {

    /**
     * Static, so it outlives this activity and must be set through setTopic before each start.
     * onCreate reads it for both the layout and the title.
     */
    private static int topic = 0;

    public static void setTopic(int value) {
        topic = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch (topic) {
            case 0:
                setContentView(R.layout.help_topic_about);
                break;
            case 1:
                setContentView(R.layout.help_topic_webview);
                WebView wView = findViewById(R.id.help_wview);
                // Only reports the network as unavailable to page scripts; it does not stop the
                // asset from loading.
                wView.setNetworkAvailable(false);
                wView.loadUrl("file:///android_asset/" + getString(R.string.asset_help_file));
                break;
        }

        setSupportActionBar(findViewById(R.id.toolbar));
        // The up arrow arrives as android.R.id.home, which onOptionsItemSelected handles by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        if (topic == 0) {
            actionBar.setTitle(R.string.about_viewer_label);
        } else {
            actionBar.setTitle(R.string.help_viewer_label);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
