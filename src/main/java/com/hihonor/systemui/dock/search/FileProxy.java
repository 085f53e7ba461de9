/*
 * Holds one search hit: the file, its canonical path and name, fixed at construction, plus a type
 * label and icon resource id that the search tasks fill in later through the package-private
 * setters. Ordering uses only the file name.
 */
package com.hihonor.systemui.dock.search;

import com.hihonor.systemui.base.SystemUiHelper;

import java.io.File;
import java.io.IOException;

public final class FileProxy implements Comparable {
    File file;
    private String canonicalPath = "";
    private String typeName = "";
    private int typeId;
    private String name = "";

    FileProxy(File file) {
        this.file = file;
        file.isDirectory();
        try {
            // getCanonicalPath can throw IOException; the path then stays the empty string, so
            // getPath returns "" and never null.
            this.canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            SystemUiHelper.logWarn("FileProxy", "initFromFile IOException.");
        }
        this.name = file.getName();
    }

    final int getTypeId() {
        return this.typeId;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPath() {
        return this.canonicalPath;
    }

    @Override
    public final int compareTo(Object obj) {
        FileProxy fileProxy = (FileProxy) obj;
        if (fileProxy != null) {
            // Plain String ordering is case-sensitive, so "Zeta" sorts before "alpha".
            return this.name.compareTo(fileProxy.name);
        }
        // A null argument makes this object sort after it.
        return 1;
    }

    public final String getTypeName() {
        return this.typeName;
    }

    final void setTypeId(int i) {
        this.typeId = i;
    }

    final void setTypeName(String str) {
        this.typeName = str;
    }

    @Override
    public final String toString() {
        StringBuilder e = new StringBuilder("FileProxy{mType='");
        e.append(this.typeName);
        e.append('\'');
        e.append(", mName='");
        e.append(this.name);
        e.append('\'');
        e.append('}');
        return e.toString();
    }
}
