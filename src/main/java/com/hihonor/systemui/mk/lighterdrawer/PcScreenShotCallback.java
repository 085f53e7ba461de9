package com.hihonor.systemui.mk.lighterdrawer;

import android.hardware.input.InputManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.systemui.base.SystemUiHelper;

import remote.AudioRouteCallback;

/**
 * Takes the laser pen's screenshot of the PC display by pressing the system screenshot key
 * (SysRq) on that display, as the PC keyboard's Print Screen key does.
 */
public final class PcScreenShotCallback extends AudioRouteCallback {
    @Override
    public void onScreenShot() {
        try {
            long now = SystemClock.uptimeMillis();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // The OS puts the key on the PC display.
                HwPCManagerEx.injectInputEventExternal(new KeyEvent(now, now, action, KeyEvent.KEYCODE_SYSRQ, 0,
                        0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD),
                        InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
            }
        } catch (RemoteException | SecurityException e) {
            SystemUiHelper.logWarn("PcScreenShotCallback", "screenshot failed: " + e);
        }
    }
}
