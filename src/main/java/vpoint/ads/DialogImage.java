/*
 * Full-screen translucent dialog that shows one ad image with a close button. setImageDrawable
 * sizes the image and places the button, show(Ads) records the ad and opens with the close button
 * disabled, and enableClose lets a caller turn it on later. Tapping the image dismisses the dialog
 * and passes the ad to clickAds, which a subclass overrides.
 */
package vpoint.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vpoint.ads.obj.Ads;

public class DialogImage extends Dialog {
    private ImageView img;
    private int h;
    private int w;
    private Button btnClose;
    private Ads ad;
    private int closeHeight;
    private int closeWidth;

    public DialogImage(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Screen size in pixels, read once here and used to fit each image.
        h = context.getResources().getDisplayMetrics().heightPixels;
        w = context.getResources().getDisplayMetrics().widthPixels;
        // Size of the close image, used to size the button and to offset it by half that size.
        closeHeight = context.getResources().getDrawable(R.drawable.btn_close).getIntrinsicHeight();
        closeWidth = context.getResources().getDrawable(R.drawable.btn_close).getIntrinsicWidth();
        // Not cancelable, so the back key does not close it; only the button or a tap on the image
        // does.
        setCancelable(false);
        setContentView(R.layout.dialog_image);
        btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        img = (ImageView) findViewById(R.id.img);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                clickAds(ad);
            }
        });
    }

    /**
     * Empty here; AdManager overrides it to record the click and open the ad's link.
     */
    protected void clickAds(Ads ad) {

    }

    // Fits the image into 90% of the screen and pins the close button to its top-right corner
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            int fitWidth, fitHeight;
            img.setImageDrawable(drawable);

            int imageWidth = drawable.getIntrinsicWidth();
            int imageHeight = drawable.getIntrinsicHeight();
            // An image within 90% of both screen sides keeps its own size.
            if (imageWidth <= w * 0.9F && imageHeight <= h * 0.9F) {
                fitWidth = imageWidth;
                fitHeight = imageHeight;
            } else if (w * 1.0F / h > imageWidth * 1.0F / imageHeight) {
                fitHeight = (int) (h * 0.9F);
                fitWidth = (int) (imageWidth * fitHeight * 1.0F / imageHeight);
            } else {
                fitWidth = (int) (w * 0.9F);
                fitHeight = (int) (fitWidth * 1.0F * imageHeight / imageWidth);
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(fitWidth, fitHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            img.setLayoutParams(lp);
            lp = new RelativeLayout.LayoutParams(closeWidth, closeHeight);
            lp.addRule(RelativeLayout.ABOVE, R.id.img);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.img);
            // Negative left and bottom margins pull the button half its size over the image's
            // top-right corner.
            lp.setMargins(-closeWidth / 2, 0, 0, -closeHeight / 2);
            btnClose.setLayoutParams(lp);
        }

    }

    /**
     * Stores the ad for the image tap and opens with the close button disabled until
     * enableClose(true) is called.
     */
    public void show(Ads ad) {
        this.ad = ad;
        btnClose.setEnabled(false);
        super.show();
    }

    public void enableClose(boolean enabled) {
        btnClose.setEnabled(enabled);
    }
}
