package com.jalmeza.midp.pleexmedia;

import de.belrovo.polish.ui.Displayable;

/**
 * Interface used to execute operations
 * that cannot be done from the UI event thread
 */
public interface LongOperation {
  /**
   * If operation cannot be executed return an error form
   * @return Displayable
   */
  public Displayable getErrorForm();

  /**
   * Return the next form once action has been completed
   * @param formId byte
   * @return Displayable
   */
  public Displayable getNextForm(byte formId);

  /**
   * Method executed from new thread
   */
  public void process(int methodToExecute) throws LongOperationException;
}
