/*
 * Lets the user email a registry form. It shows the form's details and the host-held address,
 * subject and message, which are edited in an EditTextDialog. Each dialog returns its result to
 * onActivityResult under request code 0, 1 or 2; the result is stored back on the ExportListener,
 * and showValues re-reads all three fields from the host. The send button checks the addresses and
 * the subject, then either shows an error dialog or passes everything to sendFormEmail.
 */
package app.registry4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.util.regex.Pattern;

import uk.co.lantavio.android.snagmasterlite.R;

import app.dialogs.DialogHelper;
import app.listeners.ExportListener;
import app.model.WelsaZa;
import app.textdialog.EditTextDialog;
import app.util.EmailValidator;

public class RegistryEmailFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach; it holds the email fields and performs the send.
     */
    private ExportListener actions;

    private TextView  addressText;
    private TextView  subjectText;
    private TextView  messageText;
    /**
     * Its checked state is passed directly to sendFormEmail as the include-photos flag.
     */
    private CheckBox  includePhotosBox;
    /**
     * When checked, it lets the email be sent with no address; see sendEmail.
     */
    private CheckBox  sendEmailBox;

    /**
     * Starts false and is only set by validateAddress, which runs when the addresses are edited and
     * again before sending.
     */
    private boolean addressValid;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            actions = (ExportListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ViewWelsaZaActions");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_registry_form_email_pdf, container, false);

        TextView projectNameValueText = view.findViewById(R.id.rf_email_project_value_text);
        projectNameValueText.setText(actions.getProjectName());

        TextView registryNameValueText = view.findViewById(R.id.rf_email_form_value_text);
        registryNameValueText.setText(actions.getFormName());

        TextView createdValueText = view.findViewById(R.id.rf_email_created_value_text);
        createdValueText.setText(actions.getCreatedText());

        TextView descriptionValueText = view.findViewById(R.id.rf_email_details_value_text);
        descriptionValueText.setText(actions.getFormDetails());

        ConstraintLayout addressLayout = view.findViewById(R.id.rf_email_address_layout);
        addressLayout.setOnClickListener(this);

        addressText    = view.findViewById(R.id.rf_email_address_value_text);

        subjectText    = view.findViewById(R.id.rf_email_subject_value_text);
        subjectText.setOnClickListener(this);

        messageText    = view.findViewById(R.id.rf_email_message_value_text);
        messageText.setOnClickListener(this);

        includePhotosBox = view.findViewById(R.id.rf_email_include_photos_checkBox);
        sendEmailBox     = view.findViewById(R.id.rf_email_send_email_checkBox);

        // The send-email box is only shown for an uploaded registry form with a saved value.
        WelsaZa form = actions.getWelsaZa();
        if(form != null && form.isHasBeenUploaded()){
            String savedEmail = actions.getSavedEmail();

            if(savedEmail != null){
                sendEmailBox.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE rather than GONE keeps the checkbox's space in the layout.
                sendEmailBox.setVisibility(View.INVISIBLE);
            }

        } else {
            sendEmailBox.setVisibility(View.INVISIBLE);
        }

        Button button = view.findViewById(R.id.rf_send_email_button);
        button.setOnClickListener(this);

        // Shown last because the text views are only assigned above.
        showValues();

        return view;
    }


    /**
     * The fields are always read back from the host, so the screen shows what the host stored
     * rather than the raw dialog text.
     */
    private void showValues(){
        addressText.setText(actions.getEmailAddresses());
        subjectText.setText(actions.getEmailSubject());
        messageText.setText(actions.getEmailMessage());
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String text;

        // A cancelled dialog changes nothing and does not redraw the fields.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request codes match the dialog type passed from onClick: 0 for addresses, 1 for subject,
        // 2 for message.
        if(requestCode == 0){
            text = data.getStringExtra("snagmaster.TEXT");
            text = text.trim();
            text = text.replaceAll(";$","");
            text = text.replaceAll(" ; $","");
            text = text.trim();

            actions.setEmailAddresses(text);

            // Validated straight away so that a format error appears on the address field as soon
            // as the dialog closes.
            validateAddress(text);

        }else if(requestCode == 1){
            text = data.getStringExtra("snagmaster.TEXT");

            actions.setEmailSubject(text);

        }else if(requestCode == 2){
            text = data.getStringExtra("snagmaster.TEXT");

            actions.setEmailMessage(text);
        }

        showValues();
    }


    private boolean matchesPattern(Pattern iPattern, String iAddress) {

        return EmailValidator.isValid(iPattern, iAddress);
    }


    /**
     * Setting this fragment as the target with the dialog type as the request code is what routes
     * the dialog's result back to onActivityResult here. If there is no fragment manager, no
     * dialog opens.
     */
    private void openTextDialog(String iDialogTitle, String iInitialValue, int iMaxLength, int iDialogType){

        String noteText = iInitialValue;

        //open the edit text dialog
        EditTextDialog dialog = EditTextDialog.newInstance(iDialogTitle, noteText, iMaxLength);
        dialog.setTargetFragment(this, iDialogType);
        if(getFragmentManager() != null) {
            dialog.show(getFragmentManager(), "dialogText");
        }
    }



    /**
     * Collects every problem into one message so that the user sees all of them in a single
     * dialog.
     */
    private void sendEmail() {

        StringBuilder message = new StringBuilder();
        boolean       errors  = false;

        // Fewer than 2 characters counts as no address, which is allowed only when the send-email
        // box is checked. For example, an empty field with the box unchecked is an error.
        if(addressText.getText().length() < 2 && !sendEmailBox.isChecked()){
            errors = true;
            message.append("At least one email address is required.");
        }


        // Re-validates the host's stored string, so the check is current even if the field was
        // never edited in this session.
        if(addressText.getText().length() >= 2){
            validateAddress(actions.getEmailAddresses());
            if(!addressValid){
                errors = true;
                message.append("Email addresses are using the wrong format.");
                message.append("\n");
                message.append(this.getString(R.string.email_validation_error));
            }
        }


        if(subjectText.getText().length() == 0){
            errors = true;

            // Chooses the wording depending on whether an earlier error message is already
            // present.
            if(message.length()==0){
                message.append("The email subject is blank");
            }else {
                message.append(" Also, the email subject is blank.");
            }
        }

        if(errors){
            DialogHelper.showMessage(getActivity(), "Error", message.toString());
        }else {
            actions.sendFormEmail( actions.getEmailAddresses(),
                        subjectText.getText().toString(),
                        messageText.getText().toString(),
                        includePhotosBox.isChecked(),
                        sendEmailBox.isChecked());
        }
    }


    private void validateAddress(String inputAddress){
        // Check to see if it is blank (empty)
        if(inputAddress == null || inputAddress.length() == 0){
            addressValid=true;
        }else {
            // Is this more than one email address?
            if (!inputAddress.contains(";")) {
                addressValid = matchesPattern(EmailValidator.SINGLE_EMAIL_PATTERN, inputAddress);
            } else {
                addressValid = matchesPattern(EmailValidator.MULTIPLE_EMAIL_PATTERN, inputAddress);
            }
        }
        showAddressError();
    }


    private void showAddressError(){

        if(!addressValid){
            // Focus is requested so that the field's error popup is visible.
            addressText.requestFocus();
            addressText.setError(this.getString(R.string.email_validation_error));
        }else{
            addressText.setError(null);
        }
    }



    /**
     * Each edit opens the dialog with that field's length limit (5000 for addresses, 100 for
     * subject, 5000 for message) and the request code that onActivityResult uses to store the
     * result.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.rf_email_address_layout) {
            //show the dialog
            openTextDialog(this.getString(R.string.email_addresses), actions.getEmailAddresses(), 5000, 0);

        } else if (view.getId() == R.id.rf_email_subject_value_text) {
            //show the dialog
            openTextDialog(this.getString(R.string.email_subject), actions.getEmailSubject(), 100, 1);


        } else if (view.getId() == R.id.rf_email_message_value_text) {
            //show the dialog
            openTextDialog(this.getString(R.string.email_message), actions.getEmailMessage(), 5000, 2);


        } else if (view.getId() == R.id.rf_send_email_button) {
            // The send button has been clicked.
            sendEmail();
        }
    }

    
}
