/*
 * Builds the top part of a character keypad screen, the description text, input box, logo and
 * OK/Cancel buttons, out of views that already exist in the Activity's inflated layout and are
 * found by resource name within packageName. Callers first set the protected customization fields,
 * then call init, which looks up the views and applies colors, sizes, texts and the optional logo
 * and button images. After that, exactly one of the orientation and screen-size methods sets
 * margins, heights and visibility. Those methods use the view fields that init fills, so init must
 * come first. The "bigfont" layout tag chooses between two sets of pixel offsets.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.StringMisc;

public class NFilterCharTopLayout {
	/**
	 * Set from the constructor's context, which must really be an Activity or the cast throws
	 * ClassCastException; every view lookup goes through its findViewById.
	 */
	private Activity act = null;
	/**
	 * Each getIdentifier call resolves resource names against this package, so it must be the
	 * package that owns the layout and drawables.
	 */
	private String packageName = "";
	
	protected EditText _editText = null;
	protected ImageButton _ok_btn = null;			
	protected ImageButton _cancel_btn = null;
	protected TextView _tv_desc = null;
	protected ImageView _network_btn = null;
	protected String title = null;	
	private LinearLayout _ll_top_parent_layout = null;
	
	private RelativeLayout _ll_char_layout;
	private RelativeLayout _ll_char_activity = null;
	private LinearLayout _ll_top_layout = null;
	private LinearLayout _ll_inputbox_layout = null;
	private LinearLayout _ll_char_logo = null;
	private LinearLayout _ll_char_okcancel_layout = null;
	protected TextView _tv_desc_second = null;
	
	protected String descSecond = null;
	protected String descSecondColor = null;
	protected int descSecondSize = 0;
	
	/**
	 * When true, the layout methods leave the default margins and sizes alone, though they still
	 * change visibility and orientation.
	 */
	protected boolean isCustomDisplay = false;
	protected String descColor = null;
	protected String bgColor = null;
	protected String bgKeyPadColor = null;
	protected String customLogoInfo = null;
	
	protected boolean isCustomLogoLayout = false;
	protected boolean isOkCancelChange = false;
	protected boolean isDynamicCustomLogoLayout = false;
	protected Bitmap nfLogo = null;
	
	protected int descSize = 0;
	protected int editViewSize = 0;
	protected int editViewHeight = 0;	
	/**
	 * init applies this only when it differs from LEFT, so LEFT keeps whatever gravity the layout
	 * XML gives.
	 */
	protected int gravity = Gravity.LEFT;		
	
	/**
	 * Read from the tag of nf_char_activity in init; later methods compare it with "bigfont" to
	 * pick their alternate margins and heights.
	 */
	private String layoutVersion = "";

	public NFilterCharTopLayout(Context context, String pkgName){		
		act = (Activity) context;
		packageName = pkgName;		
	}
	
	/**
	 * Runs once: the guard on _ll_top_layout makes later calls do nothing, so field changes made
	 * after the first call are not applied.
	 */
	public void init(){
		if(_ll_top_layout != null)
			return;
		NFilterLOG.i("NFilterCharTopLayout", "init");
		_ll_char_layout = (RelativeLayout) act.findViewById(act.getResources().getIdentifier("nf_char_layout", "id", packageName));
		
		// Color.parseColor accepts forms such as "#FF0000" and throws IllegalArgumentException for
		// text it cannot parse. The background image is hidden so the plain color shows.
		if(bgColor != null && !bgColor.equals("")){
			((ImageView) act.findViewById(act.getResources().getIdentifier("nf_char_bg", "id", packageName))).setVisibility(View.GONE);
			_ll_char_layout.setBackgroundColor(Color.parseColor(bgColor));			
		}
		
		// 키패드 전체 배경색 변경
		if(bgKeyPadColor != null && !bgKeyPadColor.equals("")){			
			((LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_char_keypad_parent", "id", packageName)))
				.setBackgroundColor(Color.parseColor(bgKeyPadColor));			
		}			
		
		// The cast to String throws ClassCastException if the layout gives this view a tag of
		// another type.
		_ll_char_activity = (RelativeLayout) act.findViewById(act.getResources().getIdentifier("nf_char_activity", "id", packageName));
		layoutVersion = StringMisc.fixNull((String) _ll_char_activity.getTag());

		NFilterLOG.i("NFilterCharTopLayout init", "layout Version ::" + layoutVersion);

		_ll_top_parent_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_char_top_parent_layout", "id", packageName));
		_ll_top_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_char_top_layout", "id", packageName));
		_ll_inputbox_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_char_inputbox_layout", "id", packageName));
		_ll_char_okcancel_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_char_okcancel_layout", "id", packageName));
		_tv_desc = (TextView) act.findViewById(act.getResources().getIdentifier("nf_char_desc", "id", packageName));

		if (descColor != null && !descColor.equals("")) {
			_tv_desc.setTextColor(Color.parseColor(descColor));
		}
		
		// Zero means the size is not set; TextView.setTextSize with one argument takes scaled
		// pixels (sp).
		if(descSize != 0){
			NFilterLOG.i("NFilterCharTopLayout init()", "descSize >>> " + descSize);
			_tv_desc.setTextSize(descSize);
		}
		
		// The second description view is looked up only here, so without descSecond text
		// _tv_desc_second stays null and every layout method skips it.
		if(descSecond != null && !descSecond.equals("")){
			_tv_desc_second = (TextView) act.findViewById(act.getResources().getIdentifier("nf_char_desc_second", "id", packageName));
			_tv_desc_second.setText(descSecond);			
			_tv_desc_second.setVisibility(View.VISIBLE);
			if(descSecondColor != null && !descSecondColor.equals(""))
				_tv_desc_second.setTextColor(Color.parseColor(descSecondColor));			
			if(descSecondSize != 0)
				_tv_desc_second.setTextSize(descSecondSize);
		}
		
		_editText = (EditText) act.findViewById(act.getResources().getIdentifier("nf_char_editText", "id", packageName));
		// TYPE_NULL keeps the system soft keyboard from opening, so text reaches this box only
		// through code.
		_editText.setInputType(InputType.TYPE_NULL);
		
		if(gravity != Gravity.LEFT)
			_editText.setGravity(gravity);

		if(editViewSize != 0)
			_editText.setTextSize(editViewSize);
		_editText.invalidate();
		
		_ll_char_logo = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_char_logo", "id", packageName));
		// Kept outside the branch because the OK and Cancel steps further down read fields 3 and 4
		// from it.
		String logoInfo[] = null;
		if(customLogoInfo != null && !customLogoInfo.equals("")){			
			NFilterLOG.i("NFilterCharTopLayout", "customLogInfo >> " + customLogoInfo);
			// customLogoInfo is comma-separated: logo drawable, vertical margin, bottom-line
			// color, OK button drawable, cancel button drawable, e.g. "logo,10,#FF0000,ok,cancel".
			// With more than one field, all five must be present or indexing throws; trailing
			// empty fields are kept, so "logo,10,,," keeps the default buttons.
			logoInfo = customLogoInfo.split(",", -1);
			NFilterLOG.i("NFilterCharTopLayout", "logoInfo[0] >> " + logoInfo[0]);			
			// getIdentifier returns 0 for an unknown name, and setBackgroundResource(0) removes
			// the background instead of throwing.
			_ll_char_logo.setBackgroundResource(act.getResources().getIdentifier(logoInfo[0], "drawable", packageName));
			if(logoInfo.length > 1){
				NFilterLOG.i("NFilterCharTopLayout", "logoInfo[1] >> " + logoInfo[1]);
				NFilterLOG.i("NFilterCharTopLayout", "logoInfo[2] >> " + logoInfo[2]);
				LinearLayout.LayoutParams logoParam = (LinearLayout.LayoutParams)_ll_char_logo.getLayoutParams();
				// The same value is used for top and bottom margins; a non-numeric field throws
				// NumberFormatException, and an empty one keeps the layout's margins.
				if(!logoInfo[1].equals(""))
					logoParam.topMargin = logoParam.bottomMargin = Integer.parseInt(logoInfo[1]);
				_ll_char_logo.setLayoutParams(logoParam);
				
				if(!logoInfo[2].equals("")){
					LinearLayout line = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_char_logo_bottom_line", "id", packageName));
					line.setVisibility(View.VISIBLE);
					line.setBackgroundColor(Color.parseColor(logoInfo[2]));					
				}
			}
		} else if(isCustomLogoLayout){
			LinearLayout customLogo = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_char_custom_logo", "id", packageName));
			// The dynamic case fills nf_custom_logo with nfLogo if a bitmap was supplied, and
			// otherwise with the nf_logo drawable. Errors are swallowed, so the logo may simply
			// stay empty.
			if(isDynamicCustomLogoLayout){
				if(nfLogo != null){
					ImageView customImage = (ImageView) act.findViewById(act.getResources().getIdentifier("nf_custom_logo", "id", packageName));
					try{
						customImage.setImageBitmap(nfLogo);
					} catch(Exception e) { 
					}
				} else {
					ImageView customImage = (ImageView) act.findViewById(act.getResources().getIdentifier("nf_custom_logo", "id", packageName));
					try {
						customImage.setBackgroundResource(act.getResources().getIdentifier("nf_logo", "drawable", packageName));
					} catch (Exception e) {						
					}					
				}
			}			
			
			customLogo.setVisibility(View.VISIBLE);
			_ll_char_logo.setVisibility(View.GONE);
		}
		
		// Shows the title text and centers the contents of the default logo bar; this runs even
		// when the logo bar has been hidden above.
		if(title != null && !title.equals("")) {
			TextView logo_title = (TextView) act.findViewById(act.getResources().getIdentifier("nf_char_logo_title", "id", packageName));
			logo_title.setVisibility(View.VISIBLE);
			logo_title.setText(title);
			_ll_char_logo.setGravity(Gravity.CENTER);
		}
				 
		_ok_btn = (ImageButton) act.findViewById(act.getResources().getIdentifier("nf_char_ok", "id", packageName));
		// Field 3 names the OK image, and the same name with "_bg" added names its background,
		// e.g. "ok" gives "ok_bg". Each setter has its own try, so a failure in the first still
		// lets the second run.
		if(logoInfo != null && logoInfo.length > 1){
			if(!logoInfo[3].equals("")){
				try{
					_ok_btn.setImageResource(act.getResources().getIdentifier(logoInfo[3], "drawable", packageName));
				} catch (Exception e) {
					
				}
				try {
					_ok_btn.setBackgroundResource(act.getResources().getIdentifier(logoInfo[3] + "_bg", "drawable", packageName));
				} catch (Exception e) {
					
				}				
			}			
		}
			
		// Same rule as the OK button, using field 4.
		_cancel_btn = (ImageButton) act.findViewById(act.getResources().getIdentifier("nf_char_cancel", "id", packageName));
		if(logoInfo != null && logoInfo.length > 1){
			if(!logoInfo[4].equals("")){
				try{
					_cancel_btn.setImageResource(act.getResources().getIdentifier(logoInfo[4], "drawable", packageName));
				} catch (Exception e) {
					
				}
				try {
					_cancel_btn.setBackgroundResource(act.getResources().getIdentifier(logoInfo[4] + "_bg", "drawable", packageName));
				} catch (Exception e) {
					
				}	
			}			
		}

	}
	
	
	
	/**
	*
	* portait mode 기본 레이아웃 생성 함수
	*/
	protected void nomalOrientationPortait(){
		// Shows the top section and lays the input box out vertically. When not in custom display,
		// it sets pixel margins and swaps the 80/5 button margins if isOkCancelChange is set.
		_ll_top_layout.setVisibility(View.VISIBLE);
		if(_tv_desc_second != null){
			_tv_desc_second.setVisibility(View.VISIBLE);
			_tv_desc_second.setGravity(Gravity.CENTER);
		}
		
		_ll_inputbox_layout.setOrientation(LinearLayout.VERTICAL);
		
		if(!isCustomDisplay){
			
			setOkcancelLayout(15);
			setEditTextParam(_editText, ViewGroup.LayoutParams.FILL_PARENT, 15, 40, 40);
			
			// The swap exchanges each button's left and right margins, so the wide 80 gap moves to
			// the opposite side of each button.
			if (isOkCancelChange == true) {
				setOkBtnParam(5, 80);
				setCancelBtnParam(80, 5);
			} else {
				setOkBtnParam(80, 5);
				setCancelBtnParam(5, 80);
			}			
		}
	}
	
	/**
	 * 
	 * landscape mode 기본 레이아웃 생성 함수
	 */

	protected void nomalOrientationLandscape() {
		// Hides the top section and the second description and puts the input box and buttons in
		// one vertically centered row.
		_ll_top_layout.setVisibility(View.GONE);
		
		if(_tv_desc_second != null){
			_tv_desc_second.setVisibility(View.GONE);
		}
		
		_ll_inputbox_layout.setOrientation(LinearLayout.HORIZONTAL);
		_ll_inputbox_layout.setGravity(Gravity.CENTER_VERTICAL);
		if (!isCustomDisplay) {
			// LayoutParams margins are raw pixels, not dp, so these values look different across
			// screen densities.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _ll_inputbox_layout.getLayoutParams();
			lp.topMargin = 15;

			_ll_inputbox_layout.setLayoutParams(lp);

			lp = (LinearLayout.LayoutParams) _editText.getLayoutParams();
			lp.leftMargin = 10;
			lp.rightMargin = 0;
			lp.topMargin = 0;
			_editText.setLayoutParams(lp);

			// The OK margins are set directly here rather than through setOkBtnParam, but the
			// effect is the same: 5 on both sides.
			lp = (LinearLayout.LayoutParams) _ok_btn.getLayoutParams();
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			_ok_btn.setLayoutParams(lp);
			setCancelBtnParam(5, 5);
			
			lp = (LinearLayout.LayoutParams) _ll_char_okcancel_layout.getLayoutParams();
			lp.topMargin = 0;
			_ll_char_okcancel_layout.setLayoutParams(lp);
		}
	}
	
	
	
	/**
	 * 
	 * Low DPI 기기 상하 모드 레이아웃 생성 함수
	 */

	protected void smallOrientationPortait(){
		// Hides the default logo bar and second description, and uses 40 instead of 80 as the wide
		// button margin to fit a small screen.
		_ll_char_logo.setVisibility(View.GONE);
		
		if(_tv_desc_second != null){
			_tv_desc_second.setVisibility(View.GONE);
		}
		if(!isCustomDisplay){
			
			if (isOkCancelChange == true) {
				setOkBtnParam(5, 40);
				setCancelBtnParam(40, 5);
			} else {
				setOkBtnParam(40, 5);
				setCancelBtnParam(5, 40);
			}
			
			// With the "bigfont" layout, the input box and button row each get a top margin of 5,
			// which tightens the vertical spacing.
			if(layoutVersion.equals("bigfont")){
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _editText.getLayoutParams();
				lp.topMargin = 5;
				_editText.setLayoutParams(lp);
				
				lp = (LinearLayout.LayoutParams) _ll_char_okcancel_layout.getLayoutParams();
				lp.topMargin = 5;
				_ll_char_okcancel_layout.setLayoutParams(lp);
			}
		}
	}
	
	/**
	 * 
	 * Low DPI 기기 좌우 모드 레이아웃 생성 함수
	 */
	
	protected void smallOrientationLandscape() {
		
		if(_tv_desc_second != null){
			_tv_desc_second.setVisibility(View.GONE);
		}
		
		// Only the "bigfont" layout changes here: the input box top margin becomes 2. Other
		// layouts keep their XML margins.
		if (!isCustomDisplay && layoutVersion.equals("bigfont")) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _ll_inputbox_layout.getLayoutParams();
			lp.topMargin = 2;
			_ll_inputbox_layout.setLayoutParams(lp);
		}
	}
	
	/**
	 * 
	 * Xlarge 기기 좌우 모드 전체 레이아웃 생성 함수
	 */

	protected void xlargeFullScreenOrientationLandscape() {
		// Custom display skips every change here, including the logo height.
		if(isCustomDisplay) return;
		
		// The logo bar height is set only when the custom logo layout is not used, since otherwise
		// the default bar is hidden.
		if(!isCustomLogoLayout){
			LinearLayout.LayoutParams paramx = (LinearLayout.LayoutParams) _ll_char_logo.getLayoutParams();
			paramx.height = 65;
			_ll_char_logo.setLayoutParams(paramx);
		}
		
		LinearLayout.LayoutParams paramx = (LinearLayout.LayoutParams) _editText.getLayoutParams();
		paramx.rightMargin = 200;
		paramx.leftMargin = 200;
		paramx.height = 82;
		_editText.setLayoutParams(paramx);

		paramx = (LinearLayout.LayoutParams) _tv_desc.getLayoutParams();
		paramx.topMargin = 25;
		paramx.bottomMargin = 25;
		_tv_desc.setLayoutParams(paramx);

		paramx = (LinearLayout.LayoutParams) _ok_btn.getLayoutParams();
		paramx.leftMargin = 300;
		paramx.rightMargin = 10;
		_ok_btn.setLayoutParams(paramx);

		paramx = (LinearLayout.LayoutParams) _cancel_btn.getLayoutParams();
		paramx.leftMargin = 10;
		paramx.rightMargin = 300;
		_cancel_btn.setLayoutParams(paramx);
	}
	
	/**
	 * 
	 * Xlarge 기기 상하 모드 전체 레이아웃 생성 함수
	 */

	protected void xlargeFullScreenOrientationPortait() {
		// Same steps as the landscape version, with smaller side margins (100 against 200) and
		// larger description margins (50 against 25).
		if(isCustomDisplay) return;
		
		if(!isCustomLogoLayout){
			LinearLayout.LayoutParams paramx = (LinearLayout.LayoutParams) _ll_char_logo.getLayoutParams();
			paramx.height = 65;
			_ll_char_logo.setLayoutParams(paramx);
		}
		
		LinearLayout.LayoutParams paramx = (LinearLayout.LayoutParams) _editText.getLayoutParams();
		paramx.rightMargin = 100;
		paramx.leftMargin = 100;
		paramx.height = 50;
		_editText.setLayoutParams(paramx);

		paramx = (LinearLayout.LayoutParams) _tv_desc.getLayoutParams();
		paramx.topMargin = 50;
		paramx.bottomMargin = 50;
		_tv_desc.setLayoutParams(paramx);

		paramx = (LinearLayout.LayoutParams) _ok_btn.getLayoutParams();
		paramx.leftMargin = 100;
		paramx.rightMargin = 10;
		_ok_btn.setLayoutParams(paramx);

		paramx = (LinearLayout.LayoutParams) _cancel_btn.getLayoutParams();
		paramx.leftMargin = 10;
		paramx.rightMargin = 100;
		_cancel_btn.setLayoutParams(paramx);
	}
	
	/**
	 * orient is matched against the exact string "portait"; any other value takes the landscape
	 * numbers. For example, a "bigfont" portrait call sets the top offset to 607 and a landscape
	 * call to 355, while other layouts use 648 and 378.
	 */
	protected void xlargeHalfScreenOrientation(String orient) {
		
		if(_tv_desc_second != null){
			_tv_desc_second.setVisibility(View.GONE);
		}
		
		((ImageView) act.findViewById(act.getResources().getIdentifier("nf_char_bg", "id", packageName))).setVisibility(View.GONE);
		
		// This applies to any non-null bgColor, even an empty one, and replaces the color that
		// init may have set with transparency.
		if (bgColor != null) {
			_ll_char_layout.setBackgroundColor(Color.TRANSPARENT);			
		}
		
		if(!isCustomDisplay){
			// A new RelativeLayout.LayoutParams replaces the old one, so the parent keeps only
			// this top margin and drops any rules the XML gave it.
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if(layoutVersion.equals("bigfont"))
				rlp.topMargin = orient.equals("portait") ? 607 : 355;
			else
				rlp.topMargin = orient.equals("portait") ? 648 : 378;
			_ll_top_parent_layout.setLayoutParams(rlp);
			
			if(layoutVersion.equals("bigfont")){
				LinearLayout.LayoutParams blp = (LinearLayout.LayoutParams) _ok_btn.getLayoutParams();
				blp.height = orient.equals("portait") ? 60 : 50;
				_ok_btn.setLayoutParams(blp);
				
				blp = (LinearLayout.LayoutParams) _cancel_btn.getLayoutParams();
				blp.height = orient.equals("portait") ? 60 : 50;
				_cancel_btn.setLayoutParams(blp);
			}
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _tv_desc.getLayoutParams();				
			if(layoutVersion.equals("bigfont")) {
				lp.topMargin = 10;
				lp.bottomMargin = 0;
				lp.height = orient.equals("portait") ? 60 : 55;
			} else {
				lp.topMargin = 0;
				lp.bottomMargin = 10;
			}
			
			_tv_desc.setLayoutParams(lp);

			lp = (LinearLayout.LayoutParams) _editText.getLayoutParams();
			lp.topMargin = 10;
			lp.bottomMargin = orient.equals("portait") ? 20 : 10;
			_editText.setLayoutParams(lp);
		}

		// These steps run even in custom display mode: they set the description background, hide
		// the logo bar and give the input row a black background.
		_ll_top_layout.setBackgroundResource(act.getResources().getIdentifier("nf_desc_bg", "drawable", packageName));
		_ll_char_logo.setVisibility(View.GONE);
		_ll_inputbox_layout.setOrientation(LinearLayout.HORIZONTAL);
		_ll_inputbox_layout.setBackgroundColor(Color.BLACK);		
	}
	
	/**
	 * 
	 * Xlarge 를 제외한 기기간 OK, Cancle 버튼 포지션 설정 함수
	 */

	private void setOkBtnParam(int left, int right) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _ok_btn.getLayoutParams();
		lp.leftMargin = left;
		lp.rightMargin = right;		
		_ok_btn.setLayoutParams(lp);
	}

	private void setCancelBtnParam(int left, int right) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _cancel_btn.getLayoutParams();
		lp.leftMargin = left;
		lp.rightMargin = right;		
		_cancel_btn.setLayoutParams(lp);
	}

	/**
	 * An argument of -1 keeps the current value of that margin or height. A nonzero editViewHeight
	 * overrides the height argument.
	 */
	private void setEditTextParam(EditText editText, int height, int top, int left, int right) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) editText.getLayoutParams();
		lp.topMargin = (top == -1) ? lp.topMargin : top;
		lp.leftMargin = (left == -1) ? lp.leftMargin : left;
		lp.rightMargin = (right == -1) ? lp.rightMargin : right;		
		if(editViewHeight != 0){
			lp.height = editViewHeight;
		} else {
			lp.height = (height == -1) ? lp.height : height;
		}
		
		editText.setLayoutParams(lp);
	}
	
	/**
	 * Same -1 rule as setEditTextParam: -1 keeps the current top margin, and any other value
	 * replaces it.
	 */
	private void setOkcancelLayout(int top) {	
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) _ll_char_okcancel_layout.getLayoutParams();
		lp.topMargin = (top == -1) ? lp.topMargin : top;		
		_ll_char_okcancel_layout.setLayoutParams(lp);
	}
}
