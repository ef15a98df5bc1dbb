/*
 * Carries two mutable strings, plusGif and minusGif, each null until its setter is called; no
 * logic runs on them.
 */
package com.raldaro.nitro.admin.ui.data.retention;

public class IconHolder {
	
		
	private String plusGif;
	private String minusGif;
	
	public String getMinusGif() {
		return minusGif;
	}
	public void setMinusGif(String minusGif) {
		this.minusGif = minusGif;
	}
	public String getPlusGif() {
		return plusGif;
	}
	public void setPlusGif(String plusGif) {
		this.plusGif = plusGif;
	}

}
