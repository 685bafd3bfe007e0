/*
 * Holds one idle-experience zone: experience amount, coordinate range, multiplier values, and a
 * limit type with its value, each read through a getter.
 */
package com.xy.template;

import com.xy.JsonElement;
import com.xy.JsonTemplate;

public class PointexpTemplate extends JsonTemplate {
	@JsonElement(name = "id", tType = "")
	private int id;

	@JsonElement(name = "泡点经验", tType = "")
	private int point;
	/**
	 * Each inner array is one coordinate of the range.
	 */
	@JsonElement(name = "坐标范围", tType = "")
	private float[][] coordinate;
	/**
	 * The label reads multiple-rate idle experience, held as floats.
	 */
	@JsonElement(name = "多倍泡点", tType = "")
	private float[] multicoordinate;
	@JsonElement(name = "限制类型", tType = "")
	private int limittype;
	@JsonElement(name = "限制值", tType = "")
	private int limitvalue;


	@Override
	public int getId() {
		return id;
	}

	public int getPoint() {
		return point;
	}

	public float[][] getCoordinate() {
		return coordinate;
	}

	public float[] getMulticoordinate() {
		return multicoordinate;
	}

	public int getLimittype() {
		return limittype;
	}

	public int getLimitvalue() {
		return limitvalue;
	}

}
