// Stands in for the device framework's UserHandle extension, over the stock (hidden) UserHandle.
package com.hihonor.android.os;

import android.os.UserHandle;

public final class UserHandleEx {
    public static final UserHandle ALL = UserHandle.ALL;

    private UserHandleEx() {
    }

    public static int getIdentifier(UserHandle user) {
        return user.getIdentifier();
    }

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }
}
