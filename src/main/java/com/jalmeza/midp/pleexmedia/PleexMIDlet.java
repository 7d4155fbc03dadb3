/*
 * Empty abstract base over the framework MIDlet, declaring no members.
 */
package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.android.midlet.MIDlet;

public abstract class PleexMIDlet extends MIDlet {
}
