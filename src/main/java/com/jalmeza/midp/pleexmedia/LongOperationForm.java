package com.jalmeza.midp.pleexmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmeza.midp.mmc.R;

import de.belrovo.polish.ui.Command;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.ui.SpriteItem;

/**
 * Used to execute long operations
 * that cannot be done from the UI event thread
 */
public class LongOperationForm extends Activity implements Runnable, Displayable {
  private byte nextFormId;
  private ProgressBar gauge;
  private ProgressBar gaugeAnim;
  private TextView message;
  private int messageItemId = -1;
  private int hourglassId = -1;
  private int gaugeIconsId = 0;
  private Command returnCommand = null;
  private PleexMediaTools pleexMediaTools;
  private LongOperation longOperation;
  private int methodToExecute;
  private SpriteItem spriteItem = null;
  private boolean isGaugeMode = false;
  private boolean contactBackup = false;
  private Class<Activity> nextActivity = null;
  private final static String LOG_TAG = "com.jalmeza.midp.pleexmedia.longoperationform";

  public LongOperationForm() {
    pleexMediaTools = PleexMediaTools.getPleexMediaTools();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d(LOG_TAG, "onCreate...");
    setContentView(R.layout.longoperation_form);
    this.gauge = (ProgressBar) findViewById(R.id.lof_progress);
    this.message = (TextView) findViewById(R.id.lof_message);
  }

  /**
   * Runs process on a new thread. This variant never sets nextActivity, so the next form shows.
   */
  public void startOperation(LongOperation longOperation, int methodToExecute,
                             byte nextFormId) {
    this.longOperation = longOperation;
    this.methodToExecute = methodToExecute;
    this.nextFormId = nextFormId;
    new Thread(this).start();
  }

  /**
   *
   * @param longOperation
   * @param methodToExecute
   * @param nextActivity activity started once the operation has completed
   */
  public void startOperation(LongOperation longOperation, int methodToExecute,
                             Class<Activity> nextActivity) {
    this.longOperation = longOperation;
    this.methodToExecute = methodToExecute;
    this.nextActivity = nextActivity;
    new Thread(this).start();
  }

  public Displayable getDisplayable() {
    return this;
  }

  /**
   * Needs onCreate to have run, since gauge is set there. In contact backup mode, reaching max-1
   * raises the maximum by 100. For example, max 100 and value 99 give max 199, so the bar does not
   * reach the end.
   */
  public void setGaugeValue(int value) {
    this.gauge.setProgress(value);
    // In contact backup mode the gauge is extended by 100
    // once it is about to reach its maximum.
    if (contactBackup && value == (this.gauge.getMax() - 1)) {
        this.gauge.setMax(value + 100);
    }
  }

  public void setMessage(String message) {
    // The message view is null until onCreate runs; before that, this call does nothing.
    if (this.message != null) {
      this.message.setText(message);
    }
  }

  public void addReturnButton() {
  }

  /**
   * When process returns normally, the operation's next form for nextFormId is shown, or the next
   * activity starts when one was given. Both exception branches show the operation's error form.
   * Any other Throwable is dropped.
   */
  public void run() {
    if (longOperation != null) {
      try {
      longOperation.process(this.methodToExecute);
      if (this.nextActivity == null) {
        pleexMediaTools.getDisplay().setCurrent(longOperation.getNextForm(this.nextFormId));
        return;
      }
      Intent intent = new Intent(PleexMedia.midletInstance._getMidletBridge().getApplicationContext(), this.nextActivity);
      startActivity(intent);
      } catch(LongOperationException loe) {
        pleexMediaTools.getDisplay().setCurrent(longOperation.getErrorForm());
      } catch (Exception e) {
        pleexMediaTools.getDisplay().setCurrent(longOperation.getErrorForm());
      } catch(Throwable t) {
      }
    }
  }

  public void setGaugeMode() {
    // Progress set through setGaugeValue only shows once indeterminate mode is off.
    this.gauge.setIndeterminate(false);
  }

  public void setSMSBackup(boolean smsBackup) {
  }

  public void setContactBackup(boolean contactBackupMode) {
    this.contactBackup = contactBackupMode;
  }

  /**
   * Code for settings maximum gauge level
   * @param maxValue int
   */
  public void setGaugeMaxValue(int maxValue) {
    // The gauge is null until onCreate runs; before that, this call does nothing.
    if(this.gauge != null) {
      this.gauge.setIndeterminate(false);
      this.gauge.setMax(maxValue);
    }

  }

}
