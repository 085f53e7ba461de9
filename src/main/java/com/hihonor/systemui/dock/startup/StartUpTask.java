/*
 * A Runnable that picks one of two jobs by code: codes 0 and 1 both call dismissIfIdle on a
 * StartUpView, and any other code runs StartUpDialog.setupViews. StartUpDialog passes code 2 to
 * setAttachWindowListener.
 */
package com.hihonor.systemui.dock.startup;

public final class StartUpTask implements Runnable {
    public final int code;

    public final Object target;

    public StartUpTask(int code, Object target) {
        this.code = code;
        this.target = target;
    }

    @Override
    public void run() {
        // codes 0 and 1 carry a StartUpView, any other code a StartUpDialog
        switch (code) {
            case 0:
                StartUpView startUpView = (StartUpView) target;
                startUpView.dismissIfIdle();
                break;
            case 1:
                StartUpView startup = (StartUpView) target;
                startup.dismissIfIdle();
                break;
            default:
                StartUpDialog.setupViews((StartUpDialog) target);
        }
    }
}
