/*
 * Shows a full-screen character keypad as its own activity and sends the typed input back to the
 * caller. onCreate reads the options from the launching intent into fields and into an
 * NFilterViewTO, then passes that object to an NFilterCharUtil, which builds the keys. Each key
 * press comes back through onNFilterClick, which stores the encrypted text, its length and the
 * related data, and shows a masked copy in the top layout's edit field. The OK button reads those
 * stored fields into the intent and finishes with RESULT_OK. Rotation calls
 * onConfigurationChanged, which rebuilds the sizes for the new orientation.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.KeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.melvivio.antivirus.DroidxRooting;
import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.command.view.NFilterViewTO;
import com.melvivio.nfilter.util.DisplaySizeManager;
import com.melvivio.nfilter.util.NFilterAlert;
import com.melvivio.nfilter.util.NFilterConnectivityManager;
import com.melvivio.nfilter.util.NFilterDataBase;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtills;
import com.melvivio.nfilter.util.StringMisc;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The KeyListener methods at the end report every hardware key as handled, so input can only come
 * from the on-screen keypad.
 */
public class NFilterChar extends Activity implements NFilterOnClickListener, KeyListener {

	private DisplaySizeManager dsManager = null;

	private String title = "";
	private String desc = "";
	private Intent intent = null;
	private String packageName = "";
	/**
	 * Holds an NFilterCharUtil. Portrait and landscape layout each call getResource on it again
	 * after resizing.
	 */
	NFilterCommonUtil nfUtil = null;
	private boolean isHoneycombFullscreen = true;
	private boolean isPlainData = false;
	private boolean isCustomDisplay = false;
	private boolean wifiEnabled = false;
	private boolean isDroidx = false;
	private boolean isDeleting = false;

	private String bgColor = null;
	private String descColor = null;
	private String bgKeyPadColor = null;
	private String descSecond = "";
	private String descSecondColor = null;
	private int descSecondSize = 0;

	private String customLogoInfo = null;
	/**
	 * Pushed into nfTop before init() in onTopView, along with the other style fields.
	 */
	private boolean isCustomLogoLayout = false; // true
																		// 면
																		// customlogolayout
																		// 사용.
	/* nfilter_char xml parameter */
	private int masking = NFilter.MASKING_DEFAULT;
	private int descSize = 0;
	private int editViewSize = 0;
	private int editViewHeight = 0;
	private int gravity = Gravity.LEFT;
	private String txt = "";
	private boolean isWiFi = false;
	private boolean ASCII = false;
	private boolean isOkCancelChange = false;
	private boolean isDynamicCustomLogoLayout = false;
	private Bitmap nfLogo = null;

	private String locale = null;

	private boolean customDisplaySize = false;
	private int customHeight = 0;
	private int customWidth = 0;

	private NFilterCharTopLayout nfTop = null;

	/**
	 * These fields are overwritten on each keypad callback and read only when OK is pressed, so OK
	 * always returns the latest key state.
	 */
	private String plainEncText = null;
	private String dummyData = null;
	private String encData = "";
	/**
	 * Stays 0 until the first key press, so OK does nothing until at least one character has been
	 * entered.
	 */
	private int plainTextLength = 0;
	/**
	 * Comes from the keypad callback, not from the intent. The "name" extra read in onCreate goes
	 * into a local String with the same name.
	 */
	private byte[] fieldName = null;
	/**
	 * A String here, while onCreate reads a boolean of the same name into a local variable. Only
	 * this field's null check matters to the OK button.
	 */
	private String plainNormalData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();
		locale = intent.getStringExtra("locale");
		// The locale must be set before setContentView so the layout is inflated with the matching
		// resources.
		setLocale(locale);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			PackageManager pm = getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			this.packageName = packInfo.packageName;
			if (packageName.equals("") && packageName.equals(null)) {
				NFilterLOG.i("NFilterChar onCreate", "NameNotFoundException null");
			}
		} catch (NameNotFoundException e) {
			NFilterLOG.i("NFilterChar onCreate", "NameNotFoundException :" + e);
		}

		// The layout is looked up by name in the host package. A missing layout gives 0 and is
		// only logged.
		int layoutID = getResources().getIdentifier("nfilter_char_layout", "layout", packageName);

		if (layoutID == 0) {
			NFilterLOG.i("NFilterChar onCreate", "not found layoutID");
		}
		
		NFilterLOG.i("NFilterChar onCreate", "layoutID ::"+layoutID);

		setContentView(layoutID);
		
		NFilterLOG.i("NFilterChar onCreate",":: setContentView( layoutID ) ::");
		
		byte[] serverPublicKey = intent.getByteArrayExtra("serverPublickKey");
		String serverPublicKeyUrl = StringMisc.fixNull(intent.getStringExtra("serverPublickKeyURL"));
		String xmlurl = StringMisc.fixNull(intent.getStringExtra("xmlurl"));
		
		int padOption = intent.getIntExtra("padOption", 0);
		int keyMode = intent.getIntExtra("keymode", 0);

		// This local shadows the byte[] field. It only feeds viewTO.setFieldName, and a null name
		// becomes an empty byte array.
		String fieldName = intent.getStringExtra("name");

		boolean supportsAnyDensity = intent.getBooleanExtra("supportsAnyDensity", true);
		boolean supportsScreenLargeScreens = intent.getBooleanExtra("supportsScreenLargeScreens", true);
		// This local boolean shadows the String field of the same name and is passed only to the
		// view object.
		boolean plainNormalData = intent.getBooleanExtra("plainNormalData", false);

		this.customDisplaySize = intent.getBooleanExtra("customDisplaySize", false);
		this.customHeight = intent.getIntExtra("customHeight", 0);
		this.customWidth = intent.getIntExtra("customWidth", 0);

		this.isCustomDisplay = intent.getBooleanExtra("customDisplay", false);
		this.isCustomLogoLayout = intent.getBooleanExtra("customlogoLayout", false);
		NFilterLOG.i("NFilterChar onCreate", "isCustomLogoLayout :" + isCustomLogoLayout);

		this.isPlainData = intent.getBooleanExtra("plainData", false);
		this.title = StringMisc.fixNull(intent.getStringExtra("title"));
		NFilterLOG.i("NFilterChar onCreate", "title :" + title);
		this.desc = StringMisc.fixNull(intent.getStringExtra("desc"));
		this.isDroidx = intent.getBooleanExtra("DroidX", false);
		NFilterLOG.i("NFilterChar onCreate", "isDroidx :" + isDroidx);

		// DroidX 옵션일 경우 rooting 처리를 시작합니다.
		if (isDroidx) {
			new DroidxRooting(this).rooting(true);
		}

		this.descSecond = StringMisc.fixNull(intent.getStringExtra("descSecond"));
		this.descSecondColor = StringMisc.fixNull(intent.getStringExtra("descSecondColor"));
		NFilterLOG.i("NFilterNum onCreate", "descSecondColor :: " + descSecondColor);
		this.descSecondSize = intent.getIntExtra("descSecondSize", 0);

		// An empty or non-numeric "len" gives a limit of 18 characters. For example, "8" gives 8
		// and "abc" gives 18.
		String len = StringMisc.fixNull(intent.getStringExtra("len")).trim();

		int maxLength = 0;

		if (!len.equals("")) {
			try { maxLength = Integer.parseInt(len); } catch (NumberFormatException e) { maxLength = 18; }
			NFilterLOG.i("NFilterChar onCreate", "maxLength :" + maxLength);
		} else {
			maxLength = 18;
			NFilterLOG.i("NFilterChar onCreate", "not found maxLength :" + maxLength);
		}

		this.isHoneycombFullscreen = intent.getBooleanExtra("honeycombFullscreen", true);
		NFilterLOG.i("NFilterChar onCreate", "isHoneycombFullscreen :: " + isHoneycombFullscreen);

		boolean shiftTap = intent.getBooleanExtra("shiftDoubleTap", false);
		this.isWiFi = intent.getBooleanExtra("isWifi", false);
		this.wifiEnabled = intent.getBooleanExtra("wifiEnabled", false);

		// The WiFi check runs only when the caller turns it on with "wifiEnabled". "isWifi" is
		// only its fallback value.
		if (wifiEnabled) {
			checkWiFi(isWiFi);
		}

		String strMasking = StringMisc.fixNull(intent.getStringExtra("masking"));

		NFilterLOG.i("NFilterChar onCreate", "masking :: " + strMasking);

		// A non-empty "masking" extra replaces the MASKING_DEFAULT set on the field.
		if (!strMasking.equals("")) {
			this.masking = Integer.parseInt(strMasking);
		}

		this.bgColor = StringMisc.fixNull(intent.getStringExtra("bgColor"));
		NFilterLOG.i("NFilterChar onCreate", "bgColor :: " + bgColor);

		this.bgKeyPadColor = StringMisc.fixNull(intent.getStringExtra("bgKeyPadColor"));
		NFilterLOG.i("NFilterChar onCreate", "bgKeyPadColor :: " + bgKeyPadColor);

		this.descColor = StringMisc.fixNull(intent.getStringExtra("descColor"));
		NFilterLOG.i("NFilterChar onCreate", "descColor :: " + descColor);

		this.customLogoInfo = StringMisc.fixNull(intent.getStringExtra("customlogo"));
		NFilterLOG.i("NFilterChar onCreate", "customLogInfo ::" + customLogoInfo);

		this.descSize = intent.getIntExtra("descSize", 0);
		this.editViewSize = intent.getIntExtra("editViewSize", 0);
		this.editViewHeight = intent.getIntExtra("editViewHeight", 0);
		this.gravity = intent.getIntExtra("gravity", Gravity.LEFT);
		this.isOkCancelChange = intent.getBooleanExtra("okCancelChange", true);
		this.isDynamicCustomLogoLayout = intent.getBooleanExtra("DynamicCustomLogoLayout", false);
		this.nfLogo = (Bitmap) intent.getParcelableExtra("nfLogo");

		this.txt = StringMisc.fixNull(intent.getStringExtra("txt"));
		NFilterLOG.i("NFilterChar onCreate", "txt :: " + txt);

		// When the caller gives no function bar, FUNCTIONBAR_A is used.
		long functionBar = intent.getLongExtra("functionBar", NFilter.FUNCTIONBAR_A);

		boolean shiftNumber = intent.getBooleanExtra("shiftNumber", false);

		this.ASCII = intent.getBooleanExtra("ASCII", false);
		NFilterLOG.i("nFilterChar ASCII", "ASCII >>>>>>> " + ASCII);
		NFilterViewTO viewTO = new NFilterViewTO();

		// Each key source sits in its own try block, so a failure in one does not stop the others
		// from being set. A key URL is applied after the XML URL through the same setter, so it
		// replaces it.
		try {
			if (!xmlurl.equals("")) {
				viewTO.setServerXMLPublickKey(xmlurl);
			}
		} catch (Exception e) {

		}
		try {
			if ((serverPublicKey.length != 0) && (serverPublicKey != null)) {
				viewTO.setServerPublickKey(serverPublicKey);
			}
		} catch (Exception e) {

		}
		try {
			if (!serverPublicKeyUrl.equals("")) {
				viewTO.setServerXMLPublickKey(serverPublicKeyUrl);
			}
		} catch (Exception e) {

		}
		if (fieldName != null) {
			viewTO.setFieldName(fieldName.getBytes());

		} else {
			viewTO.setFieldName("".getBytes());
		}

		viewTO.setPlainNormalData(plainNormalData);
		viewTO.setMaxLength(maxLength);
		viewTO.setPadOption(padOption);
		viewTO.setShiftDoubleTap(shiftTap);
		viewTO.setKeyMode(keyMode);
		viewTO.setShiftNumber(shiftNumber);
		viewTO.setRunMode("activity");
		viewTO.setFunctionBar(functionBar);

		NFilterLOG.i("setMasking", "masking >>>>>> " + this.masking);
		viewTO.setMasking(this.masking);

		if (customDisplaySize) {
			dsManager = new DisplaySizeManager(this, customDisplaySize, customHeight, customWidth);

		} else {
			dsManager = new DisplaySizeManager(this);
		}

		// Only the first character of the release string is used as the major version. For
		// example, "4.4.2" gives 4.
		String version = Build.VERSION.RELEASE;
		int ver = Integer.parseInt(new StringBuilder().append(version.charAt(0)).toString());

		// 버전 3 태블릿
		if (ver == 3) {
			// The button size pair depends on the branch: version 3, SMALL screens, LARGE screens
			// without density or large-screen support (tooltips also off), no density support
			// (button height 15 as well), or the default.
			dsManager.buttonSizeConfig(11, 6);
		} else if (dsManager.getScreenlayoutSize().equals("SMALL")) {
			// 스몰 사이즈
			dsManager.buttonSizeConfig(11, 4);
		} else if (!supportsAnyDensity && !supportsScreenLargeScreens
				&& dsManager.getScreenlayoutSize().equals("LARGE")) {
			// 라지 사이즈
			dsManager.buttonSizeConfig(11, 6);
			viewTO.setTooltip(false);
		} else if (!supportsAnyDensity) {
			viewTO.setButtonHeight(15);
			dsManager.buttonSizeConfig(11, 4);
		} else {
			dsManager.buttonSizeConfig(11, 5);
		}

		nfUtil = new NFilterCharUtil(this, packageName, viewTO);

		// If getResource fails, onCreate stops here: no listeners, no top layout and no
		// orientation setup.
		if (!nfUtil.getResource(dsManager)) {
			return;
		}

		nfUtil.nFilterAddListener();

		View nf_char_activity = this.findViewById(getResources().getIdentifier("nf_char_activity", "id", packageName));

		nf_char_activity.setVisibility(View.VISIBLE);
		nf_char_activity.setBackgroundColor(Color.TRANSPARENT);
		nf_char_activity.setClickable(false);
		// The onConfigurationChanged call that follows runs with the current configuration. It
		// builds the top layout and applies the first orientation sizes, so onTopView is in place
		// before any key callback.
		nf_char_activity.findViewById(getResources().getIdentifier("nf_fun_top", "id", packageName)).setVisibility(
				View.GONE);

		// 화면의 동적변화를 주기위한 xml mainLayout 사이즈 설정하기.
		onConfigurationChanged(getResources().getConfiguration());
	}

	private void onTopView() {

		// Returns early once built, so repeated configuration changes reuse the same top layout
		// and its listeners.
		if (nfTop != null)
			return;

		nfTop = new NFilterCharTopLayout(this, packageName);

		nfTop.title = this.title;
		// 아래 로그는 에디트텍스트의 크기 속성을 출력합니다.
		NFilterLOG.i("NFilterChar onTopView()", "descSize >>> " + descSize + " / editViewHeight >>> " + editViewHeight
				+ " / gravity >>> " + gravity);
		nfTop.descSize = descSize;
		nfTop.editViewSize = editViewSize;
		nfTop.editViewHeight = editViewHeight;
		nfTop.gravity = gravity;
		nfTop.isOkCancelChange = isOkCancelChange;
		nfTop.isDynamicCustomLogoLayout = isDynamicCustomLogoLayout;
		nfTop.nfLogo = nfLogo;

		nfTop.descSecond = descSecond;
		nfTop.descSecondColor = descSecondColor;

		// A size of 0 means "not given", so nfTop keeps its own default.
		if (descSecondSize != 0) {
			nfTop.descSecondSize = descSecondSize;
		}

		nfTop.isCustomDisplay = this.isCustomDisplay;
		nfTop.isCustomLogoLayout = this.isCustomLogoLayout;

		if (bgColor != null) {
			nfTop.bgColor = bgColor;
		}
		if (bgKeyPadColor != null) {
			nfTop.bgKeyPadColor = bgKeyPadColor;
		}
		if (descColor != null) {
			nfTop.descColor = descColor;
		}

		// customLogoInfo was set through fixNull in onCreate, so this comparison assumes onCreate
		// ran first.
		if (!customLogoInfo.equals("")) {
			nfTop.customLogoInfo = customLogoInfo;
		}

		// init() must run after all the style fields are copied, because it builds the views, such
		// as _tv_desc and the buttons, that are used below.
		nfTop.init();

		nfTop._tv_desc.setText(desc);

		nfTop._ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NFilterLOG.i("NFilterChar nfTop._ok_btn", "onClick(View v) >>>>>>>>>>>>>>>>>>");
				NFilterLOG.i("NFilterChar nfTop._ok_btn", "plainTextLength :: " + plainTextLength);

				if (isDroidx) {
					// 확인 버튼 클릭시 rooting 처리를 해제합니다.
					new DroidxRooting(NFilterChar.this).rooting(false);
				}

				// With no characters entered, OK neither sets a result nor finishes.
				if (plainTextLength > 0) {
					// plainNormalTxt and plaintxt (when isPlainData is set) are decrypted from
					// plainEncText with the one-argument decrypt. Otherwise plaintxt carries the
					// encrypted string unchanged.
					if (plainNormalData != null) {
						intent.putExtra("plainNormalTxt",
								new String(NFilterUtills.getInstance().decrypt(plainEncText)));
					}

					NFilterLOG.i("NFilterChar nfTop._ok_btn", "isPlainData :: " + isPlainData);
					if (isPlainData) {
						NFilterLOG.i("NFilterChar nfTop._ok_btn", "isPlainData(true)");
						intent.putExtra("plaintxt",
								new String(NFilterUtills.getInstance().decrypt(plainEncText)));
					} else {
						NFilterLOG.i("NFilterChar nfTop._ok_btn", "isPlainData(false)");
						intent.putExtra("plaintxt", plainEncText);
					}

					intent.putExtra("encdata", encData);
					NFilterLOG.i("NFilterChar nfTop._ok_btn", "encData :: " + encData);
					intent.putExtra("plaintxtlength", plainTextLength);
					intent.putExtra("dummydata", dummyData);
					intent.putExtra("txt", txt);
					NFilterLOG.i("NFilterChar nfTop._ok_btn", "txt :: " + txt);

					if (fieldName != null) {
						intent.putExtra("name", new String(fieldName));
					}
					// The result is the launching intent with the extras added, so the caller also
					// gets back every option it sent.
					setResult(RESULT_OK, intent);

					// ================intent setting end===============
					NFilterLOG.i(" ", " ");
					NFilterLOG.i(" ", " ");
					NFilterLOG.i(" ", " ");
					NFilterLOG.i("NFilterChar nfTop._ok_btn", "=================intent===============");
					NFilterLOG.i("NFilterChar nfTop._ok_btn", "encdata :: " + intent.getStringExtra("encdata"));
					NFilterLOG.i("NFilterChar nfTop._ok_btn",
							"plaintxtlength :: " + intent.getIntExtra("plaintxtlength", 0));
					NFilterLOG.i(" ", " ");
					NFilterLOG.i(" ", " ");
					NFilterLOG.i(" ", " ");
					// Goes through the overridden finish(), which calls NFilter.initalize() first.
					finish();

				}

			}
		});
		nfTop._cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling returns the launching intent without any input extras.
				Intent cancelIntent = getIntent();
				setResult(RESULT_CANCELED, cancelIntent);
				finish();
			}
		});

		if (wifiEnabled) {

			final int layoutID = getResources().getIdentifier("nfilter_dialog_layout", "layout", packageName);
			final int viewID = getResources().getIdentifier("nf_dialog_root", "id", packageName);

			ImageView networkSetting = (ImageView) findViewById(getResources().getIdentifier("nf_char_network_setting",
					"id", packageName));

			networkSetting.setVisibility(View.VISIBLE);
			// The layout and view IDs are passed to the alert as strings in the parameter map,
			// together with the title and button labels.
			networkSetting.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NFilterAlert alert = new NFilterAlert(NFilterChar.this, packageName);
					Map<String, String> params = new HashMap<String, String>();

					params.put("layoutID", String.valueOf(layoutID));
					params.put("viewID", String.valueOf(viewID));
					params.put("title", "가상키보드 WiFi 사용 설정");
					params.put("ok", "확인");
					params.put("cancel", "취소");

					alert.wifiCreate(params);
				}
			});
		}

	}

	/**
	 * Called by the keypad utility on each key change, including deletes. It copies the current
	 * state into fields and refreshes the masked display.
	 */
	@Override
	public void onNFilterClick(NFilterTO filterTO) {
		this.plainTextLength = filterTO.getPlainLength();
		this.plainEncText = filterTO.getPlainData();
		// plain txt
		this.plainNormalData = filterTO.getPlainNormalData();
		this.isDeleting = filterTO.isDeleting();
		fieldName = filterTO.getFieldName();

		String decPlainText = "";
		byte[] plainTextBuf = null;

		// When plainEncText is null, the display is empty but the cursor is still moved to
		// plainTextLength.
		if (plainEncText != null) {
			// 마스킹 처리 시작 .
			plainTextBuf = NFilterUtills.getInstance().decrypt(NFilterUtills.getInstance().getLocalKey(), plainEncText);

			dummyData = filterTO.getDummyData();
			// The first match wins. MASKING_ALL or a delete shows only stars. MASKING_NON shows
			// all the decrypted text. A single character is shown as is. Otherwise the masked form
			// comes next.
			if (masking == NFilter.MASKING_ALL || isDeleting) {
				for (int i = 0; i < plainTextLength; i++) {
					decPlainText += "*";
				}
			} else if (masking == NFilter.MASKING_NON) {
				decPlainText = new String(plainTextBuf);
			} else if (plainTextLength == 1) {
				decPlainText += new String(plainTextBuf);
			} else if (masking != NFilter.MASKING_NON) {
				// Every position but the last is a star. For example, length 3 with "abc"
				// decrypted gives "**c".
				for (int i = 0; i < plainTextLength; i++) {
					decPlainText += ((i == ((plainTextLength - 1))) ? new String(plainTextBuf,
							((plainTextLength - 1)), 1) : "*");
				}
			} else {
				decPlainText += new String(plainTextBuf, ((plainTextLength - 1)), 1);
			}

			// 마스킹 처리 End.

		}

		encData = filterTO.getEncData();

		// In ASCII mode, each backslash is shown as the substitute character in the literal.
		if (ASCII) {
			decPlainText = decPlainText.replace("\\", "￦");
		}
		nfTop._editText.setText(decPlainText);
		// Puts the cursor after the last masked character. This assumes the masked string has
		// plainTextLength characters.
		nfTop._editText.setSelection(plainTextLength);

		// Zeroes the decrypted bytes once they have been displayed, so this array does not keep
		// the plain input.
		if (plainTextBuf != null) {
			for (int i = 0; i < plainTextBuf.length; i++) {
				plainTextBuf[i] = 0x00;
			}
		}
	}

	/**
	 * Also called directly from onCreate, so this is where the first layout happens as well as
	 * where rotation is handled.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		NFilterLOG.i("NFilterCharUtil", "onConfigurationChanged begin");

		onTopView();

		// A custom display size reinitialises with the orientation. Otherwise the manager is set
		// up in "activity" mode.
		if (customDisplaySize) {
			dsManager.init("", newConfig.orientation);
		} else {
			dsManager.init("activity");
		}

		// Orientations other than portrait and landscape skip resizing.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			orientationPortait();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			orientationLandscape();
			break;
		}

		super.onConfigurationChanged(newConfig);

		NFilterLOG.i("NFilterCharUtil", "onConfigurationChanged end");
	}

	/**
	 * For versions other than 3, and not version 4 on XLARGE, the normal portrait layout is used.
	 * Otherwise the honeycomb full-screen or half-screen layout is chosen by
	 * isHoneycombFullscreen. SMALL screens then also get the small portrait adjustment.
	 */
	private void orientationPortait() {

		String version = Build.VERSION.RELEASE;
		int ver = Integer.parseInt(new StringBuilder().append(version.charAt(0)).toString());

		NFilterLOG.i("NFilterChar orientationPortait", "version >>>" + ver);

		// 기본형 4.* 미만 또 4.* 이상 이면서 사이즈가 얼마든 하니콤 레이아웃 적용을 하지 않을 경우.
		if (ver != 3 && !(ver == 4 && dsManager.getScreenlayoutSize().equals("XLARGE"))) {
			nfTop.nomalOrientationPortait();
		}

		// 하니콤 레이아웃 적용.
		else if (isHoneycombFullscreen) {
			nfTop.xlargeFullScreenOrientationPortait();
		} else {
			nfTop.xlargeHalfScreenOrientation("portait");
		}

		// 미니 하니콤
		if (dsManager.getScreenlayoutSize().equals("SMALL")) {
			nfTop.smallOrientationPortait();
		}

		// Reloads the keypad resources with the sizes just set.
		nfUtil.getResource(dsManager);

	}

	private void orientationLandscape() {

		String version = Build.VERSION.RELEASE;
		int ver = Integer.parseInt(new StringBuilder().append(version.charAt(0)).toString());

		NFilterLOG.i("NFilterChar orientationPortait", "version >>>" + ver);

		// 4.* 미만 또는 4.* 이상 이면서 사이즈가 얼마든 하니콤 레이아웃 적용을 하지 않을 경우.
		if ((ver != 3) && !(ver == 4 && dsManager.getScreenlayoutSize().equals("XLARGE"))) {
			// Uses the same version test as portrait. SMALL screens apply the small landscape
			// adjustment on top of the normal one.
			if (dsManager.getScreenlayoutSize().equals("SMALL")) {
				nfTop.nomalOrientationLandscape();
				nfTop.smallOrientationLandscape();
			} else {
				nfTop.nomalOrientationLandscape();
			}

		}
		// 하니콤 레이아웃 적용.
		else if (isHoneycombFullscreen) {
			// The honeycomb branches change the button sizes before getResource below, so the new
			// values take effect in this pass.
			dsManager.buttonSizeConfig(11, 8);
			nfTop.xlargeFullScreenOrientationLandscape();
		} else {
			dsManager.buttonSizeConfig(11, 11);

			nfTop.xlargeHalfScreenOrientation("landscape");
		}

		nfUtil.getResource(dsManager);
	}

	// 각 문자의 코드값을 위치에 따라 이동시킵니다.
	public String ReplaceEncrypt(int length, byte[] data) {
		// Shifts each code point up by its index plus 134 and rebuilds a character. For example,
		// "AB" becomes code points 199 and 201.
		String enc = "";
		String str = "";

		for (int cnt = 0; cnt < length; cnt++) {
			// Appending the int to an empty string gives its decimal form, which is parsed
			// straight back to an int.
			str += new String(data, 0, length).codePointAt(cnt) + ((cnt + 5) + 129);
			char c = Character.toChars(Integer.parseInt(str))[0];
			enc += c;
			str = "";
		}
		return enc;
	}

	// ReplaceEncrypt 의 역변환
	public String ReplaceDecrypt(byte[] data) {
		// Reverses ReplaceEncrypt by subtracting the same offsets. It uses the plainTextLength
		// field, not the array length, so that field must match the encoded text.
		String enc = "";
		String str = "";

		for (int cnt = (plainTextLength - 1); cnt >= 0; cnt--) {
			str += new String(data).codePointAt(cnt) - ((cnt + 5) + 129);
			char c = Character.toChars(Integer.parseInt(str))[0];
			enc += c;
			str = "";
		}

		// The loop builds the characters from last to first, so reversing puts them back in input
		// order.
		StringBuffer strSB = new StringBuffer(enc);
		return new String(strSB.reverse());
	}

	/**
	 * Reads the stored WiFi flag from NFilterDataBase. Only when that read throws does it fall
	 * back to the wifi argument, storing true when wifi is true. A true flag makes the
	 * connectivity manager check WiFi, and a non-null result is shown in an alert.
	 */
	public void checkWiFi(boolean wifi) {

		boolean fileValue = true;
		NFilterDataBase nfdb = null;

		try {
			nfdb = new NFilterDataBase(this);
			fileValue = nfdb.getFileValue();
			NFilterLOG.i("NFilterChar checkWiFi()", "fileValue 1::" + fileValue);
		} catch (Exception e1) {
			NFilterLOG.i("NFilterChar checkWiFi()", "<<nFilterDataBase Exception>>>>>>>>");
			if (wifi == true) {
				nfdb.setFileValue(true);
				NFilterLOG.i("NFilterChar checkWiFi()", "fileValue (isWiFi) ::" + true);
				fileValue = true;
			} else {
				NFilterLOG.i("NFilterChar checkWiFi()", "fileValue (! isWiFi) ::" + false);
				fileValue = false;
			}
		}

		NFilterLOG.i("NFilterChar checkWiFi()", "fileValue 2::" + fileValue);
		if (fileValue) {
			NFilterConnectivityManager mgr = new NFilterConnectivityManager();
			Map<String, String> filterData = mgr.wifiConnectivity(this);
			if (filterData != null) {
				NFilterAlert alert = new NFilterAlert(this, "");
				alert.defaultCreate(filterData);
			}
		}
	}

	/**
	 * Changes both the JVM default locale and the base context resources, so later resource
	 * lookups in this activity use the given language.
	 */
	public void setLocale(String defaultLocale) {
		Locale locale = new Locale(defaultLocale);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * Both the OK and cancel paths end here, so NFilter.initalize() runs before every close that
	 * goes through finish().
	 */
	@Override
	public void finish() {
		NFilter.initalize();
		super.finish();
	}

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {
		
	}

	/**
	 * Returns input type 0 together with the key methods that report every key as handled.
	 */
	@Override
	public int getInputType() {
		return 0;
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyOther(View view, Editable text, KeyEvent event) {
		return true;
	}

	@Override
	public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
		return true;
	}

}
