/*
 * Picks the keypad helper for the requested keypad type (character, number or serial number) and
 * sets the button grid size on a display-size manager. That size depends on the screen layout size
 * and on the first character of the Android release string. It then has the helper load its
 * resources with that manager, attach its listeners and show the keypad view. configurationChanged
 * later re-initialises the same manager and passes it back to the helper.
 */
package com.melvivio.nfilter.command.view;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.melvivio.nfilter.NFilter;
import com.melvivio.nfilter.NFilterCharUtil;
import com.melvivio.nfilter.NFilterCommonUtil;
import com.melvivio.nfilter.NFilterNumUtil;
import com.melvivio.nfilter.NFilterSerialNumUtil;
import com.melvivio.nfilter.util.DisplaySizeManager;
import com.melvivio.nfilter.util.NFilterLOG;

public class NFilterView {
	/**
	 * Both fields are set in the constructor; nfUtil is left null if the keypad type matches none
	 * of the three branches.
	 */
	NFilterCommonUtil nfUtil 		 = null;
	DisplaySizeManager dsManager	 = null;

	public NFilterView(Context context, NFilterViewTO to) {
		dsManager = new DisplaySizeManager(context);
		String screenSize = dsManager.getScreenlayoutSize();
		//char keypad
		if(to.getKeypadType() == NFilter.KEYPADCHAR) {
			NFilterLOG.i("NFilterView","char keypad");
			nfUtil = new NFilterCharUtil(context,to);
			// A SMALL screen uses (11,4) whatever the OS version.
			if(screenSize.equals("SMALL")){
				dsManager.buttonSizeConfig(11,4);
			}else{
				String os_Version	= android.os.Build.VERSION.RELEASE;
				// Only the first character of the release string is parsed, so "4.0.3" gives 4; if
				// that character is not a digit, parseInt throws NumberFormatException.
				int version = Integer.parseInt(new StringBuilder().append(os_Version.charAt(0)).toString());
				NFilterLOG.i("NFilterChar orientationPortait","version >>>"+version);
				// For example, release "4.0.3" on an XLARGE screen gives (11,9), and on any other
				// size gives (11,5).
				if(version == 3 && dsManager.getScreenlayoutSize().equals("XLARGE"))
					dsManager.buttonSizeConfig(11,5); 
				else if(version == 4 && dsManager.getScreenlayoutSize().equals("XLARGE"))
					dsManager.buttonSizeConfig(11,9);
				else
					dsManager.buttonSizeConfig(11,5);
			}
		}
		//general number keypad
		else if(to.getKeypadType() == NFilter.KEYPADNUM) {
			NFilterLOG.i("NFilterView","num keypad");
			nfUtil = new NFilterNumUtil(context,to);
			String os_Version	= android.os.Build.VERSION.RELEASE;
			int version = Integer.parseInt(new StringBuilder().append(os_Version.charAt(0)).toString());
			NFilterLOG.i("NFilterView orientationPortait","version >>>"+version);
			// The number and serial-number keypads both get (3,8) on version 4 with an XLARGE
			// screen and (3,4) otherwise.
			if(version == 4 && dsManager.getScreenlayoutSize().equals("XLARGE"))
				dsManager.buttonSizeConfig(3,8);
			else
				dsManager.buttonSizeConfig(3,4);
		}
		//It is only for 3*4 serial number keypad
		else if(to.getKeypadType() == NFilter.KEYPADSERIALNUM) {
			NFilterLOG.i("NFilterView","num keypad");
			nfUtil = new NFilterSerialNumUtil(context,to);
			String os_Version	= android.os.Build.VERSION.RELEASE;
			int version = Integer.parseInt(new StringBuilder().append(os_Version.charAt(0)).toString());
			if(version == 4 && dsManager.getScreenlayoutSize().equals("XLARGE"))
				dsManager.buttonSizeConfig(3,8);
			else
				dsManager.buttonSizeConfig(3,4);
		}

		// Resources must be loaded with the configured manager before listeners are added, and
		// nfUtil is used here without a null check.
		nfUtil.getResource(dsManager);
		nfUtil.nFilterAddListener();
		to.getView().setVisibility(View.VISIBLE);//nfilter visibility setting..
	}

	public void configurationChanged() {
		if(nfUtil != null){
			// The manager is re-initialised first so the helper receives measurements for the new
			// configuration.
			dsManager.init();
			nfUtil.configurationChanged(dsManager);
		}
	}
}
