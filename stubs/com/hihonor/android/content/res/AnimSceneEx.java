// Stands in for the device framework's reader of the platform's animation scenes (xml resources of
// the "androidhnext" package), laid out like the app's own: <param module layer element value/>.
package com.hihonor.android.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.animation.AnimationUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public final class AnimSceneEx {
    private AnimSceneEx() {
    }

    /**
     * The element's value as type 0 String, 1 Integer, 2 Float, 3 Boolean or 4 Interpolator (a
     * "package:type/name" reference); null when the scene holds no such element.
     */
    public static Object getParameter(Context context, String scene, String module, String layer,
            String element, int type) throws XmlPullParserException, IOException {
        Resources res = context.getResources();
        String value = null;
        try (XmlResourceParser parser = res.getXml(res.getIdentifier(scene, "xml", "androidhnext"))) {
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT && value == null; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "param".equals(parser.getName())
                        && module.equals(parser.getAttributeValue(null, "module"))
                        && layer.equals(parser.getAttributeValue(null, "layer"))
                        && element.equals(parser.getAttributeValue(null, "element"))) {
                    value = parser.getAttributeValue(null, "value");
                }
            }
        }
        if (value == null) {
            return null;
        }
        switch (type) {
            case 1:
                return value.startsWith("0x") ? Integer.parseInt(value.substring(2), 16) : Integer.parseInt(value);
            case 2:
                return Float.parseFloat(value);
            case 3:
                return Boolean.parseBoolean(value);
            case 4:
                return AnimationUtils.loadInterpolator(context, res.getIdentifier(value, null, null));
            default:
                return value;
        }
    }
}
