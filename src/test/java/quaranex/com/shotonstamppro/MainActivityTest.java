/*
 * Checks MainActivity through App: a good pick saves the typed settings and starts ImageEditor
 * with the decoded photo, while a cancelled pick or unreadable bytes start nothing.
 */
package quaranex.com.shotonstamppro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensEditorWithStoredValues() {
        MainActivity main = App.start();
        App.type(main, R.id.shotby_str, "Ann Lee");
        App.type(main, R.id.location, "Paris|France");
        App.type(main, R.id.defaultLogoColor, "#FF6900");
        ((Spinner) main.findViewById(R.id.logo_str)).setSelection(1);

        // Position 1 of the logo spinner gives the logo name checked below; the pick then saves
        // every field and answers with the 1200x800 photo.
        Intent started = App.pick(main);

        assertEquals(ImageEditor.class.getName(), started.getComponent().getClassName());
        // The decoded photo keeps the picked width.
        assertEquals(1200, MainActivity.selectedImage.getWidth());
        assertEquals("Ann Lee", MainActivity.prefs.getString("shotby_str", null));
        assertEquals("Paris|France", MainActivity.prefs.getString("location", null));
        assertEquals("#FF6900", MainActivity.prefs.getString("defaultLogoColor", null));
        assertEquals("mi_logo", MainActivity.prefs.getString("logo_str", null));
        // The untouched hashtag field stores "None", while the untouched Shot on field removes its
        // key.
        assertEquals("None", MainActivity.prefs.getString("hashtag_str", null));
        assertFalse(MainActivity.prefs.contains("shoton_str"));
        // The next start shows what is stored.
        assertEquals("Ann Lee", App.start().shotby_str.getText().toString());
    }

    @Test
    public void cancelledOrUnreadablePickStartsNothing() {
        MainActivity main = App.start();
        main.findViewById(R.id.pick_image).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // A cancelled result carries no data and must start nothing.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.pick_image).performClick();
        pick = shadowOf(main).getNextStartedActivity();
        Uri text = Uri.parse("content://photos/text");
        // Plain text bytes under a content URI open fine but do not decode, so the failure shows
        // as a toast rather than an exception.
        shadowOf(main.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("not a photo".getBytes()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(text));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Could not read that photo", ShadowToast.getTextOfLatestToast());
    }
}
