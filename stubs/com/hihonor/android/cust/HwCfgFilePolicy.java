// Stands in for the device framework's customisation policy: the stock partitions that carry
// configuration, from lowest to highest priority.
package com.hihonor.android.cust;

import android.os.Environment;

public final class HwCfgFilePolicy {
    private HwCfgFilePolicy() {
    }

    /** The configuration folders (the policy type is the same for all on stock Android). */
    public static String[] getCfgPolicyDir(int type) {
        return new String[] {
            Environment.getRootDirectory().getPath(),
            Environment.getSystemExtDirectory().getPath(),
            Environment.getVendorDirectory().getPath(),
            Environment.getOdmDirectory().getPath(),
            Environment.getProductDirectory().getPath(),
            Environment.getOemDirectory().getPath()
        };
    }
}
