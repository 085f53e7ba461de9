/*
 * Checks two helpers on their own, without a running service. The first test draws a white and an
 * orange view side by side into a bitmap with native graphics, then reads pixels with grayscale on
 * and off. The second asks the signature check about a package before and after installing it with
 * a made-up signature, expecting false both times.
 */
package com.hihonor.systemui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** Two helpers of the system UI: the inverted grayscale of views, and the office app's signature check. */
@RunWith(RobolectricTestRunner.class)
public class GrayscaleAndSignCheckTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void grayscaleDrawsTheViewsGrayAndInvertedUntilTurnedOff() {
        FrameLayout screen = new FrameLayout(app);
        View white = new View(app);
        white.setBackgroundColor(Color.WHITE);
        View orange = new View(app);
        orange.setBackgroundColor(Color.rgb(200, 100, 50));
        // Each view is 10 by 10 and the second is shifted 10 pixels right, so pixel (5, 5) lies in
        // the white view and (15, 5) in the orange one.
        screen.addView(white, new FrameLayout.LayoutParams(10, 10));
        FrameLayout.LayoutParams right = new FrameLayout.LayoutParams(10, 10);
        right.leftMargin = 10;
        screen.addView(orange, right);
        GrayscaleHelper grayscale = new GrayscaleHelper(white);
        grayscale.addView(orange);

        grayscale.setGrayscale(true);
        Bitmap shown = draw(screen);
        // White is gray at full brightness, and inverted it becomes black.
        assertEquals(Color.BLACK, shown.getPixel(5, 5));
        // gray of luminance 118, inverted
        int inverted = shown.getPixel(15, 5);
        // 255 minus 118 is 137, and the delta of 2 allows for rounding; equal red and blue show
        // that the pixel is gray.
        assertEquals(137, Color.red(inverted), 2);
        assertEquals(Color.red(inverted), Color.blue(inverted));

        grayscale.setGrayscale(false);
        // With grayscale off, the exact original colour must come back.
        assertEquals(Color.rgb(200, 100, 50), draw(screen).getPixel(15, 5));
    }

    /**
     * Measures the screen at exactly 20 by 10, lays it out at the origin and draws it into a new
     * ARGB_8888 bitmap, so that pixels can be read back with getPixel.
     */
    private static Bitmap draw(FrameLayout screen) {
        screen.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 20, 10);
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void theOfficeAppsSignatureCheckFailsClosed() {
        assertFalse("not installed", SignCertChecker.isWpsSignatureValid(app));
        PackageInfo office = new PackageInfo();
        office.packageName = "cn.wps.moffice_eng";
        office.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        Shadows.shadowOf(app.getPackageManager()).installPackage(office);
        // no certificate is configured to compare with (assets/config.properties), so nothing passes
        assertFalse("installed", SignCertChecker.isWpsSignatureValid(app));
    }
}
