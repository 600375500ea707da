/*
 * Declares the callbacks that a third-party sign-in flow reports to, one on sign-in and one on
 * sign-up.
 */
package com.fenmefen.yhtp.thirdpartlogin;

import com.fenmefen.yhtp.bean.UserInfo;

import java.util.HashMap;

public interface OnLoginListener {
	
	boolean onSignin(String thirdPartId, HashMap<String,Object> resultMap);
	
	boolean onSignUp(UserInfo userInfo);

}
