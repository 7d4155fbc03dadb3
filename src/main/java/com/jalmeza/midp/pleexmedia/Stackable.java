/*
 * Contract for screens that redraw themselves and react to an alert's outcome.
 */
package com.jalmeza.midp.pleexmedia;

public interface Stackable {

    void draw();

    boolean userActionNotification(AlertForm alert);

}
