/*
 * Starts the program on the fake PC display, then goes through the windows it added in order. For
 * each it prints the title, display id (-1 when unattached), size and visibility. Each window with
 * a positive size is drawn into an ARGB_8888 bitmap, saved as a lossless PNG, and the file path is
 * added to its line. Native graphics mode makes draw produce real pixels.
 */
package com.hihonor.systemui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The start command (not a test): runs the program in Robolectric on a PC display, prints one line per window it
 * added and saves a PNG of each under target/screens/. Run: mvn -B test -Dtest=DesktopHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopHost {
    @Test
    public void run() throws IOException {
        PcDisplay.start();
        List<View> windows = PcDisplay.windows();
        if (windows.isEmpty()) {
            // A start that adds no window fails the run instead of printing nothing.
            throw new IllegalStateException("the program added no window");
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        int index = 0;
        for (View window : windows) {
            String title = PcDisplay.title(window);
            int width = window.getWidth();
            int height = window.getHeight();
            String line = String.format("window %d: %s, display %d, %dx%d, %s", index, title,
                    window.getDisplay() == null ? -1 : window.getDisplay().getDisplayId(), width, height,
                    window.getVisibility() == View.VISIBLE ? "visible" : "hidden");
            // Zero-size windows are only listed, because createBitmap rejects a width or height of
            // 0.
            if (width > 0 && height > 0) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                window.draw(new Canvas(bitmap));
                // Each run of characters other than letters and digits becomes one underscore, and
                // the index prefix keeps windows with the same title apart; for example, "Dock" at
                // index 0 gives "0-Dock.png".
                File file = new File(dir, index + "-" + title.replaceAll("[^A-Za-z0-9]+", "_") + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                line += ", " + file.getPath();
            }
            System.out.println(line);
            index++;
        }
    }
}
