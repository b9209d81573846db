/*
 * Sets up the top part of a numeric keypad screen: the description text, the logo, the input field
 * or fields, and the OK and cancel buttons. Every view is found by resource name in the hosting
 * Activity, under the given package. Callers set the protected option fields first, then call
 * init(), which reads them once, finds the views and applies colours, texts, visibility and input
 * behaviour. Then one of the orientation methods adjusts margins and sizes for the screen size and
 * orientation. Those methods use the views that init() found, so init() must run first. The
 * private helpers read each view's LayoutParams, change margins or height, and set them back.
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
 * Keeps the view references and display options for the keypad's top area, shared between init()
 * and the layout methods.
 */
public class NFilterNumTopLayout {

	/**
	 * Set by casting the constructor's Context, so that Context must be an Activity or the
	 * constructor throws ClassCastException.
	 */
	private Activity act = null;
	/**
	 * Package name used for every getIdentifier lookup, for both view ids and drawables.
	 */
	private String packageName = "";

	/**
	 * Default single input field, used when neither custom nor serial-number fields are set up.
	 */
	protected EditText _editText;
	protected EditText _editText2 = null;

	protected ImageButton _ok_btn = null;
	protected ImageButton _cancel_btn = null;

	protected TextView _tv_desc = null;
	/**
	 * A null or empty colour keeps the layout's colour; other values go through Color.parseColor,
	 * which throws on unknown strings. A size of 0 keeps the layout's size.
	 */
	protected String descColor = null;
	protected int descSize = 0;

	protected TextView _tv_desc_second = null;
	/**
	 * When non-empty, init() finds the second description view, shows it and sets this text;
	 * otherwise _tv_desc_second stays null and the layout methods skip it.
	 */
	protected String descSecond = null;
	protected String descSecondColor = null;
	protected int descSecondSize = 0;
	protected TextView _tv_descSecond = null;

	protected String title = null;

	private RelativeLayout _rl_num_layout = null;
	private LinearLayout _ll_top_parent_layout = null;
	private LinearLayout _ll_num_activity = null;
	private LinearLayout _ll_top_layout = null;
	private LinearLayout _ll_inputbox_layout = null;
	private LinearLayout _ll_num_logo = null;
	private LinearLayout _ll_num_okcancel_layout = null;

	/**
	 * Turns on the second field and the bar between the two fields, and gives the orientation
	 * methods margins for two fields.
	 */
	protected boolean isIDCardNum = false;
	private ImageView _idCard_bar = null;

	/**
	 * When true, the orientation methods skip their margin and button changes, so the layout
	 * file's values stay.
	 */
	protected boolean isCustomDisplay = false;
	/**
	 * When non-empty, the keypad background gets this colour and the first key row's top margin is
	 * set to 0.
	 */
	protected String bgColor = null;
	protected String customLogoInfo = null;
	/**
	 * Read only when customLogoInfo is empty. It shows the custom logo view in place of the
	 * default one and turns setLogoParam into a no-op.
	 */
	protected boolean isCustomLogoLayout = false;
	/**
	 * Swaps the left and right margins of the OK and cancel buttons in the normal and small
	 * portrait layouts.
	 */
	protected boolean isOkCancelChange = false;

	/**
	 * nfLogo is shown only when this flag, isCustomLogoLayout and a non-null bitmap all hold.
	 */
	protected boolean isDynamicCustomLogoLayout = false;
	protected Bitmap nfLogo = null;

	/**
	 * Filled by init() in the custom or serial-number branch. Its length is the matching count,
	 * and an entry may be null if no view has that name.
	 */
	protected EditText[] customEditText = null;
	/**
	 * Zero means keep the layout's value. A non-zero editViewHeight replaces every height passed
	 * to setEditTextParam.
	 */
	protected int editViewSize = 0;
	protected int editViewHeight = 0;
	/**
	 * Applied to the fields only when it differs from Gravity.LEFT.
	 */
	protected int gravity = Gravity.LEFT;
	/**
	 * Fields are found as name_0 to name_(count-1). For example, "pin" with a count of 3 gives
	 * pin_0, pin_1 and pin_2.
	 */
	protected String customEditViewLayoutName = "";
	protected int customEditViewLayoutCount = 0;

	/**
	 * Each input entry is a 1-based field number, and init() looks up name_(entry-1). For example,
	 * entries {2, 4} give name_1 and name_3. The array must hold at least the count of entries.
	 */
	protected String serialNumberEditViewLayoutName = "";
	protected int serialNumberEditViewLayoutCount = 0;
	protected int[] serialNumberEditViewLayoutInput = null;

	/**
	 * When false, the fields cannot take focus and use TYPE_NULL. When true, they take focus but
	 * the soft keyboard is hidden on touch.
	 */
	protected boolean focusable = false;
	/**
	 * Read from the tag of the activity layout. The small-screen methods change some margins only
	 * when it equals "bigfont".
	 */
	private String layoutVersion = "";

	/**
	 * Created when the object is built, so it belongs to the constructing thread's Looper. new
	 * Handler() throws if that thread has none.
	 */
	private Handler handler = new Handler();

	/**
	 * In the extra-large layouts these choose which side's dot image is shown. leftField is
	 * checked before rightField, and both come before the ID-card case.
	 */
	protected boolean leftField = false;
	protected boolean rightField = false;

	public NFilterNumTopLayout(Context context, String packageName) {
		this.act = (Activity) context;
		this.packageName = packageName;
	}

	/**
	 * A second call returns at once because _ll_top_layout is already set, so options changed
	 * after the first call are not applied by init().
	 */
	public void init() {
		NFilterLOG.i("NFilterNumTopLayout", "init");

		if (_ll_top_layout != null) {
			return;
		}

		_rl_num_layout = (RelativeLayout) act.findViewById(act.getResources().getIdentifier("nf_num_layout", "id", packageName));
		// The colour must be a string that Color.parseColor accepts, or init() throws before
		// finding the rest of the views.
		if (bgColor != null && !bgColor.equals("")) {
			LinearLayout firstKeyRow = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_key_row_np1", "id", packageName));
			LinearLayout.LayoutParams firstKeyRowParams = (LinearLayout.LayoutParams) firstKeyRow.getLayoutParams();
			firstKeyRowParams.topMargin = 0;
			firstKeyRow.setLayoutParams(firstKeyRowParams);

			_rl_num_layout.setBackgroundColor(Color.parseColor(bgColor));
		}

		_ll_num_activity = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_num_activity", "id", packageName));
		// The tag marks which layout variant is loaded; only "bigfont" changes behaviour later.
		layoutVersion = StringMisc.fixNull((String) _ll_num_activity.getTag());
		NFilterLOG.i("NFilterCharTopLayout init", "layout Version ::" + layoutVersion);

		_ll_top_parent_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_num_top_parent_layout", "id", packageName));
		_ll_top_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_num_top_layout", "id", packageName));
		_ll_inputbox_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_num_inputbox_layout", "id", packageName));
		_ll_num_okcancel_layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_num_okcancel_layout", "id", packageName));
		_tv_desc = (TextView) act.findViewById(act.getResources().getIdentifier("nf_num_desc", "id", packageName));
		if (descColor != null && !descColor.equals("")) {
			_tv_desc.setTextColor(Color.parseColor(descColor));
		}

		if (descSize != 0) {
			NFilterLOG.i("NFilterNumTopLayout init()", "descSize >>> " + descSize);
			_tv_desc.setTextSize(descSize);
		}

		// The colour and size apply only when the second text is present, because the view is
		// looked up only inside this block.
		if (descSecond != null && !descSecond.equals("")) {
			_tv_desc_second = (TextView) act.findViewById(act.getResources().getIdentifier("nf_num_desc_second", "id", packageName));
			_tv_desc_second.setText(descSecond);
			_tv_desc_second.setGravity(Gravity.CENTER);
			_tv_desc_second.setVisibility(View.VISIBLE);

			if (descSecondColor != null && descSecondColor.equals("") == false) {
				_tv_desc_second.setTextColor(Color.parseColor(descSecondColor));
			}
			if (descSecondSize != 0) {
				_tv_desc_second.setTextSize(descSecondSize);
			}
		}

		_editText = (EditText) act.findViewById(act.getResources().getIdentifier("nf_num_editText", "id", packageName));

		LinearLayout customEditViewRootLayout = null;

		NFilterLOG.i("NFilterNumTopLayout", "customEditViewLayoutName >>> " + customEditViewLayoutName);
		NFilterLOG.i("NFilterNumTopLayout", "customEditViewLayoutCount >>> " + customEditViewLayoutCount);

		// Any exception from the lookup leaves the container null, which sends init() to the
		// default-field branch below.
		try {
			customEditViewRootLayout = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_num_custom_editview", "id", packageName));
		} catch (Exception e) {
			customEditViewRootLayout = null;
		}
		// The custom layout name wins over the serial-number name. With neither, or with no
		// container view, the single default field is shown.
		if (customEditViewRootLayout != null && customEditViewLayoutName != null && !customEditViewLayoutName.equals("")) {
			NFilterLOG.i("NFilterNumTopLayout", "customEditViewLayoutCount >>> if  ");
			_editText.setVisibility(View.GONE);
			customEditViewRootLayout.setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier(customEditViewLayoutName, "id", packageName));
			layout.setVisibility(View.VISIBLE);
			// A count of 0 gives an empty array and no fields are looked up.
			this.customEditText = new EditText[customEditViewLayoutCount];
			for (int index = 0; index < customEditViewLayoutCount; index++) {
				this.customEditText[index] = (EditText) act.findViewById(act.getResources().getIdentifier(customEditViewLayoutName + "_" + index, "id", packageName));
			}
		} else if (customEditViewRootLayout != null && (serialNumberEditViewLayoutName != null && !serialNumberEditViewLayoutName.equals(""))) {
			NFilterLOG.i("NFilterNumTopLayout" ,"serialNumberEditViewLayoutName >>> " + serialNumberEditViewLayoutName);
			_editText.setVisibility(View.GONE);
			customEditViewRootLayout.setVisibility(View.VISIBLE);
			LinearLayout layout = (LinearLayout) act.findViewById(act.getResources().getIdentifier(serialNumberEditViewLayoutName, "id", packageName));
			layout.setVisibility(View.VISIBLE);
			this.customEditText = new EditText[serialNumberEditViewLayoutCount];

			NFilterLOG.i("serialNumberEditViewLayoutCount", "serialNumberEditViewLayoutCount >>>>>> " + serialNumberEditViewLayoutCount);

			// Example: with the name "sn" and input {1, 3}, index 0 finds sn_0 and index 1 finds
			// sn_2, and each gets the nf_bg_edit_text background.
			for (int index = 0; index < serialNumberEditViewLayoutCount; index++) {

				NFilterLOG.i("NFilterNumTopLayout" ,"serialNumberEditViewLayoutName >>> " + serialNumberEditViewLayoutName + "_" + (serialNumberEditViewLayoutInput[index] - 1) );

				this.customEditText[index] = (EditText) act.findViewById(act.getResources()
						.getIdentifier(serialNumberEditViewLayoutName + "_" + (serialNumberEditViewLayoutInput[index] - 1), "id", packageName));
				this.customEditText[index].setBackgroundResource(act.getResources().getIdentifier("nf_bg_edit_text", "drawable", packageName));
			}
		} else {
			NFilterLOG.i("NFilterNumTopLayout", "customEditViewLayoutCount >>> else  ");
			if (customEditViewRootLayout != null) {
				customEditViewRootLayout.setVisibility(View.GONE);
			}
			_editText.setVisibility(View.VISIBLE);
			// When not focusable, TYPE_NULL keeps the system keyboard from opening,
			// because input comes only from the on-screen keypad.
			if (focusable == false) {
				NFilterLOG.i("NFilterNumTopLayout", "focusable false: " + focusable);
				_editText.setFocusable(false);
				_editText.setInputType(InputType.TYPE_NULL);
			} else  {
				NFilterLOG.i("NFilterNumTopLayout", "focusable true: " + focusable);
				_editText.setFocusable(true);
				_editText.requestFocus();
				NFilterLOG.i("NFilterNumTopLayout", "nfTop._editText.isFocusable() : " + _editText.isFocusable());

				// keep the system soft keyboard hidden when the field is touched
				_editText.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View view, MotionEvent event) {

						// Posting at the front of the queue runs the hide call right after this
						// touch is handled. Returning false lets the EditText still handle the
						// touch itself, such as moving the cursor.
						handler.postAtFrontOfQueue(new Runnable() {

							@Override
							public void run() {
								InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});
						return false;
					}
				});
			}

			// Gravity and text size are set here only for the default field. The ID-card block
			// applies them to the second field.
			if (gravity != Gravity.LEFT) {
				_editText.setGravity(gravity);
			}

			if (this.editViewSize != 0) {
				_editText.setTextSize(this.editViewSize);
			}
		}

		_ll_num_logo = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_num_logo", "id", packageName));
		String[] logoInfo = null;

		// When a logo string is given, isCustomLogoLayout is not read at all.
		if (customLogoInfo != null && !customLogoInfo.equals("")) {
			NFilterLOG.i("NFilterNumTopLayout", "customLogInfo >> " + customLogoInfo);

			// customLogoInfo is a comma list: drawable name, vertical margin, bottom-line colour,
			// OK drawable, cancel drawable. A single entry only sets the logo background. With
			// more than one entry, all five positions must be present. For example,
			// "logo,10,,ok,cancel" gives a margin of 10 and no bottom line. Trailing empty entries
			// are kept, so "logo,10,,," has 5 entries and keeps the default buttons.
			logoInfo = customLogoInfo.split(",", -1);

			NFilterLOG.i("NFilterNumTopLayout", "logoInfo[0] >> " + logoInfo[0]);
			_ll_num_logo.setBackgroundResource(act.getResources().getIdentifier(logoInfo[0], "drawable", packageName));

			if (logoInfo.length > 1) {
				_ll_num_logo.setBackgroundResource(act.getResources().getIdentifier(logoInfo[0], "drawable", packageName));
				NFilterLOG.i("NFilterNumTopLayout", "logoInfo[1] >> " + logoInfo[1]);

				NFilterLOG.i("NFilterNumTopLayout", "logoInfo[2] >> " + logoInfo[2]);

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _ll_num_logo.getLayoutParams();
				// The same value is used for both the top and bottom margins, and it must be a
				// whole number or parseInt throws; an empty entry keeps the layout's margins.
				if (logoInfo[1].equals("") == false) {
					params.topMargin = Integer.parseInt(logoInfo[1]);
					params.bottomMargin = Integer.parseInt(logoInfo[1]);
				}
				_ll_num_logo.setLayoutParams(params);

				// The third entry is a colour string for Color.parseColor. When present, it also
				// makes the bottom line view visible.
				if (logoInfo[2].equals("") == false) {
					LinearLayout line = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_num_logo_bottom_line", "id", packageName));
					line.setVisibility(View.VISIBLE);
					line.setBackgroundColor(Color.parseColor(logoInfo[2]));
				}
			}

		} else {
			// Without a logo string, the custom logo layout replaces the default logo only when
			// isCustomLogoLayout is set.
			if (isCustomLogoLayout) {
				LinearLayout customLogo = (LinearLayout) act.findViewById(act.getResources().getIdentifier("nf_num_custom_logo", "id", packageName));
				if (isDynamicCustomLogoLayout && nfLogo != null) {
					ImageView mainLogo = (ImageView) act.findViewById(act.getResources().getIdentifier("nf_custom_logo", "id", packageName));
					mainLogo.setImageBitmap(nfLogo);

				}
				customLogo.setVisibility(View.VISIBLE);
				_ll_num_logo.setVisibility(View.GONE);
			}
		}

		// The title is shown whatever logo branch ran, and it centres the default logo container.
		if (title != null && title.equals("") == false) {
			TextView logoTitle = (TextView) act.findViewById(act.getResources().getIdentifier("nf_num_logo_title", "id", packageName));
			logoTitle.setVisibility(View.VISIBLE);
			logoTitle.setText(title);
			_ll_num_logo.setGravity(Gravity.CENTER);
		}

		_ok_btn = (ImageButton) act.findViewById(act.getResources().getIdentifier("nf_num_ok", "id", packageName));
		// The fourth entry names the OK image drawable, and the same name with "_bg" names its
		// background. For example, "ok" sets drawable ok and background ok_bg. Each call has its
		// own try, so a failure of one does not skip the other.
		if (logoInfo != null && logoInfo.length > 1) {
			if(logoInfo[3].equals("") == false) {
				try {
					_ok_btn.setImageResource(act.getResources().getIdentifier(logoInfo[3], "drawable", packageName));
				} catch (Exception e) {
				}
				try {
					_ok_btn.setBackgroundResource(act.getResources().getIdentifier(logoInfo[3] + "_bg", "drawable", packageName));
				} catch (Exception e) {
				}
			}
		}

		_cancel_btn = (ImageButton) act.findViewById(act.getResources().getIdentifier("nf_num_cancel", "id", packageName));
		// Same rule as the OK button, using the fifth entry for the cancel button.
		if (logoInfo != null && logoInfo.length > 1) {
			if(logoInfo[4].equals("") == false) {
				try {
					_cancel_btn.setImageResource(act.getResources().getIdentifier(logoInfo[4], "drawable", packageName));
				} catch (Exception e) {
				}
				try {
					_cancel_btn.setBackgroundResource(act.getResources().getIdentifier(logoInfo[4] + "_bg", "drawable", packageName));
				} catch (Exception e) {
				}
			}
		}

		// The second field gets the same gravity, size and focus handling as the default field,
		// but it does not request focus.
		if (isIDCardNum == true) {
			_editText2 = (EditText) act.findViewById(act.getResources().getIdentifier("nf_num_editText_02", "id", packageName));

			if (gravity != Gravity.LEFT) {
				_editText2.setGravity(gravity);
			}

			if (this.editViewSize != 0) {
				_editText2.setTextSize(this.editViewSize);
			}

			_editText2.setVisibility(View.VISIBLE);
			if (focusable == false) {
				_editText2.setFocusable(false);
				_editText2.setInputType(InputType.TYPE_NULL);
			} else {
				_editText2.setFocusable(true);
				_editText2.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View view, MotionEvent motionEvent) {

						handler.postAtFrontOfQueue(new Runnable() {
							@Override
							public void run() {
								InputMethodManager inputMethodManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						});

                        return false;
                    }
                });
			}

			_idCard_bar = (ImageView) act.findViewById(act.getResources().getIdentifier("nf_idcard_bar", "id", packageName));
			_idCard_bar.setVisibility(View.VISIBLE);
		} else {
			if (_editText2 != null) {
				_editText2.setVisibility(View.GONE);
			}
			if (_idCard_bar != null) {
				_idCard_bar.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Shows the top area and stacks the input box vertically. Margins are LayoutParams values in
	 * pixels. A single field gets 40 on each side. Two ID-card fields get 30/5 and 5/30, so they
	 * meet at the bar, which has a top margin of 10.
	 */
	protected void nomalOrientationPortait() {
		_ll_top_layout.setVisibility(View.VISIBLE);
		if (_tv_desc_second != null) {
			_tv_desc_second.setVisibility(View.VISIBLE);
		}
		_ll_inputbox_layout.setOrientation(LinearLayout.VERTICAL);

		if (!isCustomDisplay) {
			setOkcancelLayout(15);
			if (!isIDCardNum) {
				setEditTextParam(_editText, -1, 15, 40, 40);
			} else {
				setEditTextParam(_editText, -1, 15, 30, 5);
				setEditTextParam(_editText2, -1, 15, 5, 30);
				setImageViewParam(_idCard_bar, 10);
			}
			if (isOkCancelChange) {
				setOkBtnParam(5, 80);
				setCancelBtnParam(80, 5);
			} else {
				setOkBtnParam(80, 5);
				setCancelBtnParam(5, 80);
			}
		}
	}

	/**
	 * Hides the top area and the second description and lays the input box out horizontally. The
	 * button margins are symmetric here, so isOkCancelChange has no effect.
	 */
	protected void nomalOrientationLandscape() {

		_ll_top_layout.setVisibility(View.GONE);
		if (_tv_desc_second != null) {
			_tv_desc_second.setVisibility(View.GONE);
		}
		_ll_inputbox_layout.setOrientation(LinearLayout.HORIZONTAL);
		_ll_inputbox_layout.setGravity(Gravity.CENTER_VERTICAL);

		if (!isCustomDisplay) {
			setInputboxLayout(15);
			setOkcancelLayout(0);

			if (!isIDCardNum) {
				setEditTextParam(_editText, -1, 0, 10, 0);
			} else {
				setEditTextParam(_editText, -1, 0, 0, 5);
				setEditTextParam(_editText2, -1, 0, 5, 0);
				setImageViewParam(_idCard_bar, 0);
			}
			setOkBtnParam(5, 5);
			setCancelBtnParam(5, 5);
		}
	}

	/**
	 * Hides the default logo container. With the "bigfont" layout, the top margins of the field
	 * and of the button row become 5.
	 */
	protected void smallOrientationPortait() {
		_ll_num_logo.setVisibility(View.GONE);
		if (_tv_desc_second != null) {
			_tv_desc_second.setGravity(Gravity.NO_GRAVITY);
		}

		if (!isCustomDisplay) {
			if (isOkCancelChange) {
				setOkBtnParam(5, 40);
				setCancelBtnParam(40, 5);
			} else {
				setOkBtnParam(40, 5);
				setCancelBtnParam(5, 40);
			}

			if (layoutVersion.equals("bigfont")) {
				LinearLayout.LayoutParams _editTextParams = (LinearLayout.LayoutParams) _editText.getLayoutParams();
				_editTextParams.topMargin = 5;
				_editText.setLayoutParams(_editTextParams);

				LinearLayout.LayoutParams numOkCancelParams = (LinearLayout.LayoutParams) _ll_num_okcancel_layout.getLayoutParams();
				numOkCancelParams.topMargin = 5;
				_ll_num_okcancel_layout.setLayoutParams(numOkCancelParams);
			}

		}

	}

	/**
	 * Only the "bigfont" layout gets a change here: the input box's top margin becomes 2.
	 */
	protected void smallOrientationLandscape() {
		if (_tv_desc_second != null) {
			_tv_desc_second.setGravity(8);
		}

		if (!isCustomDisplay) {
			if (layoutVersion.equals("bigfont")) {
				LinearLayout.LayoutParams inputBoxParams = (LinearLayout.LayoutParams) _ll_inputbox_layout.getLayoutParams();
				inputBoxParams.topMargin = 2;
				_ll_inputbox_layout.setLayoutParams(inputBoxParams);
			}
		}

	}

	/**
	 * For a left dot, the dot gets a left margin of 500 and the field gets 40 left and 500 right,
	 * so the field moves to the left. The right case mirrors these values. Field heights of 82
	 * apply only while editViewHeight is 0.
	 */
	protected void xlargeFullScreenOrientationLandscape() {

		if (_tv_desc_second != null) {
			_tv_desc_second.setGravity(8);
		}

		if (!isCustomDisplay) {
			setLogoParam(65);
			 if (leftField) {
				setDotField("nf_num_dot_left", 500, 1);
				setEditTextParam(_editText, -1, 0, 40, 500);
			} else if (rightField) {
				setDotField("nf_num_dot_right", 1, 500);
				setEditTextParam(_editText, -1, 0, 500, 40);
			} else if (isIDCardNum) {
				setEditTextParam(_editText, 82, 0, 200, 10);
				setEditTextParam(_editText2, 82, 0, 10, 200);
				setImageViewParam(_idCard_bar, 0);
			} else {
				setEditTextParam(_editText, 82, 0, 200, 200);
			}
			setDescParam(25, 25);
			setOkBtnParam(300, 10);
			setCancelBtnParam(10, 300);

		}
	}

	/**
	 * Same choice order as the landscape method, with a logo height of 65 and smaller side
	 * margins. For example, a left dot gives the dot 260/20 and the field 30/290.
	 */
	protected void xlargeFullScreenOrientationPortait() {

		if (_tv_desc_second != null) {
			_tv_desc_second.setGravity(Gravity.NO_GRAVITY);
		}

		if (!isCustomDisplay) {
			setLogoParam(65);

			if (leftField) {
				setDotField("nf_num_dot_left", 260, 20);
				setEditTextParam(_editText, -1, 0, 30, 290);
			} else if (rightField) {
				setDotField("nf_num_dot_right", 20, 260);
				setEditTextParam(_editText, -1, 0, 290, 30);
			} else if (isIDCardNum) {
				setEditTextParam(_editText, 50, 0, 100, 10);
				setEditTextParam(_editText2, 50, 0, 10, 100);
				setImageViewParam(_idCard_bar, 0);
			} else {
				setEditTextParam(_editText, 50, 0, 100, 100);
			}
			setDescParam(50, 50);
			setOkBtnParam(100, 10);
			setCancelBtnParam(10, 100);

		}
	}

	/**
	 * New RelativeLayout params replace the top parent's old ones, placing it above the keypad's
	 * activity layout with full width and wrap-content height. Any earlier rules or margins on
	 * that view are dropped. The background, logo and input-box changes below apply even with
	 * isCustomDisplay.
	 */
	protected void xlargeHalfScreenOrientation() {
		RelativeLayout.LayoutParams paramParentLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramParentLayout.addRule(RelativeLayout.ABOVE, this._ll_num_activity.getId());
		this._ll_top_parent_layout.setLayoutParams(paramParentLayout);

		if (_tv_desc_second != null) {
			_tv_desc_second.setGravity(8);
		}

		if (!isCustomDisplay) {
			LinearLayout.LayoutParams descParams = (LinearLayout.LayoutParams)this._tv_desc.getLayoutParams();
			descParams.topMargin = 0;
			descParams.bottomMargin = 0;
			this._tv_desc.setLayoutParams(descParams);
		}

		this._ll_top_layout.setBackgroundResource(act.getResources().getIdentifier("nf_desc_bg", "drawable", packageName));
		this._rl_num_layout.setBackgroundColor(Color.TRANSPARENT);
		this._ll_num_logo.setVisibility(View.GONE);
		this._ll_inputbox_layout.setOrientation(LinearLayout.HORIZONTAL);
		this._ll_inputbox_layout.setBackgroundColor(Color.BLACK);
	}

	/**
	 * Top margin in pixels for the input box row.
	 */
	private void setInputboxLayout(int topMargin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _ll_inputbox_layout.getLayoutParams();
		// -1 keeps the current top margin. Other values are set as they are.
		params.topMargin = (topMargin == -1) ? params.topMargin : topMargin;
		_ll_inputbox_layout.setLayoutParams(params);
	}

	/**
	 * Same -1 rule as setInputboxLayout, applied to the OK/cancel row.
	 */
	private void setOkcancelLayout(int topMargin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _ll_num_okcancel_layout.getLayoutParams();
		params.topMargin = (topMargin == -1) ? params.topMargin : topMargin;
		_ll_num_okcancel_layout.setLayoutParams(params);
	}

	/**
	 * Sets the default logo's height in pixels. It does nothing when the custom logo layout is in
	 * use, because that default logo is hidden.
	 */
	private void setLogoParam(int height) {
		if (isCustomLogoLayout)
			return;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _ll_num_logo.getLayoutParams();
		params.height = height;
		_ll_num_logo.setLayoutParams(params);
	}

	/**
	 * Same -1 rule, for the top margin of an ImageView inside a LinearLayout.
	 */
	private void setImageViewParam(ImageView layoutView, int topMargin) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutView.getLayoutParams();
		params.topMargin = (topMargin == -1) ? params.topMargin : topMargin;
		layoutView.setLayoutParams(params);
	}

	// -1 keeps the current value of a margin or the height
	private void setEditTextParam(EditText layoutView, int height, int top, int left, int right) {
		// Example: with editViewHeight 120, a call with height 82 sets 120. With editViewHeight 0
		// and height -1, the current height stays.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutView.getLayoutParams();

		params.topMargin = (top == -1) ? params.topMargin : top;

		params.leftMargin = (left == -1) ? params.leftMargin : left;
		params.rightMargin = (right == -1) ? params.rightMargin : right;
		if (this.editViewHeight != 0) {
			params.height = this.editViewHeight;
		} else {
			params.height = (height == -1) ? params.height : height;
		}
		layoutView.setLayoutParams(params);
	}

	/**
	 * Unlike the other helpers, -1 is not treated as "keep" here; both margins are always written.
	 */
	private void setOkBtnParam(int left, int right) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _ok_btn.getLayoutParams();
		params.leftMargin = left;
		params.rightMargin = right;
		_ok_btn.setLayoutParams(params);
	}

	private void setCancelBtnParam(int left, int right) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _cancel_btn.getLayoutParams();
		params.leftMargin = left;
		params.rightMargin = right;
		_cancel_btn.setLayoutParams(params);
	}

	/**
	 * Sets the description's top and bottom margins as given, with no -1 rule.
	 */
	private void setDescParam(int top, int bottom) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _tv_desc.getLayoutParams();
		params.topMargin = top;
		params.bottomMargin = bottom;
		_tv_desc.setLayoutParams(params);
	}

	// point margin param
	private void setDotField(String dotFieldName, int leftMargin, int rightMargin) {
		// Makes the dot visible and writes the margins into its layout params, with -1 keeping a
		// value. A missing view is only logged.
		ImageView imgv = (ImageView) act.findViewById(act.getResources().getIdentifier(dotFieldName, "id", packageName));

		if (imgv != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgv.getLayoutParams();
			params.leftMargin = (leftMargin == -1) ? params.leftMargin : leftMargin;
			params.rightMargin = (rightMargin == -1) ? params.rightMargin : rightMargin;

			imgv.setVisibility(View.VISIBLE);
		} else {
			NFilterLOG.i("NFilterNum onTopView()", dotFieldName + " unfind");
		}
	}

}
