/*
 * A checked exception with no state, thrown by process to report failure.
 */
package com.jalmeza.midp.pleexmedia;

public class LongOperationException extends Exception {
}
