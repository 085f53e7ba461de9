/*
 * Callbacks for work progress: size collected, size done, direct percent, and failure.
 */
package app.mediafilter;

public interface ProgressListener {
    
    void onPercent(int value);
    
    void onPerformed(long value);
    
    void onCollect(long value);
    
    void onFail(Exception e);
}
