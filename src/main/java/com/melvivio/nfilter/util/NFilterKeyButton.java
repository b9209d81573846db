/*
 * Builds a key view by stacking an ImageView over a Button inside a RelativeLayout, with both
 * filling the parent; every constructor, including the ones used for XML inflation, calls
 * createLayout so the children exist however the view is created.
 */
package com.melvivio.nfilter.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class NFilterKeyButton extends RelativeLayout{

    private Context context = null;


    public NFilterKeyButton(Context context) {
        super(context);
        this.context = context;
        createLayout();
    }

    public NFilterKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        createLayout();
    }

    public NFilterKeyButton(Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        this.context = context;
        createLayout();
    }

    private void createLayout() {   

        // One LayoutParams instance is shared by both children; FILL_PARENT is the older name of
        // MATCH_PARENT.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

        Button button = new Button(context);
        button.setLayoutParams(params);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(params);

        // Children added later are drawn on top, so the image covers the button.
        this.addView(button);
        this.addView(imageView);

    }
}
