/*
 * Works out the screen width and height, the density and the size of each keypad button from the
 * hosting Activity's display. Every constructor and init variant runs screenConfigInit, which
 * reads the visible frame and the orientation, and also the default display size unless a custom
 * size was passed in; screenConfig then records the screen-layout size class and the density.
 * buttonSize divides the stored width and height by the column and row counts given to
 * buttonSizeConfig, so the computed button sizes stay 0 until that call supplies non-zero counts.
 * Getters expose the results, and setters let callers overwrite the computed button size and gap.
 */
package com.melvivio.nfilter.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

/**
 * Android Screen size setting and button size <br>
 * Activity & View - Is set differently by <br>
 * Description : The number of rows and columns of the keys can be customized.   
 *
 */

public class DisplaySizeManager {

	/**
	 * Copies of the Configuration orientation constants, filled by screenConfigInit, which every
	 * constructor calls; buttonSize compares orientation against ORIENTATION_LANDSCAPE.
	 */
	public int ORIENTATION_LANDSCAPE;
	public int ORIENTATION_PORTRAIT;
	public int orientation;
	private Rect rectgle;

	/**
	 * Cast from the constructor's Context, so passing a non-Activity context throws
	 * ClassCastException.
	 */
	private Activity context = null;
	/**
	 * Pixel size used for button sizing; screenConfigInit overwrites it with the display size
	 * unless customDisplaySize is true.
	 */
	private int width = 0; 
	private int height = 0;
	/**
	 * Base height before density scaling: getBasicHeight returns 50 * density, for example 100 px
	 * at density 2.0.
	 */
	private int basicHeight = 50;
	private float density = 1.0f; 
	private int btnWidth = 0, btnHeight = 0;
	/**
	 * Set by buttonSize to half the button width, which replaces any value given to setKeyGap.
	 */
	private int keyGap = 0;
	private boolean customDisplaySize = false;
	/**
	 * Holds "XLARGE", "LARGE", "NORMAL" or "SMALL", and stays "" when the size class is none of
	 * these.
	 */
	private String screenlayoutSize = "";
	/**
	 * The value "activity" selects the activity formulas in buttonSize; any other value uses the
	 * view formulas.
	 */
	private String viewMode = "view";

	/**
	 * Column and row counts; while either is 0, buttonSize returns early instead of dividing by
	 * zero.
	 */
	private int width_div = 0, height_div = 0;
	/**
	 * Extra pixels added to the button height, but only in activity mode in portrait.
	 */
	private int buttonSizeHeightGap = 0;

	public DisplaySizeManager(Context context) {
		NFilterLOG.i("screenConfig", "DisplaySizeManager( Context context )");

		this.context = (Activity) context;

		screenConfigInit();
	}

	/**
	 * Takes height before width; with customDisplaySize true these values are kept instead of the
	 * display size.
	 */
	public DisplaySizeManager(Context context, boolean customDisplaySize, int height, int width) {
		NFilterLOG.i("screenConfig", "DisplaySizeManager( Context context )");

		this.context = (Activity) context;
		this.customDisplaySize = customDisplaySize;

		this.width = width;
		this.height = height;

		screenConfigInit();
	}

	/**
	 * Reads the orientation and, unless a custom size was given, the display size
	 */
	private void screenConfigInit() {

		NFilterLOG.i("screenConfig", "screenConfigInit()");

		rectgle = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectgle);
		ORIENTATION_LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE;
		ORIENTATION_PORTRAIT = Configuration.ORIENTATION_PORTRAIT;

		orientation = context.getResources().getConfiguration().orientation;

		NFilterLOG.i("screenConfigInit", "width == 0 && height == 0  ");

		// Display.getWidth and getHeight report the size for the current rotation, so they trade
		// places when the device turns.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (!customDisplaySize) {
			width = display.getWidth();
			height = display.getHeight();
		}

		screenConfig(context);

	}

	public void init() {
		NFilterLOG.i("screenConfig", "init()");
		screenConfigInit();
		buttonSize();
	}

	/**
	 * Reorders the stored pair so the longer side becomes height in portrait and width in
	 * landscape; the second comparison uses the updated height against the old width. Example in
	 * portrait with height 480 and width 800: height becomes 800, 800 > 800 is false, so width
	 * takes the old height 480. Any other orientation value leaves both unchanged.
	 */
	private void swap(int orientation) {

		NFilterLOG.i("swap", "height >>>>> " + height + "width >>>>> " + width);
		int tempHeight = height; 
		int tempWidth = width; 

		switch(orientation) {
		case Configuration.ORIENTATION_PORTRAIT: 
			height = tempHeight > tempWidth ? tempHeight : tempWidth;
			width  = height > width ? tempWidth : tempHeight;
			NFilterLOG.i("swap Configuration.ORIENTATION_PORTRAIT", "height >>>>> " + height + "width >>>>> " + width);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			height = tempHeight > tempWidth ? tempWidth : tempHeight;
			width  = height < width ? tempWidth : tempHeight;
			NFilterLOG.i("swap Configuration.ORIENTATION_LANDSCAPE", "height >>>>> " + height + "width >>>>> " + width);

			break;
		} 	
		NFilterLOG.i("swap", "height >>>>> " + height + "width >>>>> " + width);
	}

	public void init(String viewMode) {
		NFilterLOG.i("screenConfig", "init( String viewMode )");
		NFilterLOG.i("init", "when you call me!!!!!!!!!!!! public void init( String viewMode )");

		this.viewMode = viewMode;
		screenConfigInit();
		buttonSize();

	}

	public void init(String viewMode, int orientation) {
		NFilterLOG.i("screenConfig", "init( String viewMode )");
		NFilterLOG.i("init", "when you call me!!!!!!!!!!!! public void init( String viewMode, int orientation )");

		this.viewMode = viewMode;
		switch(orientation) {
		case Configuration.ORIENTATION_PORTRAIT: 
			this.swap(Configuration.ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			this.swap(Configuration.ORIENTATION_LANDSCAPE);
			break;
		} 

		// screenConfigInit runs after the swap and reloads width and height from the display
		// unless a custom size was set, so the swapped values only last with a custom size.
		screenConfigInit();
		buttonSize();
	}

	private void screenConfig( Context context ) {

		//기기의 화면 크기 정보 
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {

		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			NFilterLOG.i("screenConfig", "SCREENLAYOUT_SIZE_SMALL width ::" + width + " / height ::" + height);
			break;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			NFilterLOG.i("screenConfig", "SCREENLAYOUT_SIZE_NORMAL width ::" + width + "/ height ::" + height);
			break;

		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			NFilterLOG.i("screenConfig", "SCREENLAYOUT_SIZE_LARGE width ::" + width + " / height ::" + height);
			break;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			NFilterLOG.i("screenConfig", "SCREENLAYOUT_SIZE_XLARGE width ::" + width + " / height ::" + height);
			break;

		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			NFilterLOG.i("screenConfig", "SCREENLAYOUT_SIZE_UNDEFINED width ::" + width + " / height ::" + height);
			break;

		default:
			NFilterLOG.i("screenConfig", "default width ::" + width + " / height ::" + height);
			break;
		}

		// Only this chain stores the size class; the switch above just logs it.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			NFilterLOG.i("screenConfig", "MASK SCREENLAYOUT_SIZE_XLARGE width ::" + width + " / height ::" + height);
			screenlayoutSize = "XLARGE";
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			NFilterLOG.i("screenConfig", "MASK SCREENLAYOUT_SIZE_LARGE width ::" + width + " / height ::" + height);
			screenlayoutSize = "LARGE";
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			NFilterLOG.i("screenConfig", "MASK SCREENLAYOUT_SIZE_NORMAL width ::" + width + "/ height ::" + height);
			screenlayoutSize = "NORMAL";
		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			NFilterLOG.i("screenConfig", "MASK SCREENLAYOUT_SIZE_SMALL width ::" + width + " / height ::" + height);
			screenlayoutSize = "SMALL";
		} else {
			NFilterLOG.i("screenConfig", "MASK default width ::" + width + " / height ::" + height);
		}	
		// density 측정
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);        
		int densityDpi = dm.densityDpi;
		// Scale factor equal to densityDpi / 160, for example 1.5 at DENSITY_HIGH (240 dpi);
		// getBasicHeight multiplies by it.
		density = dm.density;
		if (densityDpi == DisplayMetrics.DENSITY_HIGH) {            
			NFilterLOG.i( "screenConfig", "DENSITY_HIGH... Density is " + String.valueOf(densityDpi) + "/ " +  String.valueOf(density) );      
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {            
			NFilterLOG.i( "screenConfig", "DENSITY_MEDIUM... Density is " + String.valueOf(densityDpi) + "/ " + String.valueOf(density) );      

		} else if (densityDpi == DisplayMetrics.DENSITY_LOW) {            
			NFilterLOG.i( "screenConfig", "DENSITY_LOW... Density is " + String.valueOf(densityDpi) + "/ " + String.valueOf(density) );       
		} else {           
			NFilterLOG.i( "screenConfig", "Density is neither HIGH, MEDIUM OR LOW.  Density is " + String.valueOf(densityDpi) + "/ " + String.valueOf(density) );       
		}    
	}

	/**
	 * Different scenarios according to the configuration of the array button is set
	 * 
	 * @param width_div width array number
	 * @param height_div height array number
	 */
	public void buttonSizeConfig(int width_div, int height_div) {
		this.width_div = width_div;
		this.height_div = height_div;
		buttonSize();
	}

	/**
	 * Stores the gap without recomputing; it takes effect at the next buttonSize call through init
	 * or buttonSizeConfig.
	 */
	public void setButtonSizeHeightGap(int buttonSizeHeightGap) {
		this.buttonSizeHeightGap = buttonSizeHeightGap;
	}

	/**
	 * Button width, height, set the margin
	 */
	private void buttonSize() {
		// With a zero count the previous button sizes and key gap are kept.
		if (this.width_div == 0) {
			return;
		}

		if (this.height_div == 0) {
			return;
		}

		// Integer division, for example 720 / 10 = 72, which then gives a key gap of 36.
		btnWidth = width / this.width_div; 

		String systemOSversion = Build.VERSION.RELEASE;

		if (this.viewMode.equals("activity")) {
			
			if(orientation == ORIENTATION_LANDSCAPE)
			{
				// Reserves one and a half extra rows of height: 720 / (4 + 1.5) = 130.9, truncated
				// to 130.
				btnHeight = (int)((double)height / ((double)height_div + 1.5));
			}
			else
			{
				// Uses half the screen height for the rows, for example (1280 / 2) / 4 = 160, plus
				// the height gap.
				btnHeight = (height / 2) / height_div + this.buttonSizeHeightGap;	
			}
		} else {
		
			// major version taken from the first character of the release string
			int osVer =Integer.parseInt(systemOSversion.charAt(0) + "");

			if (!(osVer == 3))
			{
				if(orientation == ORIENTATION_LANDSCAPE)
				{
					// Reserves one extra row: 720 / (4 + 1) = 144.
					btnHeight = height / (height_div + 1);
				}
				else
				{
					btnHeight = (height / 2) / height_div;
				}
			}
			else
			{
				Log.i("nFilter", "version 3 height_div >>" + height_div);
				// Release 3 uses half the height whatever the orientation.
				btnHeight = (height / 2) / height_div;
			}
		}
		NFilterLOG.i("buttonSizeConfig", "btnHeight ::" + btnHeight);
		keyGap = btnWidth/2;    
	}


	public int getKeyGap() {
		return keyGap;
	}

	public void setKeyGap(int keyGap) {
		this.keyGap = keyGap;
	}

	public int getBtnHeight() {
		return btnHeight;
	}

	public void setBtnHeight(int btnHeight) {
		this.btnHeight = btnHeight;
	}

	public int getBtnWidth() {
		return btnWidth;
	}

	public void setBtnWidth(int btnWidth) {
		this.btnWidth = btnWidth;
	}

	public int getBasicHeight() {
		return (int) (this.basicHeight * this.density);
	}

	public String getScreenlayoutSize() {
		return screenlayoutSize;
	}

	public void setScreenlayoutSize(String screenlayoutSize) {
		this.screenlayoutSize = screenlayoutSize;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
