/*
 * Lists the files saved in a profile folder under the app's internal files directory. On a tap, it
 * reads the chosen file and passes its text to ClassicalTrans or ToroidalTrans through
 * setPendingProfile, then closes. Both the folder and the receiver depend on the static
 * profileType, which setProfileType must set to 1 or 2 before the activity starts. When the folder
 * is missing or empty, a not-saved message is shown instead of a list.
 */
package ru.quavavio.transcalc;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import androidx.appcompat.app.AppCompatActivity;

public class LoadProfileActivity extends AppCompatActivity {

    /**
     * Static, and shared with setProfileType and the click listener. 0 means unset.
     */
    private static int profileType = 0;
    private static String profileDirectory = null;

    private ListView fileList;
    protected File profileFolder;
    protected String[] fileNames;

    /**
     * Values 1 and 2 each pick a folder. Any other value still updates profileType but leaves
     * profileDirectory at its previous value.
     */
    static void setProfileType(int value) {
        profileType = value;
        switch (profileType) {
            case 1: profileDirectory = "/profiles_classical/"; break;
            case 2: profileDirectory = "/profiles_toroidal/"; break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_profile);

        if(profileDirectory == null || profileType == 0) {
            Toast.makeText(LoadProfileActivity.this,
                    "ERROR: profile_directory or profile_type equals null",
                    Toast.LENGTH_LONG).show();
            this.finish();
        }
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        boolean hasItems = false;
        fileList = findViewById(R.id.list_files_for_load);

        // The path is the files directory plus the folder name, which starts with a slash, for
        // example .../files/profiles_toroidal/.
        profileFolder = new File(this.getFilesDir().getPath() + profileDirectory);
        if (profileFolder.exists()) {
            // list() returns null if the folder cannot be read, and its order is not guaranteed,
            // so list positions follow whatever order it returns.
            fileNames = profileFolder.list();
            if (fileNames != null && fileNames.length > 0) {
                hasItems = true;
                ArrayAdapter<String> adapter = new ArrayAdapter<>(LoadProfileActivity.this, android.R.layout.simple_list_item_1, fileNames);
                fileList.setAdapter(adapter);

                fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // position indexes fileNames, the same array the adapter shows, so the
                        // bound check keeps the lookup in range.
                        if(fileNames != null && position < fileNames.length) {

                            File selectedFile = new File(profileFolder.getPath() + "/" + fileNames[position]);
                            if(selectedFile.exists()) {
                                byte[] buffer = null;
                                try (FileInputStream fis = new FileInputStream(selectedFile)) {
                                    // Sizes the buffer from available() and fills it with a single
                                    // read call. result is the number of bytes actually read.
                                    buffer = new byte[fis.available()];
                                    int result = fis.read(buffer);
                                    // Fewer than 10 bytes read is reported as a bad file.
                                    if(result < 10) {
                                        Toast.makeText(getApplicationContext(),
                                                "Incorrect file format (#1)",
                                                Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } catch (IOException ex) {
                                    Toast.makeText(getApplicationContext(),
                                        "read file IOException",
                                        Toast.LENGTH_LONG).show();
                                    ex.printStackTrace();
                                    // A null buffer marks the read failure, so the check below
                                    // returns right after the toast.
                                    buffer = null;
                                }

                                if(buffer == null) return;
                                // Only a buffer longer than 20 bytes is handed on. A shorter one
                                // shows error #2 and leaves the list open.
                                if(buffer.length > 20) {
                                    // Decodes with the platform default charset, which is UTF-8 on
                                    // Android.
                                    String profileText = new String(buffer);
                                    // Any other type hands nothing on but still closes the
                                    // activity.
                                    switch (profileType) {
                                        case 1: ClassicalTrans.setPendingProfile(profileText); break;
                                        case 2: ToroidalTrans.setPendingProfile(profileText); break;
                                    }
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "Incorrect file format (#2)",
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "ERROR: selected file not exists",
                                        Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });
            }
        }

        // Reached with no items when the folder is missing, unreadable or empty.
        if(!hasItems) {
            findViewById(R.id.text_profiles_not_saved).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
