// Stand-in for com.google.android.gms.ads.AdView: no ad network here; a loaded ad is a plain grey
// banner of its AdSize with the word "Ad", shown until paused or destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean showing;

    public AdView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        showing = true;
        requestLayout();
        invalidate();
        if (adListener != null) {
            // Called at once inside loadAd, unlike the SDK, which reports the load later, after a
            // network request.
            adListener.onAdLoaded();
        }
    }

    public void pause() {
        // Hides the banner; the SDK's pause only pauses the ad's activity and keeps it shown.
        showing = false;
        requestLayout();
        invalidate();
    }

    public void destroy() {
        pause();
        adListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!showing) {
            setMeasuredDimension(0, 0);
            return;
        }
        setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthMeasureSpec),
                resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showing) return;
        canvas.drawColor(Color.GRAY);
        paint.setTextSize(getHeight() * 0.5f);
        canvas.drawText("Ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
