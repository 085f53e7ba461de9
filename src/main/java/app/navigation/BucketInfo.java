/*
 * Mutable holder for a bucket's id, item count and display name. reset does nothing, and toString
 * shows only the id.
 */
package app.navigation;

public final class BucketInfo {
    private String bucketId;
    private int count;
    private String displayName;

    public final String getBucketId() {
        return this.bucketId;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final void setBucketId(String str) {
        this.bucketId = str;
    }

    public final void setCount(int i) {
        this.count = i;
    }

    public final void setDisplayName(String str) {
        this.displayName = str;
    }

    public final void reset(String str) {
    }

    /**
     * Only the id is included: id "42" gives "BucketId:42".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("BucketId:");
        sb.append(this.bucketId);
        return sb.toString();
    }
}
