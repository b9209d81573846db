/*
 * Configuration carrier that NFilterView reads when it builds a keypad. It holds the target view,
 * key material, field name, click data and many display and behaviour options. It has no logic
 * beyond accessors, and most options start at fixed defaults until a setter is called. NFilterView
 * itself uses only the keypad type and the view.
 */
package com.melvivio.nfilter.command.view;

import android.view.View;

import com.melvivio.nfilter.NFilter;

public class NFilterViewTO {

	/**
	 * NFilterView sets this view VISIBLE at the end of its constructor, so it must be set before
	 * that constructor runs.
	 */
	private View view;
	/**
	 * Key bytes and click data start as empty arrays and the key string as empty text, so their
	 * getters return non-null values until set otherwise.
	 */
	private byte[] serverPublicKey = "".getBytes();
	private String serverXMLPublicKey = "";
	private byte[] fieldName;
	private byte[] clickData = "".getBytes();
	private String clickStrData = "";
	/**
	 * Defaults: padOption 1 and buttonHeight 10.
	 */
	private int padOption = 1;
	private int buttonHeight = 10;
	private boolean plainNormalData;
	private boolean plainData;
	private int maxLength;
	/**
	 * Starts at zero and is compared against the NFilter keypad constants, so it must be set to
	 * one of them before building an NFilterView.
	 */
	private long keypadType;
	private NFilterOnClickListener nFilterOnClickListener;
	private boolean shiftDoubleTap = false;
	/**
	 * The tooltip is on by default, unlike the other option flags that start false.
	 */
	private boolean tooltip = true;
	private boolean isIDCardNum = false;
	private boolean shiftNumber = false;
	/**
	 * Assigned only here, because setASCII leaves it unchanged.
	 */
	private boolean ASCII = false;
	private int keyMode=0;
	/**
	 * Defaults to NFilter.FUNCTIONBAR_A until changed.
	 */
	private long functionBar=NFilter.FUNCTIONBAR_A;
	private String runMode = "";
	private boolean isHoneycombFullscreen = false;
	private int maxKeyPadHeight=0;
	private int marginHeight = 0;
	/**
	 * backgroundClickable and viewTopLayoutable start true, while bottomDoneButtonable starts
	 * false.
	 */
	private boolean backgroundClickable = true;
	private boolean viewTopLayoutable = true;
	private boolean bottomDoneButtonable = false;
	private boolean isOkCancelChange = false;
	private int masking;
	/**
	 * The capitalised name differs from its setter parameter only in case, which is why the setter
	 * assigns it without "this.".
	 */
	private boolean BackgroundClickClose = false;
	/**
	 * Locale is null by default, unlike runMode and rootLayoutName, which default to empty
	 * strings.
	 */
	private String locale = null;
	/**
	 * The custom size flag and both dimensions start off and at zero, and they are stored
	 * independently of one another.
	 */
	private boolean customDisplaySize = false;
	private int customHeight = 0;
	private int customWidth = 0;
	private String rootLayoutName = "";

	public boolean isBottomDoneButtonable() {
		return bottomDoneButtonable;
	}

	public void setBottomDoneButtonable(boolean bottomDoneButtonable) {
		this.bottomDoneButtonable = bottomDoneButtonable;
	}

	public boolean isViewTopLayoutable() {
		return viewTopLayoutable;
	}

	public void setViewTopLayoutable(boolean viewTopLayoutable) {
		this.viewTopLayoutable = viewTopLayoutable;
	}

	public boolean isBackgroundClickable() {
		return backgroundClickable;
	}

	public void setBackgroundClickable(boolean backgroundClickable) {
		this.backgroundClickable = backgroundClickable;
	}

	/**
	 * Always returns false, since the field is never changed after initialisation.
	 */
	public boolean isASCII() {
		return ASCII;
	}

	public void setASCII(boolean ascii) {
		// ASCII mode is fixed; the value is ignored
	}

	public boolean isShiftNumber() {
		return shiftNumber;
	}

	public void setShiftNumber(boolean shiftNumber) {
		this.shiftNumber = shiftNumber;
	}

	/**
	 * The stored array is returned itself, not copied, as are those from getFieldName and
	 * getClickData.
	 */
	public byte[] getServerPublickKey() {
		return serverPublicKey;
	}

	public void setServerPublickKey(byte[] serverPublicKey) {
		this.serverPublicKey = serverPublicKey;
	}

	public String getServerXMLPublickKey() {
		return serverXMLPublicKey;
	}

	public void setServerXMLPublickKey(String serverXMLPublicKey) {
		this.serverXMLPublicKey = serverXMLPublicKey;
	}

	public byte[] getFieldName() {
		return fieldName;
	}

	public void setFieldName(byte[] fieldName) {
		this.fieldName = fieldName;
	}

	public byte[] getClickData() {
		return clickData;
	}

	public void setClickData(byte[] clickData) {
		this.clickData = clickData;
	}

	public boolean isPlainNormalData() {
		return plainNormalData;
	}

	public void setPlainNormalData(boolean plainNormalData) {
		this.plainNormalData = plainNormalData;
	}

	public boolean isPlainData() {
		return plainData;
	}

	public void setPlainData(boolean plainData) {
		this.plainData = plainData;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public long getKeypadType() {
		return keypadType;
	}

	public void setKeypadType(long keypadType) {
		this.keypadType = keypadType;
	}

	public int getButtonHeight() {
		return buttonHeight;
	}

	public void setButtonHeight(int buttonHeight) {
		this.buttonHeight = buttonHeight;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getPadOption() {
		return padOption;
	}

	public void setPadOption(int padOption) {
		this.padOption = padOption;
	}

	public NFilterOnClickListener getnFilterOnClickListener() {
		return nFilterOnClickListener;
	}

	public void setnFilterOnClickListener(
			NFilterOnClickListener nFilterOnClickListener) {
		this.nFilterOnClickListener = nFilterOnClickListener;
	}

	public boolean isShiftDoubleTap() {
		return shiftDoubleTap;
	}

	public void setShiftDoubleTap(boolean shiftDoubleTap) {
		this.shiftDoubleTap = shiftDoubleTap;
	}

	public boolean isTooltip() {
		return tooltip;
	}

	public void setTooltip(boolean tooltip) {
		this.tooltip = tooltip;
	}

	public boolean isIDCardNum() {
		return isIDCardNum;
	}

	public void setIDCardNum(boolean isIDCardNum) {
		this.isIDCardNum = isIDCardNum;
	}

	public String getClickStrData() {
		return clickStrData;
	}

	public void setClickStrData(String clickStrData) {
		this.clickStrData = clickStrData;
	}

	public int getKeyMode() {
		return keyMode;
	}

	public void setKeyMode(int keyMode) {
		this.keyMode = keyMode;
	}

	public String getRunMode() {
		return runMode;
	}

	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	public long getFunctionBar() {
		return functionBar;
	}

	public void setFunctionBar(long functionBar) {
		this.functionBar = functionBar;
	}

	public boolean isHoneycombFullscreen() {
		return isHoneycombFullscreen;
	}

	public void setHoneycombFullscreen(boolean isHoneycombFullscreen) {
		this.isHoneycombFullscreen = isHoneycombFullscreen;
	}

	public boolean isOkCancelChange() {
		return isOkCancelChange;
	}

	public void setOkCancelChange(boolean isOkCancelChange) {
		this.isOkCancelChange = isOkCancelChange;
	}

	public int getMaxKeyPadHeight() {
		return maxKeyPadHeight;
	}

	public void setMaxKeyPadHeight(int maxKeyPadHeight) {
		this.maxKeyPadHeight = maxKeyPadHeight;
	}

	public int getMarginHeight() {
		return marginHeight;
	}

	public void setMarginHeight(int marginHeight) {
		this.marginHeight = marginHeight;
	}

	/**
	 * Starts false, so background clicks close nothing unless this is turned on.
	 */
	public boolean isBackgroundClickClose() {
		return BackgroundClickClose;
	}

	public void setBackgroundClickClose(boolean backgroundClickClose) {
		BackgroundClickClose = backgroundClickClose;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public boolean isCustomDisplaySize() {
		return customDisplaySize;
	}

	public void setCustomDisplaySize(boolean customDisplaySize) {
		this.customDisplaySize = customDisplaySize;
	}

	public int getCustomHeight() {
		return customHeight;
	}

	public void setCustomHeight(int customHeight) {
		this.customHeight = customHeight;
	}

	public int getCustomWidth() {
		return customWidth;
	}

	public void setCustomWidth(int customWidth) {
		this.customWidth = customWidth;
	}

	/**
	 * It has no explicit default, so it starts at zero as an int field.
	 */
	public int getMasking() {
		return masking;
	}

	public void setMasking(int masking) {
		this.masking = masking;
	}

	public String getRootLayoutName() {
		return rootLayoutName;
	}

	/**
	 * Stored as given; a null passed here replaces the empty-string default.
	 */
	public void setRootLayoutName(String rootLayoutName) {
		this.rootLayoutName = rootLayoutName;
	}
}
