/*
 * Represents a side-navigation entry with a path, title and icon resource. The constructors set
 * the path and title, then choose the icon from the path. "#" is the root entry, external-storage
 * or storage-root paths get a disk icon, and other paths look up a configured icon name. Equality
 * and hashing ignore one trailing slash, so "/a/b/" and "/a/b" are the same entry.
 */
package app.navigation;

import android.text.TextUtils;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.configs.Config;
import com.hihonor.filemanager.helpers.FileUtils;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.ResourceHelper;
import com.hihonor.filemanager.helpers.StorageManagerHelper;

import java.util.List;

public final class NavigationItem {
    private String path;
    private String title;
    private int iconRes = R.drawable.side_icon_folder;

    // Picks the side icon: computer for the root "#", disk for storage roots, otherwise a configured folder icon.
    private void updateIcon(String str) {
        // An empty or null path keeps the default folder icon.
        if (TextUtils.isEmpty(this.path)) {
            return;
        }
        if (this.path.equals("#")) {
            this.iconRes = R.drawable.side_icon_computer;
            return;
        }
        // Paths inside external storage, or ending with the storage root with its trailing slash
        // trimmed, take the disk icon. Other paths look up the configured icon by the str
        // argument, which every constructor passes as the path.
        if (!StorageManagerHelper.isInExternalStorage(this.path) && !this.path.endsWith(FileUtils.trimTrailingSlash(Config.storageRoot))) {
            String str2 = (String) Config.sideIconNames.get(str);
            String str3 = str2 + "_large";
            // With no configured name, the default folder icon stays.
            if (!TextUtils.isEmpty(str2)) {
                this.iconRes = ResourceHelper.getDrawableId(str2);
                ResourceHelper.getDrawableId(str3);
                ResourceHelper.getDrawableId(str2 + "_forcus_large");
                ResourceHelper.getDrawableId("selector_" + str2);
                ResourceHelper.getDrawableId("selector_" + str2 + "_large");
                int i2 = this.iconRes;
                // If the name resolves to a generic file drawable, the folder icon is used
                // instead.
                if (i2 == R.drawable.file_large || i2 == R.drawable.file_small) {
                    this.iconRes = R.drawable.side_icon_folder;
                    return;
                }
                return;
            }
            return;
        }
        this.iconRes = R.drawable.side_icon_disk;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    /**
     * Builds the root entry with path "#" and the app name as its title, which gets the computer
     * icon.
     */
    public NavigationItem() {
        this.path = "#";
        this.title = ResourceHelper.getString(R.string.new_app_name);
        updateIcon(this.path);
    }

    public NavigationItem(String str, String str2) {
        this.path = str;
        this.title = str2;
        updateIcon(str);
    }

    public NavigationItem(String str, String str2, int i) {
        this.path = str;
        this.title = str2;
        updateIcon(str);
    }

    // Paths are compared without a trailing slash.
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof NavigationItem)) {
            return false;
        }
        NavigationItem navigationItem = (NavigationItem) obj;
        String str = this.path;
        // Two null paths are equal, while a null path on only one side is unequal.
        if (str == null) {
            if (navigationItem.path != null) {
                return false;
            }
        } else {
            if (navigationItem.path != null) {
                List<String> list = FileUtils.PROTECTED_NAMES;
                // Only one trailing slash is removed, so "/a//" becomes "/a/" and still differs
                // from "/a".
                String trimmed = str.endsWith("/") ? str.substring(0, str.length() - 1) : str;
                String str2 = navigationItem.path;
                if (!trimmed.equals(str2 != null && str2.endsWith("/") ? str2.substring(0, str2.length() - 1) : str2)) {
                    return false;
                }
            } else {
                LogUtils.logWarn("NavigationItem", " invalid path");
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Trims the same single trailing slash as equals, so equal items hash alike. A null path
        // hashes to 0.
        String p = this.path;
        if (p == null) {
            return 0;
        }
        return (p.endsWith("/") ? p.substring(0, p.length() - 1) : p).hashCode();
    }

    /**
     * The format is path##title: path "#" with title T gives "###T".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.path);
        sb.append("##");
        sb.append(this.title);
        return sb.toString();
    }
}
