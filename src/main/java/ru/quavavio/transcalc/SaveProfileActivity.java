package ru.quavavio.transcalc;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Saves the fields handed over by a calculator under the name the user types, as a file in the
 * folder that LoadProfileActivity lists, in the ';'-separated form the calculator's onResume
 * reads back.
 */
public class SaveProfileActivity extends AppCompatActivity {

    /**
     * Set through saveProfile before launch and shared by all instances, like the load screen's
     * profile type.
     */
    private static String profileDirectory;
    private static String profileText;

    private EditText nameEdit;

    /**
     * ClassicalTrans hands over its 28 fields, ToroidalTrans its 27; the count tells the two
     * apart.
     */
    static void saveProfile(String... fields) {
        boolean classical = fields.length == 28;
        profileDirectory = classical ? "/profiles_classical/" : "/profiles_toroidal/";
        profileText = (classical ? "trc_cls" : "trc_tor") + ";2;" + String.join(";", fields) + ";end";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_profile);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameEdit = findViewById(R.id.edit_profile_name);
        findViewById(R.id.button_save_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(this, R.string.save_profile_empty_name, Toast.LENGTH_LONG).show();
            return;
        }
        File folder = new File(getFilesDir().getPath() + profileDirectory);
        folder.mkdirs();
        try (FileOutputStream fos = new FileOutputStream(new File(folder, name))) {
            fos.write(profileText.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            Toast.makeText(this, "write file IOException", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, R.string.save_profile_saved, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
