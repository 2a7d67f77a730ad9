/*
 * Collects the stamp settings from five text fields and a logo spinner, saves them to the private
 * "prefs" store when the pick button is pressed, then asks the gallery for a photo. The picked
 * photo is decoded into selectedImage, and ImageEditor is started only when decoding gives a
 * bitmap. Both prefs and selectedImage are public static fields that are set here before
 * ImageEditor starts.
 */
package quaranex.com.shotonstamppro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher screen: the stored values the editor reads, and the photo pick that opens it.
 */
public class MainActivity extends AppCompatActivity {

    static final int PICK_IMAGE = 1;

    /**
     * Reassigned in every onCreate; it is null until the first MainActivity is created.
     */
    public static SharedPreferences prefs;
    /**
     * Holds the last decoded pick, or null after a pick that could not be read.
     */
    public static Bitmap selectedImage;

    EditText shoton_str, shotby_str, location, hashtag_str, defaultLogoColor;
    Spinner logo_str;

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer "Maker" with model "Maker M1" returns "Maker
        // M1" as is, while model "M1" is joined into "Maker M1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        shoton_str = findViewById(R.id.shoton_str);
        shotby_str = findViewById(R.id.shotby_str);
        location = findViewById(R.id.location);
        hashtag_str = findViewById(R.id.hashtag_str);
        defaultLogoColor = findViewById(R.id.defaultLogoColor);
        logo_str = findViewById(R.id.logo_str);

        shoton_str.setText(prefs.getString("shoton_str", ""));
        shotby_str.setText(prefs.getString("shotby_str", ""));
        location.setText(prefs.getString("location", ""));
        hashtag_str.setText(prefs.getString("hashtag_str", ""));
        defaultLogoColor.setText(prefs.getString("defaultLogoColor", ""));
        List<String> logos = Arrays.asList(getResources().getStringArray(R.array.logos));
        // indexOf gives -1 when the stored name is not among the logos array entries, and Math.max
        // turns that into the first entry.
        logo_str.setSelection(Math.max(0, logos.indexOf(prefs.getString("logo_str", "default_logo"))));

        findViewById(R.id.pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                // An empty Shot by or hashtag field stores the literal "None"; the other three
                // empty fields remove their key, so whoever reads them gets its own default.
                store(editor, "shoton_str", shoton_str, null);
                store(editor, "shotby_str", shotby_str, "None");
                store(editor, "location", location, null);
                store(editor, "hashtag_str", hashtag_str, "None");
                store(editor, "defaultLogoColor", defaultLogoColor, null);
                editor.putString("logo_str", logo_str.getSelectedItem().toString());
                // apply updates the in-memory store at once and writes to disk later, so the
                // values can be read back as soon as the picker returns.
                editor.apply();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
            }
        });
    }

    /**
     * Stores the field's text under key; an empty field stores when_empty, or removes the key
     * when that is null.
     */
    void store(SharedPreferences.Editor editor, String key, EditText field, String when_empty) {
        // After trim, a field holding only spaces counts as empty.
        String text = field.getText().toString().trim();
        if (text.equals("")) {
            text = when_empty;
        }
        if (text != null) {
            editor.putString(key, text);
        } else {
            editor.remove(key);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The stream is closed however decoding ends; a failed open throws and lands in the catch,
        // while undecodable bytes make decodeStream return null.
        try (InputStream photo = getContentResolver().openInputStream(data.getData())) {
            selectedImage = BitmapFactory.decodeStream(photo);
        } catch (Exception e) {
            selectedImage = null;
        }
        if (selectedImage == null) {
            Toast.makeText(getApplicationContext(), "Could not read that photo", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(this, ImageEditor.class));
    }
}
