/*
 * Restyles a NumberPicker. It blocks focus on its children and gives each EditText child the app's
 * text colour, size and typeface as it is added. It also has setters for the selection divider's
 * colour and height, which write the platform class's private fields mSelectionDivider and
 * mSelectionDividerHeight by reflection.
 */
package com.dalsavo.timer.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dalsavo.timer.R;

import java.lang.reflect.Field;

public class MyNumberTimePicker extends NumberPicker{

	public MyNumberTimePicker(Context context) {
		super(context);
		initView();
	}

	public MyNumberTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MyNumberTimePicker(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	public MyNumberTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private void initView() {
		setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);//设置不唤醒软键盘
	}
	
	@Override
	public void addView(View child, int index,
			ViewGroup.LayoutParams params) {
		// Both addView overloads style the child after adding it, so any EditText NumberPicker
		// adds through them gets the app's style.
		super.addView(child, index, params);
		styleEditText(child);
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
		styleEditText(child);
	}
	
	
	/**
	 * Children other than EditText are left as they are. The size is taken as raw pixels from the
	 * sp_body dimension; Typeface.NORMAL is 0, which MyTextView maps to Roboto-Medium.
	 */
	public void styleEditText(View child){
		 if (child instanceof EditText) {
			 ((EditText) child).setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
			 ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_body));
			 ((EditText) child).setTypeface(MyTextView.getTypeface(Typeface.NORMAL, child.getContext()));
         }
	}
	
	/**
	 * 修改分割线颜色
	 */
	public void setDriverColor(int color) {
		// Replaces the divider drawable with a plain colour; if the field does not exist, the
		// exception is printed and nothing changes. The view is not invalidated here.
		try {
			Field selectionDivider=NumberPicker.class.getDeclaredField("mSelectionDivider");  
	        if (selectionDivider!=null){  
	        	selectionDivider.setAccessible(true);
	        	selectionDivider.set(this, new ColorDrawable(color));  
	        }
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改分割线高度
	 */
	public void setDriverHeight(int height) {
		// Fields are matched by name, so if none is called mSelectionDividerHeight the loop ends
		// and the height is left unchanged.
		Field[] pickerFields = NumberPicker.class.getDeclaredFields();
		try {
			for (Field n : pickerFields) {
				if (n.getName().equals("mSelectionDividerHeight")) {
					n.setAccessible(true);
					n.set(this, height);
					break;
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
