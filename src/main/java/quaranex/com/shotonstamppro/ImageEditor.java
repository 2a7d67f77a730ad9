/*
 * Stamps the photo held in MainActivity.selectedImage with a brand logo, a "shot on" model line
 * and an optional "shot by" line in one of four corners, plus optional location and hashtag icons
 * with their own text, and lets the user change the corner, the text colour and the fonts before
 * saving the result to the gallery. Every redraw starts in initialize(), which copies the photo
 * into a fresh mutable bitmap, re-decodes the logo and draws the location and hashtag overlays.
 * One of the four corner methods then draws the main stamp onto the same canvas and shows the
 * result. The corner methods recycle the bitmap they are given, so initialize() must run again
 * before the next one. Settings come from MainActivity.prefs, where a stored "None" for shot-by or
 * hashtag means that line is left out.
 */
package quaranex.com.shotonstamppro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.DrawableBanner;
import ss.com.bannerslider.views.BannerSlider;

import static quaranex.com.shotonstamppro.MainActivity.getDeviceName;
import static quaranex.com.shotonstamppro.MainActivity.prefs;

/**
 * The fields are shared by all the drawing methods, so they must be set by initialize() before any
 * corner method runs.
 */
public class ImageEditor extends AppCompatActivity {

    ImageView img, save_img;
    RelativeLayout text_position, color_picker, text_font, top_left_chooser, top_right_chooser, save_image, backdrop, cancel, pro_version_dailog;
    Resources resources;
    LinearLayout choose_position, choose_font, choose_font_child, shotby_choose_font_underline, general_choose_font_underline, location_choose_font_underline, hashtag_choose_font_underline;
    TextView general_choose_font, shotby_choose_font, location_choose_font, hashtag_choose_font;
    /**
     * Draws straight into drawableBitmap; initialize() replaces both together, so older drawing is
     * discarded on each redraw.
     */
    Canvas canvas;
    /**
     * watermark is the logo for the main stamp and is recycled by each corner method;
     * drawableBitmap is the editable copy of the photo that is shown and saved.
     */
    Bitmap watermark, drawableBitmap;
    /**
     * color is used for all text and for tinting icons; curr_pos records the last main-stamp
     * corner (1 top left, 2 top right, 3 bottom left, 4 bottom right) so refresh_canvas can redraw
     * there.
     */
    int color, curr_pos;
    /**
     * logo_path is matched by substring to pick per-logo margins; curr_font_text names which text
     * the next font choice applies to.
     */
    String logo_path, curr_font_text = "general_font_text";
    /**
     * Each name must have a matching "<name>.ttf" asset, because add_fonts and the click handlers
     * build asset paths by appending that suffix.
     */
    String font[] = {"Acme", "Aladin", "Aldrich", "Amaranth", "Anton", "Audiowide", "Bariol", "BerkshireSwash", "Boogaloo", "BreeSerif", "BubblegumSans", "Comfortaa", "ConcertOne", "ContrailOne", "CreteRound", "FjallaOne", "FrancoisOne", "FugazOne", "Homenaje", "JockeyOne", "JosefinSans", "KronaOne", "LilitaOne", "LuckiestGuy", "OleoScript", "OleoScriptSwashCaps", "Orbitron", "Orbitron-Bold", "PatuaOne", "Righteous", "RussoOne", "SquadaOne", "Staatliches", "Viga", "Voltaire", "Wallpoet", "Base_02", "Distress", "28_Days_Later"};
    /**
     * Asset path of the general font, used for every text whose specific font below is empty.
     */
    String current_font = "Comfortaa.ttf";
    boolean hasLocation, hasHashtag;
    /**
     * An empty string means that text falls back to current_font; choosing a general font empties
     * all three.
     */
    String shotby_font = "", location_font = "", hashtag_font = "";
    /**
     * True when prefs holds a "defaultLogoColor" entry, which makes the main logo use that colour
     * instead of the chosen text colour.
     */
    boolean defaultBrandColor = false;

    /**
     * Gives all four font-target underline bars a fully transparent background; each tab listener
     * calls this before painting its own bar white, so only one target ever looks selected.
     */
    public void allUnderlineHidden() {
        general_choose_font_underline.setBackgroundColor(Color.parseColor("#00000000"));
        shotby_choose_font_underline.setBackgroundColor(Color.parseColor("#00000000"));
        location_choose_font_underline.setBackgroundColor(Color.parseColor("#00000000"));
        hashtag_choose_font_underline.setBackgroundColor(Color.parseColor("#00000000"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor);
        img = findViewById(R.id.img);
        text_position = findViewById(R.id.text_position);
        choose_position = findViewById(R.id.choose_position);
        backdrop = findViewById(R.id.backdrop);
        color_picker = findViewById(R.id.color_picker);
        choose_font = findViewById(R.id.choose_font);
        choose_font_child = findViewById(R.id.choose_font_child);
        text_font = findViewById(R.id.text_font);
        top_left_chooser = findViewById(R.id.top_left);
        top_right_chooser = findViewById(R.id.top_right);
        save_image = findViewById(R.id.save_image);
        general_choose_font = findViewById(R.id.general_choose_font);
        shotby_choose_font = findViewById(R.id.shotby_choose_font);
        location_choose_font = findViewById(R.id.location_choose_font);
        hashtag_choose_font = findViewById(R.id.hashtag_choose_font);
        shotby_choose_font_underline = findViewById(R.id.shotby_choose_font_underline);
        general_choose_font_underline = findViewById(R.id.general_choose_font_underline);
        location_choose_font_underline = findViewById(R.id.location_choose_font_underline);
        hashtag_choose_font_underline = findViewById(R.id.hashtag_choose_font_underline);
        save_img = findViewById(R.id.save_img);
        cancel = findViewById(R.id.cancel);
        pro_version_dailog = findViewById(R.id.pro_version_dailog);

        // Promotional slider for the pro version, filled with three drawable banners.
        BannerSlider bannerSlider = findViewById(R.id.banner_slider1);
        List<Banner> banners = new ArrayList<>();
        banners.add(new DrawableBanner(R.drawable.pro_version_1));
        banners.add(new DrawableBanner(R.drawable.pro_version_2));
        banners.add(new DrawableBanner(R.drawable.pro_version_3));
        // FIT_XY stretches each banner to the slider bounds, ignoring its aspect ratio.
        for (int i = 0; i < banners.size(); i++) {
            banners.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
        }
        bannerSlider.setBanners(banners);

        // Starts with the general tab highlighted, matching the initial value of curr_font_text.
        general_choose_font_underline.setBackgroundColor(Color.parseColor("#FFFFFF"));
        color = Color.WHITE;
        hasHashtag = false;

        // hasLocation is set back to false here and is only set to true inside initialize() when a
        // location is stored.
        hasLocation = false;
        // check logo color default
        if (prefs.getString("defaultLogoColor", null) != null) {
            // Only the presence of the key is checked; an empty stored value later leaves the logo
            // in its own colours.
            defaultBrandColor = true;
        }
        // hasHashtag must be known before initialize() runs, because hashtag() is called from
        // there and draws nothing when it is false; a missing value and "None" both mean no
        // hashtag.
        if (prefs.getString("hashtag_str", null) != null) {
            if (!prefs.getString("hashtag_str", null).equals("None")) {
                hasHashtag = true;
            } else {
                hasHashtag = false;
            }
        } else {
            hasHashtag = false;
        }
        // Builds drawableBitmap, canvas and watermark, which the first bottom_left call below
        // needs.
        initialize();
        // draw initial view
        if (prefs.getString("shotby_str", null) != null) {
            // "None" is the stored marker for no shot-by line, so an empty string is passed and
            // the model line is centred on the logo instead.
            if (!prefs.getString("shotby_str", null).equals("None")) {
                bottom_left(watermark, model_name(), prefs.getString("shotby_str", null));
            } else {
                bottom_left(watermark, model_name(), "");
            }
        } else {
            bottom_left(watermark, model_name(), "");
        }

        general_choose_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab switches the font target; the next font picked in the list is stored
                // for that text only.
                allUnderlineHidden();
                curr_font_text = "general_font_text";
                general_choose_font_underline.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        });
        shotby_choose_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allUnderlineHidden();
                curr_font_text = "shotby_font_text";
                shotby_choose_font_underline.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        });
        location_choose_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allUnderlineHidden();
                curr_font_text = "location_font_text";
                location_choose_font_underline.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        });
        hashtag_choose_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allUnderlineHidden();
                curr_font_text = "hashtag_font_text";
                hashtag_choose_font_underline.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        });
        /*
          position chooser
         */
        text_position.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the corner menu; its entries call stamp_position through their view tags.
                show_choose_position();
            }
        });
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the dimmed backdrop closes whichever panel is open, whether a menu or
                // the pro dialog.
                hide_menus();
                hide_pro_version();
            }
        });
        // color picker
        color_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_color_picker();
            }
        });
        // text font
        text_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_choose_font();
            }
        });
        // save image
        save_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is disabled and its icon greyed while the insert runs, and both are
                // restored after the try block.
                save_image.setEnabled(false);
                save_img.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_IN));
                try {
                    // The millisecond timestamp gives each saved image a distinct title.
                    String fileName = "ShotOn_" + System.currentTimeMillis() + ".png";

                    String description = "Shot On " + model_name();
                    // Saves the current drawableBitmap, including every overlay drawn so far, into
                    // the shared image collection and returns the new item's URI as a string.
                    String savedpath = MediaStore.Images.Media.insertImage(getContentResolver(), drawableBitmap, fileName, description);
                    Uri savedUri = Uri.parse(savedpath);
                    Toast.makeText(getApplicationContext(), "Image Saved in Gallery", Toast.LENGTH_SHORT).show();
                    Log.d("Error", savedUri + " <- Path");
                    // Opens the saved image in a viewer app; the read grant lets that app open the
                    // content URI.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(savedUri, "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    // Any failure while saving or opening the viewer ends here and is only
                    // reported with a toast.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something wen't wrong. Please try again!", Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not the save succeeded, so the button never stays disabled.
                save_image.setEnabled(true);
                save_img.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN));
            }
        });

        findViewById(R.id.pro_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_pro_version();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Runs after the views are found, because it adds one row per font to choose_font_child.
        add_fonts();
    }

    /**
     * Draws the main stamp in the bottom right corner: the logo sits left of the text block, and
     * the block is placed so that its longer line ends a fixed distance from the right edge.
     */
    public void bottom_right(Bitmap bitmap, String model_name, String shot_by) {
        // Records the corner so refresh_canvas redraws here after a colour or font change.
        curr_pos = 4;
        int margin_left = 70;
        int margin_bottom = -30;
        int margin_shotby = 90;
        int margin_top = -50;

        // Per-logo fine-tuning of the offsets in pixels; the first matching substring wins, and
        // any unlisted logo only gets margin_left 60.
        if (logo_path.contains("default_logo")) {
            margin_top = 50;
            margin_left = 60;
        } else if (logo_path.contains("mi_logo") || logo_path.contains("huawei_logo")) {
            margin_left = 60;
        } else if (logo_path.contains("htc_logo") || logo_path.contains("vivo_logo") || logo_path.contains("oppo_logo") || logo_path.contains("sony_logo") || logo_path.contains("samsung_logo")) {
            margin_top = 100;
        } else if (logo_path.contains("micromax_logo") || logo_path.contains("oneplus_logo") || logo_path.contains("lg_logo")) {
            margin_left = 30;
        } else if (logo_path.contains("samsung_galaxy_logo")) {
            margin_left = 40;
        } else if (logo_path.contains("apple_logo")) {
            margin_bottom = -10;
            margin_left = 60;
            margin_shotby = 100;
        } else {
            margin_left = 60;
        }

        // Text sizes are given in dp and converted to pixels with the display density; for
        // example, density 3.0 gives 105 px for the model line and 96 px for the shot-by line.
        final float scale = resources.getDisplayMetrics().density;
        Typeface tp = Typeface.createFromAsset(getAssets(), current_font);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTypeface(tp);
        paint.setTextSize((int) (35 * scale));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // Distance of the logo's top edge above the bottom of the photo; with a 100 px tall logo
        // and default_logo's margin_top of 50 it is 250, so on a 3000 px tall photo the logo top
        // is at y 2750.
        int paint_bottom = bitmap.getHeight() * 2 + margin_top;

        float maxTextLength;
        // Chooses which line to measure by comparing character counts, not pixel widths; the width
        // is measured with the model line's size and typeface.
        if ((!shot_by.equals("")) && shot_by.length() > model_name.length()) {
            maxTextLength = getTextWidth(shot_by, paint);
        } else {
            maxTextLength = getTextWidth(model_name, paint);
        }
        int space = 100;

        // Worked example: photo width 4000, text width 600, logo width 200 gives logo_x = 3850 −
        // 600 − 200 − 50 = 3000; the text then starts at 200 + 50 + 3000 + 100 − 60 = 3290 with
        // margin_left 60 and ends near 3890.
        float logo_x = (drawableBitmap.getWidth() - 50 - space) - maxTextLength - bitmap.getWidth() - 50;
        /*
          Shot on draw
         */
        if (!shot_by.equals("")) {
            /*
             detailed model name shot on
            */
            canvas.drawText(model_name, bitmap.getWidth() + 50 + logo_x + space - margin_left, drawableBitmap.getHeight() - paint_bottom + bitmap.getHeight() / 2 + margin_bottom, paint);
            // The shot-by line is drawn smaller than the model line and, when a shot-by font is
            // chosen, in that font; these changes stay on the paint, which is later used for the
            // logo.
            paint.setTextSize((int) (32 * scale));
            if (!shotby_font.equals("")) {
                paint.setTypeface(Typeface.createFromAsset(getAssets(), shotby_font));
            }
            // The shot-by baseline sits margin_shotby below the logo's vertical middle, while the
            // model line above it sits margin_bottom from that middle.
            canvas.drawText(shot_by, bitmap.getWidth() + 50 + logo_x + space - margin_left, drawableBitmap.getHeight() - paint_bottom + bitmap.getHeight() / 2 + margin_shotby, paint);
        } else {
            /*
             detailed model name shot on
            */
            canvas.drawText(model_name, bitmap.getWidth() + 50 + logo_x + space - margin_left, drawableBitmap.getHeight() - paint_bottom + bitmap.getHeight() / 2 + (margin_bottom + (margin_shotby / 2 + 20)), paint);

        }
        // edit brand Logo
        if (!defaultBrandColor) {
            // SRC_IN keeps the logo's alpha and replaces every visible pixel with the chosen
            // colour, so the logo matches the text.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } else {
            String brandColor = prefs.getString("defaultLogoColor", null);
            if (!brandColor.equals("")) {
                // Color.parseColor throws on a string it cannot parse, and nothing in this method
                // catches that.
                paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(brandColor), PorterDuff.Mode.SRC_IN));
            } else {
                // An empty stored brand colour removes the filter, so the logo is drawn in its own
                // colours.
                paint.setColorFilter(null);
            }

        }
        canvas.drawBitmap(bitmap, logo_x, drawableBitmap.getHeight() - paint_bottom, paint);

        // The logo bitmap cannot be drawn again after this, which is why every redraw calls
        // initialize() first to decode a fresh one.
        bitmap.recycle();
        // Showing the same mutable bitmap means the view reflects everything drawn on it so far,
        // including the overlays from initialize().
        img.setImageBitmap(drawableBitmap);
    }

    /**
     * Draws the main stamp in the bottom left corner, with the logo at x 100 and the text to its
     * right; this is the corner used on first display and whenever curr_pos holds an unknown
     * value.
     */
    public void bottom_left(Bitmap bitmap, String model_name, String shot_by) {
        curr_pos = 3;
        int margin_left = 70;
        int margin_bottom = -30;
        int margin_shotby = 90;
        int margin_top = -50;

        // Same per-logo margin table as bottom_right; the two must be changed together to keep the
        // corners consistent.
        if (logo_path.contains("default_logo")) {
            margin_top = 50;
            margin_left = 60;
        } else if (logo_path.contains("mi_logo") || logo_path.contains("huawei_logo")) {
            margin_left = 60;
        } else if (logo_path.contains("htc_logo") || logo_path.contains("vivo_logo") || logo_path.contains("oppo_logo") || logo_path.contains("sony_logo") || logo_path.contains("samsung_logo")) {
            margin_top = 100;
        } else if (logo_path.contains("micromax_logo") || logo_path.contains("oneplus_logo") || logo_path.contains("lg_logo")) {
            margin_left = 30;
        } else if (logo_path.contains("samsung_galaxy_logo")) {
            margin_left = 40;
        } else if (logo_path.contains("apple_logo")) {
            margin_bottom = -10;
            margin_left = 60;
            margin_shotby = 100;
        } else {
            margin_left = 60;
        }

        final float scale = resources.getDisplayMetrics().density;
        Typeface tp = Typeface.createFromAsset(getAssets(), current_font);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTypeface(tp);
        paint.setTextSize((int) (35 * scale));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // Worked example with a 200×100 default logo on a 3000 px tall photo: paint_bottom is 250,
        // so the logo top is at 2750, the model baseline is at 2750 + 50 − 30 = 2770 and the
        // shot-by baseline is at 2750 + 50 + 90 = 2890.
        int paint_bottom = bitmap.getHeight() * 2 + margin_top;
        /*
          Shot on draw
         */
        if (!shot_by.equals("")) {

            /*
             detailed model name shot on
            */
            canvas.drawText(model_name, bitmap.getWidth() + 250 - margin_left, drawableBitmap.getHeight() - paint_bottom + bitmap.getHeight() / 2 + margin_bottom, paint);
            paint.setTextSize((int) (32 * scale));
            if (!shotby_font.equals("")) {
                paint.setTypeface(Typeface.createFromAsset(getAssets(), shotby_font));
            }
            canvas.drawText(shot_by, bitmap.getWidth() + 250 - margin_left, drawableBitmap.getHeight() - paint_bottom + bitmap.getHeight() / 2 + margin_shotby, paint);

        } else {
            /*
                detailed model name shot on
            */
            canvas.drawText(model_name, bitmap.getWidth() + 250 - margin_left, drawableBitmap.getHeight() - paint_bottom + bitmap.getHeight() / 2 + (margin_bottom + (margin_shotby / 2 + 20)), paint);

        }
        // edit Brand logo

        if (!defaultBrandColor) {
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } else {
            String brandColor = prefs.getString("defaultLogoColor", null);
            if (!brandColor.equals("")) {
                paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(brandColor), PorterDuff.Mode.SRC_IN));
            } else {
                paint.setColorFilter(null);
            }

        }
        // The logo is drawn last so the colour filter set above affects only the logo; the text
        // was already drawn with the unfiltered paint colour.
        canvas.drawBitmap(bitmap, 100, drawableBitmap.getHeight() - paint_bottom, paint);

        bitmap.recycle();
        img.setImageBitmap(drawableBitmap);
    }

    /**
     * Draws into the top left corner, either as the main stamp or, when shot_by is one of the
     * marker strings "location_logo" or "hashtag_logo", as a location or hashtag overlay whose
     * model_name argument holds that overlay's text.
     */
    public void top_left(Bitmap bitmap, String model_name, String shot_by) {
        curr_pos = 1;
        int margin_left = 70;
        int margin_bottom = -30;
        int margin_shotby = 90;
        // Top corners measure from the top edge, so margin_top here is added below a gap of one
        // logo height rather than subtracted from the bottom.
        int margin_top = 10;
        int overlay_icon = 0;

        if (logo_path.contains("default_logo")) {
            margin_top = 20;
            margin_left = 60;
        } else if (logo_path.contains("mi_logo") || logo_path.contains("huawei_logo")) {
            margin_left = 60;
        } else if (logo_path.contains("htc_logo") || logo_path.contains("vivo_logo") || logo_path.contains("oppo_logo")) {
            margin_top = 50;
        } else if (logo_path.contains("sony_logo") || logo_path.contains("samsung_logo")) {
            margin_top = 70;
        } else if (logo_path.contains("micromax_logo") || logo_path.contains("oneplus_logo") || logo_path.contains("lg_logo")) {
            margin_left = 30;
        } else if (logo_path.contains("samsung_galaxy_logo")) {
            margin_left = 40;
        } else if (logo_path.contains("apple_logo")) {
            margin_bottom = -10;
            margin_left = 60;
            margin_shotby = 100;
        } else {
            margin_left = 60;
        }
        Typeface tp = Typeface.createFromAsset(getAssets(), current_font);
        // In overlay mode every margin is overwritten below, so the logo_path table above has no
        // effect on overlays; shot_by is cleared so the single-line branch draws the overlay text.
        if (shot_by.equals("location_logo")) {
            // overlay_icon = 1 keeps the brand colour below off the location or hashtag icon, so it
            // always takes the chosen text colour.
            overlay_icon = 1;
            margin_left = 80;
            if (!location_font.equals("")) {
                tp = Typeface.createFromAsset(getAssets(), location_font);
            }
            shot_by = "";
            margin_bottom = -30;
            margin_top = -20;
            margin_shotby = 90;
        }
        // The hashtag overlay uses a larger margin_left than the location overlay, so its text
        // starts closer to the icon.
        if (shot_by.equals("hashtag_logo")) {
            overlay_icon = 1;
            margin_left = 150;
            if (!hashtag_font.equals("")) {
                tp = Typeface.createFromAsset(getAssets(), hashtag_font);
            }
            shot_by = "";
            margin_bottom = -30;
            margin_top = -20;
            margin_shotby = 90;
        }
        final float scale = resources.getDisplayMetrics().density;

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTypeface(tp);
        paint.setTextSize((int) (35 * scale));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // The logo's top edge lies one logo height plus margin_top below the top of the photo; a
        // 60 px icon with margin_top −20 gives y 40.
        int paint_top = bitmap.getHeight() + margin_top;
        /*
            Shot on draw
         */
        if (!shot_by.equals("")) {
            /*
                Detailed model name
             */

            canvas.drawText(model_name, bitmap.getWidth() + 250 - margin_left, paint_top + bitmap.getHeight() / 2 + margin_bottom, paint);
            paint.setTextSize((int) (32 * scale));
            if (!shotby_font.equals("")) {
                paint.setTypeface(Typeface.createFromAsset(getAssets(), shotby_font));
            }
            canvas.drawText(shot_by, bitmap.getWidth() + 250 - margin_left, paint_top + bitmap.getHeight() / 2 + margin_shotby, paint);
        } else {
            // Single-line case: the baseline is the logo's vertical middle plus margin_bottom +
            // margin_shotby / 2 + 20, which is 35 px with the defaults.
            canvas.drawText(model_name, bitmap.getWidth() + 250 - margin_left, paint_top + bitmap.getHeight() / 2 + (margin_bottom + (margin_shotby / 2 + 20)), paint);

        }
        // edit brand logo
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        // The chosen-colour tint is applied first; the brand colour replaces it only for the main
        // logo, never for location or hashtag icons.
        if (defaultBrandColor && overlay_icon == 0) {
            String brandColor = prefs.getString("defaultLogoColor", null);
            if (!brandColor.equals("")) {
                paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(brandColor), PorterDuff.Mode.SRC_IN));
            } else {
                paint.setColorFilter(null);
            }

        }
        // The logo always sits at x 100 in this corner, whatever its width.
        canvas.drawBitmap(bitmap, 100, paint_top, paint);

        bitmap.recycle();
        img.setImageBitmap(drawableBitmap);
    }

    /**
     * Draws into the top right corner, either as the main stamp or, when shot_by is
     * "hashtag_logo", as the hashtag overlay; the text block is aligned so its measured line ends
     * a fixed distance from the right edge.
     */
    public void top_right(Bitmap bitmap, String model_name, String shot_by) {
        curr_pos = 2;
        int margin_left = 70;
        int margin_bottom = -30;
        int margin_shotby = 90;
        int margin_top = 10;
        int overlay_icon = 0;

        if (logo_path.contains("default_logo")) {
            margin_top = 20;
            margin_left = 60;
        } else if (logo_path.contains("mi_logo") || logo_path.contains("huawei_logo")) {
            margin_left = 60;
        } else if (logo_path.contains("htc_logo") || logo_path.contains("vivo_logo") || logo_path.contains("oppo_logo")) {
            margin_top = 50;
        } else if (logo_path.contains("sony_logo") || logo_path.contains("samsung_logo")) {
            margin_top = 70;
        } else if (logo_path.contains("micromax_logo") || logo_path.contains("oneplus_logo") || logo_path.contains("lg_logo")) {
            margin_left = 30;
        } else if (logo_path.contains("samsung_galaxy_logo")) {
            margin_left = 40;
        } else if (logo_path.contains("apple_logo")) {
            margin_bottom = -10;
            margin_left = 60;
            margin_shotby = 100;
        } else {
            margin_left = 60;
        }
        Typeface tp = Typeface.createFromAsset(getAssets(), current_font);
        // There is no location branch here, so a location overlay is only ever drawn top left.
        if (shot_by.equals("hashtag_logo")) {
            overlay_icon = 1;
            margin_left = 150;
            if (!hashtag_font.equals("")) {
                tp = Typeface.createFromAsset(getAssets(), hashtag_font);
            }
            shot_by = "";
            margin_bottom = -30;
            margin_top = -20;
            margin_shotby = 90;
        }
        final float scale = resources.getDisplayMetrics().density;

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTypeface(tp);
        paint.setTextSize((int) (35 * scale));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        String longest_text = "";

        int paint_top = bitmap.getHeight() + margin_top;
        // margin_left is 150 only in hashtag mode, so this test decides whether the stored hashtag
        // or the stored shot-on text is measured; these come from prefs, not from the arguments.
        if (margin_left == 150) {
            longest_text = prefs.getString("hashtag_str", null);
        } else {
            longest_text = model_name();
        }
        // In main-stamp mode the stored shot-by text replaces it when it exists and has more
        // characters.
        if (prefs.getString("shotby_str", null) != null && margin_left != 150 && prefs.getString("shotby_str", null).length() > longest_text.length()) {
            longest_text = prefs.getString("shotby_str", null);
        }
        // The text start works out to photo width − text width − margin_left; for example 4000 −
        // 600 − 60 = 3340, with the logo at 3340 − 150 − logo width.
        float logo_x = drawableBitmap.getWidth() - 150 - getTextWidth(longest_text, paint) - bitmap.getWidth();
        /*
            Shot on draw
         */
        if (!shot_by.equals("")) {
            /*
                Detailed model name
             */
            canvas.drawText(model_name, bitmap.getWidth() + 150 + logo_x - margin_left, paint_top + bitmap.getHeight() / 2 + margin_bottom, paint);
            paint.setTextSize((int) (32 * scale));
            if (!shotby_font.equals("")) {
                paint.setTypeface(Typeface.createFromAsset(getAssets(), shotby_font));
            }
            canvas.drawText(shot_by, bitmap.getWidth() + 150 + logo_x - margin_left, paint_top + bitmap.getHeight() / 2 + margin_shotby, paint);
        } else {
            canvas.drawText(model_name, bitmap.getWidth() + 150 + logo_x - margin_left, paint_top + bitmap.getHeight() / 2 + (margin_bottom + (margin_shotby / 2 + 20)), paint);
        }
        // edit logo
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        if (defaultBrandColor && overlay_icon == 0) {
            String brandColor = prefs.getString("defaultLogoColor", null);
            if (!brandColor.equals("")) {
                paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(brandColor), PorterDuff.Mode.SRC_IN));
            } else {
                paint.setColorFilter(null);
            }

        }
        // Logo and text share the same logo_x, so a longer measured text moves both further left.
        canvas.drawBitmap(bitmap, logo_x, paint_top, paint);

        bitmap.recycle();
        img.setImageBitmap(drawableBitmap);
    }

    /**
     * Returns the stored shot-on text when one exists; otherwise falls back to getDeviceName().
     */
    public String model_name() {
        if (prefs.getString("shoton_str", null) != null) {
            return prefs.getString("shoton_str", null);
        } else {
            return getDeviceName();
        }
    }

    /**
     * Returns bounds.right of the text's tight bounding box, in whole pixels, using the paint's
     * current size and typeface, so callers must set those before measuring.
     */
    public int getTextWidth(String str, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        return bounds.left + bounds.width();
    }

    /**
     * Handles the corner menu entries, which identify the corner by their view tag; each branch
     * rebuilds the image with initialize(), draws the main stamp in the chosen corner and closes
     * the menus.
     */
    public void stamp_position(View view) {
        String tag = view.getTag().toString();
        if (tag.equals("bottom_left")) {
            // Only this branch catches exceptions; in the other three an exception propagates out
            // of the click.
            try {
                initialize();
                if (prefs.getString("shotby_str", null) != null) {
                    if (!prefs.getString("shotby_str", null).equals("None")) {
                        bottom_left(watermark, model_name(), prefs.getString("shotby_str", null));
                    } else {
                        bottom_left(watermark, model_name(), "");
                    }
                } else {
                    bottom_left(watermark, model_name(), "");
                }
                hide_menus();
            } catch (Exception e) {
                Log.d("Error", e.getMessage());
            }
        } else if (tag.equals("bottom_right")) {
            initialize();
            if (prefs.getString("shotby_str", null) != null) {
                if (!prefs.getString("shotby_str", null).equals("None")) {
                    bottom_right(watermark, model_name(), prefs.getString("shotby_str", null));
                } else {
                    bottom_right(watermark, model_name(), "");
                }
            } else {
                bottom_right(watermark, model_name(), "");
            }
            hide_menus();
        } else if (tag.equals("top_left")) {
            initialize();
            if (prefs.getString("shotby_str", null) != null) {
                if (!prefs.getString("shotby_str", null).equals("None")) {
                    top_left(watermark, model_name(), prefs.getString("shotby_str", null));
                } else {
                    top_left(watermark, model_name(), "");
                }
            } else {
                top_left(watermark, model_name(), "");
            }
            hide_menus();
        } else if (tag.equals("top_right")) {
            initialize();
            if (prefs.getString("shotby_str", null) != null) {
                if (!prefs.getString("shotby_str", null).equals("None")) {
                    top_right(watermark, model_name(), prefs.getString("shotby_str", null));
                } else {
                    top_right(watermark, model_name(), "");
                }
            } else {
                top_right(watermark, model_name(), "");
            }
            hide_menus();
        }
    }

    /**
     * The backdrop is shown with each panel so that tapping outside closes it.
     */
    public void show_choose_position() {
        backdrop.setVisibility(View.VISIBLE);
        choose_position.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both menus at once, so callers need not know which one is open; the pro dialog is
     * hidden separately by hide_pro_version.
     */
    public void hide_menus() {
        backdrop.setVisibility(View.GONE);
        choose_position.setVisibility(View.GONE);
        choose_font.setVisibility(View.GONE);
    }

    public void show_choose_font() {
        backdrop.setVisibility(View.VISIBLE);
        choose_font.setVisibility(View.VISIBLE);
    }

    public void show_pro_version() {
        backdrop.setVisibility(View.VISIBLE);
        pro_version_dailog.setVisibility(View.VISIBLE);
    }

    public void hide_pro_version() {
        backdrop.setVisibility(View.GONE);
        pro_version_dailog.setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // A visible backdrop means some panel is open, so back closes it instead of leaving the
        // screen.
        if (backdrop.getVisibility() == View.VISIBLE) {
            hide_menus();
            hide_pro_version();
        } else {
            finish();
        }
    }


    /**
     * The dialog starts from the current text colour; only the OK button applies a choice, and
     * live selection while dragging is ignored.
     */
    public void show_color_picker() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("Choose color")
                .initialColor(color)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {

                    }
                })
                .setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        color = selectedColor;
                        // The whole image is rebuilt, so the new colour reaches the text, the
                        // tinted logo and the overlay icons.
                        refresh_canvas();
                    }
                })
                .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .build()
                .show();
    }

    /**
     * Rebuilds the image from the clean photo and redraws the main stamp in the corner recorded by
     * curr_pos, reading the shot-on and shot-by text again from prefs.
     */
    public void refresh_canvas() {
        String shotby_string, shoton_string;
        initialize();

        if (prefs.getString("shotby_str", null) != null) {
            if (!prefs.getString("shotby_str", null).equals("None")) {
                shoton_string = model_name();
                shotby_string = prefs.getString("shotby_str", null);
            } else {
                shoton_string = model_name();
                shotby_string = "";
            }
        } else {
            shoton_string = model_name();
            shotby_string = "";
        }
        // curr_pos is restored around every overlay draw inside initialize(), so it still holds
        // the corner of the last main stamp here.
        switch (curr_pos) {
            case 1:
                top_left(watermark, shoton_string, shotby_string);
                break;
            case 2:
                top_right(watermark, shoton_string, shotby_string);
                break;
            case 3:
                bottom_left(watermark, shoton_string, shotby_string);
                break;
            case 4:
                bottom_right(watermark, shoton_string, shotby_string);
                break;
            default:
                bottom_left(watermark, shoton_string, shotby_string);
        }
    }


    /**
     * Adds one clickable row for each entry in font, showing the font's name in that font and
     * tagged with the name, so the shared click handler can rebuild the asset path from the tag.
     */
    public void add_fonts() {
        int i = 0;
        for (i = 0; i < font.length; i++) {
            RelativeLayout single_font_layout = new RelativeLayout(getApplicationContext());
            single_font_layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            single_font_layout.setTag(font[i]);
            single_font_layout.setClickable(true);
            single_font_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The font goes to whichever text the tabs selected; choosing for the general
                    // text also clears the three specific fonts so everything uses the new general
                    // font.
                    if (curr_font_text.equals("shotby_font_text")) {
                        shotby_font = view.getTag().toString() + ".ttf";
                    } else if (curr_font_text.equals("location_font_text")) {
                        location_font = view.getTag().toString() + ".ttf";
                    } else if (curr_font_text.equals("hashtag_font_text")) {
                        hashtag_font = view.getTag().toString() + ".ttf";
                    } else {
                        emptyExtraFonts();
                        current_font = view.getTag().toString() + ".ttf";
                    }
                    // The image is redrawn immediately and the font panel closed.
                    refresh_canvas();
                    hide_menus();
                }
            });
            TextView textView = new TextView(getApplicationContext());
            textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            textView.setText(font[i]);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            textView.setPadding(25, 20, 0, 20);
            textView.setTypeface(Typeface.createFromAsset(getAssets(), font[i] + ".ttf"));
            single_font_layout.addView(textView);
            choose_font_child.addView(single_font_layout);
        }
    }

    /**
     * An empty value makes the matching text fall back to current_font in the drawing methods.
     */
    public void emptyExtraFonts() {
        shotby_font = "";
        location_font = "";
        hashtag_font = "";
    }

    /**
     * Resets the editable image to a clean copy of the photo and prepares the shared drawing
     * state; must run before any corner method, since they draw on canvas and read logo_path,
     * resources and watermark.
     */
    public void initialize() {
        // initialize drawable
        drawableBitmap = MainActivity.selectedImage.copy(Bitmap.Config.ARGB_8888, true);
        resources = getApplicationContext().getResources();
        canvas = new Canvas(drawableBitmap);
        // set logo path
        logo_path = "default_logo";
        // set watermark image
        Uri location_uri = Uri.parse("android.resource://" + getPackageName() + "/drawable/location_logo");
        // Location and hashtag overlays are only drawn when a logo name is stored; with no stored
        // logo the default logo is used and no overlays appear.
        if (prefs.getString("logo_str", null) != null) {
            // The stored name is read as a drawable resource through an android.resource URI.
            Uri logo_uri = Uri.parse("android.resource://" + getPackageName() + "/drawable/" + prefs.getString("logo_str", null));
            try {
                InputStream logo_stream = getContentResolver().openInputStream(logo_uri);
                watermark = BitmapFactory.decodeStream(logo_stream);
                logo_stream.close();
                // check for location
                if (prefs.getString("location", null) != null) {
                    hasLocation = true;
                    top_left_chooser.setVisibility(View.GONE);
                    InputStream location_stream = getContentResolver().openInputStream(location_uri);
                    Bitmap location_image = BitmapFactory.decodeStream(location_stream);
                    location_stream.close();
                    String split_location[] = {prefs.getString("location", null), "", ""};
                    // The value may hold parts separated by "|"; split takes a regular expression,
                    // so the bar is escaped, and only the first part is drawn. Without a bar the
                    // whole value is drawn.
                    if (prefs.getString("location", null).indexOf("|") >= 0) {
                        split_location = prefs.getString("location", null).split("\\|");
                    }
                    // top_left overwrites curr_pos, so it is saved and restored to keep the main
                    // stamp's corner.
                    int tmp_pos = curr_pos;
                    top_left(location_image, split_location[0], "location_logo");
                    curr_pos = tmp_pos;
                    // With a location present the hashtag moves to the top right; otherwise it
                    // takes the top left.
                    hashtag("top_right");
                } else {
                    hashtag("top_left");
                }
            } catch (Exception e) {
                // A failure here is only logged; watermark may keep an older value, and logo_path
                // is still set below.
                Log.d("Error", e.toString());
                Log.d("Path", logo_uri.getPath());
            }
            logo_path = prefs.getString("logo_str", null);
        } else {
            // set default watermark
            watermark = BitmapFactory.decodeResource(getResources(), R.drawable.default_logo);
        }
    }

    /**
     * Draws the hashtag icon and stored hashtag text in the given top corner, and removes that
     * corner from the menu; does nothing when hasHashtag is false.
     */
    public void hashtag(String position) {
        if (hasHashtag) {
            try {
                Uri hashtag_uri = Uri.parse("android.resource://" + getPackageName() + "/drawable/hashtag_logo");
                InputStream hashtag_stream = getContentResolver().openInputStream(hashtag_uri);
                Bitmap hashtag_image = BitmapFactory.decodeStream(hashtag_stream);
                hashtag_stream.close();
                String tmp_hashtag = prefs.getString("hashtag_str", null);
                // As in initialize(), curr_pos is saved and restored so drawing the overlay does
                // not change where the main stamp is redrawn.
                int tmp_pos = curr_pos;
                if (position.equals("top_left")) {
                    top_left(hashtag_image, tmp_hashtag, "hashtag_logo");
                } else {
                    top_right(hashtag_image, tmp_hashtag, "hashtag_logo");
                }
                curr_pos = tmp_pos;
                // Without a location the hashtag took the top left corner, otherwise the top
                // right, and that corner's menu entry is hidden.
                if (!hasLocation) {
                    top_left_chooser.setVisibility(View.GONE);
                } else {
                    top_right_chooser.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.d("Error", e.getMessage());
                Toast.makeText(getApplicationContext(), "Some Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the store page of a package named after this one with "pro" appended, trying the store
     * app first and falling back to the web page when no app handles the market link.
     */
    public void linkto(View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName() + "pro")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "pro")));
        }
    }
}
