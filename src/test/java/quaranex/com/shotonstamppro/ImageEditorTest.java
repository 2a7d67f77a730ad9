/*
 * Robolectric tests that open ImageEditor on App's 1200x800 dark photo and judge the stamp by
 * comparing regions of the shown bitmap with the plain photo, or by reading single pixels. Native
 * graphics mode makes drawing real, and every pixel check relies on that. Each test starts from
 * MainActivity, so typed fields pass through the stored preferences before the editor is built,
 * and values stored by one pick are still there on the next start within the same test. Gallery
 * and FullGallery are registered for the media authority so that saving can succeed or fail
 * without a device gallery.
 */
package quaranex.com.shotonstamppro;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorTest {

    @Test
    public void firstStampIsBottomLeft() {
        Bitmap shown = App.shown(App.editor(App.start()));
        // The default logo, tinted with the text colour, sits 100 px from the left edge.
        assertEquals(0xFFFFFFFF, shown.getPixel(150, 600));
        // The photo is 1200x800, so these three rectangles are its bottom-left quarter, right half
        // and top-left quarter, and ink may appear only in the first.
        assertTrue(App.inked(shown, 0, 400, 600, 800));
        assertFalse(App.inked(shown, 600, 0, 1200, 800));
        assertFalse(App.inked(shown, 0, 0, 600, 400));
    }

    @Test
    public void positionMenuMovesStampToChosenCorner() {
        ImageEditor editor = App.editor(App.start());
        editor.findViewById(R.id.text_position).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.choose_position).getVisibility());

        // Corner choices are found by their view tag, so renaming a tag in the layout breaks this
        // lookup.
        editor.findViewById(R.id.choose_position).findViewWithTag("top_right").performClick();

        Bitmap shown = App.shown(editor);
        assertTrue(App.inked(shown, 600, 0, 1200, 400));
        assertFalse(App.inked(shown, 0, 0, 600, 800));
        assertFalse(App.inked(shown, 600, 400, 1200, 800));
        // Choosing a corner also closes the chooser and its backdrop.
        assertEquals(View.GONE, editor.findViewById(R.id.choose_position).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.backdrop).getVisibility());
    }

    @Test
    public void colourDialogRecoloursOnOkAndKeepsOnCancel() {
        ImageEditor editor = App.editor(App.start());
        // The expected colour comes from the wheel's own drawing at the touched point; OK is then
        // pressed and the looper idled, so work posted by the click runs before the pixel is read.
        int chosen = pickColour(editor, 0.731f, 0.596f);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(editor.getMainLooper()).idle();
        assertEquals(chosen, App.shown(editor).getPixel(150, 600));

        // A second, different colour gives the cancel check meaning: had cancel applied it, the
        // logo pixel would change.
        assertTrue(pickColour(editor, 0.467f, 0.252f) != chosen);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(editor.getMainLooper()).idle();
        assertEquals(chosen, App.shown(editor).getPixel(150, 600));
    }

    /**
     * Opens the colour dialog and touches the wheel at (x, y), fractions of its size chosen inside
     * a ring and a segment; returns the colour drawn under the touch.
     */
    static int pickColour(ImageEditor editor, float x, float y) {
        editor.findViewById(R.id.color_picker).performClick();
        shadowOf(editor.getMainLooper()).idle();
        // The wheel is found by type in the dialog's decor view, depth first.
        ColorPickerView wheel = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ColorPickerView.class);
        Bitmap drawn = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing the wheel into a bitmap of its own size gives the colour at each point without
        // reading the screen.
        wheel.draw(new Canvas(drawn));
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, at the fractions scaled by the wheel's measured width and
        // height; the same products cast to int pick the pixel returned below.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * wheel.getWidth(), y * wheel.getHeight(), 0));
        return drawn.getPixel((int) (x * wheel.getWidth()), (int) (y * wheel.getHeight()));
    }

    /**
     * Depth-first, pre-order search: the view itself is checked first, then each child subtree in
     * order, and the first match wins; null when nothing matches.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void fontListAppliesFontToChosenTabsLine() {
        MainActivity main = App.start();
        // Typing a Shot by name stores it, so the editor has that line to restyle.
        App.type(main, R.id.shotby_str, "Ann Lee");
        ImageEditor editor = App.editor(main);
        // An immutable copy keeps the first render for comparison after the font change redraws
        // the shown bitmap.
        Bitmap before = App.shown(editor).copy(Bitmap.Config.ARGB_8888, false);
        editor.findViewById(R.id.text_font).performClick();
        LinearLayout fonts = editor.findViewById(R.id.choose_font_child);
        // The font list holds one row per entry of the editor's font array.
        assertEquals(editor.font.length, fonts.getChildCount());

        // Choosing the Shot by tab first sets which line the next font applies to.
        editor.findViewById(R.id.shotby_choose_font).performClick();
        fonts.findViewWithTag("Aladin").performClick();

        Bitmap after = App.shown(editor);
        // The band from 500 to 600 must stay the same while the band from 640 to 720 changes, so
        // only the chosen line, which lies lower, is redrawn.
        assertTrue(App.same(before, after, 250, 500, 1200, 600));
        assertFalse(App.same(before, after, 250, 640, 1200, 720));
        assertEquals(View.GONE, editor.findViewById(R.id.choose_font).getVisibility());
    }

    @Test
    public void locationAndHashtagTakeTopCornersAndHideTheirChoosers() {
        MainActivity main = App.start();
        App.type(main, R.id.location, "Paris|France");
        App.type(main, R.id.hashtag_str, "#trip");
        ImageEditor both = App.editor(main);
        // With both values set, neither top-corner chooser is offered.
        assertEquals(View.GONE, both.findViewById(R.id.top_left).getVisibility());
        assertEquals(View.GONE, both.findViewById(R.id.top_right).getVisibility());
        assertTrue(App.inked(App.shown(both), 0, 0, 600, 300));
        assertTrue(App.inked(App.shown(both), 600, 0, 1200, 300));

        // Only the part before "|" is drawn.
        main = App.start();
        App.type(main, R.id.location, "Paris");
        App.type(main, R.id.hashtag_str, "#trip");
        // Equal pixels over the whole 1200x800 image show that "Paris|France" and "Paris" draw
        // alike.
        assertTrue(App.same(App.shown(both), App.shown(App.editor(main)), 0, 0, 1200, 800));

        main = App.start();
        // The hashtag field is not typed again: the new MainActivity fills it with the "#trip"
        // stored by the previous pick, and the empty location removes its key.
        App.type(main, R.id.location, "");
        ImageEditor hashtagOnly = App.editor(main);
        assertEquals(View.GONE, hashtagOnly.findViewById(R.id.top_left).getVisibility());
        // With only the hashtag, the top-right chooser stays visible and the ink appears in the
        // top-left region.
        assertEquals(View.VISIBLE, hashtagOnly.findViewById(R.id.top_right).getVisibility());
        assertTrue(App.inked(App.shown(hashtagOnly), 0, 0, 600, 300));
        assertFalse(App.inked(App.shown(hashtagOnly), 600, 0, 1200, 300));
    }

    @Test
    public void brandLogoTakesStoredColourAndShotOnReplacesDeviceName() {
        MainActivity main = App.start();
        App.type(main, R.id.defaultLogoColor, "#FF6900");
        App.type(main, R.id.shoton_str, "Shot on a camera with a very long name");
        // Spinner position 12 stores the logo name checked in the next line.
        main.logo_str.setSelection(12);
        Bitmap shown = App.shown(App.editor(main));
        assertEquals("apple_logo", MainActivity.prefs.getString("logo_str", null));
        // The apple logo's margins put it 150 px above the bottom, tinted with the stored colour.
        assertEquals(0xFFFF6900, shown.getPixel(150, 700));
        // The region the default logo would cover stays empty once the chosen logo replaces it,
        // and the long Shot on text reaches the right side.
        assertFalse(App.inked(shown, 100, 550, 200, 640));
        assertTrue(App.inked(shown, 900, 550, 1200, 750));
    }

    /** The device's gallery: keeps each inserted image in a file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can decode the file after saving; it names the file opened most
         * recently.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert answers with the given URI plus "/7", which the test then expects as
            // the data of the viewing intent.
            return Uri.withAppendedPath(uri, "7");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // For the "/7" URI this opens 7.jpg in the app's cache directory, in the mode the
            // caller asks for.
            file = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".jpg");
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Test
    public void saveSendsStampedPhotoToGalleryAndOpensIt() {
        // MediaStore content URIs use the "media" authority, so the editor's save goes through
        // this provider.
        Robolectric.setupContentProvider(Gallery.class, "media");
        ImageEditor editor = App.editor(App.start());
        editor.findViewById(R.id.save_image).performClick();

        assertEquals("Image Saved in Gallery", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertTrue(view.getData().toString().endsWith("/7"));
        Bitmap saved = BitmapFactory.decodeFile(Gallery.file.getPath());
        assertEquals(1200, saved.getWidth());
        // The blue channel is checked against a bound, not exact white, so small changes from
        // image encoding still pass.
        assertTrue((saved.getPixel(150, 600) & 0xFF) > 0xE0);
        assertTrue(editor.findViewById(R.id.save_image).isEnabled());
    }

    /** A gallery that can't store the image. */
    public static class FullGallery extends Gallery {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opening the output fails, so the editor's save has to report an error.
            throw new FileNotFoundException("no space left");
        }
    }

    @Test
    public void saveToFullGallerySaysSo() {
        Robolectric.setupContentProvider(FullGallery.class, "media");
        ImageEditor editor = App.editor(App.start());
        editor.findViewById(R.id.save_image).performClick();

        // The message is compared character for character with the text the editor shows.
        assertEquals("Something wen't wrong. Please try again!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("Image Saved in Gallery"));
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertTrue(editor.findViewById(R.id.save_image).isEnabled());
    }

    @Test
    public void backAndBackdropCloseMenusThenScreen() {
        ImageEditor editor = App.editor(App.start());
        editor.findViewById(R.id.text_font).performClick();
        // The first back press closes the open font menu and leaves the screen running.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.choose_font).getVisibility());
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.text_position).performClick();
        editor.findViewById(R.id.backdrop).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.choose_position).getVisibility());
        assertFalse(editor.isFinishing());

        // With no menu open, back finishes the editor; the cancel button below does the same on a
        // fresh editor.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        ImageEditor other = App.editor(App.start());
        other.findViewById(R.id.cancel).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void proDialogSlidesBannersAndLinksToStore() {
        ImageEditor editor = App.editor(App.start());
        editor.findViewById(R.id.pro_version).performClick();
        View dialog = editor.findViewById(R.id.pro_version_dailog);
        assertEquals(View.VISIBLE, dialog.getVisibility());

        View slider = editor.findViewById(R.id.banner_slider1);
        ImageView banner = find(slider, ImageView.class);
        // Three banners and then the first again: four taps check that the slider wraps round.
        // Each banner is identified by the colour of its top-left pixel.
        int[] colours = {0xFF3949AB, 0xFF00897B, 0xFF8E24AA, 0xFF3949AB};
        for (int colour : colours) {
            assertEquals(colour, ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0));
            slider.performClick();
        }

        // The store link is the first TextView found depth first in the dialog.
        View link = find(dialog, TextView.class);
        link.performClick();
        Intent store = shadowOf(editor).getNextStartedActivity();
        assertEquals("market://details?id=quaranex.com.shotonstamppropro", store.getDataString());

        // Without a store app the web page opens.
        shadowOf(editor.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=quaranex.com.shotonstamppropro"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the web intent only, so only that intent can start.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(web, browser);
        link.performClick();
        assertEquals(web.getData(), shadowOf(editor).getNextStartedActivity().getData());

        editor.findViewById(R.id.backdrop).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
    }
}
