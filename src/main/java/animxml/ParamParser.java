package animxml;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads an animation scene from the app's own res/xml/&lt;xmlName&gt;.xml: one
 * &lt;param module="" layer="" element="" value=""/&gt; per value, under any root tag; the value is
 * a plain value or a "package:type/name" reference.
 */
public final class ParamParser {
    private static final String TAG = "ParamParser";

    private ParamParser() {
    }

    /**
     * Returns every value under its key (mode "0", the scene, module, layer, element), or null when
     * the scene holds none or cannot be read. A scene the app does not ship throws
     * Resources.NotFoundException.
     */
    public static HashMap<LookupKey, String> parse(Context context, String xmlName) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(xmlName, "xml", context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException("xml/" + xmlName);
        }
        HashMap<LookupKey, String> params = new HashMap<>();
        try (XmlResourceParser parser = resources.getXml(id)) {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                String value = type == XmlPullParser.START_TAG && "param".equals(parser.getName())
                        ? parser.getAttributeValue(null, "value") : null;
                if (value == null) {
                    continue;
                }
                LookupKey key = new LookupKey();
                key.setMode("0");
                key.setSceneName(xmlName);
                key.setModule(parser.getAttributeValue(null, "module"));
                key.setLayer(parser.getAttributeValue(null, "layer"));
                key.setElement(parser.getAttributeValue(null, "element"));
                params.put(key, value);
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "cannot read scene " + xmlName + ": " + e.getMessage());
            return null;
        }
        return params.isEmpty() ? null : params;
    }
}
