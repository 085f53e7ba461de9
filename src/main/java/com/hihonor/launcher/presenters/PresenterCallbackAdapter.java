/*
 * Adapts menu clicks and RxJava values to LauncherPresenter, with the type given at construction
 * choosing the handler. Menu clicks always go to presenter.onItemClick whatever the type. Each
 * accepted value is cast to the event class that matches the type and passed to the presenter's
 * static handler for it.
 */
package com.hihonor.launcher.presenters;

import hashing.WallpaperEvent;
import hashing.RenameEvent;
import hashing.RefreshTask;
import hashing.ShortcutEvent;
import hashing.AppMoveEvent;
import events.FontScaleChanged;

import android.view.View;

import io.reactivex.rxjava3.functions.Consumer;
import com.hihonor.filemanager.menu.OnMenuItemClickListener;
import com.hihonor.filemanager.menu.MenuItemData;

public final class PresenterCallbackAdapter implements OnMenuItemClickListener, Consumer {

    public final int type;

    public final LauncherPresenter presenter;

    public PresenterCallbackAdapter(LauncherPresenter presenter, int type) {
        this.type = type;
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(View view, MenuItemData item) {
        switch (type) {
            default:
                presenter.onItemClick(view, item);
        }
    }

    /**
     * Types 2 to 6 map to wallpaper, rename, refresh, font-scale and shortcut events; any other
     * type, including 0 and 1, is treated as an AppMoveEvent. A value of the wrong class throws
     * ClassCastException.
     */
    @Override
    public void accept(Object value) {
        switch (type) {
            case 2:
                LauncherPresenter.onWallpaperEvent(presenter, (WallpaperEvent) value);
                break;
            case 3:
                LauncherPresenter.onRenameEvent(presenter, (RenameEvent) value);
                break;
            case 4:
                LauncherPresenter.onRefreshEvent(presenter, (RefreshTask) value);
                break;
            case 5:
                LauncherPresenter.onConfigurationEvent(presenter, (FontScaleChanged) value);
                break;
            case 6:
                LauncherPresenter.onShortcutEvent(presenter, (ShortcutEvent) value);
                break;
            default:
                LauncherPresenter.onAppMoveEvent(presenter, (AppMoveEvent) value);
                break;
        }
    }
}
