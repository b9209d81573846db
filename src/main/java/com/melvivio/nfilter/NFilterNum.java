/*
 * Shows a numeric-only secure keypad screen that reads its settings from the launching Intent's
 * extras, builds an NFilterViewTO and an NFilterNumUtil to drive the keys, and returns the typed
 * value to the caller through setResult. Each key event arrives at onNFilterClick, which decrypts
 * the current input only long enough to build a masked display string, writes it into the
 * top-layout edit fields and then zeroes the decrypted bytes. The ok button copies the encrypted
 * text, encData, dummy data and length into the Intent and finishes, while cancel resets and
 * returns RESULT_CANCELED. onCreate ends by calling onConfigurationChanged itself, which creates
 * the top layout lazily through onTopView and sizes the keys for the current orientation; later
 * rotations repeat only the sizing.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
 * 숫자전용입력기 화면을 담당하는 클래스
 * 
 */
public class NFilterNum extends Activity implements NFilterOnClickListener, KeyListener {
	/**
	 * Created in onCreate, with the caller's height and width when customDisplaySize is set, and
	 * reused by every orientation pass to size the keys.
	 */
	private DisplaySizeManager dsManager = null;
	
	private String title = "";
	private String desc = "";
	private String descColor = null;
	private int descSize = 0;
	private String descSecond = "";
	private String descSecondColor = null;
	private int descSecondSize = 0;	
	
	private boolean leftField;
	private Intent intent = null;
	private String packageName = "";
	private boolean rightField = false;
	/**
	 * Only read on release major version 3, or 4 with an XLARGE screen, where it picks the
	 * full-screen or the half-screen top layout.
	 */
	private boolean isHoneycombFullscreen = true;
	
	private boolean isIDCardNum = false;
	
	/**
	 * Holds an NFilterNumUtil; getResource is called again after each orientation change so the
	 * keys follow the new sizes.
	 */
	NFilterCommonUtil nfUtil = null;
	
	private boolean isPlainData = false;
	private boolean isCustomDisplay = false;
	private boolean wifiEnabled = false;
	private boolean isSupportsScreenSmallScreens = true;
	/**
	 * Refreshed from every key event; while true the display is fully starred whatever the masking
	 * mode.
	 */
	private boolean isDeleting = false;
	
	private boolean isDroidx = false;
	
	private String bgColor = null;
	private String customLogoInfo = null;
	private boolean isCustomLogoLayout = false;
	private int masking = NFilter.MASKING_DEFAULT;
	
	private int editViewSize = 0;
	private int editViewHeight = 0;
	private int gravity = Gravity.LEFT;
	private String txt = "";
	private String customEditViewLayout = "";
	private String serialNumberEditView = "";
	/**
	 * 13 for an ID card number; otherwise the "len" extra, falling back to 18 when it is missing
	 * or not a number.
	 */
	private int maxLength = 0;
	/**
	 * Always set to true in onCreate before the top layout is built, so the focus branches in
	 * onNFilterClick run.
	 */
	private boolean focusable = false;
	private boolean isOkCancelchange = false;	
	private boolean isDynamicCustomLogoLayout = false;
	private Bitmap nfLogo = null;	
	private String locale = null;
	private boolean customDisplaySize = false;
	private int customHeight = 0;
	private int customWidth = 0;
	/**
	 * Built once by onTopView; the null check there keeps later configuration changes from
	 * building a second top layout.
	 */
	private NFilterNumTopLayout nfTop = null;
	
	/** 암호화된 입력글자(영문, 숫자) */
	String plainEncText = null;
	/** 암호화된 전송데이터(영문, 숫자) */
	String encData = "";
	/** 더미 데이터 */
	String dummyData = null;
	/** 암호화된 글자의 갯수(영문, 숫자, 기호) */
	int plainTextLength = 0;
	/** 필드명 */
	private byte[] fieldName = null;
	/** 전송 데이터(암/복호화가 필요없는 데이터) */
	private String plainNormalData = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		intent = getIntent();
		// The locale is applied before setContentView so the layout and strings load in the
		// requested language.
		locale = intent.getStringExtra("locale");
		NFilterLOG.i("nfiler num", "nfilter locale >>>>>>>> "+ locale);
		this.setLocale(locale);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		NFilterLOG.i("NFilterNum onCreate", "===begin===");
		
		// application package name get
        try {
			// The package name is used for every getIdentifier lookup below, since layouts and ids
			// are resolved by name rather than through R constants.
			packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
			if(packageName.equals("") && packageName.equals(null)) {
				NFilterLOG.i("NFilterNum onCreate", "NameNotFoundException null");
			}
		} catch (PackageManager.NameNotFoundException e) {
			NFilterLOG.i("NFilterNum onCreate", "NameNotFoundException :" + e);
		}	
		   
		int layoutID = getResources().getIdentifier("nfilter_num_layout", "layout", packageName);
		// Without the layout the activity stays open with no content and none of the fields below
		// are read.
		if(layoutID == 0){
			NFilterLOG.i("NFilterNum onCreate", "not found layoutID");
			return;
		}
		NFilterLOG.i("NFilterNum onCreate", "layoutID ::"+layoutID);
		setContentView(layoutID);
		NFilterLOG.i("NFilterNum onCreate", ":: setContentView( layoutID ) ::");
		
		// The extra keys, including the spelling "serverPublickKey", must match the caller's keys
		// exactly or the values come back null or as defaults.
		byte[] serverPublicKey = intent.getByteArrayExtra("serverPublickKey");
		String serverPublicKeyUrl = StringMisc.fixNull(intent.getStringExtra("serverPublickKeyURL"));
		String xmlURL = StringMisc.fixNull(intent.getStringExtra("xmlurl"));
		
		boolean isSupportsAnyDensity = intent.getBooleanExtra("supportsAnyDensity", true);
		NFilterLOG.i("NFilterNum onCreate", "isSupportsAnyDensity ::"+isSupportsAnyDensity);
		boolean isSupportsScreenLargeScreens = intent.getBooleanExtra("supportsScreenLargeScreens", true);
		NFilterLOG.i("NFilterNum onCreate", "isSupportsScreenLargeScreens ::"+isSupportsScreenLargeScreens);
		this.isSupportsScreenSmallScreens = intent.getBooleanExtra("supportsScreenSmallScreens", true);
		NFilterLOG.i("NFilterNum onCreate", "isSupportsScreenSmallScreens ::"+isSupportsScreenSmallScreens);
		
		// This local boolean shadows the String field of the same name; only the boolean goes into
		// the TO, while the field is filled later from each key event.
		boolean plainNormalData = intent.getBooleanExtra("plainNormalData", false);
		isPlainData = intent.getBooleanExtra("plainData", false);
		customDisplaySize = intent.getBooleanExtra("customDisplaySize", false);
		customHeight = intent.getIntExtra("customHeight", 0);
		customWidth = intent.getIntExtra("customWidth", 0);
		
		isIDCardNum = intent.getBooleanExtra("idCardNum", false);
		String name = intent.getStringExtra("name");
		
		isCustomDisplay = intent.getBooleanExtra("customDisplay", false);
		isCustomLogoLayout = intent.getBooleanExtra("customlogoLayout", false);
		NFilterLOG.i("NFilterNum onCreate", "isCustomLogoLayout :" + isCustomLogoLayout);
		
		title = StringMisc.fixNull(intent.getStringExtra("title"));
		NFilterLOG.i("NFilterChar onCreate", "title :" + title);
		desc = StringMisc.fixNull(intent.getStringExtra("desc"));
		descColor = StringMisc.fixNull(intent.getStringExtra("descColor"));
		NFilterLOG.i("NFilterNum onCreate", "descColor :: "+ descColor);
		descSize = intent.getIntExtra("descSize", 0);
		descSecond = StringMisc.fixNull(intent.getStringExtra("descSecond"));
		descSecondColor = StringMisc.fixNull(intent.getStringExtra("descSecondColor"));
		NFilterLOG.i("NFilterNum onCreate", "descSecondColor :: "+ descSecondColor);
		descSecondSize = intent.getIntExtra("descSecondSize", 0);
		
		isDroidx = intent.getBooleanExtra("DroidX", false);
		NFilterLOG.i("NFilterChar onCreate", "isDroidx :" + isDroidx);
		
		// Called with true here; the ok button calls it again with false before returning the
		// result.
		if(isDroidx){
			DroidxRooting droidx = new DroidxRooting(NFilterNum.this);
			droidx.rooting(true);
		}
		
		// custom layout activity focus
		focusable = true;
		
		if(isIDCardNum){
			maxLength = 13;
		}else{
			String len = StringMisc.fixNull(intent.getStringExtra("len"));
			if(!len.equals("")){
				// For example a "len" of "abc" makes parseInt throw, and maxLength becomes 18.
				try { maxLength = Integer.parseInt(len); } catch (NumberFormatException e) { maxLength = 18; }
				NFilterLOG.i("NFilterNum onCreate", "maxLength :" + maxLength);
			}else{
				maxLength = 18;
				NFilterLOG.i("NFilterNum onCreate", "not found maxLength :" + maxLength);
			}
		}

		leftField = intent.getBooleanExtra("leftField", false);
		NFilterLOG.i("NFilterNum onCreate", "leftField ::"+leftField);

		rightField = intent.getBooleanExtra("rightField", false);
		NFilterLOG.i("NFilterNum onCreate", "rightField ::"+rightField);

		isHoneycombFullscreen = intent.getBooleanExtra("honeycombFullscreen", true);
		NFilterLOG.i("NFilterNum onCreate", "isHoneycombFullscreen ::"+isHoneycombFullscreen);

		boolean isWifi = intent.getBooleanExtra("isWifi", false);
		wifiEnabled = intent.getBooleanExtra("wifiEnabled", false);
		// The Wi-Fi check runs only when the caller enables it; isWifi is passed through as the
		// fallback when the stored setting cannot be read.
		if(wifiEnabled){
			checkWiFi(isWifi);
		}	

		String strMasking = StringMisc.fixNull(intent.getStringExtra("masking"));
		NFilterLOG.i("NFilterChar onCreate", "masking :: "+ strMasking );
		if(!strMasking.equals("")){
			// Unlike "len", a non-numeric masking value is not caught here and the
			// NumberFormatException leaves onCreate.
			masking = Integer.parseInt(strMasking);
		}
		
		bgColor = StringMisc.fixNull(intent.getStringExtra("bgColor"));
		NFilterLOG.i("NFilterNum onCreate", "bgColor :: "+ bgColor);		
		customLogoInfo = StringMisc.fixNull(intent.getStringExtra("customlogo"));
		NFilterLOG.i("NFilterNum onCreate", "customLogInfo ::"+customLogoInfo);
		
		// custom setting
		editViewSize = intent.getIntExtra("editViewSize", 0);
		editViewHeight = intent.getIntExtra("editViewHeight", 0);
		gravity = intent.getIntExtra("gravity", Gravity.LEFT);
		isOkCancelchange = intent.getBooleanExtra("okCancelChange", true);
		isDynamicCustomLogoLayout = intent.getBooleanExtra("DynamicCustomLogoLayout", false);
		nfLogo = (Bitmap)intent.getParcelableExtra("nfLogo");
	    
	    txt = StringMisc.fixNull(intent.getStringExtra("txt"));
	    NFilterLOG.i("NFilterChar onCreate", "txt :: "+ txt );
		customEditViewLayout = StringMisc.fixNull(intent.getStringExtra("editViewLayout"));
		serialNumberEditView = StringMisc.fixNull(intent.getStringExtra("serialNumberEditView"));
		
		// Collects the key source, field name, length, masking and run mode that NFilterNumUtil
		// works from.
		NFilterViewTO to = new NFilterViewTO();
		
		// Each key source is set inside its own try so a failure in one does not stop the others.
		try { 
			if (!xmlURL.equals("")){
				to.setServerXMLPublickKey(xmlURL);
			}
		} catch (Exception e) {
		}
		try {
			// When the extra is absent serverPublicKey is null, and reading length throws; the
			// empty catch absorbs it and no key is set from this source.
			if (serverPublicKey.length != 0) { 
				if(serverPublicKey != null){
					to.setServerPublickKey(serverPublicKey);
				}
			}
        } catch (Exception e) {
        }
        
        try {
        	// Applied after xmlURL through the same setter, so when both extras are present this
        	// call comes last.
        	if (!serverPublicKeyUrl.equals("")) {
        		to.setServerXMLPublickKey(serverPublicKeyUrl);
        	}
        }catch (Exception e) {}
        // 필드명 setting
        if(name != null){
        	to.setFieldName(name.getBytes());
        }
        // 암/복호화가 필요없는 data
        to.setPlainNormalData(plainNormalData);        
		
		// set maxLength
        if(isIDCardNum){
        	to.setMaxLength(13);
        }else{
			to.setMaxLength(maxLength);
        }
		
		to.setIDCardNum(isIDCardNum);
		
		to.setRunMode("activity");
		
		// set content masking
		to.setMasking(masking);
        
        if(customDisplaySize){
        	dsManager = new DisplaySizeManager(NFilterNum.this, customDisplaySize, customHeight, customWidth);
        }else{
        	dsManager = new DisplaySizeManager(NFilterNum.this);
        }
        
        // The first branch covers a caller that supports small screens on a SMALL layout, or one
        // that supports none of small, large or any density on a LARGE layout; every other screen
        // gets buttonSizeConfig(3, 4) with no extra height gap.
        if(        		
        		(		
        		  this.isSupportsScreenSmallScreens == false && 
        		  		 (  		 		
        		  		 !isSupportsAnyDensity && 
        		  		 !isSupportsScreenLargeScreens && 
        		  		 dsManager.getScreenlayoutSize().equals("LARGE")
        		  		 ) 
        		  ) 
        			||        			
        		  (
        		  this.isSupportsScreenSmallScreens == true &&
        		         		  		 
        		  		 dsManager.getScreenlayoutSize().equals("SMALL")
        		  
        		  )
        		 ){        		
        	if(this.isSupportsScreenSmallScreens){
        		dsManager.setButtonSizeHeightGap(7);
        		dsManager.buttonSizeConfig(3, 4);
        	}else{
			    dsManager.buttonSizeConfig(3, 5);
        	}
		}else{
			dsManager.buttonSizeConfig(3, 4);
		}
        
        // The util receives this activity, which implements NFilterOnClickListener, together with
        // the TO built above.
        nfUtil = new NFilterNumUtil(this, packageName, to);
		
		// When the keypad resources cannot be loaded, no listeners are attached and the layout
		// pass below never runs.
		if(!nfUtil.getResource(dsManager)){
			return;
		}
		
		nfUtil.nFilterAddListener();
		
		// The root view is shown with a transparent, non-clickable background, and its
		// nf_fun_np_top child is hidden.
		int outsideID = getResources().getIdentifier("nf_num_activity", "id", packageName);
		View outside = findViewById(outsideID);
		outside.setVisibility(View.VISIBLE);		
		outside.setBackgroundColor(android.graphics.Color.TRANSPARENT);		
		outside.setClickable(false);
		outside.findViewById(getResources().getIdentifier("nf_fun_np_top", "id", packageName)).setVisibility(View.GONE);
		
		// Runs the first layout pass directly with the current configuration; this call is also
		// what builds nfTop through onTopView.
		onConfigurationChanged(getResources().getConfiguration());
	}
	
	/**
	 * Copies the display settings into a new NFilterNumTopLayout before calling its init, then
	 * wires the ok, cancel and network-setting buttons.
	 */
	private void onTopView(){
		if(nfTop != null){
			return;
		}
		nfTop = new NFilterNumTopLayout(this, packageName);
		nfTop.title = title;
		
		NFilterLOG.i("NFilterNum onTopView()", "descSize >>> "+descSize + " / editViewHeight >>> "+editViewHeight+" / gravity >>> "+gravity);
		
		nfTop.descSize = descSize;
		nfTop.descSecond = descSecond;
		nfTop.descSecondColor = descSecondColor;
		// A zero size leaves nfTop's own default in place.
		if(descSecondSize != 0){
			nfTop.descSecondSize = descSecondSize;
		}
		nfTop.editViewSize = editViewSize;
		nfTop.editViewHeight = editViewHeight;
		nfTop.gravity = gravity;
		nfTop.isOkCancelChange = isOkCancelchange;
		nfTop.isDynamicCustomLogoLayout = isDynamicCustomLogoLayout;
		nfTop.nfLogo = nfLogo;
		NFilterLOG.i("NFilterNum onTopView()", "customEditViewLayout >> "+ customEditViewLayout);
		NFilterLOG.i("NFilterNum onTopView()", "serialNumberEditView >> "+ serialNumberEditView);
		
		// 기본값 설정...
		if(serialNumberEditView != null && !serialNumberEditView.equals("")){
			// "레이아웃명&입력수&입력수..." 형식
			String[] layoutNameAndInput = serialNumberEditView.split("&");
			// The "name&count&count..." format splits as, for example, "layout&6&7" into the name
			// "layout" and input {6, 7}; the layout count comes from maxLength, not from those
			// numbers. This takes priority over customEditViewLayout.
			nfTop.serialNumberEditViewLayoutName = layoutNameAndInput[0];
			nfTop.serialNumberEditViewLayoutCount = maxLength;
			
			int[] input = new int[layoutNameAndInput.length - 1];
			for (int i = 0; i < input.length; i++) {
				input[i] = Integer.parseInt(layoutNameAndInput[ i + 1 ]);
			}
			nfTop.serialNumberEditViewLayoutInput = input;
		}else if(customEditViewLayout != null && !customEditViewLayout.equals("")){
			nfTop.customEditViewLayoutName = customEditViewLayout;
			nfTop.customEditViewLayoutCount = maxLength;		
		}
		
		nfTop.isCustomDisplay = isCustomDisplay;
		nfTop.isCustomLogoLayout = isCustomLogoLayout;
		nfTop.isIDCardNum = isIDCardNum;
		if(bgColor != null){
			nfTop.bgColor = bgColor;
		}
		if(descColor != null){
			nfTop.descColor = descColor;	
		}
		
		// customLogoInfo went through fixNull, so it is never null here, and an empty value leaves
		// nfTop's default.
		if(!customLogoInfo.equals("")){
			nfTop.customLogoInfo = customLogoInfo;
		}			
		
		nfTop.focusable = focusable;
		
		nfTop.init();
		
		// set desc
		nfTop._tv_desc.setText(desc);
	    // Confirms the input; rooting(false) runs on every press, but nothing is returned while
	    // plainTextLength is 0, so empty input cannot be confirmed.
	    nfTop._ok_btn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				NFilterLOG.i("NFilterNum nfTop._ok_btn", "onClick(View v) >>>>>>>>>>>>>>>>>>");	    		
	    		NFilterLOG.i("NFilterNum nfTop._ok_btn", "plainTextLength :: "+ plainTextLength);	
	    		
	    		if(isDroidx){
	    			DroidxRooting droidx = new DroidxRooting(NFilterNum.this);
	    			droidx.rooting(false);
	    		}
	    		
	    		if(plainTextLength != 0){
	    			nfUtil.reset();
	    			// This first "plaintxt" value is replaced below by either the decrypted digits
	    			// (when isPlainData) or the same encrypted text.
	    			intent.putExtra("plaintxt", plainEncText);
	    			
	    			// This reads the String field, which is non-null only when the last key event
	    			// carried plain normal data.
	    			if(plainNormalData != null){
	    				intent.putExtra("plainNormalTxt", new String(NFilterUtills.getInstance().decrypt(plainEncText)));
	    			}
	    			NFilterLOG.i("NFilterNum nfTop._ok_btn", "isPlainData :: "+ isPlainData);
					if(isPlainData){
						NFilterLOG.i("NFilterNum nfTop._ok_btn", "isPlainData(true) plainEncText :: "+ plainEncText);
						intent.putExtra("plaintxt", new String(NFilterUtills.getInstance().decrypt(plainEncText)));
					}else{
						NFilterLOG.i("NFilterNum nfTop._ok_btn", "isPlainData(false) plainEncText :: "+ plainEncText);
						intent.putExtra("plaintxt", plainEncText);
					}
					intent.putExtra("encdata", encData);
					NFilterLOG.i("NFilterNum nfTop._ok_btn", "encData :: "+ encData);
				    intent.putExtra("plaintxtlength", plainTextLength);
				    intent.putExtra("dummydata", dummyData);
				    if(fieldName != null){
				    	intent.putExtra("name", new String(fieldName));
				    }
				    intent.putExtra("txt", txt);  
				    setResult(RESULT_OK,intent);
				    NFilterLOG.i(" ", " ");
					NFilterLOG.i(" ", " ");
					NFilterLOG.i(" ", " ");
					NFilterLOG.i("NFilterNum nfTop._ok_btn", "=================intent===============");
					NFilterLOG.i("NFilterNum nfTop._ok_btn", "encdata :: "+intent.getStringExtra("encdata"));
					NFilterLOG.i("NFilterNum nfTop._ok_btn", "plaintxtlength :: "+intent.getIntExtra("plaintxtlength", 0));
					NFilterLOG.i(" ", " ");
					NFilterLOG.i(" ", " ");
					NFilterLOG.i(" ", " ");
				    finish();
	    		}
			}
	    	
		});
	    
	    // Resets the keypad and returns the launching Intent unchanged with RESULT_CANCELED.
	    nfTop._cancel_btn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				nfUtil.reset();
				Intent intent = getIntent();
				setResult(RESULT_CANCELED,intent);   
	    		finish();	    										
			}
		});	
	    if(wifiEnabled){
	    	// Both ids are resolved once here and handed to NFilterAlert as strings inside the
	    	// map.
	    	int layoutID = getResources().getIdentifier("nfilter_dialog_layout", "layout", packageName);
	    	int viewID = getResources().getIdentifier("nf_dialog_root", "id", packageName);	
	    	ImageView networkSettingIcon = (ImageView)findViewById(getResources().getIdentifier("nf_num_network_setting", "id", packageName));
	    	networkSettingIcon.setVisibility(android.view.View.VISIBLE);
	    	
	    	networkSettingIcon.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					NFilterAlert nfilterAlert = new NFilterAlert(NFilterNum.this, packageName);
					
					Map<String, String> map = new HashMap<String, String>();
					map.put("layoutID", ""+layoutID);
					map.put("viewID", ""+viewID);						
					map.put("title", "가상키보드 WiFi 사용 설정");
					map.put("ok", "확인");
					map.put("cancel", "취소");
					nfilterAlert.wifiCreate(map);
				}
			});	
	    }    
		
	    // leftField wins when both flags are set; when neither is set, nfTop's values are left as
	    // they are.
	    if(leftField){
			nfTop.leftField = true;
			nfTop.rightField = false;
		}else if(rightField){
			nfTop.leftField = false;
			nfTop.rightField = true;
		}
	}
	
	@Override
	public void onNFilterClick(NFilterTO nFilterTO){
		String txt = "";
		byte[] plain = null;
		plainTextLength = nFilterTO.getPlainLength();
		plainEncText = nFilterTO.getPlainData();
		plainNormalData = nFilterTO.getPlainNormalData();
		isDeleting = nFilterTO.isDeleting();
		fieldName = nFilterTO.getFieldName();
		
		// 암호화Text를 복호화하여 * 처리 한다.
		if(plainEncText != null){
			plain = NFilterUtills.getInstance().decrypt(plainEncText);
			dummyData = nFilterTO.getDummyData();
			// * 처리 한다
			if(masking == NFilter.MASKING_ALL || isDeleting){
				txt = "";
				for(int i = 0; i < plainTextLength; i++){
					txt += "*";
				}
			}else if(masking == NFilter.MASKING_NON){
				txt = new String(plain);
			}else if(masking == NFilter.MASKING_ID){
				if(plainTextLength <= 7){	
					txt = new String(plain);
				}else{
					txt = new String(plain, 0, 6);
					for(int i = 0; i < plainTextLength; i++){
						if(i > 5){
							txt += (i == plainTextLength - 1 ? new String(plain, plainTextLength - 1, 1) : "*");
						}
					}
				}
			}else if(plainTextLength == 1){
				txt += new String(plain);
			}else{
				if(masking == NFilter.MASKING_NON){
					txt += new String(plain, plainTextLength - 1, 1);
				}else if(masking == NFilter.MASKING_DEFAULT){	
					for(int i = 0; i < plainTextLength; i++){
						txt += (i == plainTextLength - 1 ? new String(plain, plainTextLength - 1, 1) : "*");
					}		
				}
			}
		}
		//암호화Text 복호화 및 * 까지 처리 종료..	
		
		// 전송데이터 encData setting
		encData = nFilterTO.getEncData();
		
		if(serialNumberEditView != null && !serialNumberEditView.equals("")){		
			// Splits the display string into maxLength one-character strings, one per custom edit
			// field; positions past the end of txt receive "".
			String[] plainStr = plainSubstring(txt, "", maxLength);
			if(plainStr != null){					
				for(int i=0; i < plainStr.length; i++){
					nfTop.customEditText[i].setText(plainStr[i]);
				}
			}				
		}else if(customEditViewLayout != null && !customEditViewLayout.equals("")){			
			String[] plainStr = plainSubstring(txt, "", maxLength);
			NFilterLOG.i("plainStr.length", "plainStr >>>>>>>>> " + plainStr.length);
			if(plainStr != null){					
				for(int i=0; i < plainStr.length; i++){
					NFilterLOG.i("plainStr["+i+"]", "plainStr[" + i + "] >>>>>>>>>>>>>>>> " + plainStr[i]);
					nfTop.customEditText[i].setText(plainStr[i]);
				}
			}				
		}else{
			if(isIDCardNum){
				// Splits at six characters, for example "123456*" into "123456" and "*"; focus and
				// the cursor stay at the end of the first field until the second part has
				// characters.
				String[] plainStr = plainSubstring(txt, "idCard", 2);
				nfTop._editText.setText(plainStr[0]);
				nfTop._editText2.setText(plainStr[1]);
				if(plainStr[1] == ""){
					if(focusable){
						nfTop._editText.requestFocus();
						nfTop._editText.setFocusable(true);
					}					
					nfTop._editText.setSelection(plainStr[0].length());
				}else{
					if(focusable){
						nfTop._editText2.requestFocus();
					}					
					nfTop._editText2.setSelection(plainStr[1].length());
				}
			}else{
				nfTop._editText.setText(txt);		
				// The cursor goes to plainTextLength, which matches txt's length when the masking
				// produces one character per digit.
				nfTop._editText.setSelection(plainTextLength);
			}
		}
		
	    // 복호화되어 생성된 plain 배열 초기화	
		if(plain != null){
			for (int i = 0; i < plain.length; i++) {
				plain[i] = 0x00;
			}
		}
	}
	
	/**
	 * For "idCard" it returns two parts split at six characters; otherwise count single
	 * characters. For example count 4 and txt "*2" give {"*", "2", "", ""}, where out-of-range
	 * positions become "".
	 */
	private String[] plainSubstring(String txt, String check, int count){
		int txtLength = txt.length();
		String[] plainStr = null;
		
		if(!check.equals("idCard")){
			plainStr = new String[count];
			for(int i=0; i<count; i++){
				try {
					plainStr[i] = txt.substring(i, i + 1);
				} catch (StringIndexOutOfBoundsException e) {
					plainStr[i] = "";
				}			
			}
		}else{
			plainStr = new String[2];
			if( txtLength <= 6 ){
				plainStr[0] = txt;
				plainStr[1] = "";
			}else{
				plainStr[0] = txt.substring(0, 6);
				plainStr[1] = txt.substring(6);
			}
		}
		return plainStr;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		NFilterLOG.i("NFilterNUM","onConfigurationChanged(Configuration newConfig) ::"+newConfig.orientation);	
		
		onTopView();
		
		// The extra height gap of 7 applies only when small screens are supported and the layout
		// is SMALL; otherwise it is reset to 0, so a rotation cannot carry over an old gap.
		if(this.isSupportsScreenSmallScreens && dsManager.getScreenlayoutSize().equals("SMALL")){
			dsManager.setButtonSizeHeightGap(7);
		}else{
			dsManager.setButtonSizeHeightGap(0);
		}
		
		// With a custom display size the manager is reinitialised with the new orientation;
		// otherwise it is given the "activity" mode.
		if(customDisplaySize){
			dsManager.init("",newConfig.orientation);
		}else{
			dsManager.init("activity");
		}
		
		
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			orientationPortait();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			orientationLandscape();				
			break;
		default:
			break;
		}
		super.onConfigurationChanged(newConfig);
	}
	
	private void orientationPortait(){
		
		// The major version is the first character of the release string, so "4.4.2" gives 4, and
		// "10" gives 1.
		int version = Integer.parseInt(Build.VERSION.RELEASE.charAt(0)+"");		
		NFilterLOG.i("NFilterChar orientationPortait", "version >>>"+version);
		if(version == 3||(version == 4 && dsManager.getScreenlayoutSize().equals("XLARGE"))){
			if(isHoneycombFullscreen){
				nfTop.xlargeFullScreenOrientationPortait();	
			}else{
				nfTop.xlargeHalfScreenOrientation();
			}
		}else{
			nfTop.nomalOrientationPortait();	
		}
		// On SMALL screens the small-screen adjustment is applied after the normal or xlarge
		// portrait layout.
		if(dsManager.getScreenlayoutSize().equals("SMALL")){
			nfTop.smallOrientationPortait();
		}
		nfUtil.getResource(dsManager);
	}
	
	/**
	 * On version 3, or 4 with an XLARGE screen, the key grid is reconfigured with (3, 6) for full
	 * screen or (3, 8) for half screen; phones keep the sizes set in onCreate.
	 */
	private void orientationLandscape(){
		int version = Integer.parseInt(Build.VERSION.RELEASE.charAt(0)+"");
		NFilterLOG.i("NFilterChar orientationPortait", "version >>>"+version);
		if(version == 3 || (version == 4 && dsManager.getScreenlayoutSize().equals("XLARGE"))){
			if(isHoneycombFullscreen){
				dsManager.buttonSizeConfig(3, 6);
				nfTop.xlargeFullScreenOrientationLandscape();
			}else{
				dsManager.buttonSizeConfig(3, 8);
				nfTop.xlargeHalfScreenOrientation();
			}
		}else{
			// smart phone
			if(dsManager.getScreenlayoutSize().equals("SMALL")){
				nfTop.nomalOrientationLandscape();
				nfTop.smallOrientationLandscape();
			}else{
				nfTop.nomalOrientationLandscape();
			}
		}
		nfUtil.getResource(dsManager);
	}
	
	
	/**
	 * 데이터를 문자열로 암호화하는 함수
	 * @param iLen
	 * @param iPlain
	 * @return
	 */
	public String ReplaceEncrypt(int iLen, byte[] iPlain){
		String strTemp = "";
		String returnTemp = "";
		int iRet=0;
		char cRet[];
		for(int i = 0; i < iLen; i++){
			strTemp = new String(iPlain,0,iLen);
			iRet = strTemp.codePointAt(i) + (i + 5 + 129);
			cRet = Character.toChars(iRet);
			returnTemp = returnTemp + cRet[0];
		}
		return returnTemp;
	}
	
	/**
	 * 문자열을 데이터로 복호화하는 함수
	 * @param iPlain
	 * @return
	 */
	public String ReplaceDecrypt(byte[] iPlain){
		String strTemp = "";
		String returnTemp = "";
		int iRet = 0;
		char cRet[];
		
		iRet = 0;
		// The loop runs over plainTextLength, not over the array, so that field must equal the
		// number of encoded characters. Each code point is shifted back by i + 134 from the end;
		// for example 183 at index 0 and 185 at index 1 give "21", which the reverse below turns
		// into "12".
		for(int i = plainTextLength - 1; i >= 0; i--){
			strTemp = new String(iPlain);
			iRet = strTemp.codePointAt(i);
			iRet = iRet - (i + 5 + 129);
			cRet = Character.toChars(iRet);
			returnTemp = returnTemp + cRet[0];
		}
		
		StringBuffer str = new StringBuffer(returnTemp);
		str.reverse();
		return new String(str);
	}	
	
	public void setLocale(String localeName)
	{
		Locale myLocale = new Locale(localeName);
	    Locale.setDefault(myLocale);
	    Configuration myConfig = new Configuration();
	    myConfig.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(myConfig , getBaseContext().getResources().getDisplayMetrics());
	}
	
	/**
	 * App서비스의 Network상태 관련 함수...
	 */	
	public void checkWiFi(boolean isWifi){
		NFilterDataBase nFilterDataBase = null;
		boolean fileValue = true;
		
		try {		
			nFilterDataBase = new NFilterDataBase(this);
    		fileValue = nFilterDataBase.getFileValue();    		
    		NFilterLOG.i("NFilterNum checkWiFi()", "fileValue 1::" + fileValue);
		} catch (Exception e) {
			NFilterLOG.i("NFilterNum checkWiFi()", "<<nFilterDataBase Exception>>>>>>>>" );
			if(isWifi){
				fileValue = true;
				nFilterDataBase.setFileValue(fileValue);
				NFilterLOG.i("NFilterNum checkWiFi()", "fileValue (isWiFi) ::" + fileValue);
			}else{
				fileValue = false;	        		  			
				NFilterLOG.i("NFilterNum checkWiFi()", "fileValue (! isWiFi) ::" + fileValue);
			}
		}
		NFilterLOG.i("NFilterNum checkWiFi()", "fileValue 2::" + fileValue);
		if(fileValue){									
			NFilterConnectivityManager nFilterConnectivityManager = new NFilterConnectivityManager();
			Map<String, String> map = nFilterConnectivityManager.wifiConnectivity(this);
			if(map != null){
				NFilterAlert nFilterAlert = new NFilterAlert(this, "");
				nFilterAlert.defaultCreate(map);					
			}					
		}    		
	}
	
	@Override
	public void finish() {
		// static값 초기화
		NFilter.initalize();
		super.finish();
	}

	@Override
	public int getInputType() {

		// 0 is InputType.TYPE_NULL.
		return 0;
	}

	@Override
	public boolean onKeyDown(View view, Editable text, int keyCode,
			KeyEvent event) {

		// Reporting every key event as handled means this listener inserts nothing into the
		// Editable.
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

	@Override
	public void clearMetaKeyState(View view, Editable content, int states) {

		
	}
}
