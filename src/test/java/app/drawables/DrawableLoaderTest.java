/*
 * Loads drawables through DrawableLoader: a vector from the appcompat library's resources and one
 * of the app's own, checking that each comes back usable.
 */
package app.drawables;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.hihonor.desktop.systemui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drawables loaded through appcompat, which also knows the vector drawables of the libraries. */
@RunWith(RobolectricTestRunner.class)
public class DrawableLoaderTest {
    @Test
    public void loadsTheAppsAndTheLibrariesDrawables() {
        Context app = RuntimeEnvironment.getApplication();
        Drawable vector = DrawableLoader.getDrawable(app, R.drawable.abc_ic_ab_back_material);
        // A positive intrinsic width shows the library's vector was inflated, not just found.
        assertTrue(vector.getIntrinsicWidth() > 0);
        assertTrue(DrawableLoader.getDrawable(app, R.drawable.file_large) != null);
    }
}
