/*
 * Applies one of five bundled Roboto font files to a TextView, chosen by a type number. The
 * constructors that take attributes load all five into a static map keyed by type and apply the
 * fontType attribute. setType and the static getTypeface load a single type on demand, and
 * getFontPath turns a type number into an asset path.
 */
package com.dalsavo.timer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalsavo.timer.GApplication;
import com.dalsavo.timer.R;

import java.util.HashMap;

public class MyTextView extends TextView {
	/**
	 * Shared by every instance and by the static getTypeface; each loading method replaces it with
	 * a new map before filling it.
	 */
	private static HashMap<Integer, Typeface> typefaceCache;
	/**
	 * Font type from the attribute or setType; it stays 0 when no attributes were given and
	 * setType was not called.
	 */
	private int type;

	//加载类型、字体、路径进字体Map
    private void initTypeface(Context context, AttributeSet attrs) {
    	// The map is new here, so none of the five checks finds an entry and all five fonts are
    	// read from assets.
    	typefaceCache = new HashMap<Integer, Typeface>();
    	if(!typefaceCache.containsKey(0))
    		typefaceCache.put(0, Typeface.createFromAsset(context.getAssets(), getFontPath(0)));
    	if(!typefaceCache.containsKey(1))
    		typefaceCache.put(1, Typeface.createFromAsset(context.getAssets(), getFontPath(1)));
    	if(!typefaceCache.containsKey(2))
    		typefaceCache.put(2, Typeface.createFromAsset(context.getAssets(), getFontPath(2)));
    	if(!typefaceCache.containsKey(3))
    		typefaceCache.put(3, Typeface.createFromAsset(context.getAssets(), getFontPath(3)));
    	if(!typefaceCache.containsKey(4))
    		typefaceCache.put(4, Typeface.createFromAsset(context.getAssets(), getFontPath(4)));
        if (attrs != null) {
        	TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
        	// Defaults to 1, which is Roboto-Regular.
        	type = ta.getColor(R.styleable.MyTextView_fontType, 1);
        	ta.recycle();
            // Applied only when attributes exist; otherwise the view keeps the default typeface.
            setTypeface(typefaceCache.get(type));
        }
    }
    
    
    //获取字体样式
	public int getType() {
		return type;
	}

	//设置字体样式
	public void setType(int type) {
		// Loads through the application's assets, so it also works for views built without
		// attributes; only this one type ends up in the map.
		typefaceCache = new HashMap<Integer, Typeface>();
		if(!typefaceCache.containsKey(type))
			typefaceCache.put(type, Typeface.createFromAsset(GApplication.appContext.getAssets(), getFontPath(type)));
		this.type = type;
		setTypeface(typefaceCache.get(type));
	}
	
	/**
	 * Returns null if the asset cannot be loaded, because the exception is caught and the map then
	 * has no entry for the type.
	 */
	public static Typeface getTypeface(int type, Context context) {
		typefaceCache = new HashMap<Integer, Typeface>();
		if(!typefaceCache.containsKey(type)){
			try {
				typefaceCache.put(type, Typeface.createFromAsset(context.getAssets(), getFontPath(type)));
			}catch (Exception e) {
			}
		}
		return typefaceCache.get(type);
	}

	//根据type返回对应字体的路径
    private static String getFontPath(int index) {
        // Any number other than 0 to 3, negatives included, falls through to the condensed italic
        // file.
        if (index == 0) {
            return "fonts/Roboto-Medium.ttf";
        } else if (index == 1) {
            return "fonts/Roboto-Regular.ttf";
        } else if (index == 2) {
            return "fonts/RobotoCondensed-Regular.ttf";
        } else if (index == 3) {
            return "fonts/Roboto-LightItalic.ttf";
        } else {
            return "fonts/RobotoCondensed-Italic.ttf";
        }
    }

	public MyTextView(Context context) {
		// This constructor loads no fonts, so the view keeps the default typeface until setType is
		// called.
		super(context);
	}
	
	public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypeface(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTypeface(context, attrs);
    }
}
