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
    private int hx;
    private int wx;

    public DialogImage(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        h = context.getResources().getDisplayMetrics().heightPixels;
        w = context.getResources().getDisplayMetrics().widthPixels;
        hx = context.getResources().getDrawable(R.drawable.btn_close).getIntrinsicHeight();
        wx = context.getResources().getDrawable(R.drawable.btn_close).getIntrinsicWidth();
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

    protected void clickAds(Ads ad) {

    }

    // Fits the image into 90% of the screen and pins the close button to its top-right corner
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            int wi, hi;
            img.setImageDrawable(drawable);

            int w1 = drawable.getIntrinsicWidth();
            int h1 = drawable.getIntrinsicHeight();
            if (w1 <= w * 0.9F && h1 <= h * 0.9F) {
                wi = w1;
                hi = h1;
            } else if (w * 1.0F / h > w1 * 1.0F / h1) {
                hi = (int) (h * 0.9F);
                wi = (int) (w1 * (hi) * 1.0F / (h1));
            } else {
                wi = (int) (w * 0.9F);
                hi = (int) (wi * 1.0F * (h1) / (w1));
            }
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(wi, hi);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            img.setLayoutParams(lp);
            lp = new RelativeLayout.LayoutParams(wx, hx);
            lp.addRule(RelativeLayout.ABOVE, R.id.img);
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.img);
            lp.setMargins(-(wx) / 2, 0, 0, -(hx) / 2);
            btnClose.setLayoutParams(lp);
        }

    }

    public void show(Ads ad) {
        this.ad = ad;
        btnClose.setEnabled(false);
        super.show();
    }

    public void enableClose(boolean enabled) {
        btnClose.setEnabled(enabled);
    }
}
