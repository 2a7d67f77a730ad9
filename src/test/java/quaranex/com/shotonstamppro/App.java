package quaranex.com.shotonstamppro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: the launcher's fields, its button, and the gallery's answer to
 * the pick with a plain dark photo.
 */
final class App {

    /**
     * A single flat colour, so any pixel that differs is ink from the editor. The tests'
     * coordinates assume 1200x800.
     */
    static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF202020);
        return photo;
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Presses the button and answers the pick with a 1200x800 photo; returns the intent that
     * MainActivity started next, or null.
     */
    static Intent pick(MainActivity main) {
        main.findViewById(R.id.pick_image).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded pick equals photo() pixel for pixel, which inked relies
        // on.
        photo().compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://photos/1");
        // Registered before receiveResult, because onActivityResult opens the URI during that
        // call.
        shadowOf(main.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return shadowOf(main).getNextStartedActivity();
    }

    static ImageEditor editor(MainActivity main) {
        return Robolectric.buildActivity(ImageEditor.class, pick(main)).setup().get();
    }

    /** The stamped photo that the editor shows. */
    static Bitmap shown(ImageEditor editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.img)).getDrawable()).getBitmap();
    }

    /**
     * Compares the half-open rectangle [left, right) x [top, bottom). Both bitmaps must cover it.
     */
    static boolean same(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether anything is drawn over the photo inside the rectangle. */
    static boolean inked(Bitmap bitmap, int left, int top, int right, int bottom) {
        // Compares against a fresh photo(), so it only holds for pictures that came through pick.
        return !same(bitmap, photo(), left, top, right, bottom);
    }
}
