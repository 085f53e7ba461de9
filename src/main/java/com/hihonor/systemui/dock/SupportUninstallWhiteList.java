/*
 * Builds, once per process, a lowercased, duplicate-free list of package names read from the
 * support_uninstallble_desktop_apps.xml config file. getInstance uses double-checked locking, and
 * the private constructor loads the file through the application context. parseWhiteList walks the
 * XML start tags and keeps the packageName attribute of each matching element. If the context or
 * the opened stream is null, the list stays null and getWhiteList returns null. If parsing fails
 * partway, the list keeps whatever was added before the failure.
 */
package com.hihonor.systemui.dock;

import android.content.Context;
import android.util.Xml;

import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.systemui.SystemUIApplication;
import com.hihonor.systemui.base.SystemUiHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * List of desktop apps that support uninstall, loaded from a config xml
 */
public final class SupportUninstallWhiteList {
    private static final Object lock = new Object();
    /**
     * Volatile so that a thread passing the unlocked null check sees a fully constructed instance.
     */
    private static volatile SupportUninstallWhiteList instance;
    /**
     * Null until parseWhiteList runs; it then holds only lowercased, unique names, possibly a
     * partial set if parsing threw.
     */
    private ArrayList whiteList = null;

    private SupportUninstallWhiteList() {
        loadSupportUninstallWhiteListFromXml(SystemUIApplication.getAppContext());
    }

    /**
     * The function getInstance
     *
     * @return The instance
     */
    public static SupportUninstallWhiteList getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SupportUninstallWhiteList();
                }
            }
        }
        return instance;
    }

    private void parseWhiteList(XmlPullParser parser) {
        String libName;
        String pkg;
        whiteList = new ArrayList<>();

        try {
            // 1 and 2 are the XmlPullParser END_DOCUMENT and START_TAG event codes, so this loop
            // visits every start tag until the document ends.
            for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                if (eventType == 2) {
                    String str = "support_uninstallble_desktop_app";
                    if (str.equals(parser.getName())) {
                        pkg = parser.getAttributeValue(null, "packageName");
                        if (pkg != null) {
                            // Lowercased with the default locale, so a lookup only matches if it
                            // lowercases the same way.
                            libName = pkg.toLowerCase(Locale.getDefault());
                            // Skips duplicates, so a package listed twice is stored once.
                            if (!whiteList.contains(libName)) {
                                whiteList.add(libName);
                            }
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
            SystemUiHelper.logError("SupportUninstallAppXmlFileStrategy", "parserXML, Exception");
        }
    }

    private void loadSupportUninstallWhiteListFromXml(Context context) {
        InputStream inputStream = null;
         try {
            if (context != null) {
                inputStream = LogUtils.openCfgXml(context, "support_uninstallble_desktop_apps.xml");
            }

            if (inputStream == null) {
                SystemUiHelper.logDebug("SupportUninstallAppXmlFileStrategy", "loadSupportUninstallWhiteListFromXml get null, so return");
                return;
            }

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            parseWhiteList(parser);
            // whiteList is non-null here, because parseWhiteList assigns a new list before it
            // starts reading.
            SystemUiHelper.logDebug("SupportUninstallAppXmlFileStrategy", "loadSupportUninstallWhiteListFromXml getAppList size: " + whiteList.size());
        } catch (XmlPullParserException e) {
            SystemUiHelper.logError("SupportUninstallAppXmlFileStrategy", "loadSupportUninstallWhiteListFromXml, XmlPullParserException");
        } finally {
            // Runs on success, on an early return and on a parse exception alike, so an opened
            // stream is closed in every case.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    SystemUiHelper.logError("SupportUninstallAppXmlFileStrategy", "loadSupportUninstallWhiteListFromXml:- IOE while closing stream, IOException");
                }
            }
        }
    }

    /**
     * Returns the internal list itself rather than a copy, or null when the config file could not
     * be opened.
     */
    public final List<String> getWhiteList() {
        return whiteList;
    }
}
