/*
 * Runs a numeric keypad with ten digit keys that sits on top of NFilterCommonUtil. getResource
 * finds the views, sizes the top bar (prev/next/done) and the delete and replace keys, then lays
 * out shuffled digit images using a permutation taken from nftip. Each digit press adds one entry
 * to the parallel arrays eData and pData at position _INDEX_eDATA. remove takes the last entry off
 * and replace clears them all. After each change, resultReturn builds a fresh NFilterTO for every
 * registered listener. getResource must run first: configurationChanged uses marginTotal, and
 * reset uses the buttons found there.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.command.view.NFilterOnClickListener;
import com.melvivio.nfilter.command.view.NFilterTO;
import com.melvivio.nfilter.command.view.NFilterViewTO;
import com.melvivio.nfilter.util.DisplaySizeManager;
import com.melvivio.nfilter.util.NFilterLOG;
import com.melvivio.nfilter.util.NFilterUtills;

public class NFilterNumUtil extends NFilterCommonUtil {
	/// 키버튼 개수	 (0-9)
	private final int KEY_TOTAL_INDEX	= 10;
	/**
	 * Parallel per-position buffers of length _maxlength. Only indexes below _INDEX_eDATA hold
	 * live input; freed slots are set to null and 0xff.
	 */
	protected String[] eData=null;
	protected byte[] pData=null;
	protected int _INDEX_eDATA=0;
	private LinearLayout layoutRoot;
	/**
	 * The constructors overwrite this default with the view TO's max length before the buffers are
	 * allocated.
	 */
	protected int _maxlength = 18;
	private int _height_keyButton = 50;
	protected int layoutHeight;
	protected LayoutParams layoutParams = null;
	/**
	 * Digits drawn at random by dummys to build filler data of the same length as the input.
	 */
	protected String[] dummy = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
	private int marginTotal = 0;
	/**
	 * remove sets this only when masking is nonzero, and every digit press clears it; resultReturn
	 * passes it on through setDeleting.
	 */
	private boolean isDeleting = false;
	protected boolean isPlainNormalData = false;
	private ImageButton ib_replace = null;
	private ImageButton ib_delete = null;
	
	/**
	 * The buffers are sized from getMaxLength. With a max length of 0, every digit press returns
	 * at once, because _maxlength already equals _INDEX_eDATA.
	 */
	public NFilterNumUtil(Context context, NFilterViewTO nFilterViewTO) {
		super(context, nFilterViewTO);
		_maxlength = nFilterViewTO.getMaxLength();
		keyButton = new ImageButton[KEY_TOTAL_INDEX];
		eData = new String[_maxlength];
		pData = new byte[_maxlength];
		isPlainNormalData = nFilterViewTO.isPlainNormalData();
	}
	
	public NFilterNumUtil(Context context, String defPackage, NFilterViewTO nFilterViewTO) {
		super(context, defPackage, nFilterViewTO);
		_maxlength = nFilterViewTO.getMaxLength();
		keyButton = new ImageButton[KEY_TOTAL_INDEX];
		eData = new String[_maxlength];
		pData = new byte[_maxlength];
		isPlainNormalData = nFilterViewTO.isPlainNormalData();
	}
	
	@Override
	public boolean getResource(DisplaySizeManager d) {
		// If init fails, the method returns before any view lookup, so the button fields stay
		// null.
		if (!init_nsafer()) {
			return false;
		}
		int id = resources.getIdentifier("nf_num_view", "id", defPackage);
		NFilterLOG.i("addTooltip", "resourceID ::"+id);
		layoutRoot = (LinearLayout)activity.findViewById(id);
		NFilterLOG.i("NFilterNumUtil", "backgroundClickable ::"+backgroundClickable);
		String runMode = nFilterViewTO.getRunMode();
		// Outside "activity" run mode, a non-clickable background is also made transparent.
		if( !runMode.equals("activity") && !backgroundClickable) {
			layoutRoot.setClickable(backgroundClickable);
			if( !backgroundClickable ) {
				layoutRoot.setBackgroundColor(0);
			}
		}
		// A tap on the background outside the keys hides the whole keypad only when both flags are
		// set.
		if( backgroundClickable && BackgroundClickClose ){
			layoutRoot.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					layoutRoot.setVisibility(View.GONE);
				}
			});
		}

		// Adds up the margins of the four key rows, so keypadHeight can share the space left over
		// among four rows.
		marginTotal = getRowMarginHeight("row_np1") + getRowMarginHeight("row_np2") + getRowMarginHeight("row_np3") + getRowMarginHeight("row_np4");
		_height_keyButton = keypadHeight(d, 4, marginTotal);
		numFunKeyTOPTypeA(d);
		numKeyTypeA();
		// This is the first shuffle. Because it passes true, it empties the buffers and notifies
		// listeners with an empty TO. If the permutation is null, replace does nothing, so the
		// keys keep no images.
		replace(GenPermutation(), true);

		return true;
	}

	@Override
	public void configurationChanged(DisplaySizeManager d) {
		numFunKeyTOPTypeA(d);
	}

	private void numFunKeyTOPTypeA(DisplaySizeManager d) {
		int buttonWidth = d.getBtnWidth();
		// Top button width is buttonWidth minus half of it, which rounds up to half. For example,
		// 101 gives 101 - 50 = 51. Height is the panel height less 10.
		int toppanelHeight = funKeyTOPHeight(d, 5, marginTotal);
		int btnHeight = toppanelHeight - 10;
		RelativeLayout top = (RelativeLayout) activity.findViewById(resources.getIdentifier("nf_fun_np_top", "id", defPackage));
		if (!viewTopLayoutable) {
			top.setVisibility(View.GONE);
		}
		else {
			android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams)top.getLayoutParams();
			params.height = btnHeight;
			top.setLayoutParams(params);

			ImageButton pre = (ImageButton) activity.findViewById(resources.getIdentifier("nf_fun_key_np_pre", "id", defPackage));
			RelativeLayout.LayoutParams param_pre = (RelativeLayout.LayoutParams) pre.getLayoutParams();

			param_pre.width = buttonWidth - buttonWidth/2;
			param_pre.height = btnHeight;
			pre.setLayoutParams(param_pre);

			pre.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Prev, next and done send only a focus code; resultReturn attaches input data
					// only when focus is 0.
					resultReturn(NFilter.PREFOCUS);
				}
			});

			ImageButton next = (ImageButton) activity.findViewById(resources.getIdentifier("nf_fun_key_np_next", "id", defPackage));
			RelativeLayout.LayoutParams param_next = (RelativeLayout.LayoutParams) next.getLayoutParams();

			param_next.width = buttonWidth - buttonWidth/2;
			param_next.height = btnHeight;
			next.setLayoutParams(param_next);

			next.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					resultReturn(NFilter.NEXTFOCUS);
				}
			});

			ImageButton done = (ImageButton) activity.findViewById(resources.getIdentifier("nf_fun_key_np_done", "id", defPackage));
			RelativeLayout.LayoutParams param_done = (RelativeLayout.LayoutParams) done.getLayoutParams();

			param_done.width = buttonWidth - buttonWidth/2;
			param_done.height = btnHeight;
			done.setLayoutParams(param_done);

			done.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					resultReturn(NFilter.DONEFOCUS);
				}
			});
		}
	}
	
	private void numKeyTypeA() {
		ib_delete = (ImageButton)activity.findViewById(resources.getIdentifier("nf_np_fun_key_delete", "id", defPackage));
		layoutParams = (LayoutParams)ib_delete.getLayoutParams();
		layoutParams.height = _height_keyButton;
		NFilterLOG.i("delete key", "layoutParams.height = _height_keyButton; >>>>>>>>>>>>>>>>>>>>>> " + _height_keyButton);
		ib_delete.setLayoutParams(layoutParams);
		ib_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				remove();
			}
		});
		// Any pending message is removed before sending, so only one repeat-delete message is
		// queued at a time.
		ib_delete.setOnLongClickListener(new View.OnLongClickListener(){
			public boolean onLongClick(View v) {
				mHandler.removeMessages(BACKSPACE_LONG_PRESS);
				mHandler.sendEmptyMessage(BACKSPACE_LONG_PRESS);
				return true;
			}
        });
		
        // Returns false so the click and long-click handlers still see the event. On finger-up,
        // the pending repeat-delete message is dropped.
        ib_delete.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();
                if(action == MotionEvent.ACTION_UP){
                    mHandler.removeMessages(BACKSPACE_LONG_PRESS);
                }
                return false;
            }
        });

		ib_replace = (ImageButton) activity.findViewById(resources.getIdentifier("nf_np_fun_key_replace", "id", defPackage));
		layoutParams = (LayoutParams)ib_replace.getLayoutParams();
		layoutParams.height = _height_keyButton;
		ib_replace.setLayoutParams(layoutParams);
		ib_replace.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reshuffles the digit images and throws away everything typed so far.
				replace(GenPermutation(), true);
			}
		});
	}

	@Override
	protected void remove() {
		// Does nothing when the buffer is empty.
		if (_INDEX_eDATA-1 == -1) return;
		
		eData[_INDEX_eDATA-1] = null;
		pData[_INDEX_eDATA-1] = (byte)(0xffffffff & 0xff);

		if (_INDEX_eDATA > 0) _INDEX_eDATA--;
		if (nFilterViewTO.getMasking() != 0) {
			isDeleting = true;
		}
		// Rebuilds clickData from the remaining eData strings, so the click data always matches
		// the entries still left.
		String clickData = "";
		for (int i=0; i<_INDEX_eDATA; i++) {
			if(!eData[i].equals(null)) {
				clickData += eData[i];
			} else {
				NFilterLOG.i("nFilter", "잘못된 암호화 값 입력");
			}
		}

		nftip.remove();

		nFilterViewTO.setClickData(clickData.getBytes());
		resultReturn(0);
	}

	/**
	 * Button i shows image "nf_np"+matrix[i]. For example, matrix[0]=7 puts image nf_np7 on button
	 * nf_key_np1. If that drawable is missing, the button is skipped, so its earlier listener and
	 * image stay in place.
	 */
	private void changeResources(final int[] matrix) {
		NFilterLOG.i("changeResources", ">>>>>>>>>>>>>>>>>> changeResources( final int[] matrix )");
		int resourceID = -1;
		for (int i=0; i<KEY_TOTAL_INDEX; i++) {
			resourceID = resources.getIdentifier("nf_np" + matrix[i], "drawable", defPackage);
			if(resourceID <= 0) {
				NFilterLOG.i("changeResources", "not found resource : nf_np");
			} else {
				// Buttons are looked up on the first shuffle and reused on later shuffles.
				if (keyButton[i] == null) {
					int buttonID = resources.getIdentifier("nf_key_np" + (i + 1), "id", defPackage);
					keyButton[i] = (ImageButton)activity.findViewById(buttonID);
				}
				if (keyButton[i] == null) {
					NFilterLOG.i("changeResources", "not found nfilter_num_key_view.xml");
				}
				layoutParams = (LayoutParams)keyButton[i].getLayoutParams();
				layoutParams.height = _height_keyButton;
				keyButton[i].setLayoutParams(layoutParams);

				// The tag holds the button position. A press maps it back through the captured
				// matrix to find the digit the button shows.
				keyButton[i].setTag(i);
                keyButton[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						isDeleting = false;
						if( _maxlength == _INDEX_eDATA) {
							return;
						}
						// Two values come from GenPadString: the first seeds GenRandFromSeed, and
						// the second picks the slot that is overwritten with the button position.
						byte[] _gSeedePadding = nftip.GenPadString(1, 10);
						int _gSeed = _gSeedePadding[0] & 0xff;
						int _gPadding = _gSeedePadding[1] & 0xff;

						int[] _responseArray = nftip.GenRandFromSeed(_gSeed);
						_responseArray[_gPadding] = (Integer)v.getTag();

						NFilterLOG.i("onClick", "v.getTag() >>>>>>> " + v.getTag());

						String eString = "";

						// Joins the array values into one string. For example, [3,8,1] becomes
						// "381".
						for (int i=0; i<_responseArray.length; i++) {
							  eString+=_responseArray[i];
						}

						// Stores the first byte of the encrypted digit shown on the button, not
						// its position, under the local key.
						pData[_INDEX_eDATA] = NFilterUtills.getInstance().encrypt(NFilterUtills.getInstance().getLocalKey(), (matrix[(Integer)v.getTag()]+"").getBytes())[0];
						eData[_INDEX_eDATA] = eString;
						_INDEX_eDATA++;

						// Every eData entry is concatenated into clickData, which is then
						// encrypted in resultReturn.
						String clickData = "";
						for (int i=0; i<_INDEX_eDATA; i++) {
							if(!eData[i].equals(null)) {
								clickData += eData[i];
							} else {
								NFilterLOG.i("nFilter", "잘못된 암호화 값 입력");
							}
						}

						nFilterViewTO.setClickData(clickData.getBytes());
						resultReturn(0);
					}
				});
				try {
					Drawable drawable = resources.getDrawable(resourceID);

					keyButton[i].setImageDrawable(drawable);
				}catch(Exception e) {
			Log.i("nFilter", "num changeResources e"+e);
			NFilterLOG.i("changeResources", "not found resource : " + i);
		}
		}
		}
	}
	
	private void recycleBitmap(ImageButton view) {
		Drawable drawable = view.getDrawable();
		if (drawable instanceof BitmapDrawable) {
		    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		    bitmapDrawable.getBitmap().recycle();
		}
		drawable.setCallback(null);
	}

	/**
	 * With isEnccClickData false, typed input survives a reshuffle; with true, all entries are
	 * cleared. In both cases, listeners are notified with focus 0.
	 */
	private void replace(int[] matrix, boolean isEnccClickData){
		if (matrix == null) {return;}
		
		changeResources(matrix);
		
		if (isEnccClickData){
			for (int i=0; i<_INDEX_eDATA; i++) {
				eData[i] = null;
				pData[i] = (byte)(0xffffffff & 0xff);
			}
			_INDEX_eDATA=0;
		}
		
		resultReturn(0);
	}

	@Override
	protected void reset() {
		ib_replace.setImageDrawable(null);
		ib_replace.setBackgroundDrawable(null);
		ib_delete.setImageDrawable(null);
		ib_delete.setBackgroundDrawable(null);
		int size = keyButton.length;
		for(int i=0; i<size; i++) {
			keyButton[i].setImageDrawable(null);
			keyButton[i].setBackgroundDrawable(null);
		}
	}

	/**
	 * Each listener gets its own TO. With input and focus 0, the TO carries the data. With input
	 * and another focus, it carries only the field name, type and focus. With no input, it carries
	 * null and empty values.
	 */
	private void resultReturn(long focus) {
		int eventCount = listeners.size();
		for (int i = 0; i < eventCount; i++) {
			NFilterOnClickListener eventListener = listeners.elementAt(i);
			NFilterTO to = new NFilterTO();
			to.setFieldName(nFilterViewTO.getFieldName());
			to.setKeyPadType(NFilter.KEYPADNUM);
			to.setFocus(focus);
			if (_INDEX_eDATA > 0) {
				if (focus == 0) {
					// Copies only the live pData bytes. Decrypting them and re-encoding them as
					// Base64 under the local key produces the plain-data value.
					byte[] pDataTemp = new byte[_INDEX_eDATA];
					for (int j=0; j<_INDEX_eDATA; j++) {
						pDataTemp[j] = pData[j];
					}
					String vData = NFilterUtills.getInstance().encryptBase64(NFilterUtills.getInstance().getLocalKey(), NFilterUtills.getInstance().decrypt(NFilterUtills.getInstance().getLocalKey(), pDataTemp));

					to.setPlainData(vData);
					to.setPlainLength(_INDEX_eDATA);
					if( isPlainNormalData ){
						to.setPlainNormalData(vData);
					}
					to.setDeleting(isDeleting);
					String enc = nftip.encrypt(nFilterViewTO.getClickData());
					// The encrypted data is the public key from nftip followed by the encrypted
					// click data.
					to.setEncData(nftip.GetPublicKey() + enc);
					to.setDummyData(dummys(_INDEX_eDATA));
				}
			}
			else {
				to.setPlainData(null);
				to.setEncData("");
				to.setDummyData("");
				to.setPlainLength(0);
			}
			eventListener.onNFilterClick(to);
		}
	}

	private int[] GenPermutation() {
		int[] arrayTmp = new int[KEY_TOTAL_INDEX];
		// Each byte is masked with 0xff, so values fall in 0..255 rather than being sign-extended.
		byte[] _Response = nftip.GenPermutation(KEY_TOTAL_INDEX);

		if (_Response == null) {

			// If the permutation is null, this replaces the shared nftip instance up to five
			// times. Later calls use the last instance created. After five failures it returns
			// null, and replace treats that as a no-op.
			for(int retry=0; retry<5; retry++) {
				nftip = new NFilterIP(activity);
				_Response = nftip.GenPermutation(KEY_TOTAL_INDEX);
				if( _Response != null ) {
					for (int i=0 ; i<_Response.length ; i++){
						  arrayTmp[i] = _Response[i] & 0xff;
					}
					return arrayTmp;
				}
			}

			return null;
		}
		for (int i=0 ; i<_Response.length ; i++){
			  arrayTmp[i] = _Response[i] & 0xff;
		}
		return arrayTmp;
	}

	/**
	 * Builds a string of length random digits, each from 0 to 9. A length of 0 gives "".
	 */
	private String dummys(int length){
		String returnData = "";
		for( int i=0; i<length; i++ ){
			int random = (int)(Math.random()*dummy.length);
			if( returnData.equals("") ){
				returnData = dummy[random];
			} else {
				returnData += dummy[random];
			}
		}
		return returnData;
	}
}
