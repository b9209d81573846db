/*
 * Hosts three tabs in a TabHost (OTP code, time sync and help), each backed by a view inflated up
 * front and handed to a helper object. onCreateView inflates the views and builds the tabs.
 * onActivityCreated then creates GeneratorOTP, TimeSync and HelpPage around those views, and
 * onDestroyView stops the OTP countdown. Tab indicators switch between "up" and "down" backgrounds
 * as the selection changes. The FragmentManager is kept in a static field so the quit button can
 * show its dialog.
 */
package id.co.velvanix.otp.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import id.co.velvanix.otp.R;

public class TabsFragment extends Fragment implements TabHost.OnTabChangeListener {

	private String TAG = getClass().getName();

	/**
	 * The index is applied in onActivityCreated, and nothing in this class changes it, so the OTP
	 * tab is shown first each time.
	 */
	private int mCurrentTab = 0;
	private TabHost mTabHost;
	private Activity activity;

	private String TAB_OTP = "OTP";
	private String TAB_TIMESYNC = "TimeSync";
	private String TAB_HELP = "HELP";

	private View view_otp, view_help, view_timesync;
	private View tbOtp, tbTimesync, tbHelp;

	private GeneratorOTP genOtp = null;
	private TimeSync timeSync = null;
	private HelpPage help = null;
	/**
	 * Static so that GeneratorOTP's quit button can reach it without a reference to this fragment.
	 * Each onCreateView refreshes it.
	 */
	private static FragmentManager manager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// All three content views are inflated here, before any tab is shown, so the helpers
		// created later can bind to them directly.
		View v = inflater.inflate(R.layout.notp_tabs_fragment, null);
		view_otp = inflater.inflate(R.layout.notp_generator, null);
		view_help = inflater.inflate(R.layout.notp_infoviewer, null);
		view_timesync = inflater.inflate(R.layout.notp_tmesync, null);

		mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
		// setup must run before tabs are added, because this TabHost is looked up by id rather
		// than supplied by a TabActivity.
		mTabHost.setup();

		tbOtp = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.notp_tabs_bg, null);
		tbOtp.setBackgroundResource(R.drawable.np_otp_tab_up);

		tbTimesync = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.notp_tabs_bg, null);
		tbTimesync.setBackgroundResource(R.drawable.np_timesync_tab_up);

		tbHelp = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.notp_tabs_bg, null);
		tbHelp.setBackgroundResource(R.drawable.np_help_tab_up);

		setupTab(view_otp, TAB_OTP, tbOtp);
		setupTab(view_timesync, TAB_TIMESYNC, tbTimesync);
		setupTab(view_help, TAB_HELP, tbHelp);

		mTabHost.setOnTabChangedListener(this);
		setManager(getFragmentManager());
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A retained fragment survives configuration changes, but its views do not: each view's
		// countdown stops in onDestroyView, and the next view's starts here.
		setRetainInstance(true);
		mTabHost.setCurrentTab(mCurrentTab);
		// The helpers must be created after onCreateView has inflated their views. GeneratorOTP
		// starts its countdown from its own constructor.
		genOtp = new GeneratorOTP(activity.getApplicationContext(), view_otp);
		timeSync = new TimeSync(activity.getApplicationContext(), view_timesync, getFragmentManager());
		help = new HelpPage(activity.getApplicationContext(), view_help);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the OTP ticker so its listener stops updating views after they are gone.
		stopCountdownTask();
	}

	/**
	 * Requires onActivityCreated to have run first, since genOtp is null until then.
	 */
	public void stopCountdownTask() {
		genOtp.stopCountdownTask();
	}

	/**
	 * Adds a tab whose indicator is tabview and whose content is the already inflated view. When
	 * the content is first requested, the factory also switches that indicator to its "down"
	 * background.
	 */
	private void setupTab(final View view, final String tag, final View tabview) {
		TabHost.TabSpec tspec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				if (tag.equals(TAB_OTP)) {
					tabview.setBackgroundResource(R.drawable.np_otp_tab_down);
				} else if (tag.equals(TAB_TIMESYNC)) {
					tabview.setBackgroundResource(R.drawable.np_timesync_tab_down);
				} else if (tag.equals(TAB_HELP)) {
					tabview.setBackgroundResource(R.drawable.np_help_tab_down);
				}
				return view;
			}
		});
		mTabHost.addTab(tspec);
	}

	@Override
	public void onTabChanged(String tab) {
		if (tab.equals(TAB_OTP)) {
			tbOtp.setBackgroundResource(R.drawable.np_otp_tab_down);
			tbTimesync.setBackgroundResource(R.drawable.np_timesync_tab_up);
			tbHelp.setBackgroundResource(R.drawable.np_help_tab_up);
		} else if (tab.equals(TAB_TIMESYNC)) {
			tbOtp.setBackgroundResource(R.drawable.np_otp_tab_up);
			tbTimesync.setBackgroundResource(R.drawable.np_timesync_tab_down);
			tbHelp.setBackgroundResource(R.drawable.np_help_tab_up);
		} else if (tab.equals(TAB_HELP)) {
			tbOtp.setBackgroundResource(R.drawable.np_otp_tab_up);
			tbTimesync.setBackgroundResource(R.drawable.np_timesync_tab_up);
			tbHelp.setBackgroundResource(R.drawable.np_help_tab_down);
		}

	}
	
	/**
	 * Asks the user to confirm quitting. OK ends the app's process, and Cancel only closes the
	 * dialog.
	 */
	public static class QuitDialogFragment extends DialogFragment {

		public static QuitDialogFragment newInstance() {
	        return new QuitDialogFragment();
	    }
	 
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	AlertDialog dialog = new AlertDialog.Builder(getActivity())
	    		.setMessage(getString(R.string.msg_quit))
	    		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Kills the current process outright instead of finishing the activities.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();

	        return dialog;
	    }
	}

	public static FragmentManager getManager() {
		return manager;
	}

	/**
	 * Writes the static field through an instance, so whichever fragment last created its view
	 * sets the manager for all.
	 */
	public void setManager(FragmentManager manager) {
		this.manager = manager;
	}
}
