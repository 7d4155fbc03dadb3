/*
 * Named group of transfer data that persists itself as a versioned binary record. write and read
 * use the same field order: version, refId, name, groupId, url, filesUploaded, then groupData
 * through Serializer. filesCount is not part of the record.
 */
package com.jalmeza.midp.toolkit.wan;

import de.belrovo.polish.io.Externalizable;
import de.belrovo.polish.io.Serializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FileGroup implements Externalizable {
	private static final int RMS_VERSION = 0;
	protected long refId = 0;
	protected int groupId = 0;
	protected String name = null;
	protected String url = null;
	protected int filesCount = 0;
	protected int filesUploaded = 0;
	protected Vector groupData = null;
	
	public FileGroup(){
	}
	
	public FileGroup(long refId,String name, Vector data){
		this.refId = refId;
		this.name = name;
		groupData = data;
	}

	/**
	 * @return the groupData
	 */
	public Vector getGroupData() {
		return groupData;
	}


	/**
	 * @return the url
	 */
	public String getGroupUrl() {
		return  url;
	}
	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return name;
	}

	/*(non-Javadoc)
	 * @see de.belrovo.polish.io.Externalizable#read(java.io.DataInputStream)
	 */
	public void read(DataInputStream in) throws IOException {
		// record version
		in.readInt();
		refId = in.readLong();
		name = in.readUTF();
		groupId = in.readInt();
		url = in.readUTF();
		// Pairs with write, which stores a null url as an empty string, so an empty url also reads
		// back as null.
		if (url.length() == 0)
			url = null;
		filesUploaded = in.readInt();
		groupData = (Vector) Serializer.deserialize(in);
		
	}
	/*(non-Javadoc)
	 * @see de.belrovo.polish.io.Externalizable#write(java.io.DataOutputStream)
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(RMS_VERSION);
		out.writeLong(refId);
		// writeUTF needs a non-null string, so name must be set before the group is written.
		out.writeUTF(name);
		out.writeInt(groupId);
		out.writeUTF((url==null?"":url));
		out.writeInt(filesUploaded);
		Serializer.serialize(groupData, out);
	}
}
