/*
 * Holds one social network's settings: id, name, file type, login parameters and their values, an
 * image, wall elements and feature flags; the class is Serializable. A dirty flag is set when the
 * login values or the social or my-wall features change, and it is cleared by clearDirtyFlag or
 * setDirty; the other setters leave it alone. Login values can be seeded from the previous values
 * when none are set yet.
 */
package com.jalmeza.midp.pleexmedia.data;

import de.belrovo.polish.android.lcdui.Image;
import de.belrovo.polish.io.Serializable;

import java.util.Vector;

public class SocialNetwork implements Serializable {
	
	/**
	 * Values for loginPlatform; webLogin is the default.
	 */
	public static final byte webLogin =0;
	public static final byte wapLogin =1;
	public static final byte mobilLogin =2;

	private int id;
	private String name;
	private int fileType;
	private Vector loginParam;
	private Image img;
	private String[] loginParamValues;
	/**
	 * Set by setLoginParamValues, setSocialFeature and setMyWallFeature.
	 */
	private boolean dirty = false;
	private Vector defaultValue;
	private Vector previousValues;
	private boolean hasCredentials = false;
	private boolean loginType = false;
	private Vector loginParamIds;
	/**
	 * Null until resetWallElements creates the vector, which addWallElement needs.
	 */
	private Vector wallElements = null;//they are WallElements
	private int maxCharacter=0;
	private boolean socialFeature = false;
	private boolean myWallFeature = false;
	private byte loginPlatform = webLogin;

	
	public SocialNetwork(int id, String name, int fileType, boolean hasCredentials, boolean loginType) {
		super();
		this.id = id;
		this.name = name;
		this.fileType = fileType;
		this.hasCredentials = hasCredentials;
		this.loginType = loginType;
	}

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getFileType() {
		return fileType;
	}
	
	public Vector getLoginParam() {
		return loginParam;
	}

	public void setLoginParam(Vector loginParam) {
		this.loginParam = loginParam;
	}

	public Image getImg() {
		return img;
	}

	public void setImg(Image img) {
		this.img = img;
	}

	public String[] getLoginParamValues() {
		return loginParamValues;
	}

	/**
	 * True when at least one value is neither null nor empty, e.g. {null, "", "bob"} gives true;
	 * loginParamValues must already be set.
	 */
	public boolean hasLoginParams(){
		for(int i=0;i< loginParamValues.length;i++){
			if(loginParamValues[i]!=null)
				if(!loginParamValues[i].equals("")){
					return true;
				}
		}
		return false;
	}
	public void setLoginParamValues(String[] loginParamValues) {
		this.loginParamValues = loginParamValues;
		this.dirty = true;
	}
	public Vector getLoginParamIds() {
		return loginParamIds;
	}
	public void setLoginParamIds(Vector loginParamIds) {
		this.loginParamIds = loginParamIds;
	}	
	public boolean isDirty() {
		return dirty;
	}
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	public void clearDirtyFlag() {
		this.dirty=false;
	}

	/**
	 * Check if network has credentials
	 */
	public boolean hasCredentials(){
		return this.hasCredentials;
	}

	/**
	 * Get type of login
	 */
	public boolean getLoginType(){
		return this.loginType;
	}


	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(Vector defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setPreviousValues(Vector previousValues) {
		this.previousValues = previousValues;
		// Copies the previous values only when no login values are set, so values already entered
		// are kept; this copy does not mark the object dirty.
		if(this.loginParamValues == null){
			loginParamValues = new String[previousValues.size()];
			for(int i=0;i<previousValues.size();i++)
				loginParamValues[i] = (String) previousValues.elementAt(i);
		}
	}

	public void setHasCredentials(boolean hasCred){
		this.hasCredentials=hasCred;
	}
	/**
	 * @return the defaultValue
	 */
	public Vector getDefaultValue() {
		return defaultValue;
	}
	/**
	 * @return the previousValues
	 */
	public Vector getPreviousValues() {
		return previousValues;
	}
	
	public Vector getWallElements() {
		return wallElements;
	}
	
	/**
	 * Replaces the list with an empty one; it must run before the first addWallElement.
	 */
	public void resetWallElements() {
		this.wallElements = new Vector();
	}
	public void addWallElement (WallElement elem){
		this.wallElements.addElement(elem);
	}
	/**
	 * @param maxCharacter the maxCharacter to set
	 */
	public void setMaxCharacter(int maxCharacter) {
		this.maxCharacter = maxCharacter;
	}

	/**
	 * @return the maxCharacter
	 */
	public int getMaxCharacter() {
		return maxCharacter;
	}
	public boolean isSocialFeature() {
		return socialFeature;
	}
	public void setSocialFeature(boolean socialFeature) {
		this.socialFeature = socialFeature;
		dirty =true;
	}
	
	/**
	 * @return the myWallFeature
	 */
	public boolean isMyWallFeature() {
		return myWallFeature;
	}
	/**
	 * @param myWallFeature the myWallFeature to set
	 */
	public void setMyWallFeature(boolean myWallFeature) {
		this.myWallFeature = myWallFeature;
		dirty=true;
	}
	public void setFileType( int type){
		this.fileType=type;
	}
	
	public void setLoginType(boolean openId){
		this.loginType = openId;
	}
	public byte getLoginPlatform() {
		return loginPlatform;
	}

	public void setLoginPlatform(byte loginPlatform) {
		this.loginPlatform = loginPlatform;
	}
	
}
