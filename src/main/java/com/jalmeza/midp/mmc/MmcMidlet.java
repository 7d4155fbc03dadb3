/*
 * Subclasses PleexMedia without adding members, so every behavior comes from PleexMedia.
 */
package com.jalmeza.midp.mmc;

import com.jalmeza.midp.pleexmedia.PleexMedia;

public class MmcMidlet extends PleexMedia {
}
