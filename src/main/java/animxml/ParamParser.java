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
 * Reads an animation scene from the app's own res/xml/&lt;xmlName&gt;.xml, laid out as
 * &lt;module name&gt; / &lt;layer name&gt; / &lt;element name value&gt;; the value is a plain value or a
 * "package:type/name" reference.
 */
public final class ParamParser {
    private static final String TAG = "ParamParser";

    private ParamParser() {
    }

    /**
     * Returns every element value under its key (mode "0"), or null when the scene holds none or
     * cannot be read. A scene the app does not ship throws Resources.NotFoundException.
     */
    public static HashMap<LookupKey, String> parse(Context context, String xmlName) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(xmlName, "xml", context.getPackageName());
        if (id == 0) {
            throw new Resources.NotFoundException("xml/" + xmlName);
        }
        HashMap<LookupKey, String> params = new HashMap<>();
        String module = null;
        String layer = null;
        try (XmlResourceParser parser = resources.getXml(id)) {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                switch (parser.getName()) {
                    case "module":
                        module = name;
                        break;
                    case "layer":
                        layer = name;
                        break;
                    case "element":
                        String value = parser.getAttributeValue(null, "value");
                        if (value == null) {
                            break;
                        }
                        LookupKey key = new LookupKey();
                        key.setMode("0");
                        key.setSceneName(xmlName);
                        key.setModule(module);
                        key.setLayer(layer);
                        key.setElement(name);
                        params.put(key, value);
                        break;
                    default:
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "cannot read scene " + xmlName + ": " + e.getMessage());
            return null;
        }
        return params.isEmpty() ? null : params;
    }
}
