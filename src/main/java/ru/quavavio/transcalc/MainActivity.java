/*
 * Home screen with four buttons that open the classical and toroidal calculators, the winding
 * measurement screen and help, plus a menu for help, about and exit. Back presses drive a rating
 * prompt whose state is kept in this activity's private preferences under rated and cl_cnt. The
 * dialog built in onCreate records the answer and closes the activity. Tapped buttons show a
 * pushed background, and onResume restores the default ones.
 */
package ru.quavavio.transcalc;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdsInitializer;
import app.ads.init.InitListener;
import app.ads.init.InitStatus;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One editor is kept for the whole activity. Each change is followed by apply(), which writes
     * asynchronously.
     */
    private SharedPreferences.Editor preferencesEditor;
    private AlertDialog.Builder rateDialogBuilder;
    private SharedPreferences preferences;
    private LinearLayout classicalTransButton,
                        toroidalTransButton,
                        windingMeasurementButton,
                        helpButton;

    @Override
    public void onBackPressed() {
        // Until onCreate has set these up, back behaves normally.
        if(preferences == null || preferencesEditor == null) {
            super.onBackPressed();
            return;
        }
        // The first press stores rated=false and cl_cnt=1 and leaves. Presses two and three raise
        // cl_cnt to 2 and 3 and leave. The fourth sees 3, resets it to 1 and shows the dialog
        // instead of leaving. So the prompt repeats every third press until rated becomes true.
        if(preferences.contains("rated")) {
            if(!preferences.getBoolean("rated", false)) {
                int counter = preferences.getInt("cl_cnt", 0);
                if(counter >= 3) {
                    preferencesEditor.putInt("cl_cnt", 1);
                    preferencesEditor.apply();
                    // show() builds and displays a new dialog from the builder each time.
                    this.rateDialogBuilder.show();
                    return;
                } else {
                    counter++;
                    this.preferencesEditor.putInt("cl_cnt", counter);
                    this.preferencesEditor.apply();
                }
            }
        } else {
            preferencesEditor.putBoolean("rated", false);
            this.preferencesEditor.putInt("cl_cnt", 1);
            this.preferencesEditor.apply();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Stays null for an unknown view id, so nothing is started.
        Intent callActivity = null;
        switch(view.getId()) {
            case R.id.button_classical_trans:
                // The pushed background stays until onResume resets it when the user returns.
                classicalTransButton.setBackgroundResource(R.drawable.round_button_pushed);
                callActivity = new Intent(getApplicationContext(), ClassicalTrans.class);
                break;
            case R.id.button_toroidal_trans:
                toroidalTransButton.setBackgroundResource(R.drawable.round_button_pushed);
                callActivity = new Intent(getApplicationContext(), ToroidalTrans.class);
                break;
            case R.id.button_winding_measurement:
                windingMeasurementButton.setBackgroundResource(R.drawable.round_button_pushed);
                callActivity = new Intent(getApplicationContext(), WindingMeasurement.class);
                break;
            case R.id.button_help:
                helpButton.setBackgroundResource(R.drawable.round_button_pushed);
                // The topic must be set before the start, because HelpViewer reads the static
                // value in its onCreate.
                HelpViewer.setTopic(1);
                callActivity = new Intent(this, HelpViewer.class);
                break;
        }

        if(callActivity != null)
            startActivity(callActivity);
    }

	/**
	 * Builds the rating dialog, wires the four buttons to onClick, and starts ad initialization
	 * with a listener that ignores the result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        // A private preferences file scoped to this activity, shared by the rate counter and the
        // listener.
        preferences = getPreferences(MODE_PRIVATE);
        preferencesEditor = preferences.edit();

        // Positive and negative both store rated=true, which stops the prompt. Neutral stores
        // nothing, so the counter keeps running. All three then finish the activity, while any
        // other code returns before that.
        DialogInterface.OnClickListener clicker = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int answer) {
                switch (answer) {
                    case DialogInterface.BUTTON_POSITIVE:
                        preferencesEditor.putBoolean("rated", true);
                        preferencesEditor.apply();
                        try {
                            // The market: scheme needs a store app. Without one,
                            // ActivityNotFoundException leads to the store's web page instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.quavavio.transcalc")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=ru.quavavio.transcalc")));
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        preferencesEditor.putBoolean("rated", true);
                        preferencesEditor.apply();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        break;
                    default:
                        return;
                }
                finish();
            }
        };

        rateDialogBuilder = new AlertDialog.Builder(this);
        this.rateDialogBuilder.setPositiveButton(R.string.rate_dialog_positive, clicker);
        this.rateDialogBuilder.setNegativeButton(R.string.rate_dialog_negative, clicker);
        this.rateDialogBuilder.setNeutralButton(R.string.rate_dialog_neutral, clicker);
        this.rateDialogBuilder.setTitle(this.getTitle());
        this.rateDialogBuilder.setMessage(R.string.rate_dialog_message);
        // The created dialog is not kept, because show() in onBackPressed makes its own.
        this.rateDialogBuilder.create();

        setSupportActionBar(findViewById(R.id.toolbar));

        classicalTransButton = findViewById(R.id.button_classical_trans);
        toroidalTransButton = findViewById(R.id.button_toroidal_trans);
        windingMeasurementButton = findViewById(R.id.button_winding_measurement);
        helpButton = findViewById(R.id.button_help);

        classicalTransButton.setOnClickListener(this);
        toroidalTransButton.setOnClickListener(this);
        windingMeasurementButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        // The listener ignores the status, so nothing waits for initialization to finish.
        AdsInitializer.initialize(this, new InitListener() {

            @Override
            public void onInitialized(InitStatus status) {}
        });
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the pushed backgrounds set in onClick once the user comes back.
        classicalTransButton.setBackgroundResource(R.drawable.round_button_default);
        toroidalTransButton.setBackgroundResource(R.drawable.round_button_default);
        windingMeasurementButton.setBackgroundResource(R.drawable.round_button_default);
        helpButton.setBackgroundResource(R.drawable.round_button_default);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent helpActivity;
        // Help and about set the topic before starting HelpViewer, and exit finishes this
        // activity.
        switch (item.getItemId()) {
            case R.id.menu_item_help:
                HelpViewer.setTopic(1);
                helpActivity = new Intent(this, HelpViewer.class);
                startActivity(helpActivity);
                break;
            case R.id.menu_item_about:
                HelpViewer.setTopic(0);
                helpActivity = new Intent(this, HelpViewer.class);
                startActivity(helpActivity);
                break;
            case R.id.menu_item_exit:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
