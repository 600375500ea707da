/*
 * Pairs a SlideView with an untyped payload object through two public fields.
 */
package com.fenmefen.yhtp.bean;

import com.fenmefen.common.widit.SlideView;

public class MessageItem {
	public SlideView slideView;
	public Object obj;
}
