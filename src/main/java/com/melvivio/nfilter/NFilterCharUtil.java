package com.melvivio.nfilter;

import android.content.Context;

import com.melvivio.nfilter.command.view.NFilterViewTO;

/** placeholder: the char keypad is being written */
public class NFilterCharUtil extends NFilterCommonUtil {

	public NFilterCharUtil(Context context, NFilterViewTO nFilterViewTO) {
		super(context, nFilterViewTO);
	}

	public NFilterCharUtil(Context context, String defPackage, NFilterViewTO nFilterViewTO) {
		super(context, defPackage, nFilterViewTO);
	}
}
