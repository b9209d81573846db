/*
 * Drives a serial-number keypad of twelve image buttons that hold the digits 1 to 9 and 0 plus
 * filler slots, reshuffled on demand. getResource sizes the top bar, the bottom function keys and
 * the digit grid from DisplaySizeManager, then lays out a first shuffle. Each digit press stores a
 * padded index string in eData and one encrypted byte in pData at _INDEX_eDATA, and remove undoes
 * the last press. Every change ends in resultReturn, which turns that shared state into an
 * NFilterTO for each registered listener: focus 0 carries the data, while the prev, next and done
 * buttons send focus codes instead.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.command.view.NFilterViewTO;
import com.melvivio.nfilter.util.DisplaySizeManager;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtills;

import java.util.Arrays;

public class NFilterSerialNumUtil extends NFilterNumUtil {
	/**
	 * Count of digit values; also the value GenPermutation writes into filler slots, and the size
	 * passed to nftip for padding and permutations.
	 */
	private final int KEY_TOTAL_INDEX = 10;
	/**
	 * Button count of the serial grid: ten digits plus two extra slots, so twelve.
	 */
	private final int SERIAL_KEY_TOTAL_INDEX = KEY_TOTAL_INDEX + 2;

	private LinearLayout layoutRoot;
	private int _width_keyButton, _height_keyButton;// keypad view size
	private int marginTotal = 0;

	private ImageButton ib_replace = null;
	private ImageButton ib_delete = null;
	private ImageButton ib_done = null;
	/**
	 * Set to true by a deletion when masking is on and cleared by the next digit press; passed to
	 * listeners through setDeleting.
	 */
	private boolean isDeleting = false;

	public NFilterSerialNumUtil(Context context, NFilterViewTO nFilterViewTO) {
		super(context, nFilterViewTO);
		// Replaces the inherited key array with one sized for the twelve serial buttons, which
		// changeResources fills by index.
		keyButton = new ImageButton[SERIAL_KEY_TOTAL_INDEX];
	}

	public NFilterSerialNumUtil(Context context, String defPackage,
			NFilterViewTO nFilterViewTO) {
		super(context, defPackage, nFilterViewTO);
		keyButton = new ImageButton[SERIAL_KEY_TOTAL_INDEX];
	}

	@Override
	public boolean getResource(DisplaySizeManager size) {
		// Stops before touching any view when the base initialisation fails, so callers must check
		// for a false return.
		if (init_nsafer() == false) {
			return false;
		}
		int resourceID = resources.getIdentifier("nf_num_serial_view", "id",
				defPackage);
		NFilterLOG.i("addTooltip", "resourceID ::" + resourceID);
		layoutRoot = (LinearLayout) activity.findViewById(resourceID);

		NFilterLOG
				.i("NFilterNumUtil", "backgroundClickable ::"
						+ backgroundClickable);
		// Outside activity run mode, a background that is not clickable is also made transparent
		// so the host screen shows through.
		if (!nFilterViewTO.getRunMode().equals("activity")) {
			if (backgroundClickable == false) {
				layoutRoot.setClickable(backgroundClickable);
				if (backgroundClickable == false) {
					layoutRoot.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
		// A tap on the empty background hides the whole keypad only when both flags are set.
		if ((backgroundClickable && BackgroundClickClose)) {

			layoutRoot.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					layoutRoot.setVisibility(View.GONE);

				}
			});
		}

		// This must be computed before the sizing below, because numFunKeyTOPTypeA and
		// keypadHeight both take it as input.
		marginTotal = getRowMarginHeight("row_serial1")
				+ getRowMarginHeight("row_serial2")
				+ getRowMarginHeight("row_serial3")
				+ getRowMarginHeight("row_serial4");

		_height_keyButton = keypadHeight(size, 4, marginTotal);
		_width_keyButton = size.getBtnWidth();
		NFilterLOG.i("getResource", "_height_keyButton => " + _height_keyButton);

		// Order matters: numKeyTypeA and replace read _height_keyButton set above, and replace
		// also reports an empty entry to listeners.
		numFunKeyTOPTypeA(size);
		numKeyTypeA();
		replace(GenPermutation());

		// Total keypad height: the top bar, plus four key rows, plus the same four row margins
		// that were summed into marginTotal.
		layoutHeight = getTopLayoutHeight("nf_fun_serial_top")
				+ _height_keyButton * 4 + getRowMarginHeight("row_serial1")
				+ getRowMarginHeight("row_serial2")
				+ getRowMarginHeight("row_serial3")
				+ getRowMarginHeight("row_serial4");
		NFilterLOG.i("getResource", "layoutHeight => " + layoutHeight);

		return true;
	}

	@Override
	public void configurationChanged(DisplaySizeManager size) {
		// Only the top bar is resized on rotation; the key rows keep the sizes set in getResource.
		numFunKeyTOPTypeA(size);

	}

	private void numFunKeyTOPTypeA(DisplaySizeManager size) {
		int _width_Button = size.getBtnWidth();
		// Top buttons get half the key width and four fifths of the computed height; for example,
		// 100 px becomes 80, and the bar itself gets 90.
		int _height_Button = funKeyTOPHeight(size, 5, marginTotal);
		_width_Button = _width_Button / 2;
		_height_Button = _height_Button - _height_Button / 5;

		RelativeLayout top = (RelativeLayout) activity
				.findViewById(resources.getIdentifier("nf_fun_serial_top",
						"id", defPackage));

		// When the top bar is hidden, none of its three listeners are attached.
		if (viewTopLayoutable == false) {
			top.setVisibility(View.GONE);
		} else {

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) top.getLayoutParams();

			params.height = _height_Button + 10;

			top.setLayoutParams(params);

			final int prevID = resources.getIdentifier("nf_fun_key_serial_pre",
					"id", defPackage);
			ImageButton button = (ImageButton) activity.findViewById(prevID);
			RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) button
					.getLayoutParams();
			buttonLayoutParams.width = _width_Button;
			buttonLayoutParams.height = _height_Button;
			button.setLayoutParams(buttonLayoutParams);

			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A focus code other than 0 sends listeners only the field name, keypad type
					// and focus, with no input data.
					resultReturn(NFilter.PREFOCUS);
				}
			});

			final int NextID = resources.getIdentifier("nf_fun_key_serial_next",
					"id", defPackage);
			ImageButton btnNext = (ImageButton) activity.findViewById(NextID);
			RelativeLayout.LayoutParams btnNextLayoutParams = (RelativeLayout.LayoutParams) btnNext
					.getLayoutParams();
			btnNextLayoutParams.width = _width_Button;
			btnNextLayoutParams.height = _height_Button;
			btnNext.setLayoutParams(btnNextLayoutParams);

			btnNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resultReturn(NFilter.NEXTFOCUS);
				}
			});

			final int DoneID = resources.getIdentifier(
					"nf_fun_key_serial_done", "id", defPackage);
			ImageButton btnDone = (ImageButton) activity.findViewById(DoneID);
			RelativeLayout.LayoutParams btnDoneLayoutParams = (RelativeLayout.LayoutParams) btnDone
					.getLayoutParams();
			btnDoneLayoutParams.width = _width_Button;
			btnDoneLayoutParams.height = _height_Button;
			btnDone.setLayoutParams(btnDoneLayoutParams);

			btnDone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					resultReturn(NFilter.DONEFOCUS);
				}
			});

		}

	}

	private void numKeyTypeA() {

		int _width_Button = _width_keyButton;
		int _height_Button = _height_keyButton;

		int recID = resources.getIdentifier("nf_fun_serial_delete", "id",
				defPackage);
		ib_delete = (ImageButton) activity.findViewById(recID);
		layoutParams = (LinearLayout.LayoutParams) ib_delete.getLayoutParams();
		layoutParams.width = _width_Button;
		// Bottom function keys lose a tenth of the key height; for example, 120 px gives 108.
		layoutParams.height = _height_Button - _height_Button / 10;
		ib_delete.setLayoutParams(layoutParams);
		ib_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				remove();

			}
		});

		ib_delete.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Removing any pending message first keeps a single BACKSPACE_LONG_PRESS queued on
				// mHandler.
				mHandler.removeMessages(BACKSPACE_LONG_PRESS);
				mHandler.sendEmptyMessage(BACKSPACE_LONG_PRESS);

				return true;
			}

		});

		ib_delete.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting the finger cancels the queued long-press message; returning false still
				// lets click and long-click handling run.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mHandler.removeMessages(BACKSPACE_LONG_PRESS);
				}

				return false;
			}
		});

		recID = resources.getIdentifier("nf_fun_serial_replace", "id",
				defPackage);
		ib_replace = (ImageButton) activity.findViewById(recID);
		layoutParams = (LinearLayout.LayoutParams) ib_replace.getLayoutParams();
		layoutParams.width = _width_Button;
		layoutParams.height = _height_Button - _height_Button / 10;
		ib_replace.setLayoutParams(layoutParams);
		ib_replace.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reshuffle also wipes everything typed so far.
				replace(GenPermutation());
			}
		});

		recID = resources.getIdentifier("nf_fun_bottom_serial_done", "id",
				defPackage);
		ib_done = (ImageButton) activity.findViewById(recID);
		layoutParams = (LinearLayout.LayoutParams) ib_done.getLayoutParams();
		layoutParams.width = _width_Button;
		layoutParams.height = _height_Button - _height_Button / 10;
		ib_done.setLayoutParams(layoutParams);
		ib_done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resultReturn(NFilter.DONEFOCUS);
			}
		});

	}

	@Override
	protected void remove() {

		// Returns at once on empty input, since there is nothing to delete.
		if (_INDEX_eDATA - 1 == -1) {
			return;
		}

		// Clears the newest slot; -1 marks an unused pData entry, as replace also does.
		eData[_INDEX_eDATA - 1] = null;
		pData[_INDEX_eDATA - 1] = -1;

		if (_INDEX_eDATA > 0) {
			--_INDEX_eDATA;
		}

		if (nFilterViewTO.getMasking() != 0) {
			isDeleting = true;
		}
		NFilterLOG.i("isDeleting", "isDeleting >>>>>> "+isDeleting);

		String tmp = "";

		// Rebuilds the click data from the remaining padded strings, so it always mirrors entries
		// 0 to _INDEX_eDATA-1.
		for (int i = 0; i < _INDEX_eDATA; i++) {
			if (!eData[i].equals(null)) {
				tmp += eData[i];
			} else {
				NFilterLOG.i("nFilter", "잘못된 암호화 값 입력");
			}
		}

		nftip.remove();

		nFilterViewTO.setClickData(tmp.getBytes());
		resultReturn(0L);

	}

	/**
	 * Binds the twelve slots of mKeyNum to the buttons nf_key_serial1 to nf_key_serial12, with
	 * slot i going to button i+1. A slot whose nf_serial_num drawable name does not resolve is
	 * hidden and disabled; every other slot gets tag i and a press listener. permutation maps a
	 * pressed digit to the index that is recorded in place of the digit.
	 */
	private void changeResources(final int[] mKeyNum, final int permutation[]) {
		NFilterLOG
				.i("changeResources",
						">>>>>>>>>>>>>>>>>> changeResources( final int[] matrix )");

		for (int i = 0; i < SERIAL_KEY_TOTAL_INDEX; i++) {

			// resources
			int resourceNum = resources.getIdentifier("nf_serial_num"
					+ mKeyNum[i], "drawable", defPackage);
			NFilterLOG.i("changeResources", "resource : nf_serial_num");

			// not found resource
			if (resourceNum <= 0) {
				int findID = resources.getIdentifier("nf_key_serial" + (i + 1),
						"id", defPackage);
				keyButton[i] = (ImageButton) activity.findViewById(findID);
				keyButton[i].setVisibility(View.INVISIBLE);
				keyButton[i].setEnabled(false);
				keyButton[i]
						.setImageDrawable(resources.getDrawable(resources
								.getIdentifier("nf_serial_num" + "_empty",
										"drawable", defPackage)));
				NFilterLOG.i("changeResources", "not found resource : ");

			} else {// found resource

				int findID = resources.getIdentifier("nf_key_serial" + (i + 1),
						"id", defPackage);
				keyButton[i] = (ImageButton) activity.findViewById(findID);
				keyButton[i].setVisibility(View.VISIBLE);
				keyButton[i].setEnabled(true);
				NFilterLOG.i("changeResources", "found resource : ");
				// The tag is the slot index, read back on each press to fetch the digit from
				// mKeyNum.
				keyButton[i].setTag(i);
				NFilterLOG.i("chagneResources", "setTag is " + i);

				if (keyButton[i] == null) {
					NFilterLOG.i("changeResources",
							"not found nfilter_num_key_view.xml");
				}

				keyButton[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Presses beyond _maxlength are ignored.
						if (_maxlength == _INDEX_eDATA) {
							return;
						}

						isDeleting = false;

						// Gets one random pad from nftip: byte 0 seeds GenRandFromSeed and byte 1
						// picks the array position that receives the real value. Masking with 0xff
						// keeps both values non-negative.
						byte[] buf = nftip.GenPadString(1, KEY_TOTAL_INDEX);
						int seed = buf[0] & 0xff;
						int offset = buf[1] & 0xff;

						int[] keyGap = nftip.GenRandFromSeed(seed);

						// Stores the digit's index in permutation rather than the digit itself;
						// for example, with permutation {7,4,...}, digit 4 is stored as 1.
						keyGap[offset] = findIndex(mKeyNum[(Integer) v
								.getTag()], permutation);

						String keyGapStr = "";

						// The whole array, decoy values and real one together, is flattened into a
						// digit string that becomes this entry's eData.
						for (int i = 0; i < keyGap.length; i++) {
							keyGapStr += keyGap[i];
						}

						NFilterUtills Utill = null;
						Utill = NFilterUtills.getInstance();

						String localKey = Utill.getLocalKey();
						String target = mKeyNum[(Integer) v.getTag()] + "";

						// Only the first byte of the encrypted digit is kept in pData;
						// resultReturn later decrypts these bytes together.
						pData[_INDEX_eDATA] = Utill.encrypt(localKey,
								target.getBytes())[0];
						eData[_INDEX_eDATA] = keyGapStr;

						_INDEX_eDATA++;

						String tmp = "";

						for (int i = 0; i < _INDEX_eDATA; i++) {
							if (!eData[i].equals(null)) {
								tmp += eData[i];
							} else {
								NFilterLOG.i("nFilter", "잘못된 암호화 값 입력");
							}
						}

						nFilterViewTO.setClickData(tmp.getBytes());

						resultReturn(0L);
					}

					// Linear search that returns -1 when keyNum is not in permutation.
					private int findIndex(Integer keyNum, int[] permutation) {
						NFilterLOG.i("findIndex", "tag >>>>>>>>>>> ");
						for (int i = 0; i < permutation.length; i++) {

							if (keyNum == permutation[i]) {

								return i;

							}

						}

						return -1;
					}

				});

			}

			layoutParams = (LinearLayout.LayoutParams) keyButton[i]
					.getLayoutParams();
			// The width is also set from the height, so every key is square.
			layoutParams.height = _height_keyButton;
			layoutParams.width = _height_keyButton;
			keyButton[i].setLayoutParams(layoutParams);

			// A failure to load the drawable is only logged, and the button stays visible without
			// a new image.
			if (resourceNum > 0) {
				try {
					keyButton[i].setImageDrawable(resources
							.getDrawable(resourceNum));
				} catch (Exception e) {
					Log.i("nFilter", "num changeResources e" + e);
					NFilterLOG.i("changeResources", "not found resource : " + i);
				}
			}

		}

	}

	private void recycleBitmap(ImageButton ib) {
		Drawable d = ib.getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			b.recycle();
		}

		d.setCallback(null);
	}

	/**
	 * A null layout is ignored. Otherwise the new shuffle is shown with a fresh GenPermutation2
	 * mapping, every entry is wiped, and listeners receive the empty result.
	 */
	private void replace(final int[] mKeyNum) {

		if (mKeyNum != null) {
			changeResources(mKeyNum, GenPermutation2());

			for (int i = 0; i < _INDEX_eDATA; i++) {
				eData[i] = null;
				pData[i] = -1;
			}
			_INDEX_eDATA = 0;
			resultReturn(0L);
		}
	}

	@Override
	protected void reset() {
		// Drops the images and backgrounds of the replace, delete and key buttons.
		ib_replace.setImageDrawable(null);
		ib_replace.setBackgroundDrawable(null);

		ib_delete.setImageDrawable(null);
		ib_delete.setBackgroundDrawable(null);

		int count = keyButton.length;

		for (int i = 0; i < count; i++) {
			keyButton[i].setImageDrawable(null);
			keyButton[i].setBackgroundDrawable(null);
		}

	}

	/**
	 * Sends a new NFilterTO to each listener. With input and focus 0, it carries base64 data, the
	 * length, the deleting flag, the public key followed by the encrypted click data, and dummy
	 * data of equal length. With no input, every data field is emptied.
	 */
	private void resultReturn(long focus) {
		int eventCount = listeners.size();

		for (int k = 0; k < eventCount; k++) {
			NFilterOnClickListener target = listeners
					.elementAt(k);
			NFilterTO to = new NFilterTO();

			to.setFieldName(nFilterViewTO.getFieldName());
			to.setKeyPadType(NFilter.KEYPADSERIALNUM);
			to.setFocus(focus);

			if (_INDEX_eDATA > 0) {
				if (focus == 0) {

					// 중요 : 업무계에 넘길 암호화 정보

					byte[] serNum = new byte[_INDEX_eDATA];
					for (int index = 0; index < _INDEX_eDATA; ++index) {
						serNum[index] = pData[index];// 넘기려는 바이트 배열
					}

					// The gathered pData bytes are decrypted with the local key, and the result is
					// re-encrypted to base64 with that same key for the caller.
					byte[] realNum = NFilterUtills.getInstance().decrypt(
							NFilterUtills.getInstance().getLocalKey(), serNum);// 넘기려는 바이트 배열의 원본

					String temp = NFilterUtills.getInstance().encryptBase64(
							NFilterUtills.getInstance().getLocalKey(), realNum);

					to.setPlainData(temp);
					to.setPlainLength(_INDEX_eDATA);
					if (isPlainNormalData == true)
						to.setPlainNormalData(temp);

					to.setDeleting(isDeleting);

					String enc = nftip.encrypt(nFilterViewTO.getClickData());

					// The public key text comes first, followed by the ciphertext of the
					// concatenated eData strings.
					to.setEncData(nftip.GetPublicKey() + enc);

					to.setDummyData(dummys(_INDEX_eDATA));

				}
			} else {
				to.setPlainData(null);
				to.setEncData("");
				to.setDummyData("");
				to.setPlainLength(0);
			}
			target.onNFilterClick(to);
		}
	}

	/**
	 * Both arguments are reduced by one before reaching nftip. The signed bytes are widened to
	 * 0-255 and sorted ascending, because GenPermutation makes a single forward pass over the
	 * gaps.
	 */
	private int[] GenKeyGapString(int upper_limit, int max) {

		byte[] gap = nftip.GenKeyGapString(upper_limit - 1, max - 1);

		int[] for_return = new int[gap.length];

		for (int i = 0; i < gap.length; i++) {
			for_return[i] = gap[i] & 0xff;
		}

		Arrays.sort(for_return);

		return for_return;
	}

	private int[] GenPermutation() {

		int[] tmp = new int[SERIAL_KEY_TOTAL_INDEX];
		int[] gaps = GenKeyGapString(2, SERIAL_KEY_TOTAL_INDEX);
		int[] source_space = new int[KEY_TOTAL_INDEX];
		// The tenth entry is never assigned and stays 0, so the digits come out as 1 to 9 and then
		// 0.
		source_space[0] = 1;
		source_space[1] = 2;
		source_space[2] = 3;
		source_space[3] = 4;
		source_space[4] = 5;
		source_space[5] = 6;
		source_space[6] = 7;
		source_space[7] = 8;
		source_space[8] = 9;
		int gap_index = 0, target_index = 0;
		// slots listed in the gap array get the value KEY_TOTAL_INDEX, the rest take the digits in order
		for (int i = 0; i < tmp.length; i++) {

			Log.i("nFilter", " gap[gap_index]  >> ");

			Log.i("nFilter", "gap >> ");
			// For example, sorted gaps {3,7} make slots 3 and 7 equal 10, so the grid reads
			// 1,2,3,10,4,5,6,10,7,8,9,0. After the last gap the index wraps to 0, which no later i
			// matches.
			if (i == gaps[gap_index]) {
				tmp[i] = KEY_TOTAL_INDEX;

				if (++gap_index == gaps.length) {
					gap_index = 0;
				}

			} else {
				tmp[i] = source_space[target_index];

				target_index++;

			}

		}

		return tmp;

	}

	/**
	 * Converts nftip's permutation bytes to ints from 0 to 255. On null, it recreates NFilterIP
	 * and retries up to five times; if every try fails, it returns ten zeros.
	 */
	private int[] GenPermutation2() {

		byte[] buf = nftip.GenPermutation(KEY_TOTAL_INDEX);
		int arr[] = new int[KEY_TOTAL_INDEX];

		if (buf == null) {
			for (int i = 0; i < 5; i++) {
				nftip = new NFilterIP(activity);
				buf = nftip.GenPermutation(KEY_TOTAL_INDEX);

				if (buf != null) {
					for (int j = 0; j < buf.length; ++j)
						arr[j] = buf[j] & 0xff;
					return arr;
				}

			}
			return arr;
		}

		for (int j = 0; j < buf.length; ++j)
			arr[j] = buf[j] & 0xff;
		return arr;
	}

	/**
	 * Concatenates length randomly chosen entries of dummy, with repeats allowed; a length of 0
	 * gives an empty string.
	 */
	private String dummys(int length) {
		String tmp = "";
		for (int i = 0; i < length; ++i) {
			int rand = (int) (Math.random() * dummy.length);

			if (tmp.equals("")) {
				tmp = dummy[rand];
			} else {
				tmp += dummy[rand];
			}
		}
		return tmp;
	}
}
