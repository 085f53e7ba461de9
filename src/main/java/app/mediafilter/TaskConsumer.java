package app.mediafilter;

import android.content.ContextWrapper;
import android.os.Parcelable;

import com.hihonor.filemanager.tasks.BackgroundMediaDBService;
import com.hihonor.launcher.activities.PermissionRequestActivity;

import java.io.File;
import java.util.function.Consumer;

// kind 0: item is a file path handed to the media DB service; otherwise a Parcelable for the permission activity.
public final class TaskConsumer implements Consumer<Object> {

    public final int kind;
    
    public final ContextWrapper cate;
    
	public TaskConsumer(ContextWrapper cate, int kind) {
		this.kind = kind;
        this.cate = cate;
	}

    @Override
    public final void accept(Object item) {
        // Any kind other than 0 takes the permission path. If cate or item has the wrong type for
        // the kind, the casts throw ClassCastException.
        switch (kind) {
        case 0:
            ((BackgroundMediaDBService) cate).collectChildFiles(new File((String) item));
            break;
        default:
            PermissionRequestActivity.storePendingMessage((PermissionRequestActivity) cate, (Parcelable) item);
            break;
        }
    }
}
