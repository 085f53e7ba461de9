// Stands in for the device framework's wrapper of the hidden stock UserInfo.
package com.hihonor.android.content.pm;

import android.content.pm.UserInfo;

public class UserInfoEx {
    private final UserInfo userInfo;

    public UserInfoEx(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getUserInfoId() {
        return userInfo.id;
    }

    public boolean isManagedProfile() {
        return userInfo.isManagedProfile();
    }
}
