package com.hihonor.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.hihonor.systemui.PcDisplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopScratch {
    @Test
    public void shot() throws Exception {
        File desktop = DesktopScreen.freshPhone();
        DesktopScreen.file(desktop, "notes.txt");
        DesktopScreen.folder(desktop, "Photos");
        DesktopScreen.file(desktop, "song.mp3");
        DesktopScreen.installApp(DesktopScreen.SETTINGS, DesktopScreen.SETTINGS + ".Settings", "Settings");
        com.hihonor.filemanager.core.ProxyAppLink.getOrCreateAppLinkFile(DesktopScreen.SETTINGS, DesktopScreen.SETTINGS + ".Settings");
        PcDisplay.start();
        DesktopScreen.click(DesktopScreen.icon("notes.txt"));
        DesktopScreen.rightClick(DesktopScreen.icon("notes.txt"));
        for (View w : PcDisplay.windows()) {
            if (w.getWidth() == 0) continue;
            Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
            w.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream("/tmp/launcher/" + PcDisplay.title(w).replaceAll("[^A-Za-z0-9]", "_") + w.getWidth() + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
