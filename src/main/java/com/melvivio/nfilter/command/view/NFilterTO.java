/*
 * Plain per-field state holder that keeps one input field's name, its data in encrypted, plain,
 * dummy and plain-normal forms, and a few view flags. It has no logic, and each accessor reads or
 * writes its own field.
 */
package com.melvivio.nfilter.command.view;

public class NFilterTO {
	/**
	 * The getter hands back this same array, not a copy, so changes a caller makes to it show
	 * through every holder of this object.
	 */
	private byte[] fieldName;
	private String encData;
	private String plainData;
	/**
	 * Stored separately from plainData and not derived from it, so the two stay in step only if
	 * callers set both.
	 */
	private int plainLength;
	private String dummyData;
	private String plainNormalData;
	/**
	 * Both long values start at zero and stay there until a setter is called.
	 */
	private long focus=0;
	private long keyPadType=0;
	private int layoutHeight=0;
	/**
	 * The accessor pair is named isDeleting and setDeleting, so bean-style tools see a property
	 * called deleting.
	 */
	private boolean isDeleting = false;
	
	public int getLayoutHeight() {
		return layoutHeight;
	}
	public void setLayoutHeight(int layoutHeight) {
		this.layoutHeight = layoutHeight;
	}
	public byte[] getFieldName() {
		return fieldName;
	}
	public void setFieldName(byte[] fieldName) {
		this.fieldName = fieldName;
	}
	public String getEncData() {
		return encData;
	}
	public void setEncData(String encData) {
		this.encData = encData;
	}
	public String getPlainData() {
		return plainData;
	}
	public void setPlainData(String plainData) {
		this.plainData = plainData;
	}
	public int getPlainLength() {
		return plainLength;
	}
	public void setPlainLength(int plainLength) {
		this.plainLength = plainLength;
	}
	public String getDummyData() {
		return dummyData;
	}
	public void setDummyData(String dummyData) {
		this.dummyData = dummyData;
	}
	public long getFocus() {
		return focus;
	}
	public void setFocus(long focus) {
		this.focus = focus;
	}
	public String getPlainNormalData() {
		return plainNormalData;
	}
	public void setPlainNormalData(String plainNormalData) {
		this.plainNormalData = plainNormalData;
	}
	public boolean isDeleting() {
		return isDeleting;
	}
	public void setDeleting(boolean isDeleting) {
		this.isDeleting = isDeleting;
	}
	public long getKeyPadType() {
		return keyPadType;
	}
	public void setKeyPadType(long keyPadType) {
		this.keyPadType = keyPadType;
	}
	
}
