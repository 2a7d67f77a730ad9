// Stand-in for the ss.com.bannerslider library, which no registry here serves.
package ss.com.bannerslider.banners;

import android.widget.ImageView;

public abstract class Banner {

    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }
}
