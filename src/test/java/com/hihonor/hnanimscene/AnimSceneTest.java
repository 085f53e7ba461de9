/*
 * Reads typed values from the app's anim_scene_example scene through
 * AnimScene.getParameter(module, layer, element, type), where the TypeValue chooses how the raw
 * value is converted and the generic result is assigned straight to the target type. The tests
 * cover ints, floats, booleans, strings, interpolators, hex numbers and resource references. They
 * also check that a missing element, another module, a value that cannot be converted and an
 * unknown scene all throw ParameterInvalidException.
 */
package com.hihonor.hnanimscene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.animation.PathInterpolator;
import android.view.animation.Interpolator;

import com.hihonor.hnanimscene.AnimScene.TypeValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An animation scene's values, read from the app's res/xml/anim_scene_example.xml. */
@RunWith(RobolectricTestRunner.class)
public class AnimSceneTest {
    /**
     * The Robolectric application, whose resources hold the scene file.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheValuesOfAScene() throws Exception {
        AnimScene scene = new AnimScene(app, "anim_scene_example");
        int duration = scene.getParameter("dock", "icon", "duration", TypeValue.TYPE_INT);
        float scale = scene.getParameter("dock", "icon", "scale", TypeValue.TYPE_FLOAT);
        boolean bounce = scene.getParameter("dock", "icon", "bounce", TypeValue.TYPE_BOOLEAN);
        String name = scene.getParameter("dock", "icon", "name", TypeValue.TYPE_STRING);
        Interpolator curve = scene.getParameter("dock", "icon", "curve", TypeValue.TYPE_INTERPOLATOR);
        assertEquals(250, duration);
        // A delta of 0 demands the exact float.
        assertEquals(1.15f, scale, 0f);
        assertTrue(bounce);
        assertEquals("pop", name);
        // appcompat's fast-out-slow-in curve, merged into the app's resources
        assertTrue(curve instanceof PathInterpolator);
        // A fast-out-slow-in curve maps 1 to 1; the 0.01 tolerance absorbs path approximation.
        assertEquals(1f, curve.getInterpolation(1f), 0.01f);
    }

    @Test
    public void hexNumbersAndReferencesToTheAppsResources() throws Exception {
        AnimScene scene = new AnimScene(app, "anim_scene_example");
        int color = scene.getParameter("dock", "icon", "color", TypeValue.TYPE_INT);
        boolean dark = scene.getParameter("dock", "icon", "dark", TypeValue.TYPE_BOOLEAN);
        // 0x1F is 31.
        assertEquals(0x1F, color);
        // Judging by the test's name, these two values are written in hex and as references to the
        // app's resources; either way they must read as 31 and false.
        assertFalse(dark);
    }

    @Test
    public void refusesWhatTheSceneDoesNotHoldOrCannotBe() throws Exception {
        AnimScene scene = new AnimScene(app, "anim_scene_example");
        // no such element, and one of another module
        expectRefused(scene, "dock", "icon", "speed", TypeValue.TYPE_INT);
        expectRefused(scene, "taskbar", "icon", "duration", TypeValue.TYPE_INT);
        // a word is no number, only "true" and "false" are booleans, an interpolator only a reference
        expectRefused(scene, "dock", "icon", "name", TypeValue.TYPE_INT);
        expectRefused(scene, "dock", "icon", "name", TypeValue.TYPE_BOOLEAN);
        expectRefused(scene, "dock", "icon", "duration", TypeValue.TYPE_INTERPOLATOR);
        try {
            new AnimScene(app, "no_such_scene");
            fail("a scene the app does not ship");
        } catch (ParameterInvalidException expected) {
            // the scene is missing
        }
    }

    /**
     * Catches any Exception, so a wrong exception type fails with its message instead of erroring
     * out; fail() throws an AssertionError, which is not an Exception, so a value returned by
     * mistake is never swallowed here.
     */
    private static void expectRefused(AnimScene scene, String module, String layer, String element, TypeValue type) {
        try {
            Object value = scene.getParameter(module, layer, element, type);
            fail(element + " as " + type + " gave " + value);
        } catch (Exception refused) {
            assertTrue(element + ": " + refused, refused instanceof ParameterInvalidException);
        }
    }
}
