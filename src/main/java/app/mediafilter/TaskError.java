/*
 * Holds one failed task's display data: a message, an error message, a percent, an optional code
 * and an icon resource id. toString joins these fields with "#TE-INNER_SEP#", and parse splits
 * such a string back into a TaskError. The FileTask constructor fills the fields from a failed
 * task and its exception. cleanSavedErrors empties the pref_key_task_erros preference.
 */
package app.mediafilter;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.desktop.systemui.R;
import com.hihonor.filemanager.exceptions.ExceptionShowDialog;
import com.hihonor.filemanager.helpers.LogUtils;
import com.hihonor.filemanager.helpers.PreferenceHelper;

public final class TaskError {

	private final String message;
	private final String errorMessage;
	private final int percent;
	private final int code;
	private int iconRes;

	public TaskError(final String message, final String errorMessage, final int percent, final int code, final int iconRes) {
		this.message = message;
		this.errorMessage = errorMessage;
		this.percent = percent;
		this.code = code;
		this.iconRes = iconRes;
	}

	public static void cleanSavedErrors(final Context context) {
		PreferenceHelper.putString(context, "pref_key_task_erros", "");
	}

	/**
	 * Null or empty input, and input with fewer than two fields, give null. Non-numeric percent,
	 * code and icon fields fall back to 0, 0 and folder_large, and the code and icon are read only
	 * when present. For example, "a#TE-INNER_SEP#b#TE-INNER_SEP#40" gives message a, error b,
	 * percent 40, code 0 and icon folder_large.
	 */
	public static TaskError parse(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		String[] results = content.split("#TE-INNER_SEP#");

		if (results == null) {
			return null;
		}

		if (results.length < 2) {
			return null;
		}

		int code = 0;
		int iconRes = R.drawable.folder_large;
		if (results.length > 3) {
			try {
				code = Integer.parseInt(results[3]);
			} catch (NumberFormatException e) {
				code = 0;
				LogUtils.logWarn("TaskError", "parseInt has NumberFormatException");
			} catch (Exception e) {
				code = 0;
			}
		}
		if (results.length > 4) {
			try {
				iconRes = Integer.parseInt(results[4]);
			} catch (NumberFormatException e) {
				LogUtils.logWarn("TaskError", "parseInt has NumberFormatException");
			}
		}

		int percent = 0;
		try {
			percent = Integer.parseInt(results[2]);
		} catch (NumberFormatException e) {
			LogUtils.logWarn("com.hihonor.filemanager.helpers.u", " int parse exception ");
		}

		return new TaskError(results[0], results[1], percent, code, iconRes);
	}

	public final String getMessage() {
		return message;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}

	public final int getPercent() {
		return percent;
	}

	public final int getIconRes() {
		return iconRes;
	}

	@Override
	public final String toString() {
		// The code field is written only when it is positive, so a TaskError with code 0 produces
		// four fields: message, error, percent and icon id.
		return new StringBuilder().append(message).append("#TE-INNER_SEP#").append(errorMessage).append("#TE-INNER_SEP#").append(percent)
			.append((code > 0) ? ((new StringBuilder("#TE-INNER_SEP#").append(code)).toString()) : ("")).append("#TE-INNER_SEP#").append(iconRes)
			.toString();
	}

	/**
	 * Takes the message from the exception, the error text and percent from the task, and the
	 * dialog level as the code when the exception is an ExceptionShowDialog, otherwise 0.
	 */
	public TaskError(FileTask task, Exception ex, int iconRes) {
		this((ex instanceof ExceptionShowDialog) ? (((ExceptionShowDialog) ex).getMessage()) : (ex.getMessage()),
		task.getErrorMessage(),
		task.getPercent(),
		ex instanceof ExceptionShowDialog ? ((ExceptionShowDialog) ex).getLevel() : 0,
		iconRes);
	}
}
