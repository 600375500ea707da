/*
 * Builds and shows short toasts from a custom layout that holds an optional image and a line of
 * text, all through one shared instance returned by getInstance. Both showToast overloads first
 * call initToast, which inflates a fresh view into mView and fills it. They then hand that view to
 * a new Toast, and differ only in where it is placed and whether an image resource is given.
 */
package com.fenmefen.yhtp.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmefen.common.utils.DisplayUtil;
import com.fenmefen.yhtp.R;

/** 
* @ClassName: IosToast
* @Description: 自定义ios7 Toast
*  
*/ 
public class IosToast {
	View mView;
	TextView mShowText;// 显示文本
	ImageView mShowImg;
	/**
	 * Created lazily on the first getInstance call and reused on every later call.
	 */
	private static IosToast mIosToast=null;
	private IosToast()
	{
		
	}
	public static IosToast getInstance()
	{
		if(mIosToast==null)
		{
			mIosToast=new IosToast();
		}
		return mIosToast;
	}
	/**
	 * 显示pic和文本
	 * 
	 * @param context
	 * @param resid
	 * @param text
	 */
	public void showToast(Context context, int resid,String text) {
		initToast(context,resid,  text);
		// The image variant sits 70dp above the bottom edge, converted to pixels for the current
		// screen density.
		int bottom_distance =  DisplayUtil.dip2px(context, 70.0f);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, bottom_distance);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(mView);
		toast.show();
	}
	/**
	 * 只显示文本
	 * 
	 * @param context
	 * @param text
	 */
	public void showToast(Context context, String text) {
		int bottom_distance =  DisplayUtil.dip2px(context, 50.0f);
		initToast(context,-1,  text);
		Toast toast = new Toast(context);
		// With CENTER gravity the y offset moves the text-only toast 50dp below the middle of the
		// screen instead of measuring from an edge.
		toast.setGravity(Gravity.CENTER, 0, bottom_distance);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(mView);
		toast.show();
	}
	private void initToast(Context context, int resid,String text) {
		mView = LayoutInflater.from(context).inflate(R.layout.ios_toast_layout, null);
		mShowImg=(ImageView) mView.findViewById(R.id.show_img);
		mShowText=(TextView) mView.findViewById(R.id.show_text);
		// A resid of -1 means no image: the ImageView is set to GONE so only the text takes room.
		// Any other id is applied as the view's background.
		if(resid==-1)
		{
			mShowImg.setVisibility(View.GONE);
		}else
		{
			mShowImg.setBackgroundResource(resid);
			mShowImg.setVisibility(View.VISIBLE);
		}
		mShowText.setText(text);
	}

}
