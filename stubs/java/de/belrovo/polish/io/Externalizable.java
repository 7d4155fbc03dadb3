package de.belrovo.polish.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.io.Externalizable: an object that
 * writes and reads its own state. Serializer stores its class name, re-creates it through its public
 * no-argument constructor and then calls read.
 */
public interface Externalizable extends Serializable {

	void write(DataOutputStream out) throws IOException;

	void read(DataInputStream in) throws IOException;
}
