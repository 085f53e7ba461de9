package com.hihonor.systemui.dock;

import android.content.Context;
import android.util.Xml;

import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.base.SystemUiHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * white list of third party apps, loaded from a config xml
 */
public final class ThirdPartyWhiteList {
    private static final Object lock = new Object();
    private static volatile ThirdPartyWhiteList instance;
    private ArrayList whiteList = null;

    /**
     * Only the context from the first getInstance call is used. Later contexts are ignored.
     */
    private ThirdPartyWhiteList(Context context) {
        loadDefaultThirdPartyWhiteListFromXml(context);
    }

    /**
     * get instance of ThirdPartyWhiteList
     *
     * @param context
     *            the Context
     * @return instance of thirdpartywhitelist
     */
    public static ThirdPartyWhiteList getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ThirdPartyWhiteList(context);
                }
            }
        }
        return instance;
    }

    /**
     * parse the whiteList xml file
     *
     * @param parser
     *            the XmlPullParser
     */
    private void parseWhiteList(XmlPullParser parser) {
        String supportList = "hn_support_third_party_pc_app";
        whiteList = new ArrayList<>();
        try {
            // 1 and 2 are XmlPullParser.END_DOCUMENT and START_TAG. Only start tags with this name
            // and a packageName attribute add entries.
            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                if (eventType == 2 && supportList.equals(parser.getName())) {
                    String pkg = parser.getAttributeValue(null, "packageName");
                    if (pkg != null) {
                        // Lowercased with the default locale and de-duplicated, so the list holds
                        // each name once.
                        String libName = pkg.toLowerCase(Locale.getDefault());
                        if (!whiteList.contains(libName)) {
                            whiteList.add(libName);
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            SystemUiHelper.logError("ThirdPartyXmlFileAppStrategy", "parserXML, Exception:" + e);
        }
    }

    /**
     * load default whiteList
     *
     * @param context
     *            the Context
     */
    private void loadDefaultThirdPartyWhiteListFromXml(Context context) {
        InputStream inputStream = null;
        try {
            if (context != null) {
                inputStream = LogUtils.openCfgXml(context, "third_party_white_app.xml");
            }
            // With no context or no file, whiteList stays null and isAllowed lets every package
            // through.
            if (inputStream == null) {
                return;
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            parseWhiteList(parser);
        } catch (XmlPullParserException e) {
            SystemUiHelper.logError("ThirdPartyXmlFileAppStrategy", "loadDefaultXml, XmlPullParserException:" + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    SystemUiHelper.logError("ThirdPartyXmlFileAppStrategy", "loadDefaultThirdPartyWhiteListFromXml:- IOE while closing stream, IOException:" + ioe);
                }
            }
        }
    }

    /**
     * whether the package is allowed; everything is allowed when the list is missing or empty
     *
     * @param packageName
     *            packageName
     * @return allowed or not
     */
    public boolean isAllowed(String packageName) {
        // Entries were lowercased on load, so the argument is lowercased the same way before
        // matching. A partial list from a failed parse still denies names it misses.
        return whiteList != null && !whiteList.isEmpty()
                ? packageName != null && whiteList.contains(packageName.toLowerCase(Locale.getDefault()))
                : true;
    }
}
