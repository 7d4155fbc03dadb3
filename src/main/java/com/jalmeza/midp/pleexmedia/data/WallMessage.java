package com.jalmeza.midp.pleexmedia.data;

import com.jalmeza.midp.pleexmedia.LinkStringItem;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Form;
import de.belrovo.polish.ui.Item;
import de.belrovo.polish.ui.ItemCommandListener;
import de.belrovo.polish.ui.StyleSheet;

/**
 * A message may carry markers: the mark char followed by digits giving an index into
 * displayTextArray and urlArray. formatMessage turns each marker into a link.
 */
public class WallMessage {

	private String autor;
	private String message; //may contain markers for Links
	private String[] urlArray; //correspond to Markers in the message if urlArray is not null
	private String[] displayTextArray;
	private int commentCount=0;
	private int likeCount=0;
	private String autorUrl;
	private long date;
	private final static char defaultMark= '#';
	private char mark=defaultMark; 

	private int currentIndex=-1;
	private int currentEnd=0;

	public WallMessage(String autor, int comments, int likes, String autorUrl, long date){
		this.autor=autor;
		this.commentCount=comments;
		this.likeCount=likes;
		this.autorUrl=autorUrl;
		this.date=date;
	}
	public WallMessage(String autor, String message, int comments, int likes, String autorUrl, long date){
		this.autor=autor;
		this.message=message;
		this.commentCount=comments;
		this.likeCount=likes;
		this.autorUrl=autorUrl;
		this.date=date;
	}

	public void formatMessage(Form form, Command command){

		// Without urls, the message is appended as plain text, markers included.
		if(urlArray==null){
			form.append(this.message, StyleSheet.walltextStyle);
		}
		else {
			reFormatMessage(this.message, mark,displayTextArray, urlArray, form, command);	
		}
	}

	/**
	 * Split the message to create links and string items
	 * @param message the message containing markers
	 * @param split the marker char
	 * @param displayTextArray Text which should be showed for each link
	 * @param urlArray urls of the links
	 * @param form the Form
	 * @param command the Command
	 */
	private void reFormatMessage(String message, char split, String[] displayTextArray, String[] urlArray, Form form, Command command)
	{
		int lastPos=0;
		int pos = match(message,split,lastPos);
		while (pos!=-1){//while matching with pattern contained in split char
			String textBeforeMarker = message.substring(lastPos,pos);
			textBeforeMarker=textBeforeMarker.trim();
			form.append(textBeforeMarker, StyleSheet.walltextStyle);

			try
			{
				LinkStringItem link = new LinkStringItem(null,displayTextArray[currentIndex],urlArray[currentIndex],Item.HYPERLINK,StyleSheet.linkStyle);
				link.setDefaultCommand(command);
				link.setItemCommandListener((ItemCommandListener) form);
				form.append(link,StyleSheet.linkStyle);
			}
			catch(ArrayIndexOutOfBoundsException e){
			}
			// Resumes past the marker's digits: "see #10 now" appends "see", the link for index 10,
			// then "now".
			lastPos=currentEnd;
			pos = match(message,split,lastPos);
		}
		// the last   
		String msg= message.substring(lastPos,message.length());
		if (msg.length()!=0){
			msg = msg.trim();
			form.append(msg, StyleSheet.walltextStyle);
		}
	}	

	/**
	 * return the position of the marker char if found starting at pos,
	 * and store the index following it in currentIndex and the position after that index in currentEnd
	 */
	private int match(String str, char c, int pos){
		int end = str.length();
		int i = str.indexOf(c,pos);
		if(i!=-1 && i< str.length()){
			StringBuffer digits = new StringBuffer();
			int j=1;
			while (i+j<end){//go through str
				char tempChar=str.charAt(i+j);
				if(Character.isDigit(tempChar))
					digits.append(tempChar);
				else break;
				j++;
			}
			// A mark not followed by an index, as in "#" alone or "#a", is text: the search goes on
			// after it.
			try {
				currentIndex = Integer.parseInt(digits.toString());
			} catch (NumberFormatException e) {
				return match(str,c,i+1);
			}
			currentEnd = i+j;
			return i;
		} else return -1;
	}
	
	
	///////// Getters & Setters ////////////////////
	/**
	 * @return the autor
	 */
	public String getAutor() {
		return autor;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the commentCount
	 */
	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * @return the likeCount
	 */
	public int getLikeCount() {
		return likeCount;
	}

	/**
	 * Based on likeCount and commentCount we know if we should display them or not.
	 */
	public boolean shouldDisplayCommentsCount() {
		if(likeCount!=0 || commentCount !=0)
			return true;
		else
			return false;
	}
	/**
	 * @return the date
	 */
	public long getDate() {
		return date;
	}
	
	/**
	 * Get the url of the author
	 * @return the autorUrl
	 */
	public String getAutorUrl() {
		return autorUrl;
	}
	
	public String[] getUrls(){
		return this.urlArray;
	}
	
	public void setUrls(String[] urls){
		this.urlArray = urls;
	}
	
	public void setMessage(String message){
		this.message = message;
	}
	
	public String[] getDisplayTextArray(){
		return this.displayTextArray;
	}
	public void setDisplayTextArray(String[] display){
		this.displayTextArray= display;
	}

	public char getMark(){
		return this.mark;
	}
	
	public void setMark(char c){
		this.mark = c;
	}
	
}
