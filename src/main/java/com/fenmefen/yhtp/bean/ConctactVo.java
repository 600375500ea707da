/*
 * Pairs a name with its pingying string, both public fields set by the constructor.
 */
package com.fenmefen.yhtp.bean;

public class ConctactVo {
	public String name;
	public String pingying;
	public ConctactVo(String name,String pingying){
		this.name = name;
		this.pingying = pingying;
	}
}
