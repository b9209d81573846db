/*
 * Collects keypad settings through setters and opens an on-screen keypad in one of two ways. The
 * view path builds an NFilterViewTO and wraps a keypad view that already sits in the host
 * Activity's layout in a new NFilterView. The activity path packs the same settings into Intent
 * extras and starts NFilterChar, NFilterNum or NFilterSerialNum with startActivityForResult.
 * WebView pages reach either path through a URL whose last segment is a "call?" query, decoded
 * with enc. Context must be an Activity, since every launch casts it. Most settings are per
 * instance, but descSecond, its color and size, and isIDCardNum are static and shared until
 * initalize resets them.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterView;
import com.melvivio.nfilter.command.view.NFilterViewTO;
import com.melvivio.nfilter.util.NFilterLOG;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NFilter {
	
	/**
	 * Logged by the constructor and returned by getVersion; not sent to any keypad.
	 */
	private final String version = "4.1.3.6";
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs NFilter, which
	 * must have a Looper (normally the main thread). The runnables that hide the system keyboard
	 * run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Must be an Activity whenever a keypad is opened: findViewById and startActivityForResult are
	 * reached through a cast. Resources, the package name and InputMethodManager also come from
	 * it.
	 */
	private Context context = null;

	/**
	 * Set by setFieldName or by a non-null name argument in onViewActivityNFilter. It is sent as
	 * the "name" extra after being turned back into a String with the platform default charset.
	 */
	private byte[] fieldName = null;

	private byte[] serverPublicKey = null;
	/**
	 * An empty string means "use serverPublicKey". Any non-empty URL takes precedence in every
	 * launch path and in localEncdata.
	 */
	private String serverPublicKeyURL = "";

	private boolean plainNormalDataEnable = false;
	/**
	 * plainNormalDataEnable reaches both paths, while plainDataEnable is only sent as the
	 * "plainData" extra to the keypad activities.
	 */
	private boolean plainDataEnable = false;
	
	private View nFilterViewXML = null;
	private NFilterView nFilterView = null;
	
	/**
	 * Defaults to 18. onViewActivityNFilter overwrites it whenever len is non-null, so after a
	 * click-driven launch getMaxLength returns that launch's length.
	 */
	private int maxLength = 18;

	private String desc = "";
	/**
	 * Static, like descSecondColor and descSecondSize below. A value set through any NFilter
	 * instance shows on keypads launched by every other instance until initalize clears it.
	 */
	private static String descSecond = "";
	private String descColor = null;
	private static String descSecondColor = null;
	private int descSize = 0;
	private static int descSecondSize = 0;

	/**
	 * Charset for URLDecoder when reading WebView call parameters; setEnc and setCharEnc both
	 * write this same field.
	 */
	private String enc = "UTF-8";

	private boolean rightField = false;
	private boolean leftField = false;
	private boolean isHoneycombFullscreen = true;
	private boolean isShiftDoubleTap = false;
	/**
	 * Static and shared across instances, sent as the "idCardNum" extra by both activity launch
	 * paths.
	 */
	private static boolean isIDCardNum = false;
	private boolean isWifi = false;
	private boolean wifiEnabled = false;
	private boolean isSupportsScreenSmallScreens = true;
	private boolean isSupportsScreenLargeScreens = true;
	private boolean isSupportsAnyDensity = true;
	private boolean isCustomDisplay = false;
	private boolean isCustomLogoLayout = false;
	/**
	 * Forwarded unchanged as the "editViewLayout" extra; the view path does not read it.
	 */
	public String customEditViewLayout = "";
	private int charKeyMode = 0;
	/**
	 * Replaced by setMasking, by a "masking=" URL parameter, and by any launch whose masking
	 * argument is above zero.
	 */
	private int masking = NFilter.MASKING_DEFAULT;
	private boolean isDroidx = false;

	private String customLogoInfo = null;
	private int buttonHeight = 10;
	/**
	 * Passed as padOption to char keypads; PAD_OPTION_ALL is the bitwise OR of the two options, 1
	 * | 2 = 3.
	 */
	private int padOption = NFilter.PAD_OPTION_1;
	
	/**
	 * Starts true so that the first focus gain seen by a setOnNFilter focus listener opens no
	 * keypad. Any click or focus callback clears it, and it is shared by every field registered on
	 * this instance.
	 */
	private boolean isCreateFocused = true ;
	
	private String bgColor = null;	
	private String bgKeyPadColor = null;
	
	private int editViewSize = 0;
	private int editViewHeight = 0;
	
	private int gravity = Gravity.LEFT;
	
	/**
	 * Zero means "not set": the view path only forwards maxKeyPadHeight and marginHeight when they
	 * are non-zero, so NFilterViewTO keeps its own values otherwise.
	 */
	private int maxKeyPadHeight = 0;
	private int marginHeight = 0;
	private boolean DynamicCustomLogoLayout = false;
	private Bitmap nfLogo = null;
	private long functionBar = NFilter.FUNCTIONBAR_A; 
	
	/**
	 * Only sent to the number and serial-number keypad activities, as the "focusable" extra.
	 */
	private boolean focusable = false;
	
	private boolean shiftNumber = false;
	
	private boolean ASCII = false;
	
	/**
	 * Empty until setSerialNumber8EditView builds it; sent as the "serialNumberEditView" extra in
	 * both activity paths.
	 */
	private String serialNumberEditView = "";
	
	private boolean backgroundClickable = false;
	private boolean viewTopLayoutable = true;
	

	private boolean isOkCancelChange = false;
	private boolean bottomDoneButtonable = false;

	private boolean BackgroundClickClose = false;
	
	/**
	 * Filled by the constructor with the device's display language and replaceable through
	 * setLocale; sent to the view and activity keypads alike.
	 */
	private String locale = null;
	
	private boolean customDisplaySize = false;
	private int customHeight = 0;
	private int customWidth = 0;
	
	/**
	 * Only the view path forwards this, through NFilterViewTO.setRootLayoutName.
	 */
	private String rootLayoutName = "";
	/**
	 * Key names for extras and parameters. Several equal literals this class writes directly, such
	 * as "name", "desc", "masking", "descColor", "descSecond", "customlogo", "customlogoLayout",
	 * "keymode", "honeycombFullscreen" and "DroidX".
	 */
	public static final String DUMMYDATA 		= "dummydata";
	public static final String LEN 				= "len";
	public static final String ENCDATA 			= "encdata";
	public static final String PLAINTXT 		= "plaintxt";
	public static final String PLAINTXTLENGTH 	= "plaintxtlength";
	public static final String NAME 			= "name";
	public static final String IS_MASKING 		= "masking";
	public static final String DESC 			= "desc";
	public static final String XMLURL	 		= "xmlurl";
	public static final String DESCCOLOR		= "descColor";
	public static final String DESCSECOND		= "descSecond";
	public static final String CUSTOMLOGO  		= "customlogo";
	public static final String CUSTOMLOGOLAYOUT = "customlogoLayout";
	public static final String KEYMODE 			= "keymode";
	public static final String HONEYCOMBFULLSCREEN = "honeycombFullscreen";
	public static final String DROIDX = "DroidX";
	public static final String SKIN_BIGFONT = "bigfont";
	
	/**
	 * Launch methods only copy a masking argument when it is above zero, so passing MASKING_NON
	 * (0) to onNFilter keeps the current mode. Use setMasking(MASKING_NON) or a "masking=0" URL
	 * parameter to store zero.
	 */
	public static final int MASKING_NON = 0;
	public static final int MASKING_DEFAULT = 1;
	public static final int MASKING_ALL = 2;
	public static final int MASKING_ID = 4;
	
	public static final int ALPHA_ALL = 0;
	public static final int ALPHA_LOWER = 1;
	public static final int ALPHA_UPPER = 2;
	
	public static final int PAD_OPTION_1 = 1;						
	public static final int PAD_OPTION_2 = 2;								
	public static final int PAD_OPTION_ALL = PAD_OPTION_1 | PAD_OPTION_2;
	
	/**
	 * Keypad selectors compared only with ==; a long matching none of these three opens no keypad
	 * in any launch method.
	 */
	public static final long KEYPADCHAR =  6868156910171058480L;
	public static final long KEYPADNUM =  -2516352365369848050L;
	public static final long KEYPADSERIALNUM = -2515736638855147762L;
	public static final long DONEFOCUS = -5743565934200411539L;
	/**
	 * Values for setFunctionBar, forwarded unchanged to char keypads and to every keypad activity.
	 */
	public static final long FUNCTIONBAR_TOGGLE = 4634733121445232331L;
	public static final long FUNCTIONBAR_A = 2986451623921606016L;
	public static final long PREFOCUS = 7265331176354107495L;
	public static final long NEXTFOCUS = 660169175562888022L;

	/**
	 * NFilter() 기본 생성자 
	 * 'NFilter nfilter = new NFilter(this);'와 같이 호출 해야 한다.
	 * @param context
	 */
	public NFilter(Context context) {
		// Logs the version and native heap figures, then fills locale from the current
		// configuration.
		this.context = context;
	    NFilterLOG.i("NFilter NFilter", "=========NFilter start=====");
	    NFilterLOG.i("NFilter NFilter", "nFilter ver. "+version);
	    NFilterLOG.i("NFilter NFilter", "[heap size] " + android.os.Debug.getNativeHeapSize());
	    NFilterLOG.i("NFilter NFilter", "[heap free] " + android.os.Debug.getNativeHeapFreeSize());
	    NFilterLOG.i("NFilter NFilter", "[heap allocated size] " + android.os.Debug.getNativeHeapAllocatedSize());
	    
	    // The field initializer leaves locale null, so construction always takes the device's
	    // display language (for example "English"); setLocale can replace it later.
	    if(locale == null || locale == ""){
			locale = context.getResources().getConfiguration().locale.getDisplayLanguage();
		}
	}

	
	/*
	 * static 선언된 변수들을 초기화 시킨다.
	 */
	protected static void initalize(){
		isIDCardNum = false;
		descSecond = "";
		descSecondColor = null;
		descSecondSize = 0;
	}
	
	/**
	 * 공개키 설정
	 * @param publicKey
	 */
	public void setPublicKey(String publicKey){
		// Stores the key's bytes in the platform default charset; localEncdata turns them back
		// into a String with that same charset. A null argument throws NullPointerException.
		if(publicKey.getBytes() != null)		this.serverPublicKey = publicKey.getBytes();
	}
	
	/**
	 * 실서버에서 공개키를 받기 위한 REST API 설정
	 * @param xmlUrl
	 */
	public void setXmlURL (String xmlUrl) {
		// A null URL is ignored. Passing "" switches every launch back to sending serverPublicKey.
		if (xmlUrl != null)
			this.serverPublicKeyURL = xmlUrl;
	}
	
	/**
	 * 텍스트 Encoding 방식 설정
	 * @param mEnc : utf-8
	 */
	public void setEnc(String mEnc){
		this.enc = mEnc;
	}

	/**
	 * fieldName 설정
	 * @param fieldName
	 */
	public void setFieldName(String fieldName){
		// Uses the platform default charset; this name is later overwritten by any launch that
		// passes a non-null name.
		this.fieldName = fieldName.getBytes();
	}
	


	/**
	 * Server 전송 원문 Data 사용 여부
	 * @param enable
	 */
	public void setPlainNormalDataEnable(boolean enable){
		plainNormalDataEnable = enable;
	}

	/**
	 * Server 전송 원문 암호문 외 다른 항목 사용 여부 설정
	 * @param enable
	 */
	public void onPlainDataEnable(boolean enable){
		plainDataEnable = enable;
	}

	/**
	 * Max Length 설정
	 * @return Max Length
	 */
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Max Length 설정
	 * @param maxLength
	 */
	public void setMaxLength(int maxLength) {
		// Later launches with a len argument overwrite this value.
		this.maxLength = maxLength;
	}
	
	public String getSerialNumber8EditView()					
	{
		return serialNumberEditView;
	}
	
	public void setSerialNumber8EditView(int character, int num, int num2)
	{
		// Joins the three numbers after a fixed prefix, e.g. (1, 4, 4) gives
		// "nf_editView_serial_number_8&1&4&4". The result is only sent by the activity paths.
		serialNumberEditView = "nf_editView_serial_number_8&" + character + "&" + num +  "&" + num2;
	}
	
	public void setASCII(boolean ascii)							
	{
		// The URL activity path only sends this to the char keypad; onViewActivityNFilter sends it
		// for all three keypad types.
		ASCII = ascii;
	}
		
	/**
	 * Background color 설정
	 * @param bgColor : "#00da003b"
	 */
	public void setBackgroundColor(String bgColor) {
		this.bgColor = bgColor;
	}
	
	/**
	 * Background keypad color 설정
	 * @param bgKeyPadColor : "#00da003b"
	 */
	public void setBackgroundKeyPadColor(String bgKeyPadColor) {
		this.bgKeyPadColor = bgKeyPadColor;
	}
	
	/**
	 * desc color 설정
	 * @param descColor : "#00da003b"
	 */
	public void setDescColor(String descColor) {
		this.descColor = descColor;
	}
	
	/**
	 * Message 설정
	 * @param desc
	 */
	public void setDesc(String desc,String descColor, int descSize) {
		// Sets the text, color and size together; descColor and descSize are sent only by the
		// activity paths.
		this.desc = desc;
		this.descColor = descColor;
		this.descSize = descSize;
	}
	
	/**
	 * Message2 설정 
	 * @param descSecond
	 */
	public void setDescSecond(String descSecond) {
		// Writes the static field, so it affects every instance.
		NFilter.descSecond = descSecond;
	}

	/**
	 * Message2 설정 
	 * @param descSecond, descSecondColor, descSecondSize
	 */
	public void setDescSecond(String descSecond,String descSecondColor, int descSecondSize) {
		NFilter.descSecond = descSecond;
		NFilter.descSecondColor = descSecondColor;
		NFilter.descSecondSize = descSecondSize;
		
	}
	
	public void setCustomEditViewLayout(String layout)
	{
		customEditViewLayout = layout;
	}
	
	/**
	 * 
	 * @return View.INVISIBLE, View.GONE, View.VISIBLE
	 */
	public int isNFilterViewVisibility() {
		// Returns View.GONE before any view-path keypad has been looked up, or when the lookup
		// found no view.
		if(nFilterViewXML == null) {
			return View.GONE;
		} else {
			return nFilterViewXML.getVisibility();
		}
	}

	/**
	 * NFilter View를 닫음 <br/>
	 * @param visibility : View.INVISIBLE, View.GONE 중 설정
	 * @return result : 닫기 성공 여부
	 * 
	 */
	public boolean nFilterClose(int visibility) {
		// The result is false exactly when a visible view-path keypad was hidden, and true when
		// there was nothing to close. For example, a back-key handler gets true if no keypad was
		// open.
		boolean result = true;
		if(nFilterViewXML != null && nFilterViewXML.getVisibility() == View.VISIBLE) {
			// The drawing cache is released before hiding, so the hidden keypad does not keep its
			// last rendered bitmap.
			nFilterViewXML.destroyDrawingCache();
			nFilterViewXML.setVisibility(visibility);
			result = false;
		}
		return result;
	}
	
	/**
	 * 마스킹 설정
	 * @param masking
	 */
	public void setMasking(int masking) {
		// Launches through setOnClick and setOnNFilter pass MASKING_DEFAULT, which is above zero,
		// so a click replaces this value with 1.
		this.masking = masking;
	}
	
	/**
	 * 문자셋('EUC-KR','UTF-8') 설정 
	 * Password, NumberPad 는 사용 안함
	 * @param enc : 캐랙터 셋 한 종류 
	 */
	public void setCharEnc(String enc) {
		// Writes the same field as setEnc; the two setters differ only in name.
		this.enc = enc;
	}
	
	/**
	 * Button height 설정
	 * @return buttonHeight
	 */
	public int getButtonHeight() {
		return buttonHeight;
	}

	/**
	 * Button height 설정
	 * @param buttonHeight
	 */
	public void setButtonHeight(int buttonHeight) {
		this.buttonHeight = buttonHeight;
	}
	
	/**
	 * 키패드 모드 설정
	 * @param padOption
	 */
	public void setPadOption(int padOption) {
		this.padOption = padOption;
	}
	
	/**
	 * desc 설정
	 * @return String desc
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * Also overwritten by any launch whose desc argument is non-null.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
		
    public boolean isRightField()
    {
    	return rightField;
    }
    
    public void setRightField(boolean rightField) 
    {
    	this.rightField = rightField;
    }
    
    public boolean isLeftField()
    {
    	return leftField;
    }
    
    public void setLeftField(boolean leftField)
    {
    	this.leftField = leftField;
    }
    
    public boolean isHoneycombFullscreen()
    {
    	return isHoneycombFullscreen;
    }
    
    public void setHoneycombFullscreen(boolean isHoneycombFullscreen)
    {
    	this.isHoneycombFullscreen = isHoneycombFullscreen;
    }
    
    public boolean isShiftDoubleTap()
    {
    	return isShiftDoubleTap;
    }
    
    public void setShiftDoubleTap(boolean isShiftDoubleTap)
    {
    	this.isShiftDoubleTap = isShiftDoubleTap;
    }
        
    public boolean isSupportsScreenSmallScreens() {
		return isSupportsScreenSmallScreens;
	}

	public void setSupportsScreenSmallScreens(boolean isSupportsScreenSmallScreens) {
		this.isSupportsScreenSmallScreens = isSupportsScreenSmallScreens;
	}

	public boolean isSupportsScreenLargeScreens() {
		return isSupportsScreenLargeScreens;
	}

	public void setSupportsScreenLargeScreens(boolean isSupportsScreenLargeScreens) {
		this.isSupportsScreenLargeScreens = isSupportsScreenLargeScreens;
	}

	public boolean isSupportsAnyDensity() {
		return isSupportsAnyDensity;
	}

	public void setSupportsAnyDensity(boolean isSupportsAnyDensity) {
		this.isSupportsAnyDensity = isSupportsAnyDensity;
	}
    
	public boolean isIDCardNum() {
	   return isIDCardNum;
    }
    
    /**
     * Writes the static field, so the flag applies to every instance until initalize resets it.
     */
    public void setIDCardNum(boolean isIDCardNum)
    {
    	NFilter.isIDCardNum = isIDCardNum;
    }
 
    public int getCharKeyMode()							
	{
		return charKeyMode;
	}
		
	/**
	 * Launches whose charKeyMode argument is above zero replace this value.
	 */
	public void setCharKeyMode(int charKeyMode)
	{
		this.charKeyMode = charKeyMode;
	}
	
	public boolean isCustomDisplay() {
		return isCustomDisplay;
	}
	
	public void setCustomDisplay(boolean isCustomDisplay) {
		this.isCustomDisplay = isCustomDisplay;
	}
	
	public void setWifi(boolean isWifi) {
		this.isWifi = isWifi;
	}

	public void setWifiEnabled(boolean wifiEnabled) {
		this.wifiEnabled = wifiEnabled;
	}
		
	public void setDroidx(boolean isDroidx) {
		this.isDroidx = isDroidx;
	}
	
	public boolean isBackgroundClickable() {
		return backgroundClickable;
	}
	
	public void setBackgroundClickable(boolean backgroundClickable) {
		this.backgroundClickable = backgroundClickable;
	}
	
	protected NFilterOnClickListener mNFilterOnClickListener = null;
	/**
	 * Only the keypad built by onViewNFilter(long) receives this listener; the URL-driven view
	 * path and the activity paths do not pass it on.
	 */
	public void setOnClickListener(NFilterOnClickListener l) {
		mNFilterOnClickListener = l;
	}
	
	/**
	 * 커스텀 레이아웃 설정
	 * @param customLogoInfo
	 */
	public void setCustomLogo(String customLogoInfo){
		// Sent unchanged as the "customlogo" extra to keypad activities.
		this.customLogoInfo = customLogoInfo;
	}
	
	/**
	 * 커스텀 레이아웃 설정
	 * @param isCustom
	 * @param imageDir
	 * @param imageFile
	 */
	public void setCustomLogo(String isCustom, int imageDir, String imageFile, String okTxt, String cancelTxt){
		// Joins the five values with commas, e.g. ("true", 2, "logo.png", "OK", "Cancel") gives
		// "true,2,logo.png,OK,Cancel".
		customLogoInfo = isCustom+","+imageDir+","+imageFile+","+okTxt+","+cancelTxt;
	}
	
	public void setCustomOkCancel(String okTxt, String cancelTxt){
		// Uses the same five-field layout with the first three fields empty: ("OK", "Cancel")
		// gives ",,,OK,Cancel". It replaces any logo settings stored earlier.
		customLogoInfo = ","+","+","+okTxt+","+cancelTxt;
	}
	
	public void setCustomLogoLayout(boolean isCustomLogoLayout) {
		this.isCustomLogoLayout = isCustomLogoLayout;
	}
	
	/**
	 * desc 글자 크기 설정
	 * @param descSize
	 */
	public void setDescSize(int descSize) {
		this.descSize = descSize;
	}
	
	/**
	 * Edittext height 조절
	 * @param height
	 */
	public void setEditViewHeight(int height) {
		this.editViewHeight = height;
	}
	
	public void setGravity(int gravity){
		this.gravity = gravity;
	}
	
	/**
	 * edittext font size 조절
	 * @param editViewSize
	 */
	public void setEditViewSize(int editViewSize) {
		this.editViewSize = editViewSize;
	}
	
	/**
	 * functionBar 설정
	 * functionBar = NFilter.FUNCTIONBAR_TOGGLE;
	 * functionBar = NFilter.FUNCTIONBAR_A;
	 * @param functionBar
	 */
	public void setFunctionBar(long functionBar) {
		// Forwarded to char keypads in the view path and to all keypad activities.
		this.functionBar = functionBar;
	}
	
	/**
	* OK - CANCEL
	*/
	public boolean isOkCancelChange() {
		return isOkCancelChange;
	}
	
	/**
	* OK - CANCEL
	*/
	public void setOkCancelChange(boolean isOkCancelChange) {
		this.isOkCancelChange = isOkCancelChange;
	}
	
	public boolean isBottomDoneButtonable() {
		return bottomDoneButtonable;
	}
	
	public void setBottomDoneButtonable(boolean bottomDoneButtonable) {
		this.bottomDoneButtonable = bottomDoneButtonable;
	}
	
	/**
	 * Opens the in-layout keypad. The keypad value must be KEYPADCHAR, KEYPADNUM or
	 * KEYPADSERIALNUM. Any other value opens no keypad.
	 */
	public void onViewNFilter(long keypad) {
		// A fresh transfer object on each call, so settings changed between calls are always
		// picked up.
		NFilterViewTO nFilterViewTO = new NFilterViewTO(); 
		nFilterViewTO.setFieldName(fieldName);
		if(serverPublicKeyURL.equals("")) {
			nFilterViewTO.setServerPublickKey(serverPublicKey);
		} else {
			nFilterViewTO.setServerXMLPublickKey(serverPublicKeyURL);
		}
		nFilterViewTO.setMaxLength(maxLength);
		nFilterViewTO.setPlainNormalData(plainNormalDataEnable);
		// Pad option, shift double-tap, key mode and function bar only apply to the char keypad.
		if(keypad == KEYPADCHAR) {
			nFilterViewTO.setPadOption(padOption);
			nFilterViewTO.setShiftDoubleTap(isShiftDoubleTap);
			nFilterViewTO.setKeyMode(charKeyMode);
			nFilterViewTO.setFunctionBar(functionBar);
			// Resolves the view id by name in the host package at run time, so the current
			// Activity's layout must contain a view with this id name.
			nFilterViewXML = ((Activity)context).findViewById(context.getResources().getIdentifier("nf_char_view", "id", context.getPackageName()));
		} else if(keypad == KEYPADNUM) {
			nFilterViewXML = ((Activity)context).findViewById(context.getResources().getIdentifier("nf_num_view", "id", context.getPackageName()));
		}else if(keypad == KEYPADSERIALNUM) {
			nFilterViewXML = ((Activity)context).findViewById(context.getResources().getIdentifier("nf_num_serial_view", "id", context.getPackageName()));
		} else {
			return;
		}
		nFilterViewTO.setButtonHeight(buttonHeight);
		nFilterViewTO.setBackgroundClickable(backgroundClickable);
		nFilterViewTO.setViewTopLayoutable(viewTopLayoutable);
		nFilterViewTO.setBottomDoneButtonable(bottomDoneButtonable);
		nFilterViewTO.setOkCancelChange(isOkCancelChange);
		nFilterViewTO.setBackgroundClickClose(BackgroundClickClose);
		nFilterViewTO.setLocale(locale);
		nFilterViewTO.setCustomDisplaySize(customDisplaySize);
		nFilterViewTO.setCustomHeight(customHeight);
		nFilterViewTO.setCustomWidth(customWidth);
		
		nFilterViewTO.setKeypadType(keypad);
		nFilterViewTO.setCustomDisplaySize(customDisplaySize);
		nFilterViewTO.setCustomHeight(customHeight);
		nFilterViewTO.setCustomWidth(customWidth);
		nFilterViewTO.setRootLayoutName(rootLayoutName);
		
		// The keypad is bound to the view just looked up; the same object is what
		// isNFilterViewVisibility and nFilterClose check.
		nFilterViewTO.setView(nFilterViewXML);

		nFilterViewTO.setnFilterOnClickListener(mNFilterOnClickListener);

		if(maxKeyPadHeight != 0)		nFilterViewTO.setMaxKeyPadHeight(maxKeyPadHeight);
		if(marginHeight != 0)			nFilterViewTO.setMarginHeight(marginHeight);

		// The NFilterView is kept so configurationChanged can reach it; each call replaces the
		// previous one.
		nFilterView = new NFilterView(context, nFilterViewTO);
	}
	
	/**
	 * View 방식 가상키보드 call함수. EditText는 WebView로 선언
	 * @param view, nUrl
	 * @return
	 */
	public boolean setOnViewNFilter(WebView view, String nUrl, int fieldNumber) {
		// Returns true when the URL was a keypad call (even if no keypad opened) and false for any
		// other URL.
		return onViewNFilter(view,nUrl, fieldNumber);
	}
	
	@SuppressWarnings("unused")
	private boolean onViewNFilter(WebView view, String nUrl, int fieldNumber) {
		boolean isActive = true;
				
		int lastIndex = nUrl.lastIndexOf('/');
		String nfUrl = nUrl.substring(lastIndex+1);
		
		//webview 방식은 java script를 통해서 호출.
		//nf://call?cmd=showkeypad&mode=eng&name=txtPassword&len=42&desc=%B6%7E%BF%EC%B0%B3%B0%F8%B9%E8%B5%BF&title=ssss
		if (nfUrl.startsWith("call?")) {
			// The query starts after the last '?', so a raw '?' in a value would also drop
			// everything before it.
			int queryIndex = nfUrl.lastIndexOf('?');
			String sData = nfUrl.substring(queryIndex+1);
			// Each token is "key=value", and the value is taken after the last '='. "desc=a=b"
			// therefore yields "b". Unknown keys are skipped, and a repeated key keeps its last
			// value.
			String[] arrTmp = sData.split("[&]");
			
			String cmd = "";
			String mode = "";
			String name = "";
			String len = "";
			String desc = "";
			String title = "";
			String specialPad = "";
			String trickKey = "";
			
			for(int i = 0; i < arrTmp.length; i++) {
				if (arrTmp[i].startsWith("cmd=")) {
					int index = arrTmp[i].lastIndexOf('=');
					cmd = arrTmp[i].substring(index+1);
				} else if (arrTmp[i].startsWith("mode=")) {
					int index = arrTmp[i].lastIndexOf('=');
					mode = arrTmp[i].substring(index+1);
				} else if (arrTmp[i].startsWith("name=")) {
					int index = arrTmp[i].lastIndexOf('=');
					name = arrTmp[i].substring(index+1);
					// If enc is not a supported charset the raw encoded text is kept. A malformed
					// escape such as "%zz" makes URLDecoder throw IllegalArgumentException, which
					// is not caught here.
					try { name = URLDecoder.decode(name, enc); } catch (UnsupportedEncodingException e) {}
				} else if (arrTmp[i].startsWith("len=")) {
					int index = arrTmp[i].lastIndexOf('=');
					len = arrTmp[i].substring(index+1);
				} else if (arrTmp[i].startsWith("desc=")) {
					int index = arrTmp[i].lastIndexOf('=');
					desc = arrTmp[i].substring(index+1);
					try { desc = URLDecoder.decode(desc, enc); } catch (UnsupportedEncodingException e) {}
				} else if (arrTmp[i].startsWith("title=")) {
					int index = arrTmp[i].lastIndexOf('=');
					title = arrTmp[i].substring(index+1);
					try { title = URLDecoder.decode(title, enc); } catch (UnsupportedEncodingException e) {}
				} else if (arrTmp[i].startsWith("specialPad=")) {
					int index = arrTmp[i].lastIndexOf('=');
					specialPad = arrTmp[i].substring(index+1);
					try { specialPad = URLDecoder.decode(specialPad, enc); } catch (UnsupportedEncodingException e) {}
				} else if (arrTmp[i].startsWith("trickKey=")) {
					int index = arrTmp[i].lastIndexOf('=');
					trickKey = arrTmp[i].substring(index+1);
					try { trickKey = URLDecoder.decode(trickKey, enc); } catch (UnsupportedEncodingException e) {}
				}
			}
			
			//NFilter View Layout Setting 
			NFilterViewTO nFilterViewTO = new NFilterViewTO(); 
			// Uses the platform default charset; a URL without name gives an empty byte array.
			nFilterViewTO.setFieldName(name.getBytes());
			nFilterViewTO.setPlainNormalData(plainNormalDataEnable);
			if(serverPublicKeyURL.equals("")) {
				nFilterViewTO.setServerPublickKey(serverPublicKey);
			} else {
				nFilterViewTO.setServerXMLPublickKey(serverPublicKeyURL);
			}
			nFilterViewTO.setButtonHeight(buttonHeight);
			// A missing or non-numeric len parameter keeps this instance's maxLength (18 unless
			// set), as the keypad activities keep 18 for an empty len.
			nFilterViewTO.setMaxLength(maxLength);
			// For "len=42" the keypad gets 42; "len=" or "len=abc" leave the value set on the line
			// above.
			try { nFilterViewTO.setMaxLength(Integer.parseInt(len)); } catch (NumberFormatException e) {}
			if (cmd.equals("showkeypad"))  {
				// postAtFrontOfQueue runs the keyboard hiding before other messages already queued
				// on the handler's thread. The posted runnable reads the WebView's window token at
				// that later moment.
				handler.postAtFrontOfQueue(new Runnable() {					
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
				
				
				// The mode must be num, serialNum or eng; any other mode opens no keypad. With a cmd
				// other than showkeypad, the previous nFilterViewXML is reused.
				if (mode.equals("num")) {
					nFilterViewTO.setKeypadType(KEYPADNUM);
					nFilterViewXML = ((Activity)context).findViewById(context.getResources().getIdentifier("nf_num_view", "id", context.getPackageName()));
				} else if (mode.equals("serialNum")) {
					nFilterViewTO.setKeypadType(KEYPADSERIALNUM);
					nFilterViewXML = ((Activity)context).findViewById(context.getResources().getIdentifier("nf_num_serial_view", "id", context.getPackageName()));
				} else if (mode.equals("eng")) {
					nFilterViewTO.setKeyMode(charKeyMode);
					nFilterViewTO.setKeypadType(KEYPADCHAR);
					nFilterViewTO.setPadOption(padOption);
					nFilterViewTO.setShiftDoubleTap(isShiftDoubleTap);
					nFilterViewTO.setFunctionBar(functionBar);
					nFilterViewTO.setShiftNumber(shiftNumber);
					nFilterViewTO.setASCII(ASCII);
					nFilterViewXML = ((Activity)context).findViewById(context.getResources().getIdentifier("nf_char_view", "id", context.getPackageName()));
				} else {
					// Returns true because the URL was a keypad call, even though the mode opened
					// nothing.
					return isActive;
				}
			}
			nFilterViewTO.setBackgroundClickable(backgroundClickable);
			nFilterViewTO.setViewTopLayoutable(viewTopLayoutable);
			nFilterViewTO.setBottomDoneButtonable(bottomDoneButtonable);
			nFilterViewTO.setOkCancelChange(isOkCancelChange);
			nFilterViewTO.setBackgroundClickClose(BackgroundClickClose);
			nFilterViewTO.setLocale(locale);
			nFilterViewTO.setCustomDisplaySize(customDisplaySize);
			nFilterViewTO.setCustomHeight(customHeight);
			nFilterViewTO.setCustomWidth(customWidth);
			nFilterViewTO.setRootLayoutName(rootLayoutName);
			
			// With a cmd other than showkeypad, nFilterViewXML may still be null if no earlier
			// call set it.
			nFilterViewTO.setView(nFilterViewXML);

			if(maxKeyPadHeight != 0)		nFilterViewTO.setMaxKeyPadHeight(maxKeyPadHeight);
			if(marginHeight != 0)			nFilterViewTO.setMarginHeight(marginHeight);
			
			// Replaces any earlier NFilterView, so configurationChanged only reaches the newest
			// one.
			nFilterView = new NFilterView(context, nFilterViewTO);
			
			return isActive;
		}

		// False tells the caller the URL was not a keypad call and should be handled some other
		// way.
		return false;
	}
	
	/**
	 * Only reaches the view-path keypad; keypad activities get no notice from here, and before any
	 * view launch the call does nothing.
	 */
	public void configurationChanged(){
		if(nFilterView != null)		nFilterView.configurationChanged();
	}
	
	/**
	 * XML, Class 에서 EdidText onClick 이 발생하면 자동호출 <br/>
	 * ex) ((EditText)findViewById(R.id.nfilter_testText_char)).setOnClickListener(nfilterClickListener);<br/>
	 * <br/>
	 * View nfilterClickListener = new View.OnClickListener() {<br/>
	 * &nbsp;&nbsp;@Override<br/>
	 * &nbsp;&nbsp;public void onClick(View v) {<br/>
	 * &nbsp;&nbsp;&nbsp;&nbsp;nfilter.onNFilter(v, NFilter.KEYPADCHAR, 20, "", "", 0);<br/>
	 * &nbsp;&nbsp;}<br/>
	 * };<br/>
	 * 대신 자동호출 하여 주는 함수<br/>
	 * <br/>
	 * nfilter.setOnClick(((EditText)findViewById(R.id.editText_username)), NFilterInterface.KEYPADCHAR, 20, "", "", 0);<br/>
	 * @param view<br/>
	 * 키패드 적용 EditText 설정
	 * @param keypad<br/>
	 * NFilter.KEYPADCHAR, NFilter.KEYPADNUM, NFilter.KEYPADSERIALNUM 등 
	 * @param len<br/>
	 * 입력 길이 (글자수)
	 * @param desc<br/>
	 * 최상단 왼쪽 문구
	 * @param title<br/>
	 * 최상단 중앙 문구
	 * @param fieldNumber<br/>
	 * startActivityForResult 시 결과를 처리할 번호
	 */
	public void setOnClick(View view, long keypad, int len, String desc, String title, int fieldNumber) {
		// Passes a null name and charKeyMode 0, so the stored field name and key mode stay as they
		// are.
		setOnClick(view, keypad, null, len, desc, title, 0, fieldNumber);
	}
	
	/**
	 * Activity 방식 가상키보드 call함수
	 * @param view
	 * @param keypad
	 * @param name
	 * @param len
	 * @param desc
	 * @param title
	 * @param fieldNumber
	 */
	public void setOnClick(View v, final long keypad, final String name, final int len, final String desc, final String title, final int charKeyMode, final int fieldNumber){
		// Each click clears isCreateFocused and opens the activity keypad. Because MASKING_DEFAULT
		// (1) is above zero, every click also resets this instance's masking to 1.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				isCreateFocused = false ;
				onViewActivityNFilter(v, keypad, name, String.valueOf(len), desc, title, charKeyMode, false, false, MASKING_DEFAULT, fieldNumber);
			}
		});
	}
	
	/**
	 * EditText, Activity on click 이 발생하면 자동호출 <br/>
	 * ex) ((EditText)findViewById(R.id.nfilter_testText_char)).setOnClickListener(nfilterClickListener);<br/>
	 * <br/>
	 * View nfilterClickListener = new View.OnClickListener() {<br/>
	 * &nbsp;&nbsp;@Override<br/>
	 * &nbsp;&nbsp;public void onClick(View v) {<br/>
	 * &nbsp;&nbsp;&nbsp;&nbsp;nfilter.onNFilter(v, NFilter.KEYPADCHAR, 20, "", "", 0);<br/>
	 * &nbsp;&nbsp;}<br/>
	 * };<br/>
	 * 대신 자동호출 하여 주는 함수<br/>
	 * <br/>
	 * nfilter.setOnNFilter(((EditText)findViewById(R.id.editText_username)), NFilterInterface.KEYPADCHAR, 20, "", "", 0, 0);<br/>
	 * @param view<br/>
	 * 키패드 적용 EditText 설정
	 * @param keypad<br/>
	 * NFilter.KEYPADCHAR, NFilter.KEYPADNUM, NFilter.KEYPADSERIALNUM 등 
	 * @param len<br/>
	 * 입력 길이 (글자수)
	 * @param desc<br/>
	 * 최상단 왼쪽 문구
	 * @param title<br/>
	 * 최상단 중앙 문구
	 * @param fieldNumber<br/>
	 * startActivityForResult 시 결과를 처리할 번호
	 */
	public void setOnNFilter(View view, final long keypad, final int len, final String desc, final String title, final int charKeyMode, final int fieldNumber) {
		// Registers both a click and a focus listener through the ten-argument form; the name
		// stays null, so the stored field name is used.
		setOnNFilter(view,keypad, null, len, desc, title, charKeyMode, true, false, fieldNumber);
	}
	
	/**
	 * EditText, Activity에서 EditText onClick 이 발생하면 자동호출 <br/>
	 * ex) ((EditText)findViewById(R.id.nfilter_testText_char)).setOnClickListener(nfilterClickListener);<br/>
	 * <br/>
	 * View nfilterClickListener = new View.OnClickListener() {<br/>
	 * &nbsp;&nbsp;@Override<br/>
	 * &nbsp;&nbsp;public void onClick(View v) {<br/>
	 * &nbsp;&nbsp;&nbsp;&nbsp;nfilter.onNFilter(v, NFilter.KEYPADCHAR, 20, "", "", 0);<br/>
	 * &nbsp;&nbsp;}<br/>
	 * };<br/>
	 * 대신 자동호출 하여 주는 함수<br/>
	 * <br/>
	 * nfilter.setOnClick(((EditText)findViewById(R.id.editText_username)), NFilterInterface.KEYPADCHAR, 20, "", "", 0);<br/>
	 * @param view<br/>
	 * 키패드 적용 EditText 설정
	 * @param keypad<br/>
	 * NFilter.KEYPADCHAR, NFilter.KEYPADNUM, NFilter.KEYPADSERIALNUM 등 
	 * @param len<br/>
	 * 입력 길이 (글자수)
	 * @param desc<br/>
	 * 최상단 왼쪽 문구
	 * @param title<br/>
	 * 최상단 중앙 문구
	 * @param fieldNumber<br/>
	 * startActivityForResult 시 결과를 처리할 번호
	 */
	public void setOnNFilter(View view, final long keypad, final int len, final String desc, final String title, final int fieldNumber) {
		// Captures the current charKeyMode field at registration time; a later setCharKeyMode does
		// not change what these listeners pass.
		setOnNFilter(view,keypad, null, len, desc, title,charKeyMode, true, false, fieldNumber);
	}

	/**
	 * EditText, Activity에서 EditText onClick 이 발생하면 자동호출 <br/>
	 * ex) ((EditText)findViewById(R.id.nfilter_testText_char)).setOnClickListener(nfilterClickListener);<br/>
	 * <br/>
	 * View nfilterClickListener = new View.OnClickListener() {<br/>
	 * &nbsp;&nbsp;@Override<br/>
	 * &nbsp;&nbsp;public void onClick(View v) {<br/>
	 * &nbsp;&nbsp;&nbsp;&nbsp;nfilter.onNFilter(v, NFilter.KEYPADCHAR, 20, "", "", 0);<br/>
	 * &nbsp;&nbsp;}<br/>
	 * };<br/>
	 * 대신 자동호출 하여 주는 함수<br/>
	 * <br/>
	 * nfilter.setOnNFilter(((EditText)findViewById(R.id.editText_username)), NFilterInterface.KEYPADCHAR, "id", 20, "", "", 0, true, 0);<br/>
	 * @param view<br/>
	 * 키패드 적용 EditText 설정
	 * @param keypad<br/>
	 * NFilter.KEYPADCHAR, NFilter.KEYPADNUM, NFilter.KEYPADSERIALNUM 등 
	 * @param name<br/>
	 * 암호화 전달값 예) name : encData (nfilter.onNFilter)<br/>
	 * 암호화된 JSON Parsing시 관계로 글자수 제한.
	 * @param len<br/>
	 * 입력 길이 (글자수)
	 * @param desc<br/>
	 * 최상단 왼쪽 문구
	 * @param title<br/>
	 * 최상단 중앙 문구
	 * @param isFocus<br/>
	 * 기존의 포커스가 보여지면 결과 값으로 설정 
	 * @param fieldNumber<br/>
	 * startActivityForResult 시 결과를 처리할 번호
	 */
	public void setOnNFilter(View view, final long keypad, final String name, final int len, final String desc, final String title, final int charKeyMode , final boolean isFocus, final boolean isTouchEvent, final int fieldNumber) {
		// Both listeners pass MASKING_DEFAULT, so each launch resets masking to 1 as setOnClick
		// does.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isCreateFocused = false ;
				onViewActivityNFilter(view, keypad, name, String.valueOf(len), desc, title, charKeyMode, true, false, MASKING_DEFAULT, fieldNumber);
			}
		});
		
		// For a field focused when the Activity starts, the first callback has hasFocus true while
		// isCreateFocused is still true, so no keypad opens and the flag is cleared. Later focus
		// gains open the keypad.
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus && !isCreateFocused) {
					onViewActivityNFilter(view, keypad, name, String.valueOf(len), desc, title, charKeyMode, true, false, MASKING_DEFAULT, fieldNumber);
				}
				isCreateFocused = false ;
			}
		});
	}

	/**
	 * Activity 방식 가상키보드 call함수
	 * @param view, nUrl, fieldNumber
	 * @return
	 */
	public boolean setOnNFilter(WebView view, String nUrl, int fieldNumber) {
		// Returns true for a keypad call URL, even when the mode opens nothing, and false for any
		// other URL.
		return onActivityNFilter(view,nUrl, fieldNumber);
	}
	
	/**
	 * Activity 방식 실행 함수.
	 * ex)setOnNFilter(webview, "nf://call?cmd=showkeypad&mode=eng&name=txtPassword&len=42");
	 * @param view
	 * @param nUrl
	 * @param fieldNumber
	 * @return
	 */
	private boolean onActivityNFilter(WebView view, String nUrl, int fieldNumber) {
		boolean isActive = true;
		int lastIndex = nUrl.lastIndexOf('/');
		// Same cut as the view path: the text after the last '/' must begin with "call?".
		String nfUrl = nUrl.substring(lastIndex+1);
		NFilterLOG.i("NFilter onActivityNFilter ","url >>>>"+nfUrl);
		
		//webview 방식은 java script를 통해서 호출.
		//nf://call?cmd=showkeypad&mode=eng&name=txtPassword&len=42&desc=%B6%7E%BF%EC%B0%B3%B0%F8%B9%E8%B5%BF&title=ssss
		if (nfUrl.startsWith("call?")) {
			int queryIndex = nfUrl.lastIndexOf('?');
			String sData = nfUrl.substring(queryIndex+1);
			String[] arrTmp = sData.split("[&]");
			
			String cmd = "";
			String mode = "";
			String name = "";
			String len = "";
			String desc = "";
			String title = "";
			String txt = "";
			
			NFilterLOG.i("enc", "enc >>>>>>>>>> "+enc);
			for(int i = 0; i < arrTmp.length; i++) {
				if (arrTmp[i].startsWith("cmd=")) {
					int index = arrTmp[i].lastIndexOf('=');
					cmd = arrTmp[i].substring(index+1);
				} else if (arrTmp[i].startsWith("mode=")) {
					int index = arrTmp[i].lastIndexOf('=');
					mode = arrTmp[i].substring(index+1);
				} else if (arrTmp[i].startsWith("name=")) {
					int index = arrTmp[i].lastIndexOf('=');
					name = arrTmp[i].substring(index+1);
					try { name = URLDecoder.decode(name, enc); } catch (UnsupportedEncodingException e) {}
				} else if (arrTmp[i].startsWith("len=")) {
					int index = arrTmp[i].lastIndexOf('=');
					len = arrTmp[i].substring(index+1);
				} else if (arrTmp[i].startsWith("desc=")) {
					int index = arrTmp[i].lastIndexOf('=');
					desc = arrTmp[i].substring(index+1);
					try { desc = URLDecoder.decode(desc, enc); } catch (UnsupportedEncodingException e) {}
				} else if (arrTmp[i].startsWith("masking=")) {
					int index = arrTmp[i].lastIndexOf('=');
					String sTmp = arrTmp[i].substring(index+1);
					// The masking parameter overwrites the instance's masking field, so it also
					// applies to later launches. A non-numeric value keeps the masking already set.
					try { masking = Integer.parseInt(URLDecoder.decode(sTmp, enc)); } catch (UnsupportedEncodingException | NumberFormatException e) {}
				} else if (arrTmp[i].startsWith("title=")) {
					int index = arrTmp[i].lastIndexOf('=');
					title = arrTmp[i].substring(index+1);
					try { title = URLDecoder.decode(title, enc); } catch (UnsupportedEncodingException e) {}
				} else if (arrTmp[i].startsWith("txt=")) {
					int index = arrTmp[i].lastIndexOf('=');
					txt = arrTmp[i].substring(index+1);
					try { txt = URLDecoder.decode(txt, enc); } catch (UnsupportedEncodingException e) {}
				}
			}
			// Only showkeypad hides the system keyboard, but the keypad activity is chosen by mode
			// alone, so another cmd with a valid mode still launches.
			if (cmd.equals("showkeypad"))  {
				handler.postAtFrontOfQueue(new Runnable() {
					
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
			}
			Intent intent = null;
			// The mode must be num, serialNum or eng; any other mode opens no keypad.
			if (mode.equals("num")) {
				intent = new Intent(context, NFilterNum.class);
				intent.putExtra("focusable", focusable);
			} else if (mode.equals("serialNum")) {
				intent = new Intent(context, NFilterSerialNum.class);
				intent.putExtra("focusable", focusable);
			} else if (mode.equals("eng")) {
				intent = new Intent(context, NFilterChar.class);
				intent.putExtra("shiftNumber", shiftNumber);
				intent.putExtra("ASCII", ASCII);
			}
			// Returns true because the URL was a keypad call, even though no activity starts.
			if (intent == null) return isActive;
			
			if(serverPublicKeyURL.equals("")) {
				intent.putExtra("serverPublickKey", serverPublicKey);
			} else {
				intent.putExtra("serverPublickKeyURL", serverPublicKeyURL);
			}
			
			NFilterLOG.i("NFilter onActivityNFilter ","title >>>>"+title);
			intent.putExtra("title", title);

			NFilterLOG.i("NFilter onActivityNFilter ","desc >>>>"+desc);
			intent.putExtra("desc", desc);
			intent.putExtra("descColor", descColor);
			intent.putExtra("descSize", descSize);
			// The static second description is read at launch time, so values set through any
			// instance appear here.
			intent.putExtra("descSecond", descSecond);
			intent.putExtra("descSecondColor", descSecondColor);
			intent.putExtra("descSecondSize", descSecondSize);
			// name starts as "", so a URL without a name parameter still sends an empty "name"
			// extra.
			if (name != null) {
				intent.putExtra("name", new String(name));
			}
			intent.putExtra("mode", mode);
			intent.putExtra("padOption", padOption);
			// len is the raw parameter text, "" when the URL had none; this path does not touch
			// maxLength.
			intent.putExtra("len", String.valueOf(len));
			// Always sent as an empty string by both activity paths.
			intent.putExtra("parentPackageName", "");
			
			intent.putExtra("leftField", leftField);
			intent.putExtra("rightField", rightField);
			intent.putExtra("honeycombFullscreen", isHoneycombFullscreen);	// theme 정보
			intent.putExtra("shiftDoubleTap", isShiftDoubleTap);
			intent.putExtra("idCardNum", isIDCardNum);
			intent.putExtra("keymode", charKeyMode);
			intent.putExtra("plainNormalData", plainNormalDataEnable);
			intent.putExtra("plainData", plainDataEnable);
			intent.putExtra("supportsAnyDensity", isSupportsAnyDensity);
			intent.putExtra("supportsScreenLargeScreens", isSupportsScreenLargeScreens);
			intent.putExtra("supportsScreenSmallScreens", isSupportsScreenSmallScreens);
			intent.putExtra("customDisplay", isCustomDisplay);
			intent.putExtra("isWifi", isWifi);
			intent.putExtra("wifiEnabled", wifiEnabled);
			intent.putExtra("DroidX", isDroidx);
			// Sent as text, e.g. masking 2 goes out as "2".
			intent.putExtra("masking", String.valueOf(masking));
			
			intent.putExtra("bgColor", bgColor);
			intent.putExtra("bgKeyPadColor", bgKeyPadColor);
			intent.putExtra("customlogo", customLogoInfo);
			intent.putExtra("customlogoLayout", isCustomLogoLayout);			
			intent.putExtra("functionBar", functionBar);
			intent.putExtra("editViewSize",editViewSize);
			intent.putExtra("editViewHeight",editViewHeight);
			intent.putExtra("gravity",gravity);
			
			// Only this URL-driven path sends txt; onViewActivityNFilter has no such extra.
			intent.putExtra("txt", txt);
			
			intent.putExtra("editViewLayout", customEditViewLayout);
			intent.putExtra("serialNumberEditView", serialNumberEditView);
			
			intent.putExtra("okCancelChange", isOkCancelChange);
			
			intent.putExtra("DynamicCustomLogoLayout", DynamicCustomLogoLayout);
			// The Bitmap travels as a Parcelable extra, so its size counts toward the Binder
			// transaction limit when the activity starts.
			intent.putExtra("nfLogo", nfLogo);
			
			intent.putExtra("locale", locale);
			
			intent.putExtra("customDisplaySize", customDisplaySize);
			intent.putExtra("customHeight", customHeight);
			intent.putExtra("customWidth", customWidth);
			
			Activity activity = (Activity) context;

			// fieldNumber becomes the request code, and the result comes back to the host
			// Activity's onActivityResult with it. A negative code means no result is delivered.
			if(intent != null) activity.startActivityForResult(intent, fieldNumber);

			return isActive;
		}
	
		return false;
	}
	
	/**
	 * 3.xx 호환 가상키보드 call함수 (keypad 100 : 숫자, 그 외 : 문자)
	 * @param view
	 * @param keypad
	 * @param len
	 * @param desc
	 * @param title
	 * @param fieldNumber
	 */
	public void onNFilter(View view, int keypad, int len, String desc, String title, int fieldNumber){
		long tmpKeyPad = 0;
		// Maps the older int selector: 100 gives KEYPADNUM, and any other value (0, 101, ...)
		// gives KEYPADCHAR.
		if (keypad == 100) {
			tmpKeyPad = KEYPADNUM;
		} else {
			tmpKeyPad = KEYPADCHAR;
		}
		NFilterLOG.i("NFilter onNFilter","3.xx 호환 method tmpKeyPad >> "+tmpKeyPad+"/ keypad >> "+keypad);
		onNFilter(view,tmpKeyPad, len, desc, title, fieldNumber);
	}
	
	/**
	 * Activity 방식 가상키보드 call함수
	 * @param view 
	 * @param keypad
	 * @param len
	 * @param desc
	 * @param title
	 * @param fieldNumber
	 */
	public void onNFilter(View view, long keypad, int len, String desc, String title, int fieldNumber){
		// Passes charKeyMode 0 to the eight-argument form, which passes masking -1, so neither
		// stored value changes.
		onNFilter(view,keypad,null, len, desc, title, 0, fieldNumber);
	}

	public void onNFilter(View view, long keypad, int len, String desc, String title, int masking, int fieldNumber){
		onNFilter(view,keypad,null, len, desc, title,0,masking, fieldNumber);
	}
	
	/**
	 * Activity 방식 가상키보드 call함수
	 * @param view 
	 * @param keypad
	 * @param name
	 * @param len
	 * @param desc
	 * @param title
	 * @param fieldNumber
	 */
	public void onNFilter(View view, final long keypad, final String name, final int len, final String desc, final String title, final int charKeyMode, final int fieldNumber){
		// A masking of -1 keeps the current masking value.
		onViewActivityNFilter(view,keypad, name, String.valueOf(len), desc, title, charKeyMode, true, false, -1, fieldNumber);
	}

	public void onNFilter(View view, long keypad, String name, int len, String desc, String title, int charKeyMode, int masking, int fieldNumber){
		onViewActivityNFilter(view, keypad, name, String.valueOf(len), desc, title, charKeyMode, true, false, masking, fieldNumber);
	}
	
	public void onNFilter(View view, long keypad, String name, int len, String desc, String title, int charKeyMode, boolean isFocus, int fieldNumber){
		onViewActivityNFilter(view, keypad, name, String.valueOf(len), desc, title, charKeyMode, isFocus, false, -1, fieldNumber);
	}
	
	public void onNFilter(View view, long keypad, String name, int len, String desc, String title, int charKeyMode, boolean isFocus, int masking, int fieldNumber){
		onViewActivityNFilter(view, keypad, name, String.valueOf(len), desc, title, charKeyMode, isFocus, false, masking, fieldNumber);
	}
	
	public void onNFilter(View view, final long keypad, final String name, final int len, final String desc, final String title, final int charKeyMode , final boolean isFocus, final boolean isTouchEvent, final int fieldNumber) {
		onViewActivityNFilter(view, keypad, name, String.valueOf(len), desc, title, charKeyMode, isFocus, isTouchEvent, -1, fieldNumber);
	}
	
	/**
	 * Activity 에서 호출하는 가상키패드 
	 */	
	public void onNFilter(View view, long keypad, final int fieldNumber){
		// Every optional argument is null or -1, so the stored field name, maxLength, desc, key
		// mode and masking are used. The title extra is null.
		onViewActivityNFilter(view, keypad, null, null, null, null, -1, false, false, -1, fieldNumber);
	}
		
	@SuppressWarnings("unused")
	private void onViewActivityNFilter(View view, long keypad, String name, String len, String desc, String title, int charKeyMode, boolean isFocus, boolean isTouchEvent, int masking, int fieldNumber) {
		
		Intent intent = null;
		NFilterLOG.i("NFilter","onViewActivityNFilter==========");
		// Arguments are copied into instance fields, not just into this intent, so they persist.
		// After onNFilter(v, KEYPADNUM, "pin", 6, ...), a later onNFilter(v, KEYPADCHAR, code)
		// still sends name "pin" and len "6".
		if(name != null) fieldName = name.getBytes();
		// A non-numeric len throws NumberFormatException; the shown callers pass either
		// String.valueOf of an int or null.
		if(len != null) maxLength = Integer.parseInt(len);
		if(desc != null) this.desc = desc;
		if(charKeyMode > 0) this.charKeyMode = charKeyMode;
		// Only values above zero are stored, so 0 and -1 both keep the current setting.
		if(masking > 0) this.masking = masking;
		
		// The keypad value must be one of the three keypad constants; any other value opens no
		// keypad.
		if (keypad == KEYPADCHAR) {
			intent = new Intent(context, NFilterChar.class);
			NFilterLOG.i("NFilter","keypad == KEYPADCHAR");
			// This path sends "char", "num" and "serialnum" as mode, while the URL path sends
			// "eng", "num" and "serialNum".
			intent.putExtra("mode", "char");
		} else if (keypad == KEYPADNUM) {
			intent = new Intent(context, NFilterNum.class);
			intent.putExtra("mode", "num");
			intent.putExtra("focusable", focusable);
		} else if(keypad == KEYPADSERIALNUM) {
			intent = new Intent(context, NFilterSerialNum.class);
			intent.putExtra("mode", "serialnum");
			intent.putExtra("focusable", focusable);
		}
		if(intent == null) {
			NFilterLOG.i("onViewActivityNFilter", "intent null >> 가상키보드 layout 객체를 찾지 못함. activity or view 방식인지 확인 필요.");
			return;
		}

		if(serverPublicKeyURL.equals("")) {
			intent.putExtra("serverPublickKey", serverPublicKey);
		} else {
			intent.putExtra("serverPublickKeyURL", serverPublicKeyURL);
		}
		
		// title is the only text argument not stored in a field, so it is null unless passed with
		// this launch.
		intent.putExtra("title", title);
		intent.putExtra("desc", this.desc);
		// The name extra is omitted entirely when no field name has ever been set.
		if(fieldName != null) {
			intent.putExtra("name", new String(fieldName));
		} 
		intent.putExtra("padOption", padOption);
		// len always comes from maxLength, so a launch without len sends the stored value, 18
		// unless changed.
		intent.putExtra("len", String.valueOf(maxLength));
		intent.putExtra("parentPackageName", "");

		intent.putExtra("leftField", leftField);
		intent.putExtra("rightField", rightField);
		intent.putExtra("honeycombFullscreen", isHoneycombFullscreen);
		intent.putExtra("shiftDoubleTap", isShiftDoubleTap);
		intent.putExtra("idCardNum", isIDCardNum);
		intent.putExtra("keymode", this.charKeyMode);
		intent.putExtra("plainNormalData", plainNormalDataEnable);
		intent.putExtra("plainData", plainDataEnable);
		intent.putExtra("supportsAnyDensity", isSupportsAnyDensity);
		intent.putExtra("supportsScreenLargeScreens", isSupportsScreenLargeScreens);
		intent.putExtra("supportsScreenSmallScreens", isSupportsScreenSmallScreens);
		intent.putExtra("customDisplay", isCustomDisplay);
		intent.putExtra("isWifi", isWifi);
		intent.putExtra("wifiEnabled", wifiEnabled);
		intent.putExtra("DroidX", isDroidx);
		intent.putExtra("masking", String.valueOf(this.masking));
		
		intent.putExtra("bgColor", bgColor);
		intent.putExtra("descColor", descColor);
		intent.putExtra("bgKeyPadColor", bgKeyPadColor);
		intent.putExtra("customlogo",customLogoInfo);
		intent.putExtra("customlogoLayout", isCustomLogoLayout);		
		intent.putExtra("functionBar", functionBar);
		intent.putExtra("descSize",descSize);
		intent.putExtra("editViewSize",editViewSize);
		intent.putExtra("editViewHeight",editViewHeight);
		intent.putExtra("gravity",gravity);
		intent.putExtra("descSecond",descSecond);
		intent.putExtra("descSecondColor",descSecondColor);
		intent.putExtra("descSecondSize",descSecondSize);
		
		intent.putExtra("editViewLayout", customEditViewLayout);
		intent.putExtra("serialNumberEditView", serialNumberEditView);
		// Unlike the URL path, shiftNumber and ASCII are sent for all three keypad types here.
		intent.putExtra("shiftNumber", shiftNumber);
		intent.putExtra("ASCII", ASCII);
		intent.putExtra("okCancelChange", isOkCancelChange);
		
		intent.putExtra("DynamicCustomLogoLayout", DynamicCustomLogoLayout);
		intent.putExtra("nfLogo", nfLogo);
		
		intent.putExtra("locale", locale);
		
		intent.putExtra("customDisplaySize", customDisplaySize);
		intent.putExtra("customHeight", customHeight);
		intent.putExtra("customWidth", customWidth);
		NFilterLOG.i("NFilter","intent end");
		Activity activity = (Activity) context;
		NFilterLOG.i("NFilter","activity >>>>>>>>>>> ");
		// The request code is fieldNumber, as in the URL activity path.
		if (intent != null)
			activity.startActivityForResult(intent, fieldNumber);
	}
	
	/**
	 * 기존 로컬에서 암호화하는 방식
	 * @param enckey
	 * @param mode
	 * @param sendData
	 * @return encData
	 */
	public String getLocalEncdata(String enckey, String mode, byte[] sendData) {
		// Returns "" for a null mode or null data. Otherwise it replaces serverPublicKey with the
		// bytes of enckey, so later launches send that key too when no URL is set.
		if(mode == null || sendData == null) return "";
		serverPublicKey = enckey.getBytes();
		return localEncdata(mode, sendData);
	}
	
	/**
	 * 기존 로컬에서 암호화하는 방식
	 * @param mode
	 * @param sendData
	 * @return encData
	 */
	public String getLocalEncdata(String mode, byte[] sendData){
		// Uses whichever key or URL is already stored; with neither, localEncdata fails when
		// building the key String.
		if(mode == null || sendData == null) return "";
		return localEncdata(mode, sendData);
	}
	
	/**
	 * Recreated by each localEncdata call, and makeNumEncData reads it, so it only holds
	 * meaningful state during that call.
	 */
	NFilterIP nftip = null;
	private String localEncdata(String mode, byte[] sendData){
		// With an empty URL the stored key bytes go to NFilterIP before Rensponder. Otherwise
		// ECDHProtocol runs against the URL and "" is returned if it fails.
		nftip = new NFilterIP(null);
		int[] permutation = null;
		String encData = "";
		
		if(serverPublicKeyURL.equals("")) {
			nftip.setServerPublicKey(new String(serverPublicKey));
			nftip.Rensponder();
		} else {
			if( !nftip.ECDHProtocol(serverPublicKeyURL) ) {
				return "";
			}
			
			nftip.Rensponder();
		}
		
		// The permutation bytes are masked with 0xFF so each becomes an int in 0..255 instead of a
		// negative value.
		byte[] perm = nftip.GenPermutation(array_size);
		permutation = new int[array_size];
	
		for(int i=0; i<perm.length; i++)
			permutation[i] = (int)perm[i]&0xFF;
		
		// For "num", each byte of sendData must be a decimal digit character, or Integer.parseInt
		// throws NumberFormatException. For "12", the positions of 1 and 2 in the permutation are
		// each expanded by makeNumEncData, and the pieces are concatenated before encryption.
		if(mode.equals("num")){
			String str = "";
			for(int i=0; i<sendData.length; i++){
				str = new String(sendData,i,1);
				encData += makeNumEncData(findGenPermutation(permutation, Integer.parseInt(str)));
			}
			
			// The returned text is NFilterIP's public key followed directly by the encrypted data,
			// with no separator.
			return nftip.GetPublicKey() + nftip.encrypt(encData.getBytes());
		} else if (mode.equals("char")){
			return nftip.GetPublicKey() + nftip.encrypt(sendData);
		}
				
		// An unknown mode returns "" only after the key setup and permutation have already run.
		return "";
	}
	
	/**
	 * Ten slots so the permutation can be searched for each decimal digit 0 to 9.
	 */
	private static final int array_size = 10;
	/**
	 * Returns the index holding value: for a permutation starting [3, 7, 0, ...] and value 7 the
	 * result is 1. A value not present gives -1, which makeNumEncData writes as "-1".
	 */
	private int findGenPermutation(int[] permutation, int value){
		int i =0;
		
		for(i=0; i<permutation.length; i++){
			if(permutation[i] == value) return i;
		}
		
		return -1;
	}
	
	/**
	 * rnd[0] seeds NFilterIP's generator and rnd[1] picks the slot that receives num, both masked
	 * to 0..255. The slot must be a valid index of gen_rand. The entries are joined in decimal:
	 * [4, 9, 1] with position 1 and num 6 gives "461".
	 */
	private String makeNumEncData(int num){
		byte[] rnd = nftip.GenPadString(1, array_size);
		int seed = rnd[0]&0xFF;
		int position = rnd[1]&0xFF;
		
		int[] gen_rand = nftip.GenRandFromSeed(seed);
		gen_rand[position] = num;
		
		String encData = "";
		for(int i=0; i<gen_rand.length; i++)
			encData += gen_rand[i];
		
		return encData;
	}
	
	public boolean isShiftNumber() {
		return shiftNumber;
	}
	
	public void setShiftNumber(boolean shiftNumber) {
		this.shiftNumber = shiftNumber;
	}
	
	public boolean isViewTopLayoutable() {
		return viewTopLayoutable;
	}
	
	public void setViewTopLayoutable(boolean viewTopLayoutable) {
		this.viewTopLayoutable = viewTopLayoutable;
	}
	
	/**
	 * Zero leaves the setting unused, since the view path only forwards non-zero heights; keypad
	 * activities never receive these.
	 */
	public void setMaxKeyPadHeight(int nMax)		{		this.maxKeyPadHeight = nMax;		}
	public void setMarginHeight(int nMargin)		{		this.marginHeight = nMargin;		}
	
	public boolean isDynamicCustomLogoLayout() {
		return DynamicCustomLogoLayout;
	}
	
	/**
	 * Always turns on isCustomLogoLayout, even when called with false.
	 */
	public void setDynamicCustomLogoLayout(boolean DynamicCustomLogoLayout) {
		
		setCustomLogoLayout(true);
		
		this.DynamicCustomLogoLayout = DynamicCustomLogoLayout;
	}
	
	public Bitmap getNfLogo() {
		return nfLogo;
	}
	
	public void setNfLogo(Bitmap nfLogo) {
		this.nfLogo = nfLogo;
	}
	
	public boolean isBackgroundClickClose() {
		return BackgroundClickClose;
	}
	
	public void setBackgroundClickClose(boolean BackgroundClickClose) {
		this.BackgroundClickClose = BackgroundClickClose;
	}
	
	public String getLocale() {
		return locale;
	}
	
	public void setLocale(String locale) {
		// A null or empty argument falls back to the device's display language, as the constructor
		// does.
		if(locale == null || locale.isEmpty()){
			locale = context.getResources().getConfiguration().locale.getDisplayLanguage();
		}
		NFilterLOG.i("setLocale","locale >>>>>>>>> "+locale);
			
		this.locale = locale;
	}	
	
	public boolean isCustomDisplaySize() {
		return customDisplaySize;
	}
	
	/**
	 * Forwarded together with customHeight and customWidth in every launch path.
	 */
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
	
	public String getRootLayoutName() {
		return rootLayoutName;
	}
	
	/**
	 * Only the view path passes this on to NFilterViewTO.
	 */
	public void setRootLayoutName(String rootLayoutName) {
		this.rootLayoutName = rootLayoutName;
	}
	
	public String getVersion() {
		return version;
	}
}
