/*
 * Runs the char keypad: getResource sizes the keys from the display and row margins, wires every
 * button, then replace lays out a letter page and a symbol page from the nftip generators and
 * clears the input. Each key press writes its char at a random index of a seeded random byte array
 * kept in eData, keeps one locally encrypted byte in pData, and calls resultReturn, which sends
 * every registered listener an NFilterTO with the encrypted click data. page and shift pick which
 * char of keyLayout each button shows and types, and changeResources must run after either
 * changes.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.command.view.NFilterToolTipView;
import com.melvivio.nfilter.command.view.NFilterViewTO;
import com.melvivio.nfilter.util.DisplaySizeManager;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtills;

import java.util.Arrays;

/**
 * The char keypad (nf_char_view): rows of 11, 11, 11 and 9 key slots (nf_key_char1..42) hold a
 * letter page and a symbol page, each row with random empty slots, the digits in random order.
 */
public class NFilterCharUtil extends NFilterCommonUtil {
	/// 글자 키 칸 개수 (11 + 11 + 11 + 9)
	private final int KEY_TOTAL_INDEX = 42;
	/**
	 * Passed as the type of GenPadString, so each press draws a count in 10..19 and a position
	 * below it, the range NSaferTest checks.
	 */
	private final int KEY_PAD_INDEX = 10;
	/**
	 * Slots per row, summing to KEY_TOTAL_INDEX; each PAGES row must fit its row's slots, and the
	 * difference becomes that row's empty slots, e.g. 7 letters in 9 slots leave 2 gaps.
	 */
	private final int[] ROW_SLOTS = {11, 11, 11, 9};
	/**
	 * Page 0 holds letters, page 1 symbols; GenLayout never reads page 0's first row and puts the
	 * shuffled digits there instead.
	 */
	private final String[][] PAGES = {{"1234567890", "qwertyuiop", "asdfghjkl", "zxcvbnm"},
			{"!@#$%^&*()", "-_=+[]{}\\|", ";:'\",.<>/", "?`~"}};
	/// shift number: shift 상태의 숫자 0..9
	private final String SHIFT_NUMBER = ")!@#$%^&*(";
	/**
	 * One string per typed char, indexes 0.._INDEX_eDATA-1 filled; clickData joins them in order.
	 */
	protected String[] eData = null;
	/**
	 * For each typed char, the first byte of its local encryption; freed slots are set to 0xff.
	 */
	protected byte[] pData = null;
	/**
	 * Number of chars typed and the next free index; it stays within 0.._maxlength, and keyClick
	 * ignores presses once it reaches _maxlength.
	 */
	protected int _INDEX_eDATA = 0;
	private RelativeLayout layoutRoot;
	protected int _maxlength = 18;
	private int _height_keyButton = 50;
	protected LayoutParams layoutParams = null;
	/**
	 * Alphabet for dummys.
	 */
	protected String dummy = "abcdefghijklmnopqrstuvwxyz0123456789";
	/**
	 * Sum of the row_char1..5 margins, needed by both keypadHeight and funKeyTOPHeight, so
	 * getResource sets it before either.
	 */
	private int marginTotal = 0;
	/**
	 * Set by remove only when masking is on and cleared by the next key press; resultReturn
	 * reports it.
	 */
	private boolean isDeleting = false;
	protected boolean isPlainNormalData = false;
	/**
	 * Chars of each slot per page, 0 marking an empty slot that changeResources hides.
	 */
	private char[][] keyLayout = new char[2][KEY_TOTAL_INDEX];
	/**
	 * What each button types now: keyLayout's char after the shift mapping, read by keyClick and
	 * the tooltip.
	 */
	private char[] keyChar = new char[KEY_TOTAL_INDEX];
	private int page = 0;
	/// 0 off, 1 shift, 2 caps lock
	private int shift = 0;
	private long shiftTime = 0;
	private ImageButton ib_replace = null;
	private ImageButton ib_delete = null;
	private ImageButton ib_shift = null;
	private ImageButton ib_switch = null;
	private NFilterToolTipView toolTip = null;

	public NFilterCharUtil(Context context, NFilterViewTO nFilterViewTO) {
		super(context, nFilterViewTO);
		// initChar reads the inherited nFilterViewTO field, not the argument, so it runs after the
		// superclass constructor.
		initChar();
	}

	public NFilterCharUtil(Context context, String defPackage, NFilterViewTO nFilterViewTO) {
		super(context, defPackage, nFilterViewTO);
		initChar();
	}

	private void initChar() {
		_maxlength = nFilterViewTO.getMaxLength();
		keyButton = new ImageButton[KEY_TOTAL_INDEX];
		eData = new String[_maxlength];
		pData = new byte[_maxlength];
		isPlainNormalData = nFilterViewTO.isPlainNormalData();
		// PAD_OPTION_2 opens on the symbol page; any other option opens on letters.
		page = nFilterViewTO.getPadOption() == NFilter.PAD_OPTION_2 ? 1 : 0;
	}

	@Override
	public boolean getResource(DisplaySizeManager d) {
		// Fails before any view is looked up, so a false return leaves the keypad unwired.
		if (!init_nsafer()) {
			return false;
		}
		layoutRoot = (RelativeLayout) find("nf_char_view");
		NFilterLOG.i("NFilterCharUtil", "backgroundClickable ::" + backgroundClickable);
		// Outside activity mode and without background clicks, the root takes no clicks and gets a
		// transparent background.
		if (!nFilterViewTO.getRunMode().equals("activity") && !backgroundClickable) {
			layoutRoot.setClickable(false);
			layoutRoot.setBackgroundColor(0);
		}
		if (backgroundClickable && BackgroundClickClose) {
			layoutRoot.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					layoutRoot.setVisibility(View.GONE);
				}
			});
		}

		marginTotal = 0;
		for (int i = 1; i <= 5; i++) {
			marginTotal += getRowMarginHeight("row_char" + i);
		}
		// One height for every key, from the display and the five rows' margins.
		_height_keyButton = keypadHeight(d, 5, marginTotal);
		charFunKeyTOP(d);
		// charKeyTypeA must run before replace, whose changeResources uses keyButton, ib_shift and
		// ib_switch.
		charKeyTypeA();
		replace();

		return true;
	}

	@Override
	public void configurationChanged(DisplaySizeManager d) {
		charFunKeyTOP(d);
	}

	private View find(String name) {
		return activity.findViewById(resources.getIdentifier(name, "id", defPackage));
	}

	private Drawable drawable(String name) {
		return resources.getDrawable(resources.getIdentifier(name, "drawable", defPackage));
	}

	/*
	 * 기능키 TOP: FUNCTIONBAR_A 는 pre/next/done, FUNCTIONBAR_TOGGLE 은 키패드를 접고 펴는 키
	 */
	private void charFunKeyTOP(DisplaySizeManager d) {
		// Function keys are two key widths wide and 10 pixels lower than funKeyTOPHeight gives.
		int btnWidth = d.getBtnWidth() * 2;
		int btnHeight = funKeyTOPHeight(d, 6, marginTotal) - 10;
		RelativeLayout top = (RelativeLayout) find("nf_fun_top");
		// With no top layout the whole bar is hidden and none of its keys get listeners.
		if (!viewTopLayoutable) {
			top.setVisibility(View.GONE);
			return;
		}
		LayoutParams params = (LayoutParams) top.getLayoutParams();
		params.height = btnHeight;
		top.setLayoutParams(params);

		// A toggle bar shows only the toggle key; any other bar shows pre, next and done instead.
		boolean toggle = nFilterViewTO.getFunctionBar() == NFilter.FUNCTIONBAR_TOGGLE;
		focusKey("nf_fun_key_pre", btnWidth, btnHeight, !toggle, NFilter.PREFOCUS);
		focusKey("nf_fun_key_next", btnWidth, btnHeight, !toggle, NFilter.NEXTFOCUS);
		focusKey("nf_fun_key_done", btnWidth, btnHeight, !toggle, NFilter.DONEFOCUS);
		final ImageButton toggleKey = funKey("nf_fun_key_toggle", btnWidth, btnHeight, toggle);
		toggleKey.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				View keys = find("nf_char_keys");
				// Hides the keys when shown and the other way round; the icon then offers the
				// opposite action, nf_fun_show while hidden.
				boolean shown = keys.getVisibility() == View.VISIBLE;
				keys.setVisibility(shown ? View.GONE : View.VISIBLE);
				toggleKey.setImageDrawable(drawable(shown ? "nf_fun_show" : "nf_fun_hide"));
			}
		});
	}

	private ImageButton funKey(String name, int width, int height, boolean visible) {
		ImageButton key = (ImageButton) find(name);
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) key.getLayoutParams();
		param.width = width;
		param.height = height;
		key.setLayoutParams(param);
		key.setVisibility(visible ? View.VISIBLE : View.GONE);
		return key;
	}

	private void focusKey(String name, int width, int height, boolean visible, final long focus) {
		funKey(name, width, height, visible).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The focus code goes out without typed data, see resultReturn.
				resultReturn(focus);
			}
		});
	}

	private ImageButton sizedKey(String name) {
		ImageButton key = (ImageButton) find(name);
		layoutParams = (LayoutParams) key.getLayoutParams();
		layoutParams.height = _height_keyButton;
		key.setLayoutParams(layoutParams);
		return key;
	}

	private void charKeyTypeA() {
		ib_delete = sizedKey("nf_char_fun_key_delete");
		ib_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				remove();
			}
		});
		ib_delete.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Clearing first keeps a single BACKSPACE_LONG_PRESS queued; returning true stops
				// the platform from also firing the click.
				mHandler.removeMessages(BACKSPACE_LONG_PRESS);
				mHandler.sendEmptyMessage(BACKSPACE_LONG_PRESS);
				return true;
			}
		});
		ib_delete.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Lifting the finger stops the long-press repeat; returning false lets click
					// and long click still run.
					mHandler.removeMessages(BACKSPACE_LONG_PRESS);
				}
				return false;
			}
		});

		ib_replace = sizedKey("nf_char_fun_key_replace");
		ib_replace.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				replace();
			}
		});

		ib_shift = sizedKey("nf_char_fun_key_shift");
		// Shift does anything only in ALPHA_ALL mode.
		ib_shift.setEnabled(nFilterViewTO.getKeyMode() == NFilter.ALPHA_ALL);
		ib_shift.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				long now = SystemClock.uptimeMillis();
				// shift double tap: 한 번 누르면 다음 한 글자만, 빠르게 두 번 누르면 caps lock
				if (nFilterViewTO.isShiftDoubleTap() && shift == 1 && now - shiftTime < ViewConfiguration.getDoubleTapTimeout()) {
					shift = 2;
				} else {
					shift = shift == 0 ? 1 : 0;
				}
				shiftTime = now;
				changeResources();
			}
		});

		ib_switch = sizedKey("nf_char_fun_key_switch");
		// The page switch key is shown only when both pages are allowed.
		ib_switch.setVisibility(nFilterViewTO.getPadOption() == NFilter.PAD_OPTION_ALL ? View.VISIBLE : View.GONE);
		ib_switch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				page = 1 - page;
				changeResources();
			}
		});

		toolTip = (NFilterToolTipView) find("nf_char_tooltip");
		for (int i = 0; i < KEY_TOTAL_INDEX; i++) {
			keyButton[i] = sizedKey("nf_key_char" + (i + 1));
			keyButton[i].setTag(i);
			keyButton[i].setOnClickListener(keyClick);
			keyButton[i].setOnTouchListener(keyTouch);
		}
	}

	private OnClickListener keyClick = new OnClickListener() {
		public void onClick(View v) {
			isDeleting = false;
			if (_maxlength == _INDEX_eDATA) {
				return;
			}
			char c = keyChar[(Integer) v.getTag()];
			// Byte 0 is a count and byte 1 a position below it; e.g. {13, 4} places c at index 4
			// of the array drawn for 13, so the char's place in the click data changes per press.
			byte[] _gSeedePadding = nftip.GenPadString(1, KEY_PAD_INDEX);
			int _gSeed = _gSeedePadding[0] & 0xff;
			int _gPadding = _gSeedePadding[1] & 0xff;

			byte[] _responseArray = nftip.GenRandFromSeedtoByteAry(_gSeed);
			_responseArray[_gPadding] = (byte) c;

			// resultReturn decrypts these bytes together; NSaferTest checks that this gives back
			// the typed text.
			pData[_INDEX_eDATA] = NFilterUtills.getInstance().encrypt(NFilterUtills.getInstance().getLocalKey(), String.valueOf(c).getBytes())[0];
			eData[_INDEX_eDATA] = new String(_responseArray);
			_INDEX_eDATA++;

			// A one-shot shift falls back after a single char; caps lock (2) stays.
			if (shift == 1 && nFilterViewTO.isShiftDoubleTap()) {
				shift = 0;
				changeResources();
			}
			nFilterViewTO.setClickData(clickData().getBytes());
			resultReturn(0);
		}
	};

	/*
	 * 누른 키의 글자를 키 위에 tooltip 으로 보여준다.
	 */
	private View.OnTouchListener keyTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false here and below lets the click listener still type the char.
			if (!nFilterViewTO.isTooltip()) {
				return false;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int[] key = new int[2];
				int[] pad = new int[2];
				v.getLocationInWindow(key);
				find("nf_char_keypad").getLocationInWindow(pad);
				toolTip.bitmapInvalidate();
				// The tooltip image is named by the char code, e.g. 'a' gives nf_char_97.
				toolTip.setBitmap(BitmapFactory.decodeResource(resources,
						resources.getIdentifier("nf_char_" + (int) keyChar[(Integer) v.getTag()], "drawable", defPackage)));
				if (toolTip.getBgBitmap() == null) {
					toolTip.setBgBitmap(BitmapFactory.decodeResource(resources,
							resources.getIdentifier("nf_char_tooltip_bg", "drawable", defPackage)));
				}
				toolTip.setBitmapWidth(v.getWidth() + 20);
				toolTip.setBitmapHeight(v.getHeight() + 20);
				toolTip.setX(key[0] - pad[0] - 10);
				// The tooltip is 20 pixels larger than the key, shifted 10 left, and sits one key
				// height plus 20 above it in keypad coordinates, clamped at 0; e.g. a key 80 high
				// at 300 in a keypad at 100 gives y 100.
				toolTip.setY(Math.max(0, key[1] - pad[1] - v.getHeight() - 20));
				toolTip.setVisibility(View.VISIBLE);
				toolTip.invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				toolTip.setVisibility(View.GONE);
				toolTip.bitmapInvalidate();
			}
			return false;
		}
	};

	private String clickData() {
		String clickData = "";
		for (int i = 0; i < _INDEX_eDATA; i++) {
			if (eData[i] != null) {
				clickData += eData[i];
			} else {
				// Null entries are skipped with a log line, so the result can hold fewer strings
				// than the count.
				NFilterLOG.i("nFilter", "잘못된 암호화 값 입력");
			}
		}
		return clickData;
	}

	@Override
	protected void remove() {
		if (_INDEX_eDATA - 1 == -1) return;

		eData[_INDEX_eDATA - 1] = null;
		// 0xffffffff & 0xff is 0xff, so the freed byte becomes -1.
		pData[_INDEX_eDATA - 1] = (byte) (0xffffffff & 0xff);

		if (_INDEX_eDATA > 0) _INDEX_eDATA--;
		if (nFilterViewTO.getMasking() != 0) {
			isDeleting = true;
		}

		nftip.remove();

		nFilterViewTO.setClickData(clickData().getBytes());
		resultReturn(0);
	}

	/*
	 * 현재 page 와 shift 상태로 키 이미지를 바꾼다. 빈 칸은 보이지 않고 눌리지 않는다.
	 */
	private void changeResources() {
		int keyMode = nFilterViewTO.getKeyMode();
		for (int i = 0; i < KEY_TOTAL_INDEX; i++) {
			char c = keyLayout[page][i];
			// Letters become uppercase in ALPHA_UPPER, or in ALPHA_ALL while shift is 1 or 2;
			// symbols pass through unchanged.
			if (c >= 'a' && c <= 'z' && (keyMode == NFilter.ALPHA_UPPER || (keyMode == NFilter.ALPHA_ALL && shift != 0))) {
				c = Character.toUpperCase(c);
			} else if (c >= '0' && c <= '9' && shift != 0 && nFilterViewTO.isShiftNumber()) {
				// With shift on and isShiftNumber, digits map through SHIFT_NUMBER: '1' gives '!',
				// '0' gives ')'.
				c = SHIFT_NUMBER.charAt(c - '0');
			}
			keyChar[i] = c;
			// Empty slots are invisible and disabled so they cannot be typed.
			keyButton[i].setVisibility(c == 0 ? View.INVISIBLE : View.VISIBLE);
			keyButton[i].setEnabled(c != 0);
			keyButton[i].setImageDrawable(drawable(c == 0 ? "nf_char_empty" : "nf_char_" + (int) c));
		}
		ib_shift.setImageDrawable(drawable(shift == 2 ? "nf_char_shift_lock" : shift == 1 ? "nf_char_shift_on" : "nf_char_shift"));
		// The switch icon names the page the key goes to.
		ib_switch.setImageDrawable(drawable(page == 0 ? "nf_char_symbol" : "nf_char_letter"));
	}

	private void replace() {
		// Every new layout also clears the typed input and reports the empty state to listeners.
		GenLayout();
		changeResources();
		for (int i = 0; i < _INDEX_eDATA; i++) {
			eData[i] = null;
			pData[i] = (byte) (0xffffffff & 0xff);
		}
		_INDEX_eDATA = 0;
		resultReturn(0);
	}

	@Override
	protected void reset() {
		ib_replace.setImageDrawable(null);
		ib_replace.setBackgroundDrawable(null);
		ib_delete.setImageDrawable(null);
		ib_delete.setBackgroundDrawable(null);
		int size = keyButton.length;
		for (int i = 0; i < size; i++) {
			keyButton[i].setImageDrawable(null);
			keyButton[i].setBackgroundDrawable(null);
		}
	}

	private void resultReturn(long focus) {
		int eventCount = listeners.size();
		for (int i = 0; i < eventCount; i++) {
			NFilterOnClickListener eventListener = listeners.elementAt(i);
			NFilterTO to = new NFilterTO();
			to.setFieldName(nFilterViewTO.getFieldName());
			to.setKeyPadType(NFilter.KEYPADCHAR);
			to.setFocus(focus);
			// With input and focus 0 every data field is filled; with input and a nonzero focus
			// only name, type and focus are set; with no input the data fields are empty whatever
			// the focus.
			if (_INDEX_eDATA > 0) {
				if (focus == 0) {
					byte[] pDataTemp = new byte[_INDEX_eDATA];
					for (int j = 0; j < _INDEX_eDATA; j++) {
						pDataTemp[j] = pData[j];
					}
					// The pData bytes are decrypted with the local key and re-encrypted into
					// Base64, so setPlainData gets an encryption rather than the chars.
					String vData = NFilterUtills.getInstance().encryptBase64(NFilterUtills.getInstance().getLocalKey(), NFilterUtills.getInstance().decrypt(NFilterUtills.getInstance().getLocalKey(), pDataTemp));

					to.setPlainData(vData);
					to.setPlainLength(_INDEX_eDATA);
					if (isPlainNormalData) {
						to.setPlainNormalData(vData);
					}
					to.setDeleting(isDeleting);
					String enc = nftip.encrypt(nFilterViewTO.getClickData());
					// Enc data is nftip's public key followed by the encryption of the stored
					// click data.
					to.setEncData(nftip.GetPublicKey() + enc);
					to.setDummyData(dummys(_INDEX_eDATA));
				}
			} else {
				to.setPlainData(null);
				to.setEncData("");
				to.setDummyData("");
				to.setPlainLength(0);
			}
			eventListener.onNFilterClick(to);
		}
	}

	/*
	 * 글자 page 와 기호 page 의 배치: 행마다 GenKeyGapString 의 빈 칸, 숫자는 GenPermutationChar 순서.
	 * num pad 의 GenPermutation 처럼 배치마다 새 키 교환으로 시작한다.
	 */
	private void GenLayout() {
		// digits is a permutation of 0..9, e.g. {3, 0, ...} gives the row "30...".
		nftip.Rensponder();
		byte[] digits = nftip.GenPermutationChar(10);
		for (int p = 0; p < PAGES.length; p++) {
			int slot = 0;
			for (int r = 0; r < ROW_SLOTS.length; r++) {
				String row = PAGES[p][r];
				if (p == 0 && r == 0) {
					row = "";
					for (int i = 0; i < digits.length; i++) {
						row += (char) ('0' + (digits[i] & 0xff));
					}
				}
				// As many gap slots as the row lacks chars, e.g. GenKeyGapString(1, 11) for a
				// 10-char row.
				int[] gaps = GenKeyGapString(ROW_SLOTS[r] - row.length(), ROW_SLOTS[r]);
				for (int i = 0, k = 0; i < ROW_SLOTS[r]; i++) {
					// Filled slots take the row's chars in order; with exactly slots minus length
					// gaps, k ends at the row's length, e.g. gaps {4} with "qwertyuiop" gives q w
					// e r, empty, t y u i o p.
					keyLayout[p][slot++] = Arrays.binarySearch(gaps, i) >= 0 ? 0 : row.charAt(k++);
				}
			}
		}
	}

	private int[] GenKeyGapString(int upper_limit, int max) {
		// nftip's GenKeyGapString(n, m) gives n + 1 distinct values in 0..m, so this returns
		// upper_limit distinct slots in 0..max-1.
		byte[] gap = nftip.GenKeyGapString(upper_limit - 1, max - 1);
		int[] for_return = new int[gap.length];
		for (int i = 0; i < gap.length; i++) {
			for_return[i] = gap[i] & 0xff;
		}
		// Values are made unsigned, then sorted so GenLayout can binarySearch them.
		Arrays.sort(for_return);
		return for_return;
	}

	private String dummys(int length) {
		String returnData = "";
		for (int i = 0; i < length; i++) {
			// Math.random, not the seeded streams, picks these chars.
			int random = (int) (Math.random() * dummy.length());
			returnData += dummy.charAt(random);
		}
		return returnData;
	}
}
