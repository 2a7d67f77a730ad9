// Stand-in for the ss.com.bannerslider library, which no registry here serves.
package ss.com.bannerslider.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ss.com.bannerslider.banners.Banner;
import ss.com.bannerslider.banners.DrawableBanner;

/**
 * Shows its banners one at a time; a tap moves to the next, round to the first.
 */
public class BannerSlider extends FrameLayout {

    final ImageView image;
    List<Banner> banners = new ArrayList<>();
    int current;

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A tap moves to the next banner in this stub; the library's slider changes banners by
        // swiping and by its own timer.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!banners.isEmpty()) {
                    show((current + 1) % banners.size());
                }
            }
        });
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
        if (!banners.isEmpty()) {
            show(0);
        }
    }

    void show(int index) {
        current = index;
        Banner banner = banners.get(index);
        image.setScaleType(banner.getScaleType());
        image.setImageResource(((DrawableBanner) banner).getDrawable());
    }
}
