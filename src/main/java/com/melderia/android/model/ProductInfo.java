package com.melderia.android.model;

/**
 * [코멘트]
 * <p>
 *     ProductInfo 정보 오브젝트
 * <p>
 */
public class ProductInfo {
	
	/**
	 * Plain data holder; all fields are public and nullable.
	 */
	public String ProgramId;
	public String PriceId;
	public String Title;
	public String Price;
	public String Description;
	public String Poster;
}
