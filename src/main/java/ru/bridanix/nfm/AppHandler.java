/*
 * Main-thread handler that turns HANDLER_SHOW_DIALOG messages carrying a DialogMessage into a
 * non-cancelable alert with one OK button, and reports the click through the activity's
 * dialogButtonClick. It holds the activity weakly, so a queued message does not keep a destroyed
 * activity alive; a message that arrives once the activity is gone shows nothing.
 */
package ru.bridanix.nfm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AppHandler extends Handler
{
	static final int HANDLER_SHOW_DIALOG = 1;


	private WeakReference<AppActivity> _activity;

	AppHandler(AppActivity activity)
	{
		_activity = new WeakReference<>(activity);
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Any other message code is ignored.
		switch (msg.what)
		{
			case HANDLER_SHOW_DIALOG:
				showDialog(msg);
				break;
		}
	}

	private void showDialog(Message msg)
	{
		AppActivity act = _activity.get();
		if (act == null || act.isDestroyed()) {
			return;
		}
		DialogMessage dlgMsg = (DialogMessage)msg.obj;
		new AlertDialog.Builder(act)
				.setTitle(dlgMsg._title).setMessage(dlgMsg._message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The activity is looked up again at click time, since it may have been
						// destroyed while the dialog was showing.
						AppActivity activity = _activity.get();
						if (activity != null) {
							activity.dialogButtonClick();
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					// setCancelable(false) stops the back key and outside taps from cancelling,
					// but any cancel still reports the same click as OK.
					public void onCancel(DialogInterface dialog) {
						AppActivity activity = _activity.get();
						if (activity != null) {
							activity.dialogButtonClick();
						}
					}
				})
				.create()
				.show();
	}


	static class DialogMessage
	{
		String _title;
		String _message;

		DialogMessage(String title, String message)
		{
			_title = title;
			_message = message;
		}
	}
}
