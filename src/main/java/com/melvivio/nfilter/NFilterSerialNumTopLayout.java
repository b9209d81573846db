/*
 * Builds the header of a serial-number keypad screen on top of views that already exist in the
 * host Activity, finding each view by resource name through getIdentifier with the given package
 * name. init() reads the protected configuration fields (colors, sizes, logo string, custom
 * edit-view names, focus and ID-card flags), caches view references in the private fields and
 * chooses which input fields are shown. The orientation and size methods then change margins,
 * heights, gravity and visibility of those cached views. They dereference the references that
 * init() stores, so init() has to run before any of them.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.StringMisc;

/**
 * 일련번호 키패드를 위한 class<br>
 * 지정한 Activity에서 등록한 id에 해당하는 뷰객체를 가져와서 데이터와 조작을 가능하게 한다.<br>
 */
public class NFilterSerialNumTopLayout {

	/**
	 * Cast from the constructor's Context and used for every findViewById, getResources and
	 * getSystemService call, so it must be the Activity whose content holds the keypad views.
	 */
	private Activity act = null;
	
    /**
     * Package against which every id and drawable name is resolved by getIdentifier.
     */
    private String packageName = "";
    
	protected EditText _editText;
	/**
	 * Looked up only when isIDCardNum is set; otherwise init hides it if an earlier lookup left it
	 * non-null.
	 */
	protected EditText _editText2 = null;
	protected ImageButton _ok_btn = null, _cancel_btn = null;
	protected TextView _tv_desc = null;
	/**
	 * Passed to Color.parseColor, so it needs a format that method accepts, such as "#RRGGBB";
	 * null or empty keeps the layout's color.
	 */
	protected String descColor = null;
	/**
	 * Zero keeps the layout's text size; any other value goes to TextView.setTextSize, which reads
	 * it as sp.
	 */
	protected int descSize = 0;
	/**
	 * Stays null unless descSecond is non-empty when init runs, which is why every layout method
	 * null-checks it.
	 */
	protected TextView _tv_desc_second = null;
	protected String descSecond = null;
	protected String descSecondColor = null;
	protected int descSecondSize = 0;
	protected TextView _tv_descSecond = null;
	/**
	 * A non-empty title shows the logo title text and centers the logo row.
	 */
	protected String title = null;
	/**
	 * The following view references are filled once by init and reused by the layout methods.
	 */
	private RelativeLayout _rl_num_layout = null;
	private LinearLayout _ll_top_parent_layout = null;
	private LinearLayout _ll_num_activity = null, _ll_top_layout = null, _ll_inputbox_layout = null, _ll_num_logo = null, _ll_num_okcancel_layout = null;

	/**
	 * Turns on the second edit field and the bar view between the two fields, with paired margins
	 * in each layout method.
	 */
	protected boolean isIDCardNum = false;
	private ImageView _idCard_bar = null;
	
	/**
	 * When set, the layout methods skip their margin and size changes and leave the custom
	 * layout's own values.
	 */
	protected boolean isCustomDisplay = false;
	/**
	 * When set, the root is painted with this color and the first key row's top margin is cleared.
	 */
	protected String bgColor = null;
	/**
	 * Comma-separated entries read by position: 0 logo drawable name, 1 logo top and bottom
	 * margin, 2 color of the line under the logo, 3 OK button drawable, 4 cancel button drawable.
	 */
	protected String customLogoInfo = null;
	
	/**
	 * Only consulted when customLogoInfo is null or empty; it swaps the standard logo row for the
	 * custom logo layout.
	 */
	protected boolean isCustomLogoLayout = false;
	/**
	 * Swaps the left and right button margins in the portrait layouts.
	 */
	protected boolean isOkCancelChange = false;
	/**
	 * With nfLogo non-null, the custom logo image is replaced by that bitmap.
	 */
	protected boolean isDynamicCustomLogoLayout = false;
	protected Bitmap nfLogo = null;
	
	/**
	 * Filled by whichever custom or serial-number branch runs in init; stays null when the single
	 * default edit field is used.
	 */
	protected EditText customEditText[] = null;
	protected int editViewSize = 0;
	/**
	 * A non-zero value overrides every height passed to setEditTextParam.
	 */
	protected int editViewHeight = 0;
	protected int gravity = Gravity.LEFT;
	/**
	 * Fields are found by the ids name_0 through name_(count-1).
	 */
	protected String customEditViewLayoutName = "";
	protected int customEditViewLayoutCount = 0;
	/**
	 * Together with the two fields below, selects fields by 1-based positions: entry k maps to id
	 * name_(k-1), so input {1,3} with count 2 picks name_0 and name_2. The array needs at least
	 * count entries.
	 */
	protected String serialNumberEditViewLayoutName = "";
	protected int serialNumberEditViewLayoutCount = 0;
	protected int[] serialNumberEditViewLayoutInput = null;
	
	/**
	 * Decides whether the default fields can take focus or are set to TYPE_NULL.
	 */
	protected boolean focusable = false;
	
	/**
	 * Taken from the tag of the keypad activity view; the value "bigfont" adds extra top margins
	 * in the small layouts.
	 */
	private String layoutVersion = "";
	
	/**
	 * 입력 필드 터치 시 소프트 키보드를 숨기기 위한 핸들러
	 */
	private Handler handler = new Handler();
	/**
	 * Choose the dot image placement in the xlarge full-screen layouts; leftField is tested first
	 * and wins when both are set.
	 */
	protected boolean leftField = false, rightField = false;
	
	/**
	 * 생성자
	 * 
	 * @param context 일련번호 키패드가 표시될 지정한 Activity Context
	 * @param packageName 일련번호 키패드가 표시될 지정한 Activity 패키지명
	 */
	public NFilterSerialNumTopLayout(Context context, String packageName) {
		// Throws ClassCastException if the Context is not an Activity.
		this.act = (Activity) context;
		this.packageName = packageName;
	}
	
	/**
	 * 일련번호 키패드 UI 설정
	 */
	public void init()
	{
		NFilterLOG.i("NFilterSerialNumTopLayout", "init");
		
		// Once a run has found the top layout, later calls return at once, so configuration fields
		// changed after that are not applied by init.
		if(_ll_top_layout != null)
		{
			return;
		}
		this._rl_num_layout = (RelativeLayout) act.findViewById(act.getResources().getIdentifier("nf_num_serial_layout", "id", packageName));
		
		// bgColor is handled first: the first key row loses its top margin and the root layout
		// takes the color.
		if(bgColor != null && !bgColor.equals("")) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_key_row_serial1", "id", packageName))).getLayoutParams();
			layoutParams.topMargin = 0;
			((LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_key_row_serial1", "id", packageName))).setLayoutParams(layoutParams);
			this._rl_num_layout.setBackgroundColor(Color.parseColor(bgColor));
		}
		this._ll_num_activity = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_serial_num_activity", "id", packageName));
		// The tag is cast to String, so a tag of any other type throws here.
		layoutVersion = StringMisc.fixNull((String)_ll_num_activity.getTag());
		NFilterLOG.i("NFilterCharTopLayout init", "layout Version ::" + layoutVersion);
		this._ll_top_parent_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_serial_num_top_parent_layout", "id", packageName));
		this._ll_top_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_serial_num_top_layout", "id", packageName));
		this._ll_inputbox_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_serial_num_inputbox_layout", "id", packageName));
		this._ll_num_okcancel_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_serial_num_okcancel_layout", "id", packageName));
		this._tv_desc = (TextView)act.findViewById(act.getResources().getIdentifier("nf_serial_num_desc", "id", packageName));

		if(descColor != null && !descColor.equals("")) this._tv_desc.setTextColor(Color.parseColor(descColor));
		if(this.descSize != 0) {
			NFilterLOG.i("NFilterSerial_NumTopLayout init()", "descSize >>> " + this.descSize);
			this._tv_desc.setTextSize(this.descSize);
		}

		// The second description view is looked up, filled, centered and shown only when there is
		// text for it.
		if(this.descSecond != null && !this.descSecond.equals(""))
		{
			_tv_desc_second = (TextView) act.findViewById(act.getResources().getIdentifier("nf_serial_num_desc_second", "id", packageName));
			_tv_desc_second.setText(this.descSecond);
			_tv_desc_second.setGravity(Gravity.CENTER);
			_tv_desc_second.setVisibility(View.VISIBLE);
			if(this.descSecondColor != null && !this.descSecondColor.equals("")) _tv_desc_second.setTextColor(Color.parseColor(descSecondColor));
			if(descSecondSize != 0) _tv_desc_second.setTextSize(descSecondSize);
		}

		// The default field is always looked up because every branch below either hides or
		// configures it, and the layout methods size it.
		_editText = (EditText) act.findViewById(act.getResources().getIdentifier("nf_serial_num_editText", "id", packageName));
		
		NFilterLOG.i("NFilterSerialNumTopLayout", "customEditViewLayoutName >>> " + this.customEditViewLayoutName);
		NFilterLOG.i("NFilterSerialNumTopLayout", "customEditViewLayoutCount >>> " + this.customEditViewLayoutCount);
		
		LinearLayout customEditViewRootLayout = null;
		
		// A failed lookup is swallowed and leaves the root null, which sends control to the
		// default branch.
		try{
			customEditViewRootLayout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_serial_num_custom_editview", "id", packageName));
		}catch(Exception E)
		{
			
		}
		
		// Three-way choice: a custom layout name wins over a serial-number layout name, and with
		// neither the default single field is shown.
		if(customEditViewRootLayout!=null && this.customEditViewLayoutName != null && !this.customEditViewLayoutName.equals(""))
		{
			NFilterLOG.i("NFilterSerialNumTopLayout", "customEditViewLayoutCount >>> if  ");
			_editText.setVisibility(View.GONE);
			customEditViewRootLayout.setVisibility(View.VISIBLE);
			LinearLayout customEditViewLayout = (LinearLayout) act.findViewById(act.getResources().getIdentifier(this.customEditViewLayoutName, "id", packageName));
			
			customEditViewLayout.setVisibility(View.VISIBLE);
			
			// A count of zero yields an empty array and no lookups.
			customEditText = new EditText[this.customEditViewLayoutCount];
			for(int i = 0; i < this.customEditViewLayoutCount; i++)
			{
				customEditText[i] = (EditText) act.findViewById(act.getResources().getIdentifier(this.customEditViewLayoutName + "_" + i, "id", packageName));
			}
		}
		else if(customEditViewRootLayout!=null && this.serialNumberEditViewLayoutName != null && !this.serialNumberEditViewLayoutName.equals(""))
		{
			NFilterLOG.i("NFilterSerialNumTopLayout", "serialNumberEditViewLayoutName >>> " + this.serialNumberEditViewLayoutName);
			_editText.setVisibility(View.GONE);
			customEditViewRootLayout.setVisibility(View.VISIBLE);
			LinearLayout serialNumberEditViewLayout = (LinearLayout) act.findViewById(act.getResources().getIdentifier(this.serialNumberEditViewLayoutName, "id", packageName));
			
			serialNumberEditViewLayout.setVisibility(View.VISIBLE);
			customEditText = new EditText[this.serialNumberEditViewLayoutCount];
			for(int i = 0; i < this.serialNumberEditViewLayoutCount; i++)
			{
				NFilterLOG.i("NFilterSerialNumTopLayout", "serialNumberEditViewLayoutName >>> " + this.serialNumberEditViewLayoutName + "_" + (this.serialNumberEditViewLayoutInput[i] - 1));
				// Subtracting one converts the 1-based position to the 0-based id suffix, as in
				// the worked example on the field.
				customEditText[i] = (EditText) act.findViewById(act.getResources().getIdentifier(this.serialNumberEditViewLayoutName + "_" + (this.serialNumberEditViewLayoutInput[i] - 1), "id", packageName));
				
				// Each selected serial field gets the nf_bg_edit_text drawable as its background.
				customEditText[i].setBackgroundResource(act.getResources().getIdentifier("nf_bg_edit_text", "drawable", packageName));
			}
		}
		else
		{
			NFilterLOG.i("NFilterSerialNumTopLayout", "customEditViewLayoutCount >>> else  ");
			if(customEditViewRootLayout!=null) customEditViewRootLayout.setVisibility(View.GONE);
			_editText.setVisibility(View.VISIBLE);

			// Not focusable and TYPE_NULL, so the field shows text but never brings up the system
			// keyboard; input arrives from the keypad.
			if (!this.focusable) {
				NFilterLOG.i("NFilterSerialNumTopLayout", "focusable false: " + this.focusable);
				_editText.setFocusable(false);
				_editText.setInputType(InputType.TYPE_NULL);
			} else {
				NFilterLOG.i("NFilterSerialNumTopLayout", "focusable true: " + this.focusable);
				_editText.setFocusable(true);
				_editText.requestFocus();
				NFilterLOG.i("NFilterSerialNumTopLayout", "nfTop._editText.isFocusable() : " + _editText.isFocusable());

				// Focusable mode keeps a cursor, but every touch posts a task to the front of the
				// handler queue that hides the soft keyboard; returning false lets the EditText
				// still handle the touch itself.
				final View fieldView = _editText;
				_editText.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, MotionEvent event) {
						handler.postAtFrontOfQueue(new Runnable() {
							@Override
							public void run() {
								InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(fieldView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
						return false;
					}
				});
			}
			
			// Gravity.LEFT is the default, so gravity is changed only when a
			// different value was set.
			if(this.gravity != Gravity.LEFT) this._editText.setGravity(this.gravity);
		
			// Text size is applied only when set; zero keeps the layout size.
			if(this.editViewSize != 0) this._editText.setTextSize(this.editViewSize);
		}
		
		this._ll_num_logo = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_serial_num_logo", "id", packageName));

		LinearLayout customLogoLayout = null;
		String[] logoInfo = null;
		if(this.customLogoInfo != null && !this.customLogoInfo.equals(""))
		{
			NFilterLOG.i("NFilterSerialNumTopLayout", "customLogInfo >> " + this.customLogoInfo);
			// The -1 limit keeps trailing empty entries, so positions 3 and 4 keep their meaning
			// when left blank.
			logoInfo = this.customLogoInfo.split(",", -1);
			NFilterLOG.i("NFilterSerialNumTopLayout", "logoInfo[0] >> " + logoInfo[0]);
			// An empty first entry skips the logo background, the margin and the bottom line
			// together.
			if(!logoInfo[0].equals(""))
			{
				this._ll_num_logo.setBackgroundResource(act.getResources().getIdentifier(logoInfo[0], "drawable", packageName));
				NFilterLOG.i("NFilterSerialNumTopLayout", "logoInfo[1] >> " + logoInfo[1]);
				NFilterLOG.i("NFilterSerialNumTopLayout", "logoInfo[2] >> " + logoInfo[2]);
				LinearLayout.LayoutParams projectLogoLayoutParams = (LinearLayout.LayoutParams) this._ll_num_logo.getLayoutParams();
				// Parsed with Integer.parseInt, so a non-numeric entry throws
				// NumberFormatException; "12" sets both top and bottom margins to 12 pixels.
				projectLogoLayoutParams.bottomMargin = projectLogoLayoutParams.topMargin = Integer.parseInt(logoInfo[1]);
				this._ll_num_logo.setLayoutParams(projectLogoLayoutParams);
				// A non-empty third entry shows the line under the logo in that color.
				if(!logoInfo[2].equals(""))
				{
					LinearLayout line = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_num_logo_bottom_line", "id", packageName));
					line.setVisibility(View.VISIBLE);
					line.setBackgroundColor(Color.parseColor(logoInfo[2]));
				}
			}
		}
		else
		{
			// The custom logo layout replaces the standard logo row, which is hidden.
			if(this.isCustomLogoLayout)
			{
				customLogoLayout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_serial_num_custom_logo", "id", packageName));
				if(this.isDynamicCustomLogoLayout && this.nfLogo != null)
				{
					((ImageView) act.findViewById(act.getResources().getIdentifier("nf_custom_logo", "id", packageName))).setImageBitmap(this.nfLogo);
				}
				customLogoLayout.setVisibility(View.VISIBLE);
				this._ll_num_logo.setVisibility(View.GONE);
			}
		}
		// The title is applied in both logo paths, including when the standard logo row has been
		// hidden.
		if(this.title != null && !this.title.equals(""))
		{
			TextView logo_title_TV = (TextView) act.findViewById(act.getResources().getIdentifier("nf_serial_num_logo_title", "id", packageName));
			logo_title_TV.setVisibility(View.VISIBLE);
			logo_title_TV.setText(this.title);
			this._ll_num_logo.setGravity(Gravity.CENTER);
		}
		
		_ok_btn = (ImageButton) act.findViewById(act.getResources().getIdentifier("nf_serial_num_ok", "id", packageName));
		// The length check only guards against a single entry; logoInfo[3] and logoInfo[4] are
		// read directly, so customLogoInfo needs at least five comma-separated entries or this
		// throws ArrayIndexOutOfBoundsException. Trailing empty entries are kept, so "a,10,,,"
		// yields length 5 and keeps the default buttons.
		if(logoInfo != null && logoInfo.length > 1 && !logoInfo[3].equals(""))
		{
			// Each call has its own try, so a failing image does not stop the background; the
			// background drawable name is the entry plus "_bg".
			try {
				_ok_btn.setImageResource(act.getResources().getIdentifier(logoInfo[3], "drawable", packageName));
			} catch(Exception e){}
			try {
				_ok_btn.setBackgroundResource(act.getResources().getIdentifier(logoInfo[3] + "_bg", "drawable", packageName));
			} catch(Exception e){}
		}
		_cancel_btn = (ImageButton) act.findViewById(act.getResources().getIdentifier("nf_serial_num_cancel", "id", packageName));
		// Same handling as the OK button, using the fifth entry.
		if(logoInfo != null && logoInfo.length > 1 && !logoInfo[4].equals(""))
		{
			try {
				_cancel_btn.setImageResource(act.getResources().getIdentifier(logoInfo[4], "drawable", packageName));
			} catch(Exception e){}
			try {
				_cancel_btn.setBackgroundResource(act.getResources().getIdentifier(logoInfo[4] + "_bg", "drawable", packageName));
			} catch(Exception e){}
		}
		// The second field copies the first field's gravity, text size and focus handling, and the
		// bar between them is shown.
		if(this.isIDCardNum)
		{
			_editText2 = (EditText) act.findViewById(act.getResources().getIdentifier("nf_serial_num_editText_02", "id", packageName));
			
			if(this.gravity != Gravity.LEFT) _editText2.setGravity(gravity);
			
			if(this.editViewSize != 0) _editText2.setTextSize(editViewSize);
			
			_editText2.setVisibility(View.VISIBLE);

			if (!this.focusable) {
				_editText2.setFocusable(false);
				_editText2.setInputType(InputType.TYPE_NULL);
			} else {
				_editText2.setFocusable(true);
				final View fieldView = _editText2;
				_editText2.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, MotionEvent event) {
						handler.postAtFrontOfQueue(new Runnable() {
							@Override
							public void run() {
								InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(fieldView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
						return false;
					}
				});
			}
			
			_idCard_bar = (ImageView) act.findViewById(act.getResources().getIdentifier("nf_idcard_bar", "id", packageName));
			_idCard_bar.setVisibility(View.VISIBLE);
		}
		else
		{
			// Hides views left visible if ID-card mode was on when they were looked up.
			if(_editText2 != null)
				_editText2.setVisibility(View.GONE);
			if(_idCard_bar != null)
				_idCard_bar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 표준 세로모드 키패드 레이아웃
	 */
	protected void nomalOrientationPortait() 
	{
		// Portrait stacks the input box vertically under a visible top layout and second
		// description.
		_ll_top_layout.setVisibility(View.VISIBLE);
		if(_tv_desc_second != null) _tv_desc_second.setVisibility(View.VISIBLE);
		_ll_inputbox_layout.setOrientation(LinearLayout.VERTICAL);

		if(!this.isCustomDisplay)
		{
			// The OK/cancel row gets a 15 top margin in portrait.
			setOkcancelLayout(15);

			if(!this.isIDCardNum) {
				// Height -1 keeps the current height unless editViewHeight is set.
				setEditTextParam(_editText, -1, 15, 40, 40);
			} else {
				// In ID-card mode the inner margins are 5 so the two fields sit close around the
				// bar, with 30 on the outer sides.
				setEditTextParam(_editText, -1, 15, 30, 5);
				setEditTextParam(_editText2, -1, 15, 5, 30);
				setImageViewParam(_idCard_bar, 10);
			}

			// Swapping gives OK the small left margin and cancel the small right margin, trading
			// the buttons' side spacing.
			if(isOkCancelChange) {
				setOkBtnParam(5, 80);
				setCancelBtnParam(80, 5);
			} else {
				setOkBtnParam(80, 5);
				setCancelBtnParam(5, 80);
			}
		}
	}

	/**
	 * 일반 가로모드 키패드 레이아웃
	 */
	protected void nomalOrientationLandscape() 
	{
		// Landscape hides the top layout and second description and puts the input fields and
		// buttons in one row.
		_ll_top_layout.setVisibility(View.GONE);
		if(_tv_desc_second != null) _tv_desc_second.setVisibility(View.GONE);
		_ll_inputbox_layout.setOrientation(LinearLayout.HORIZONTAL);
		_ll_inputbox_layout.setGravity(Gravity.CENTER_VERTICAL);
		
		if(!this.isCustomDisplay) {
			// The input box gets a 15 top margin while the OK/cancel row gets none.
			setInputboxLayout(15);
			setOkcancelLayout(0);
			
			if(!this.isIDCardNum) {
				setEditTextParam(_editText, -1, 0, 10, 0);
			} else {
				setEditTextParam(_editText, -1, 0, 0, 5);
				setEditTextParam(_editText2, -1, 0, 5, 0);
				setImageViewParam(_idCard_bar, 0);
			}

			// Both buttons get equal 5 margins, so isOkCancelChange has no effect in this layout.
			setOkBtnParam(5, 5);
			setCancelBtnParam(5, 5);
		}
	}

	/**
	 * 작은 사이즈 세로모드 키패드 레이아웃
	 */
	protected void smallOrientationPortait() 
	{
		// The small portrait layout always hides the logo row, even in custom display mode.
		_ll_num_logo.setVisibility(View.GONE);
		if(_tv_desc_second != null) _tv_desc_second.setGravity(Gravity.NO_GRAVITY);
		
		if(!this.isCustomDisplay)
		{
			if(isOkCancelChange) {
				setOkBtnParam(5, 40);
				setCancelBtnParam(40, 5);
			} else {
				setOkBtnParam(40, 5);
				setCancelBtnParam(5, 40);
			}
			
			// The bigfont layout brings the field and the button row closer with 5 top margins.
			if(layoutVersion.equals("bigfont"))
			{
				LinearLayout.LayoutParams editTextLayoutParams = (LinearLayout.LayoutParams) _editText.getLayoutParams();
				editTextLayoutParams.topMargin = 5;
				_editText.setLayoutParams(editTextLayoutParams);
				
				LinearLayout.LayoutParams okCancelLayoutParams = (LinearLayout.LayoutParams) _ll_num_okcancel_layout.getLayoutParams();
				okCancelLayoutParams.topMargin = 5;
				_ll_num_okcancel_layout.setLayoutParams(okCancelLayoutParams);
			}
		}
	}

	/**
	 * 작은 사이즈 가로모드 키패드 레이아웃
	 */
	protected void smallOrientationLandscape() 
	{
		if(_tv_desc_second != null) _tv_desc_second.setGravity(8);
		// Only the bigfont layout in non-custom display tightens the input box top margin here.
		if(!this.isCustomDisplay && layoutVersion.equals("bigfont"))
		{
			LinearLayout.LayoutParams inputboxLayoutParams = (LinearLayout.LayoutParams) _ll_inputbox_layout.getLayoutParams();
			inputboxLayoutParams.topMargin = 2;
			_ll_inputbox_layout.setLayoutParams(inputboxLayoutParams);
		}
	}

	/**
	 * Large full-screen landscape: fixed logo height, dot-field or centered field margins, and
	 * wide outer button margins.
	 */
	protected void xlargeFullScreenOrientationLandscape() 
	{
		if(_tv_desc_second != null) _tv_desc_second.setGravity(8);

		// Custom display returns before any logo, field, description or button change.
		if(this.isCustomDisplay) return;

		setLogoParam(65);

		// With leftField, the left dot image takes a 500 left margin and the field a 500 right
		// margin; rightField mirrors this.
		if(this.leftField) 
		{
			setDotField("nf_num_dot_left", 500, 1);

			setEditTextParam(_editText, -1, 0, 40, 500);
		} else if (this.rightField) 
		{
			setDotField("nf_num_dot_right", 1, 500);

			setEditTextParam(_editText, -1, 0, 500, 40);
		} else {
			if(!this.isIDCardNum) 
			{
				// Centered single field of height 82 with 200 on each side, unless editViewHeight
				// overrides the height.
				setEditTextParam(_editText, 82, 0, 200, 200);
			} else 
			{
				setEditTextParam(_editText, 82, 0, 200, 10);
				setEditTextParam(_editText2, 82, 0, 10, 200);
				setImageViewParam(_idCard_bar, 0);
			}
		}
		setDescParam(25, 25);
		setOkBtnParam(300, 10);
		setCancelBtnParam(10, 300);
	}

	/**
	 * Large full-screen portrait: same structure as landscape with narrower margins and a height
	 * of 50.
	 */
	protected void xlargeFullScreenOrientationPortait() 
	{
		if(_tv_desc_second != null) _tv_desc_second.setGravity(Gravity.NO_GRAVITY);

		if(this.isCustomDisplay) return;

		setLogoParam(65);
		if(this.leftField) 
		{
			setDotField("nf_num_dot_left", 260, 20);

			setEditTextParam(_editText, -1, 0, 30, 290);
		} else if (this.rightField) 
		{
			setDotField("nf_num_dot_right", 20, 260);

			setEditTextParam(_editText, -1, 0, 290, 30);
		} else {
			if(!this.isIDCardNum) 
			{
				setEditTextParam(_editText, 50, 0, 100, 100);
			} else 
			{
				setEditTextParam(_editText, 50, 0, 100, 10);
				setEditTextParam(_editText2, 50, 0, 10, 100);
				setImageViewParam(_idCard_bar, 0);
			}
		}
		setDescParam(50, 50);
		setOkBtnParam(100, 10);
		setCancelBtnParam(10, 100);
	}

	/**
	 * Large half-screen: the top parent is replaced with new RelativeLayout params placing it
	 * above the keypad activity view, dropping any earlier rules.
	 */
	protected void xlargeHalfScreenOrientation() {
		RelativeLayout.LayoutParams topParentLayoutParams =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		topParentLayoutParams.addRule(RelativeLayout.ABOVE, _ll_num_activity.getId());

		_ll_top_parent_layout.setLayoutParams(topParentLayoutParams);
		if(_tv_desc_second != null) _tv_desc_second.setGravity(8);

		if(!this.isCustomDisplay)
		{
			// Description margins are cleared only outside custom display; the background, logo
			// and input-box changes below apply in every case.
			LinearLayout.LayoutParams descLayoutParams = (LinearLayout.LayoutParams) _tv_desc.getLayoutParams();
			descLayoutParams.topMargin = 0;
			descLayoutParams.bottomMargin = 0;
			_tv_desc.setLayoutParams(descLayoutParams);
		}

		_ll_top_layout.setBackgroundResource(act.getResources().getIdentifier("nf_desc_bg", "drawable", packageName));
		// The root becomes transparent while the top layout takes the nf_desc_bg drawable and the
		// input box turns black.
		_rl_num_layout.setBackgroundColor(Color.TRANSPARENT);
		_ll_num_logo.setVisibility(View.GONE);

		_ll_inputbox_layout.setOrientation(LinearLayout.HORIZONTAL);
		_ll_inputbox_layout.setBackgroundColor(Color.BLACK);
	}

	/**
	 * In this and the other setters, -1 means keep the current value; any other number replaces
	 * it.
	 */
	private void setInputboxLayout(int topMargin) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _ll_inputbox_layout.getLayoutParams();
		layoutParams.topMargin = (topMargin == -1) ? layoutParams.topMargin : topMargin;
		_ll_inputbox_layout.setLayoutParams(layoutParams);
	}

	private void setOkcancelLayout(int topMargin) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _ll_num_okcancel_layout.getLayoutParams();
		layoutParams.topMargin = (topMargin == -1) ? layoutParams.topMargin : topMargin;
		_ll_num_okcancel_layout.setLayoutParams(layoutParams);
	}

	/**
	 * Does nothing when the custom logo layout is used, since the standard logo row is then
	 * hidden.
	 */
	private void setLogoParam(int height) {
		if(this.isCustomLogoLayout) return;
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _ll_num_logo.getLayoutParams();
		layoutParams.height = height;
		_ll_num_logo.setLayoutParams(layoutParams);
	}

	private void setImageViewParam(ImageView field, int topMargin) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) field.getLayoutParams();
		layoutParams.topMargin = (topMargin == -1) ? layoutParams.topMargin : topMargin;
		field.setLayoutParams(layoutParams);
	}

	/**
	 * Height precedence: editViewHeight if non-zero, else height unless -1; with editViewHeight 0,
	 * height 82 gives 82 and height -1 keeps the old value, while editViewHeight 60 always gives
	 * 60.
	 */
	private void setEditTextParam(EditText field, int height, int topMargin, int leftMargin, int rightMargin) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) field.getLayoutParams();
		layoutParams.topMargin = (topMargin == -1) ? layoutParams.topMargin : topMargin;
		layoutParams.leftMargin = (leftMargin == -1) ? layoutParams.leftMargin : leftMargin;
		layoutParams.rightMargin = (rightMargin == -1) ? layoutParams.rightMargin : rightMargin;
		if(this.editViewHeight != 0)
			layoutParams.height = this.editViewHeight;
		else
			layoutParams.height = (height == -1) ? layoutParams.height : height;
		field.setLayoutParams(layoutParams);
	}

	/**
	 * Both margins are assigned as given; this setter and the cancel and description setters have
	 * no -1 keep rule.
	 */
	private void setOkBtnParam(int leftMargin, int rightMargin) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _ok_btn.getLayoutParams();
		layoutParams.leftMargin = leftMargin;
		layoutParams.rightMargin = rightMargin;
		_ok_btn.setLayoutParams(layoutParams);
	}

	private void setCancelBtnParam(int leftMargin, int rightMargin) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _cancel_btn.getLayoutParams();
		layoutParams.leftMargin = leftMargin;
		layoutParams.rightMargin = rightMargin;
		_cancel_btn.setLayoutParams(layoutParams);
	}

	private void setDescParam(int topMargin, int bottomMargin) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _tv_desc.getLayoutParams();
		layoutParams.topMargin = topMargin;
		layoutParams.bottomMargin = bottomMargin;
		_tv_desc.setLayoutParams(layoutParams);
	}

	/**
	 * Finds the dot image by id name, sets its left and right margins with the -1 keep rule and
	 * shows it; when the lookup yields null it only logs the name.
	 */
	private void setDotField(String fieldName, int leftMargin, int rightMargin) {
		ImageView imageView = (ImageView) act.findViewById(act.getResources().getIdentifier(fieldName, "id", packageName));
		if(imageView != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			layoutParams.leftMargin = (leftMargin == -1) ? layoutParams.leftMargin : leftMargin;
			layoutParams.rightMargin = (rightMargin == -1) ? layoutParams.rightMargin : rightMargin;
			
			imageView.setVisibility(View.VISIBLE);
		} else NFilterLOG.i("NFilterNum onTopView()", fieldName + " unfind");
	}
}
