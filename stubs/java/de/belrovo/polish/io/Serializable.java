package de.belrovo.polish.io;

/**
 * Stand-in for the missing framework interface de.belrovo.polish.io.Serializable: marks a class
 * whose objects Serializer may store field by field (see Serializer).
 */
public interface Serializable {
}
