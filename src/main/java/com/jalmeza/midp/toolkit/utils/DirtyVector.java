/*
 * Extends Vector so that changes made through the overridden mutators set a flag, which callers
 * read with isDirty and reset with clearDirtyFlag.
 */
package com.jalmeza.midp.toolkit.utils;

import java.util.Vector;

/**
 * @description Permet de maintenir un flag indiquant si le vecteur a été modifié.
 */
public class DirtyVector extends Vector {

	/**
	 * transient, so default serialization leaves the flag out.
	 */
	private transient boolean dirtyFlag = false ;
	
	public DirtyVector() {
		super();
	}

	public DirtyVector(int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}

	public DirtyVector(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Copies through super.addElement so the new vector starts with the flag clear.
	 */
	public DirtyVector(Vector toClone){
		super(toClone.size());
		for(int i=0;i<toClone.size();i++){
			super.addElement(toClone.elementAt(i));
		}
	}
	public void removeAllElements() {
		super.removeAllElements();
		dirtyFlag = true ;
	}

	public void addElement(Object obj) {
		super.addElement(obj);
		dirtyFlag = true ;
	}
	
	public boolean removeElement(Object obj) {
		boolean removed = true ;
		// The flag is set only when an element was actually removed; a missing element leaves it
		// unchanged.
		if (super.removeElement(obj)){
			dirtyFlag=true ;
		}else{
			removed=false ;
		}
		return removed ;
	}
	
	public void removeElementAt(int index) {
		super.removeElementAt(index);
		dirtyFlag = true ;
	}
	
	public void insertElementAt(Object obj, int index) {
		super.insertElementAt(obj, index);
		dirtyFlag = true ;
	}
	
	public void setElementAt(Object obj, int index) {
		super.setElementAt(obj, index);
		dirtyFlag = true ;
	}
	
	public boolean isDirty(){
		return dirtyFlag ;
	}
	public void clearDirtyFlag(){
		dirtyFlag = false ;
	}
	
	
}
