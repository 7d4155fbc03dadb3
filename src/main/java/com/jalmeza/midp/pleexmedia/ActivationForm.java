/*
 * Android activity where the user enters a phone number and password to log in or register; the
 * entries go to the server as a contact update message. onCreate inflates the layout, wires the OK
 * and Cancel buttons and creates the Handler. onStart then fills the fields from Intent extras,
 * logging in at once when both are given, or from the stored user info. doLogin checks and
 * normalises the input, stores it in the shared PleexUserInfo and sends a ContactUpdateWanMessage.
 * Error paths call the show*Dialog methods, which post to the Handler so that showDialog and
 * onCreateDialog run on the thread that created it.
 */
package com.jalmeza.midp.pleexmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.pleexmedia.communication.wanmessage.ContactUpdateWanMessage;
import com.jalmeza.midp.pleexmedia.data.PleexUserInfo;
import com.jalmeza.midp.pleexmedia.data.ProfilesData;

import de.belrovo.polish.ui.Display;
import de.belrovo.polish.ui.Displayable;
import de.belrovo.polish.util.TextUtil;

import java.io.IOException;

//-----------------------------------------------------------------------------------------------------------------//
//-----------------------------------------------------------------------------------------------------------------//
public class ActivationForm extends Activity implements Stackable, Displayable, View.OnClickListener
//-----------------------------------------------------------------------------------------------------------------//
{
    //-----------------------------------------------------------------------------------------------------------------//
    //Constants
    private static final String LOG_TAG = "com.jalmeza.midp.pleexmedia.ActivationForm";
    /**
     * Character code of a space, passed to lastIndexOf in doLogin to reject passwords that contain
     * a space.
     */
    private static final int space = 32;
    private static final String EMPTY = "";
    /**
     * Each id is used both as Message.what in the Handler and as the dialog id in showDialog and
     * onCreateDialog, so the three values must stay distinct.
     */
    public static final int MSG_WRONG_PASSWORD = 0;
    public static final int MSG_CONNECTION_FAILURE = 1;
    public static final int MSG_ACCOUNT_UNEXISTANT = 2;
    public static final String PARAM_LOGIN_STATUS = "com.jalmeza.midp.pleexmedia.ActivationForm.LoginStatus";
    //-----------------------------------------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------------------------------------//
    //Variables
    protected Display display;
    /**
     * Created in onCreate. The show*Dialog methods dereference it, so they must not be called
     * before onCreate has run.
     */
    private Handler handler;
    /**
     * Cleared while a validation error dialog is up and set again after a valid submit. A
     * userActionNotification with a null alert calls draw only while this is true.
     */
    private boolean redrawDisplay = true;
    /**
     * Login mode is the default; callers switch modes with setRegistrationMode and setLoginMode.
     * Registration mode turns off the 06/07 prefix rewriting in doLogin and picks the registration
     * texts for the message.
     */
    private boolean registrationMode = false;
    private boolean loginMode = true;
    /**
     * Set through setContactUpdate. While true, the next alert answer in userActionNotification is
     * read as the answer to the password-by-mail offer, and the flag is cleared.
     */
    private boolean contactUpdate = false;
    //-----------------------------------------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------------------------------------//
    private EditText phoneNumberTextField;
    private EditText passwordTextField;
    /**
     * Read from the start Intent. When both values are present, onStart logs in without waiting
     * for the user.
     */
    private String configurationPhone = null;
    private String configurationPassword = null;
    //-----------------------------------------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------------------------------------//
    private PleexMediaTools pleexMediaTools;
    //-----------------------------------------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------------------------------------//
    private PleexUserInfo userInfo;
    
    //-----------------------------------------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------------------------------------//
    public ActivationForm()
    //-----------------------------------------------------------------------------------------------------------------//
    {
        pleexMediaTools = PleexMediaTools.getPleexMediaTools();
        // Taken once at construction and used by onStart to fill the fields; doLogin reads the
        // user info again from ProfilesData.
        userInfo = ProfilesData.getProfilesData().getUserInfo();
        Log.d(LOG_TAG, "Created");
    } //end ActivationForm().
    
    /**
     * Called by showDialog from the Handler with one of the MSG_* ids. Android keeps the created
     * dialog for each id and reuses it on later showDialog calls with that id. An id outside the
     * three cases returns null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Log.d(LOG_TAG,"handleMessage called with id=" + id);
        Dialog dialog = null;
        String msg = null;
        switch(id){

            case MSG_WRONG_PASSWORD: {
                Log.d(LOG_TAG,"handleMessage called1");
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                String serverErrorResponseMsg = getString(R.string.activationForm_serverWrongPasswordResponse);
                alert.setTitle(R.string.app_name);
                alert.setMessage(serverErrorResponseMsg);
                // Yes asks the server to mail the password; setActiv hands this activity to the
                // message. If sending throws IOException, the failure dialog is posted instead.
                alert.setPositiveButton(getString(R.string.msg_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // User has answered yes, so send a contact update to send password by mail
                        try {
                            Log.i("ContactUpdate", "Onclick1");
                            // Do not display an other notice for the user
                            ProfilesData.getProfilesData().getUserInfo().setSendPasswordMessage(true);
                            ContactUpdateWanMessage message = new ContactUpdateWanMessage(
                            		
                            		 				getString(R.string.activationForm_askPassword),
                            		 				getString(R.string.activationForm_sendingError_title),
                            		 				getString(R.string.activationForm_askPassword_successMsg),
                            		 				getString(R.string.activationForm_askPassword_successTitle));
                            
                            											
                            message.setPasswordMessage(true);
                            message.setActiv(ActivationForm.this);
                            message.send();
                        } catch (IOException e) {
                            // Not sent: the notice is asked for again and the failure is shown
                            ProfilesData.getProfilesData().getUserInfo().setSendPasswordMessage(false);
                            showRequestFailedDialog();
                        }
                    }

                });
                // No re-enables the text fields, which onStart disables before an automatic login
                // from Intent extras.
                alert.setNegativeButton(getString(R.string.msg_no), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // User has answered no, fallback to previous state
                        Log.i("ContactUpdate", "Dismissing Alert");
                        dialog.dismiss();
                        phoneNumberTextField.setEnabled(true);
                        passwordTextField.setEnabled(true);
                    }

                });
                dialog = alert.create();
                Log.d(LOG_TAG,"handleMessage called2 dialog=" + dialog);
                break; 
            }
            // Connection failure and an unknown account both use the one-button alert from
            // createSimpleAlert, with different texts.
            case MSG_CONNECTION_FAILURE: msg = getString(R.string.activationForm_sendingError_msg);
            dialog = createSimpleAlert(msg);
            Log.d(LOG_TAG,"handleMessage called3 dialog=" + dialog);

            break;
            case MSG_ACCOUNT_UNEXISTANT: Log.d(LOG_TAG,"handleMessage called3");
            msg = getString(R.string.activationForm_noAccount);
            dialog = createSimpleAlert(msg);
            break;
        }
        

        return dialog;

    }
    
    /**
     * Alert titled with the app name and a single OK button whose listener does nothing, so
     * pressing it only closes the dialog.
     */
    private Dialog createSimpleAlert(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(R.string.app_name);
        alert.setMessage(msg);
        alert.setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Log.d(LOG_TAG, "createAlert called with msg=" + msg);
        return alert.create();
    }

    public void showWrongPasswordDialog() {
        // Message.obtain takes a pooled Message aimed at handler. Posting it lets a caller on any
        // thread have showDialog run on the handler's thread.
        Message msg = Message.obtain(handler,MSG_WRONG_PASSWORD,this);
        
        handler.sendMessage(msg);
    }
    
    public void showUnexistantAccountDialog() {
        Message msg = Message.obtain(handler,MSG_ACCOUNT_UNEXISTANT,this);
        
        handler.sendMessage(msg);
    }
    
    public void showRequestFailedDialog() {
        Log.d(LOG_TAG,"showRequestFailedDialog(), MSG_CONNECTION_FAILURE=" + MSG_CONNECTION_FAILURE);
        Message msg = Message.obtain(handler,MSG_CONNECTION_FAILURE,this);
        
        handler.sendMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d(LOG_TAG,"onCreate...");

        setContentView(R.layout.activation);
        // Locks the activity to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Text fields
        phoneNumberTextField = (EditText) findViewById(R.id.activation_login);
        passwordTextField = (EditText) findViewById(R.id.activation_password);

        // Bottom Buttons
        findViewById(R.id.activation_ok).setOnClickListener(this);
        findViewById(R.id.activation_cancel).setOnClickListener(this);
        
        // The Handler is bound to the thread running onCreate, which is the UI thread. It maps
        // each MSG_* code to the dialog with the same id; other codes are ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                Log.d(LOG_TAG,"handleMessage called what= " + msg.what + " arg=" + msg.arg1 + " Thread=" + Thread.currentThread().getName());
                switch(msg.what) {
                    case MSG_WRONG_PASSWORD: showDialog(MSG_WRONG_PASSWORD); break;
                    case MSG_CONNECTION_FAILURE: showDialog(MSG_CONNECTION_FAILURE); break;
                    case MSG_ACCOUNT_UNEXISTANT: showDialog(MSG_ACCOUNT_UNEXISTANT); break;
                }

            }
        };
    } //end onCreate().

    /**
     * Empty; the screen content comes from the layout set in onCreate.
     */
    @Override
    public void draw() {
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Intent startIntent = this.getIntent();
        // With extras, the fields are filled from pleexLogin and pleexPassword. The fields are
        // locked and doLogin runs at once only when both extras exist.
        if (startIntent.getExtras() != null) {
            configurationPhone = startIntent.getStringExtra("pleexLogin");
            configurationPassword = startIntent.getStringExtra("pleexPassword");
            if (configurationPhone != null)
                phoneNumberTextField.setText(configurationPhone);
            if (configurationPassword != null)
                passwordTextField.setText(configurationPassword);
            Log.d(LOG_TAG, "Retrieved phone=" + configurationPhone + " from Intent");
            if (configurationPhone != null && configurationPassword != null) {
                phoneNumberTextField.setEnabled(false);
                passwordTextField.setEnabled(false);
                doLogin();
            }
            
        } else {
            Log.d(LOG_TAG, "No parameters for Activity");
            String userPhoneToDisplay = userInfo.getUserPhoneNumber();
            String countryCode = userInfo.getCountryCode();
            // Strips the country code for display. For example, a stored 33612345678 with country
            // code 33 becomes 612345678.
            if (userPhoneToDisplay.startsWith(countryCode)) {
                userPhoneToDisplay = userPhoneToDisplay.substring(countryCode.length(), userPhoneToDisplay.length());
            }
            phoneNumberTextField.setText(userPhoneToDisplay);
            passwordTextField.setText(userInfo.getUserPassword());
        }
            
    }

//-----------------------------------------------------------------------------------------------------------------//
//-----------------------------------------------------------------------------------------------------------------//
    protected Displayable getDisplayable()
//-----------------------------------------------------------------------------------------------------------------//
    {
        return null;
    } //end getDisplayable().

    //-----------------------------------------------------------------------------------------------------------------//
    //-----------------------------------------------------------------------------------------------------------------//
    public boolean userActionNotification(AlertForm alert)
    //-----------------------------------------------------------------------------------------------------------------//
    {
        // result ends up true in every case except when Yes was pressed on an alert, in either
        // branch.
        boolean result = false;
        if (alert != null) { // if alert is not null, than it is a callback from an alert dialog box
            // With no contact update pending, the alert is the registration-failed Yes/No box
            // raised by the Cancel button, and Yes ends the application.
            if (!contactUpdate) {
                // Close application ?
                if (alert.getYesPressed()) {
                    pleexMediaTools.destroyApplication();
                } else {
                    result = true;
                }
                    
            } else { // Contact Update Enquiry sent
                contactUpdate = false; // This enquiry was processed
                if (alert.getYesPressed()) { // Ask if pin can be sent by mail
                    try {
                        // Do not display an other notice for the user
                        ProfilesData.getProfilesData().getUserInfo().setSendPasswordMessage(true);
                        ContactUpdateWanMessage message = new ContactUpdateWanMessage(
                        		
                        		 				getString(R.string.activationForm_askPassword),
                        		 				getString(R.string.activationForm_sendingError_title),
                        		 				getString(R.string.activationForm_askPassword_successMsg),
                        		 				getString(R.string.activationForm_askPassword_successTitle));
                        
                        											
                        message.setPasswordMessage(true);
                        // Unlike the dialog path in onCreateDialog, no setActiv is called here,
                        // and a send failure is only logged.
                        message.send();
                    } catch (IOException e) {
                    	Log.e(LOG_TAG,"Crashed with sending message",e);
                    }
                } else { // Reset values in forms and redraw them
                    // Pops the display manager's stack and calls draw only in registration or
                    // login mode.
                    if (registrationMode || loginMode) {
                        pleexMediaTools.displayManager.pop();
                        draw();
                    }
                    
                    result = true;
                    
                }
            }
        } else { // Draw form again if redraw required
            if (redrawDisplay)
                draw();
            result = true;
        }
        return result;
    } //end userActionNotification().
    
    public void setRegistrationMode(boolean registrationMode) {
        this.registrationMode = registrationMode;
    }
    
    /**
     * Returns the registration flag, so it reports true exactly when registration mode is on.
     */
    public boolean emptyJadProperties() {
        return registrationMode;
    }
    
    public void setContactUpdate(boolean contactUpdate) {
        this.contactUpdate = contactUpdate;
    }

    public void onClick(View v) {
        Log.d(LOG_TAG,"onClick: id=" + v.getId());
        switch(v.getId()) {
            // OK checks and submits the fields. Cancel first starts the home screen, then builds
            // the registration-failed Yes/No box, pushes this activity on the display stack and
            // makes the box current.
            case R.id.activation_ok: doLogin(); break;
            case R.id.activation_cancel: 
                Intent backHome = new Intent(Intent.ACTION_MAIN);
                backHome.addCategory(Intent.CATEGORY_HOME);
                backHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(backHome);
                AlertForm alert = (AlertForm)pleexMediaTools.displayManager.getForm(DisplayManager.ALERT_FORM);
                alert.setAlertTitle(this.getString(R.string.activationForm_registrationFailed_title));
                alert.setAlertText(this.getString(R.string.activationForm_registrationFailed_text));
                
                alert.setIconType(AlertForm.ICON_WARNING);
                alert.setYesText(getString(R.string.msg_yes));
                alert.setNoText(getString(R.string.msg_no));
                alert.drawConfirmBox();
                pleexMediaTools.displayManager.pushDisplayable(this);
                pleexMediaTools.getDisplay().setCurrent(alert);
                break;
        }
    }
    
    /**
     * Checks run in order, phone first and then password, and only the first error found is shown.
     */
    private void doLogin() {
        Log.d(LOG_TAG,"Processing ok");
        boolean error = false;
        String alertText = null;
        String password = passwordTextField.getText().toString().trim();
        String phone = phoneNumberTextField.getText().toString().trim();
        
        PleexUserInfo userInfo = ProfilesData.getProfilesData().getUserInfo();

        // Numbers shorter than 7 characters are rejected. Outside registration mode, 0612345678
        // becomes 33612345678, and 330612345678 becomes 33612345678 because the 3 leading
        // characters are dropped.
        if (phone.length() < 7) {
            error = true;
            alertText = getString(R.string.activationForm_badPhoneNumberFormat);
        } else if (!registrationMode && (phone.startsWith("06") || phone.startsWith("07"))) {
            phone = "33" + phone.substring(1);
        } else if (!registrationMode && (phone.startsWith("3306") || phone.startsWith("3307"))) {
            phone = "33" + phone.substring(3);
        }
        // The password needs at least 3 characters and no space. It is checked only if the phone
        // number passed.
        if (!error && (password.length()<3 || password.lastIndexOf(space) != -1)) {
            error = true;
            alertText = getString(R.string.activationForm_passCheck);
        }


        if (error) {
            // Stops redraws while the error dialog is up. Its OK button re-enables fields that an
            // automatic login from onStart may have disabled.
            redrawDisplay = false;
            new AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(alertText)
            .setPositiveButton(getString(R.string.msg_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    phoneNumberTextField.setEnabled(true);
                    passwordTextField.setEnabled(true);
                }
            })
            .show();
        } else {
            Log.d(LOG_TAG,"Ok processing");
            // "&" must be escaped before "<", or the "&" inside "&lt;" would be escaped again.
            // Example: "a<&" becomes "a&lt;&amp;".
            password = TextUtil.replace(password,"&","&amp;");
            password = TextUtil.replace(password,"<","&lt;");
            // backup is called before the new phone and password are written, so whatever it
            // records reflects the values from before this submit.
            userInfo.backup();
            userInfo.setUserPhoneNumber(phone);
            userInfo.setUserPassword(password);
            // A message is sent only if the values changed or the last contact update was not
            // confirmed.
            if (userInfo.isDirty() || !userInfo.contactUpdateSent()) {
                // Something has changed -> What we do depends on current status
                try {
                    // With a pleexId other than -1, a plain contact update is sent with its
                    // default texts. With -1, a registration or login message is sent with texts
                    // for the current mode, and setActiv hands it this activity.
                    if (ProfilesData.getProfilesData().getUserInfo().getPleexId() != -1) {
                        Log.d(LOG_TAG,"Updating login request");
                        ContactUpdateWanMessage updateMessage = new ContactUpdateWanMessage();
                        updateMessage.send();
                    } else {
                        String message = "";
                        String successTitle = "";
                        // When neither mode is set, message and successTitle keep their initial
                        // values.
                        if (registrationMode) {
                            message = getString(R.string.longOperation_registration);
                            successTitle = getString(R.string.activationForm_registration_success);
                        } else if (loginMode) {
                            Log.d(LOG_TAG,"Connecting");
                            message = getString(R.string.longOperation_login);
                            successTitle = getString(R.string.activationForm_loginSuccess);
                        }
                        
                        ContactUpdateWanMessage contact = new ContactUpdateWanMessage(
                        		
                        				message,
                        				getString(R.string.activationForm_registration_error),
                        				null,
                        				successTitle);
                        
                        				
                        
                        if (loginMode) {
                            contact.setLoginMode(true);
                        } else {
                            contact.setLoginMode(false);
                        }
                        contact.setActiv(this);
                        contact.send();
                        Log.d(LOG_TAG,"Message sent");
                    }
                    // Cleared until the server takes the request (ContactUpdateWanMessage sets it),
                    // so a request that failed is sent again even when the values didn't change
                    userInfo.setContactUpdateSent(false);
                    // The profile data is saved after sending, so the new phone number, password
                    // and cleared flag persist.
                    pleexMediaTools.getProfilesData().save();
                } catch (IOException e) {
                    Log.e(LOG_TAG,"Failed to process update",e);
                }
            }
            // Set again after every valid submit, whether or not a message was sent and whether or
            // not sending failed.
            redrawDisplay = true;
        }
    }
    
    public void setLoginMode(boolean loginMode) {
        this.loginMode = loginMode;
    }

} //end class ActivationForm.
