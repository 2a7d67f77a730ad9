// Stand-in for the ss.com.bannerslider library, which no registry here serves.
package ss.com.bannerslider.banners;

public class DrawableBanner extends Banner {

    final int drawable;

    public DrawableBanner(int drawable) {
        this.drawable = drawable;
    }

    public int getDrawable() {
        return drawable;
    }
}
