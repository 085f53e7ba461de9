// Stands in for the device framework's UserManager extension, over the hidden stock call.
package com.hihonor.android.os;

import android.content.pm.UserInfo;
import android.os.UserManager;

import com.hihonor.android.content.pm.UserInfoEx;

import java.util.ArrayList;
import java.util.List;

public final class UserManagerEx {
    private UserManagerEx() {
    }

    /** The user and its profiles; none without a UserManager. */
    public static List<UserInfoEx> getProfiles(UserManager userManager, int userId) {
        List<UserInfoEx> profiles = new ArrayList<>();
        if (userManager != null) {
            for (UserInfo info : userManager.getProfiles(userId)) {
                profiles.add(new UserInfoEx(info));
            }
        }
        return profiles;
    }
}
