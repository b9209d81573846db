/*
 * Runs a time synchronisation in the background when the sync button is pressed and shows its
 * outcome in two text views. The click starts a TimeSyncAsync, with this object as its completion
 * callback, and shows a cancellable spinner. onTaskCompleted maps the raw result to display text
 * and posts it to handler, which closes the spinner and fills the views on the handler's thread.
 */
package id.co.velvanix.otp.tab;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import id.co.velvanix.otp.R;
import id.co.velvanix.otp.async.OnTaskCompleted;
import id.co.velvanix.otp.async.TimeSyncAsync;

public class TimeSync implements OnTaskCompleted {
	/**
	 * This "action" value makes handler show a result. Bundle.getInt returns 0 for a missing key,
	 * so a bundle without "action" also matches.
	 */
	protected static final int UPDATE_RESULTVIEW = 0;

	private String TAG = TimeSync.class.getName();

	private TextView resultView = null;
	private TextView messageView = null;
	private ImageButton syncButton = null;
	private DialogFragment pDialog = null;

	Context context = null;

	/**
	 * Built without a Looper argument, so it is bound to the thread that constructs TimeSync and
	 * runs handleMessage on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int action = bundle.getInt("action");
			if (action == UPDATE_RESULTVIEW) {
				// Dismissing the dialog removes its fragment allowing state loss, as the result may
				// come after the screen saved its state; a fragment gone with its screen has none.
				Dialog dialog = pDialog.getDialog();
				if (dialog != null) {
					dialog.dismiss();
				}
				String result = bundle.getString("result");
				String message = bundle.getString("message");
				resultView.setText(result);
				messageView.setText(message);
			}
		}
	};

	public TimeSync(Context context, View view, FragmentManager manager) {
		this.context = context;
		resultView = (TextView) view.findViewById(R.id.resultView);
		messageView = (TextView) view.findViewById(R.id.messageView);
		syncButton = (ImageButton) view.findViewById(R.id.btnSync);
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the previous outcome before a new run starts.
				resultView.setText("");
				messageView.setText("");
				TimeSyncAsync timesync = new TimeSyncAsync();
				timesync.setOnTaskCompleted(TimeSync.this);
				timesync.execute();
				// The dialog holds the task so that cancelling the spinner can cancel the sync.
				pDialog = new ProgressDialogFragment(timesync);
				pDialog.getShowsDialog();
				pDialog.show(manager, "TimeSync");

			}
		});
	}

	@Override
	public void onTaskCompleted(Bundle bundle) {
		String result = bundle.getString("result");
		String message = "";
		if (result.equals("success")) {
			result = "Success!";
			message = context.getString(R.string.msg_ok_timesync);
		} else {
			result = "Fail!";
			message = context.getString(R.string.msg_error_timesync);
		}
		bundle.putString("result", result);
		bundle.putString("message", message);
		Message msg = handler.obtainMessage();
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	public static class ProgressDialogFragment extends DialogFragment {
		
		/**
		 * Null when the system recreates the fragment through its no-argument constructor.
		 */
		AsyncTask task = null;
		
		/** Used when the fragment is restored with its screen; it then has no task. */
		public ProgressDialogFragment() {
		}

		public ProgressDialogFragment(AsyncTask task) {
			this.task = task;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A restored spinner has no task to wait for or cancel, so it goes at once.
			if (task == null) {
				dismiss();
			}
		}

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        ProgressDialog dialog = new ProgressDialog(getActivity());
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        dialog.setMessage(getString(R.string.msg_loading_dlg));
	        // The back key cancels the spinner, but touches outside it do not.
	        dialog.setCancelable(true);
	        dialog.setCanceledOnTouchOutside(false);
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Passing true interrupts the task's thread if it is running.
						task.cancel(true);
					}
				});
	        return dialog;
	    }
	}
}
