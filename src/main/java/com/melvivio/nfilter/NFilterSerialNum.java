/*
 * Runs an activity that collects a serial or ID-card number through an on-screen keypad helper and
 * hands the captured value back to the caller as result extras. onCreate reads every setting from
 * the launching intent, fills a shared NFilterViewTO, builds the keypad helper and then calls
 * onConfigurationChanged itself, so that onTopView builds the top area (description, edit fields,
 * OK/Cancel) once and the layout matches the current orientation. Each keypad event arrives in
 * onNFilterClick, which stores the latest encrypted text, length, encrypted data and dummy data in
 * fields and redraws the masked display. The OK handler copies those fields into the result
 * intent; OK and Cancel both end in the overridden finish.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.view.View.OnClickListener;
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
import java.util.regex.Pattern;

/**
 * As a KeyListener, the class reports input type 0 (InputType.TYPE_NULL) and returns true from
 * every key callback, so any view using it as its key listener consumes hardware keys instead of
 * editing its text.
 */
public class NFilterSerialNum extends Activity implements NFilterOnClickListener, KeyListener {

    // activity variable
    private DisplaySizeManager dsManager = null;
    private String title = "";
    private String desc = "";
    private String descColor = null;
    private int descSize = 0;
    private String descSecond = "";
    private String descSecondColor = null;
    private int descSecondSize = 0;
    private Intent intent = null;
    private String packageName = "";
    private boolean leftField;
    private boolean rightField = false;
    private boolean isHoneycombFullscreen = true;
    private boolean isIDCardNum = false;
    /**
     * Holds the NFilterSerialNumUtil built in onCreate. It is asked for resources again after
     * every orientation change and reset before the activity returns a result.
     */
    NFilterCommonUtil nfUtil = null;
    private boolean isPlainData = false;
    private boolean isCustomDisplay = false;
    // wifi
    private boolean wifiEnabled = false;
    private boolean isSupportsScreenSmallScreens = true;
    private boolean isDeleting = false;
    private boolean isDroidx = false;
    private String bgColor = null;
    private String customLogoInfo = null;
    private boolean isCustomLogoLayout = false;
    
    
    /**
     * Masking mode used by onNFilterClick to choose between all stars, clear text and showing only
     * the last character. It can be overridden by the "masking" intent extra.
     */
    private int masking = NFilter.MASKING_DEFAULT;
    private int editViewSize = 0;
    private int editViewHeight = 0;    
    private int gravity = Gravity.LEFT;
    /**
     * Caller-supplied text that is passed back unchanged under the "txt" extra when OK is pressed.
     */
    private String txt = "";
    private String customEditViewLayout = "";
    /**
     * Ampersand-separated spec: a layout name followed by integers, for example "layout&3&4". When
     * non-empty it takes precedence over customEditViewLayout.
     */
    private String serialNumberEditView = "";
    /**
     * Number of characters the field accepts: 13 for ID-card mode, otherwise the "len" extra,
     * falling back to 18 when that extra is missing or not a number.
     */
    private int maxLength = 0;
    private boolean focusable = false;
    private boolean isOkCancelchange = false;
    private boolean isDynamicCustomLogoLayout = false;
    private Bitmap nfLogo = null;
    private String locale = null;
    

    private boolean customDisplaySize = false;
    private int customHeight = 0;
    private int customWidth = 0;
    /**
     * Built lazily by onTopView; a non-null value marks the top area as already built.
     */
    private NFilterSerialNumTopLayout nfTop = null;

    // 콜백변수
    String plainEncText = null;
    /**
     * Latest keypad state, written by onNFilterClick on each event and read by the OK handler when
     * the result intent is filled in.
     */
    String encData = "";
    String dummyData = null;
    int plainTextLength = 0;
    private byte[] fieldName = null;
    /**
     * Plain normal text reported by the callback; when it is non-null, the OK handler also returns
     * the decrypted value under "plainNormalTxt".
     */
    private String plainNormalData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();

        locale = intent.getStringExtra("locale");
        // The locale is applied before the window is set up so that the layout inflated below
        // resolves its strings in that locale.
        setLocale(locale);

        // requestWindowFeature must run before setContentView, which is why it comes ahead of the
        // layout lookup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        NFilterLOG.i("NFilterNum onCreate","===begin===");

        // 패키지 이름 받기 ( apk 설치된 패키지 )
        try {
            // The package name is needed for every getIdentifier lookup below, because layouts and
            // ids are resolved by name at run time.
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            packageName = info.packageName;
            if(packageName.equals("") && packageName.equals(null)) {
                NFilterLOG.i("NFilterSerialNum onCreate","NameNotFoundException null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            NFilterLOG.i("NFilterSerialNum onCreate","NameNotFoundException :" + e);
        }


        // setContentView를 해주기위해 layout의 ID값을 받아옴
        int layout_id  = getResources().getIdentifier("nfilter_num_serial_layout",
                "layout", packageName);
        // getIdentifier returns 0 when no resource has that name. The activity then returns with
        // no content view and no keypad.
        if ( layout_id == 0){
            NFilterLOG.i("NFilterSerialNum onCreate","not found layoutID");
            return;
        }
        else {
            NFilterLOG.i("NFilterSerialNum onCreate","layoutID ::"+layout_id);
            // id를 이용해 activity의 view를 set함
            setContentView(layout_id);
            NFilterLOG.i("NFilterSerialNum onCreate",":: setContentView( layoutID ) ::");
        }

        byte[] serverPublicKey = intent.getByteArrayExtra("serverPublickKey");
        String serverPublicKeyUrl = StringMisc.fixNull(intent.getStringExtra("serverPublickKeyURL"));
        String xmlurl = StringMisc.fixNull(intent.getStringExtra("xmlurl"));

        boolean isSupportsAnyDensity = intent.getBooleanExtra("supportsAnyDensity", true);
        NFilterLOG.i("NFilterSerialNum onCreate","isSupportsAnyDensity ::"+isSupportsAnyDensity);

        boolean isSupportsScreenLargeScreens = intent.getBooleanExtra("supportsScreenLargeScreens", true);
        NFilterLOG.i("NFilterSerialNum onCreate","isSupportsScreenLargeScreens ::"+isSupportsScreenLargeScreens);

        isSupportsScreenSmallScreens = intent.getBooleanExtra("supportsScreenSmallScreens", true);
        NFilterLOG.i("NFilterSerialNum onCreate","isSupportsScreenSmallScreens ::"+isSupportsScreenSmallScreens);


        // This local boolean only feeds the view settings. The same-named String field is set
        // later by the keypad callback.
        boolean plainNormalData = intent.getBooleanExtra("plainNormalData", false);
        isPlainData = intent.getBooleanExtra("plainData", false);

        customDisplaySize = intent.getBooleanExtra("customDisplaySize", false);
        customHeight = intent.getIntExtra("customHeight", 0);
        customWidth = intent.getIntExtra("customWidth", 0);

        isIDCardNum = intent.getBooleanExtra("idCardNum", false);

        String name = intent.getStringExtra("name");
        isCustomDisplay = intent.getBooleanExtra("customDisplay", false);
        isCustomLogoLayout = intent.getBooleanExtra("customlogoLayout", false);
        NFilterLOG.i("NFilterSerialNum onCreate","isCustomLogoLayout :" + isCustomLogoLayout);
        title = StringMisc.fixNull(intent.getStringExtra("title"));
        NFilterLOG.i("NFilterSerialChar onCreate","title :" + title);

        desc = StringMisc.fixNull(intent.getStringExtra("desc"));

        descColor = StringMisc.fixNull(intent.getStringExtra("descColor"));
        NFilterLOG.i("NFilterSerialNum onCreate","descColor :: " + descColor);

        descSize = intent.getIntExtra("descSize", 0);

        descSecond = StringMisc.fixNull(intent.getStringExtra("descSecond"));

        descSecondColor = StringMisc.fixNull(intent.getStringExtra("descSecondColor"));
        NFilterLOG.i("NFilterSerialNum onCreate","descSecondColor :: " + descSecondColor);

        descSecondSize = intent.getIntExtra("descSecondSize", 0);

        isDroidx = intent.getBooleanExtra("DroidX", false);
        NFilterLOG.i("NFilterSerialChar onCreate","isDroidx :" + isDroidx);

        // When the "DroidX" extra is set, DroidxRooting is started here with true and called again
        // with false in the OK handler.
        if(isDroidx) {
            DroidxRooting droidx = new DroidxRooting(this);
            droidx.rooting(true);
        }

        focusable = intent.getBooleanExtra("focusable", false);

        String lens = "";
        maxLength = 0;
        // ID-card mode ignores "len". Otherwise "" gives 18 and "6" gives 6, while "abc" throws
        // NumberFormatException and falls back to 18.
        if (isIDCardNum) {
            maxLength = 13; // 주민등록번호이면 13개로 고정 시킴.
        } else {
            lens = StringMisc.fixNull(intent.getStringExtra("len"));// 입력 자리수.

            if(lens.equals("")) {
                maxLength = 18;
                NFilterLOG.i("NFilterSerialNum onCreate","not found maxLength :"+maxLength);
            }
            else {
                try { maxLength = Integer.parseInt(lens); } catch (NumberFormatException e) { maxLength = 18; }
                NFilterLOG.i("NFilterSerialNum onCreate","maxLength :"+maxLength);
            }
        }

        leftField = intent.getBooleanExtra("leftField", false);
        NFilterLOG.i("NFilterSerialNum onCreate","leftField ::"+leftField);

        rightField = intent.getBooleanExtra("rightField", false);
        NFilterLOG.i("NFilterSerialNum onCreate","rightField ::"+rightField);

        isHoneycombFullscreen = intent.getBooleanExtra("honeycombFullscreen", true);
        NFilterLOG.i("NFilterSerialNum onCreate","isHoneycombFullscreen ::"+isHoneycombFullscreen);

        // wifi
        boolean isWiFi = intent.getBooleanExtra("isWifi", false);
        wifiEnabled = intent.getBooleanExtra("wifiEnabled", false);

        // The Wi-Fi check runs only when the caller enables it. isWiFi is passed on as the
        // fallback value for when the stored setting cannot be read.
        if (wifiEnabled) {
            checkWiFi(isWiFi);
        }

        // masking option
        String strMasking = StringMisc.fixNull(intent.getStringExtra("masking"));
        NFilterLOG.i("NFilterSerialChar onCreate","masking :: " + strMasking);
        // An empty extra keeps NFilter.MASKING_DEFAULT; any other value is parsed as an integer
        // mode.
        if(!strMasking.equals("")) {
            masking = Integer.parseInt(strMasking);
        }

        bgColor = StringMisc.fixNull(intent.getStringExtra("bgColor"));
        NFilterLOG.i("NFilterSerialNum onCreate","bgColor :: " + bgColor);

        customLogoInfo = StringMisc.fixNull(intent.getStringExtra("customlogo"));
        NFilterLOG.i("NFilterSerialNum onCreate","customLogInfo ::"+customLogoInfo);

        editViewSize = intent.getIntExtra("editViewSize", 0);

        editViewHeight = intent.getIntExtra("editViewHeight", 0);

        gravity = intent.getIntExtra("gravity", Gravity.LEFT);

        isOkCancelchange = intent.getBooleanExtra("okCancelChange", true);

        isDynamicCustomLogoLayout = intent.getBooleanExtra("DynamicCustomLogoLayout", false);

        nfLogo = ((Bitmap) intent.getParcelableExtra("nfLogo"));

        txt = StringMisc.fixNull(intent.getStringExtra("txt"));
        NFilterLOG.i("NFilterSerialChar onCreate","txt :: " + txt);

        customEditViewLayout = StringMisc.fixNull(intent.getStringExtra("editViewLayout"));
        
        serialNumberEditView = StringMisc.fixNull(intent.getStringExtra("serialNumberEditView"));

        // A single settings object collects the key sources, field name, length, masking and run
        // mode, and it is handed to the keypad helper below. The key URL is applied after the XML
        // URL, so when both are given the later call is the one that takes effect.
        NFilterViewTO nfilterViewTO_common = new NFilterViewTO();
        try {
            if (!xmlurl.equals("")) {
                nfilterViewTO_common.setServerXMLPublickKey(xmlurl);
            }
        } catch (Exception e2) {
        }

        try {
            if (serverPublicKey.length != 0 && serverPublicKey != null) {
                nfilterViewTO_common.setServerPublickKey(serverPublicKey);
            }
        } catch (Exception e2) {
        }

        try {
            if (!serverPublicKeyUrl.equals("")) {
                nfilterViewTO_common.setServerXMLPublickKey(serverPublicKeyUrl);
            }
        } catch (Exception e2) {
        }

        // The field name is stored as bytes, and the callback later turns it back into a String
        // for the "name" result extra.
        if (name != null) {
            nfilterViewTO_common.setFieldName(name.getBytes());
        }

        nfilterViewTO_common.setPlainNormalData(plainNormalData);

        // In ID-card mode maxLength is already 13, so both branches set the same length.
        if (isIDCardNum) {
            nfilterViewTO_common.setMaxLength(13);
        } else {
            nfilterViewTO_common.setMaxLength(maxLength);
        }
        nfilterViewTO_common.setIDCardNum(isIDCardNum);
        nfilterViewTO_common.setRunMode("activity");
        nfilterViewTO_common.setMasking(masking);
        
        // 해상도 관련 Manager
        if (customDisplaySize) {
            // 사용자 높이, 넓이 지정
            dsManager = new DisplaySizeManager(this, customDisplaySize, customHeight, customWidth);
        } else {
            dsManager = new DisplaySizeManager(this);
        }

        // Three layouts: LARGE screens with all three support flags off get the (3, 5)
        // configuration; SMALL screens that allow small screens get a height gap of 7 and (3, 4);
        // everything else gets (3, 4).
        if (!isSupportsScreenSmallScreens && !isSupportsAnyDensity && !isSupportsScreenLargeScreens && 
                dsManager.getScreenlayoutSize().equals("LARGE")) {
            dsManager.buttonSizeConfig(3, 5);
        } else if (isSupportsScreenSmallScreens && dsManager.getScreenlayoutSize().equals("SMALL")) {
            dsManager.setButtonSizeHeightGap(7);
            dsManager.buttonSizeConfig(3, 4);
        } else {
            dsManager.buttonSizeConfig(3, 4);
        }
        
        nfUtil = new NFilterSerialNumUtil(this, packageName, nfilterViewTO_common);
        // When the helper cannot load its resources, onCreate stops here. Listeners are attached
        // only after the resources load.
        if (!nfUtil.getResource(dsManager)) {
            return;
        } else {
        	nfUtil.nFilterAddListener();
        }

        // The root view is shown with a transparent, non-clickable background, and its own top
        // section is hidden because onTopView supplies the top area instead.
        View rootView = findViewById( getResources().getIdentifier("nf_serial_num_activity", "id", packageName) );
        rootView.setVisibility(View.VISIBLE);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        rootView.setClickable(false);
        rootView.findViewById( getResources().getIdentifier("nf_fun_serial_top", "id", packageName) ).setVisibility(View.GONE);
                                 
        // Calling the configuration handler directly builds the top view and lays out keys for the
        // starting orientation. This runs the same path a later rotation takes.
        onConfigurationChanged( getResources().getConfiguration() );
    }
    
    /**
     * 텍스트 에디트뷰 및 커스텀 로고레이아웃 셋팅
     */
    private void onTopView() {
        
        // Later configuration changes call this again, and this guard keeps the top layout and its
        // listeners from being built twice.
        if (nfTop != null) return;
        
        nfTop = new NFilterSerialNumTopLayout(this, packageName);
        nfTop.title = title;

        NFilterLOG.i("NFilterNum onTopView()", 
                "descSize >>> " + descSize + " / editViewHeight >>> " + editViewHeight + " / gravity >>> " + gravity);
        nfTop.descSize = descSize;
        nfTop.descSecond = descSecond;
        nfTop.descSecondColor = descSecondColor;
        // A zero size means none was given, and the layout's own default is kept.
        if (descSecondSize != 0) {
            nfTop.descSecondSize = descSecondSize;
        }
        nfTop.editViewSize = editViewSize;
        nfTop.editViewHeight = editViewHeight;
        nfTop.gravity = gravity;
        nfTop.isOkCancelChange = isOkCancelchange;
        nfTop.isDynamicCustomLogoLayout = isDynamicCustomLogoLayout;
        nfTop.nfLogo = nfLogo;
        
        
        NFilterLOG.i("NFilterNum onTopView()", "customEditViewLayout >> " + customEditViewLayout);
        NFilterLOG.i("NFilterNum onTopView()", "serialNumberEditView >> " + serialNumberEditView);
        // Example: "keys&3&4" gives the layout name "keys", the input array [3, 4] and a count
        // equal to maxLength. A spec with no ampersand gives an empty input array.
        if (serialNumberEditView != null && !serialNumberEditView.equals("")) {
            Pattern p = Pattern.compile("&");
            String[] tokens = p.split(serialNumberEditView);
            nfTop.serialNumberEditViewLayoutName = tokens[0];
            nfTop.serialNumberEditViewLayoutCount = maxLength;
            int[] serialNumberEditViewLayoutInput = new int[tokens.length - 1];
            for (int i = 0; i < serialNumberEditViewLayoutInput.length; i++) {
                serialNumberEditViewLayoutInput[i] = Integer.parseInt(tokens[i + 1]);
            }
            nfTop.serialNumberEditViewLayoutInput = serialNumberEditViewLayoutInput;
        } else {
            // Used only when no serial spec is given; each character then gets its own edit field,
            // maxLength in total.
            if (customEditViewLayout != null && !customEditViewLayout.equals("")) {
                nfTop.customEditViewLayoutName = customEditViewLayout;
                nfTop.customEditViewLayoutCount = maxLength;
            }
        }
        
        nfTop.isCustomDisplay = isCustomDisplay;
        nfTop.isCustomLogoLayout = isCustomLogoLayout;
        nfTop.isIDCardNum = isIDCardNum;

        // bgColor
        if (bgColor != null) {
            nfTop.bgColor = bgColor;
        }

        if (descColor != null) {
            nfTop.descColor = descColor;// 설명 문구 색상 설정
        }

        // customLogo
        if (!customLogoInfo.equals("")) {
            nfTop.customLogoInfo = customLogoInfo;
        }

        nfTop.focusable = focusable;

        // init must run after every setting above is copied, because it builds the views from
        // those values, and the buttons and description it creates are used just below.
        nfTop.init();

        nfTop._tv_desc.setText(desc);
        nfTop._ok_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                NFilterLOG.i("NFilterSerialNum nfTop._ok_btn","onClick(View v) >>>>>>>>>>>>>>>>>>");
                NFilterLOG.i("NFilterSerialNum nfTop._ok_btn","plainTextLength :: " + plainTextLength);

                if(isDroidx) {
                    DroidxRooting droidx = new DroidxRooting(NFilterSerialNum.this);
                    droidx.rooting(false);
                }
                
                // With no digits entered the OK press does nothing, so the activity stays open.
                if (plainTextLength != 0) {
                	
                    byte[] plainTextBuf = null;
                    nfUtil.reset();
                    // The result goes into the launching intent. "plaintxt" is set here and then
                    // replaced just below by either the decrypted text (plainData mode) or the
                    // encrypted text.
                    intent.putExtra("plaintxt", plainEncText);
                    if (plainNormalData != null) {

                        plainTextBuf = NFilterUtills.getInstance().decrypt(plainEncText);

                        intent.putExtra("plainNormalTxt", new String(plainTextBuf));
                    }

                    NFilterLOG.i("NFilterSerialNum nfTop._ok_btn","isPlainData :: " + isPlainData);

                    if (isPlainData) {
                        NFilterLOG.i("NFilterSerialNum nfTop._ok_btn","isPlainData(true)");
                        intent.putExtra("plaintxt",new String(NFilterUtills.getInstance().decrypt(plainEncText)));
                    }
                    else {
                        NFilterLOG.i("NFilterSerialNum nfTop._ok_btn","isPlainData(false)");
                        intent.putExtra("plaintxt", plainEncText);
                    }
                    
                    intent.putExtra("encdata", encData);
                    intent.putExtra("plaintxtlength", plainTextLength);
                    intent.putExtra("dummydata", dummyData);

                    if (fieldName != null) {
                        intent.putExtra("name", new String(fieldName));
                    }
                    
                    intent.putExtra("txt", txt);

                    // The result is set before finish so the caller receives RESULT_OK with every
                    // extra above.
                    setResult(RESULT_OK, intent);

                    NFilterLOG.i(" "," ");
                    NFilterLOG.i(" "," ");
                    NFilterLOG.i(" "," ");
                    NFilterLOG.i("NFilterSerialNum nfTop._ok_btn",
                            "=================intent===============");
                    NFilterLOG.i("NFilterSerialNum nfTop._ok_btn",
                            "plaintxtlength :: " + intent.getIntExtra("plaintxtlength", 0));
                    NFilterLOG.i(" "," ");
                    NFilterLOG.i(" "," ");
                    NFilterLOG.i(" "," ");

                    finish();
                }
            }
        });
        // Cancel clears the helper and returns the launching intent unchanged with
        // RESULT_CANCELED.
        nfTop._cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nfUtil.reset();
                Intent intent = getIntent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        // The settings icon is shown only in Wi-Fi mode, and its alert uses dialog layout and view
        // ids resolved once here and captured by the click listener.
        if (wifiEnabled) {
            final int layoutID = getResources().getIdentifier("nfilter_dialog_layout", "layout", 
                    packageName);
            final int viewID = getResources().getIdentifier("nf_dialog_root", "id", packageName);
            ImageView wifiSettingImage = ((ImageView) findViewById(getResources()
                    .getIdentifier("nf_num_network_setting", "id", packageName)));
            wifiSettingImage.setVisibility(View.VISIBLE);
            wifiSettingImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    NFilterAlert alert = new NFilterAlert(NFilterSerialNum.this, packageName);
                    Map<String, String> alertMessage = new HashMap<String, String>();
                    alertMessage.put("layoutID", String.valueOf(layoutID));
                    alertMessage.put("viewID", String.valueOf(viewID));
                    alertMessage.put("title", "가상키보드 WiFi 사용 설정");
                    alertMessage.put("ok", "확인");
                    alertMessage.put("cancel", "취소");
                    alert.wifiCreate(alertMessage);
                }
            });
        }

        // leftField wins when both flags are set. When neither is set, the top layout's own
        // defaults are kept.
        if (this.leftField) {
            nfTop.leftField = true;
            nfTop.rightField = false;
        } else if (this.rightField) {
            nfTop.leftField = false;
            nfTop.rightField = true;
        }
    }
    
    // 콜백 값
    @Override
    public void onNFilterClick(NFilterTO callbackTransfer_num) {
        // Called with the keypad's current state after each key event. The values stored in fields
        // here are what the OK handler returns.
        String plainText = "";
        byte[] plainTextBuf = null;
        plainTextLength = callbackTransfer_num.getPlainLength();
        plainEncText = callbackTransfer_num.getPlainData();//plain_enc

        plainNormalData = callbackTransfer_num.getPlainNormalData();
        isDeleting = callbackTransfer_num.isDeleting();
        fieldName = callbackTransfer_num.getFieldName();
        if (plainEncText != null) {
            plainTextBuf = NFilterUtills.getInstance().decrypt(plainEncText);//복호화 값
            dummyData = callbackTransfer_num.getDummyData();

            // Masking example for digits "123" (length 3): all-masking or deleting gives "***",
            // MASKING_NON gives "123", and any other mode gives "**3". A single digit is always
            // shown as is in that last mode.
            if ( masking == NFilter.MASKING_ALL || isDeleting ) {
                for(int i=0;i<plainTextLength;i++){
                    plainText += "*";
                }
            } else if ( masking == NFilter.MASKING_NON )  {
                plainText = new String(plainTextBuf);
            } else {
                if ( plainTextLength == 1 ) {
                	plainText += new String(plainTextBuf);
                } else {
                	if (masking != NFilter.MASKING_NON ) {
                		for (int i = 0; i < plainTextLength; i++) {
                			plainText += (i == plainTextLength - 1) ? new String(plainTextBuf, plainTextLength - 1, 1) : "*";
                		}
                	} else {
                		plainText += new String(plainTextBuf, plainTextLength - 1, 1);
                	}
                }
            }
        }

        encData = callbackTransfer_num.getEncData();

        // Three display targets: the serial layout and the custom layout each spread one character
        // per field, while the default layout uses one field, or two in ID-card mode.
        if (serialNumberEditView != null && !serialNumberEditView.equals("")) {
            
            String[] plainTexts = plainSubstring(plainText, "", maxLength);
            
            if (plainTexts != null) {
                for (int i = 0; i < plainTexts.length; i++) {
                    nfTop.customEditText[i].setText(plainTexts[i]);
                }
            }
        } else {
            if (customEditViewLayout != null && !customEditViewLayout.equals("")) {
                
                String[] plainTexts = plainSubstring(plainText, "", maxLength);
                
                if (plainTexts != null) {
                    for (int i = 0; i < plainTexts.length; i++) {
                            nfTop.customEditText[i].setText(plainTexts[i]);
                    }
                }
            } else {
                if (isIDCardNum) {
                    // ID-card text is split after six characters. The cursor goes to the end of
                    // the first field until the second part has text, then moves to the second
                    // field.
                    String[] plainTexts = plainSubstring(plainText, "idCard", 2);
                    nfTop._editText.setText(plainTexts[0]);
                    nfTop._editText2.setText(plainTexts[1]);

                    if (plainTexts[1] == "") {
                        if (focusable) {
                            nfTop._editText.requestFocus();
                            nfTop._editText.setFocusable(true);
                        }
                        nfTop._editText.setSelection(plainTexts[0].length());
                    } else {
                        if (focusable) {
                            nfTop._editText2.requestFocus();
                        }
                        nfTop._editText2.setSelection(plainTexts[1].length());
                    }
                } else {
                    nfTop._editText.setText(plainText);
                    // The cursor goes after the last shown character; the masked text has the same
                    // length as the input.
                    nfTop._editText.setSelection(plainTextLength);
                }
            }
        }
        
        // The decrypted bytes are overwritten with zeros once the display text is built, so the
        // clear value does not stay in this array.
        if (plainTextBuf != null) {
            for (int i = 0; i < plainTextBuf.length; i++) {
                plainTextBuf[i] = 0x00;
            }
        }
    }
    
    // String ==> String[] 변환
    private String[] plainSubstring(String plainText, String check, int maxCount) {
        
        int plainTextLen = plainText.length();
        String[] plainTexts = null;
        if (!check.equals("idCard")) {
            plainTexts = new String[maxCount];
            for (int i = 0; i < maxCount; i++) {
                try {
                    plainTexts[i] = plainText.substring(i, i+1);
                } catch (StringIndexOutOfBoundsException e) {
                    plainTexts[i] = "";
                }
            }
        } else {
            plainTexts = new String[2];
            if (plainTextLen <= 6) {
                plainTexts[0] = plainText;
                plainTexts[1] = "";
            } else {
                plainTexts[0] = plainText.substring(0, 6);
                plainTexts[1] = plainText.substring(6);
            }
        }

        return plainTexts;
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs once from onCreate and again on each configuration change the activity handles
        // itself. The button height gap is reset here before the size manager is initialised
        // again.
        NFilterLOG.i("NFilterSerialNUM", "onConfigurationChanged(Configuration newConfig) ::"+newConfig.orientation);

        this.onTopView();

        if (isSupportsScreenSmallScreens && dsManager.getScreenlayoutSize().equals("SMALL") ) {
            dsManager.setButtonSizeHeightGap(7);
        } else {
            dsManager.setButtonSizeHeightGap(0);
        }

        // With a custom display size the orientation is passed in explicitly. Otherwise the
        // manager is initialised in "activity" mode.
        if (customDisplaySize) {
            dsManager.init("",newConfig.orientation);
        } else {
            dsManager.init("activity");
        }

        // Only landscape and portrait are handled; any other orientation value leaves the current
        // layout as it is.
        switch(newConfig.orientation) {

            case Configuration.ORIENTATION_LANDSCAPE:
                orientationLandscape();
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                orientationPortait();
                break;
        }

        super.onConfigurationChanged(newConfig);
    }


    private void orientationPortait() {
        // Only the first character of the release string is read, so "4.4" gives 4. Because &&
        // binds tighter than ||, version 3 takes the XLARGE path on any screen size, while version
        // 4 takes it only on XLARGE screens.
        Integer apiversion = Integer.parseInt(new StringBuilder().append(Build.VERSION.RELEASE.charAt(0)).toString());
        NFilterLOG.i("NFilterSerialChar orientationPortait","version >>>"+apiversion);

        if(apiversion == 3 || apiversion == 4 && dsManager.getScreenlayoutSize().equals("XLARGE") ) {
            if(isHoneycombFullscreen) {
                nfTop.xlargeFullScreenOrientationPortait();
            } else {
                nfTop.xlargeHalfScreenOrientation();
            }
        }else {
            nfTop.nomalOrientationPortait();
        }

        if (dsManager.getScreenlayoutSize().equals("SMALL")) {
            nfTop.smallOrientationPortait();
        }
        // The keypad resources are loaded again after the top area is rearranged, so the key sizes
        // follow the new layout.
        nfUtil.getResource(dsManager);
    }

    private void orientationLandscape() {
        Integer apiversion = Integer.parseInt(new StringBuilder().append(Build.VERSION.RELEASE.charAt(0)).toString());
        NFilterLOG.i("NFilterSerialChar orientationPortait","version >>>"+apiversion);

        if(apiversion == 3 || apiversion == 4 && dsManager.getScreenlayoutSize().equals("XLARGE") ) {
            if(isHoneycombFullscreen) {
                // XLARGE full-screen and half-screen landscape use different button
                // configurations, and both are set before the helper reloads its resources below.
                dsManager.buttonSizeConfig(3, 6);
                nfTop.xlargeFullScreenOrientationLandscape();
            } else {
                dsManager.buttonSizeConfig(3, 8);
                nfTop.xlargeHalfScreenOrientation();
            }
        } else {
            if (dsManager.getScreenlayoutSize().equals("SMALL")) {
                nfTop.nomalOrientationLandscape();
                nfTop.smallOrientationLandscape();
            } else {
                nfTop.nomalOrientationLandscape();
            }
        }
        nfUtil.getResource(dsManager);
    }
    
    
    /**
     * Shifts each of the first plainTextLen code points of dummydata by its index plus 134. For
     * example, byte 65 at index 0 becomes code point 199.
     */
    public String ReplaceEncrypt(int plainTextLen, byte[] dummydata) {
        String plainText = "";

        for(int i = 0; i < plainTextLen; i++) {
            int charValue = new String(dummydata,0,plainTextLen).codePointAt(i) + i + 5 + 129;
            char[] cc = Character.toChars(charValue);
            plainText += cc[0];
        }
        return plainText;
    }

    /**
     * Reverses ReplaceEncrypt by subtracting index plus 134 from each code point, reading from the
     * last of plainTextLength positions down to the first and reversing the result at the end.
     * plainTextLength must therefore already hold the current length.
     */
    public String ReplaceDecrypt(byte[] dummydata) {
    	int i = plainTextLength-1;
        String plainText = "";

        while(i >= 0) {
            int charValue = new String(dummydata).codePointAt(i) - (i + 5 + 129);
            char[] cc = Character.toChars(charValue);
            plainText += cc[0];
            i--;
        }

        StringBuffer sb = new StringBuffer(plainText);
        plainText = new String(sb.reverse());
        return plainText;
    }

    /**
     * The stored setting decides whether the Wi-Fi warning is checked. When reading it throws,
     * isWiFi decides instead and a true value is written back. An alert appears only when the
     * connectivity manager returns a non-null message map.
     */
    public void checkWiFi(boolean isWiFi) {

        NFilterDataBase nFilterDataBase = null;
        Boolean fileValue = true;
        try {
            nFilterDataBase = new NFilterDataBase(this);
            fileValue =  nFilterDataBase.getFileValue();
            NFilterLOG.i("NFilterSerialNum checkWiFi()","fileValue 1::"+fileValue);
        }catch(Exception e) {
            NFilterLOG.i("NFilterSerialNum checkWiFi()","<<nFilterDataBase Exception>>>>>>>>");
            
            if (isWiFi) {
                nFilterDataBase.setFileValue(true);
                fileValue = true;
                NFilterLOG.i("NFilterSerialNum checkWiFi()","fileValue (isWiFi) ::"+ fileValue );
            } else {
                fileValue = false;
                NFilterLOG.i("NFilterSerialNum checkWiFi()","fileValue (! isWiFi) ::"+ fileValue );
            }
        }
        NFilterLOG.i("NFilterSerialNum checkWiFi()","fileValue 2::"+fileValue);

        if(fileValue) {
            Map<String, String> wifiWarning = new NFilterConnectivityManager().wifiConnectivity(this);
            if (wifiWarning != null) {
                NFilterAlert alert = new NFilterAlert(NFilterSerialNum.this, "");
                alert.defaultCreate(wifiWarning);
            }
        }
    }
    
    
    /**
     * 앱의 기본 언어 설정을 변경한다.
     * 
     * @param lang 언어 {@link Locale}
     */
    public void setLocale(String lang) {
        // Changes the process-wide default locale and the base resources' configuration, so
        // resources loaded afterwards use the given language.
        Locale loc = new Locale(lang);
        Locale.setDefault(loc); 
        Configuration config = new Configuration(); 
        config.locale = loc; 
        getBaseContext().getResources().updateConfiguration(config, getBaseContext() 
                .getResources().getDisplayMetrics()); 
    }
    
    
    /**
     * OK and Cancel both reach this override, so NFilter.initalize runs before every close started
     * through finish.
     */
    @Override public void finish() {
        NFilter.initalize();
        super.finish();
    }
    
    @Override
    public int getInputType() {
        // 0 equals InputType.TYPE_NULL.
        return 0;
    }

    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
        // Returning true marks the key as handled, so it never changes the Editable.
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
