package app.welsaza;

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

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.util.regex.Pattern;

import uk.co.lantavio.android.snagmasterlite.R;

import app.dialogs.DialogHelper;
import app.form3.WelsaZa;
import app.listeners.ReportListener;
import app.textdialog.EditTextDialog;
import app.util.EmailValidator;

/**
 * Collects the address, subject and message for an emailed report through edit dialogs, checks
 * them, and hands them to the host activity to send.
 */
public class EmailReportFragment extends Fragment implements View.OnClickListener {

    private TextView addressText, subjectText, messageText;
    private CheckBox includePhotosBox, sendEmailBox;
    private ReportListener listener;
    /**
     * Set only by validateAddress, after an edit dialog returns and again before sending, so an
     * address shown on first load is checked when sending.
     */
    private boolean addressValid;

    /**
     * Refreshes the text values of the email fields (address, subject, and message).
     */
    private void refreshTexts() {
        addressText.setText(listener.getAddress());
        subjectText.setText(listener.getSubject());
        messageText.setText(listener.getMessage());
    }

    /**
     * Validates the given string to ensure it matches the email pattern.
     *
     * @param pattern The regex pattern for the email format.
     * @param str     The string to validate.
     * @return True if the string matches the email pattern, otherwise false.
     */
    private boolean matchesEmail(Pattern pattern, String str) {
        return EmailValidator.matches(pattern, str);
    }

    /**
     * Shows a dialog for editing a text field.
     *
     * @param title Title of the dialog.
     * @param str   The current value to show in the dialog.
     * @param max   Maximum length of the text.
     * @param code  Request code to identify the result.
     */
    private void showEditDialog(String title, String str, int max, int code) {
        EditTextDialog dialogFragment = EditTextDialog.newInstance(title, str, max);
        dialogFragment.setTargetFragment(EmailReportFragment.this, code);
        if (getFragmentManager() != null) {
            dialogFragment.show(getFragmentManager(), "dialogText");
        }
    }

    /**
     * Validates the input fields and sends the email report if all fields are valid.
     */
    private void sendEmail() {
        boolean error = false;
        StringBuilder sb = new StringBuilder();

        // An address shorter than 2 characters counts as empty; this is allowed only when the send
        // email box is ticked.
        if (addressText.getText().length() < 2 && !sendEmailBox.isChecked()) {
            sb.append("At least one email address is required.");
            error = true;
        }

        validateAddress(listener.getAddress());
        if (addressText.getText().length() >= 2 && !addressValid) {
            sb.append("Email addresses are using the wrong format.\n");
            sb.append(getString(R.string.email_validation_error));
            error = true;
        }

        // The subject message changes its wording depending on whether an earlier error has
        // already been written.
        if (subjectText.getText().length() == 0) {
            if (sb.length() == 0) {
                sb.append("The email subject is blank");
            } else {
                sb.append(" Also, the email subject is blank.");
            }
            error = true;
        }

        if (!error) {
            // The address is read from the listener, not the text view, because the listener holds
            // the value the dialog returned.
            listener.sendEmailReport(listener.getAddress(),
                    subjectText.getText().toString(), messageText.getText().toString(),
                    includePhotosBox.isChecked(), sendEmailBox.isChecked());
        } else {
            DialogHelper.showMessage(getContext(), "Error", sb.toString());
        }

    }

    /**
     * Updates the email address error message based on its validity.
     */
    private void updateAddressError() {
        if (!addressValid) {
            addressText.requestFocus();
            addressText.setError(getString(R.string.email_validation_error));
        } else {
            addressText.setError(null);
        }
    }

    /**
     * Validates the given email address and sets its error state accordingly.
     *
     * @param str Email address string to validate.
     */
    private void validateAddress(String str) {
        // An empty address counts as valid here; sendEmail decides separately whether an address
        // is required.
        if (str == null || str.length() == 0) {
            addressValid = true;
        } else if (!str.contains(";")) {
            // Single address
            addressValid = matchesEmail(EmailValidator.SINGLE_PATTERN, str);
        } else {
            // Multiple addresses split with ;
            addressValid = matchesEmail(EmailValidator.MULTIPLE_PATTERN, str);
        }
        updateAddressError();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data) ;
        if (resultCode != Activity.RESULT_OK)
            return ;

        // Request codes 0, 1 and 2 match the codes passed to showEditDialog in onClick for
        // address, subject and message.
        if (requestCode == 0) {
            String text = data.getStringExtra("snagmaster.TEXT").trim().replaceAll(";$", "").replaceAll(" ; $", "").trim();
            listener.onAddressChanged(text);
            validateAddress(text);
        } else if (requestCode == 1) {
            String text = data.getStringExtra("snagmaster.TEXT") ;
            listener.onSubjectChanged(text);
        } else if (requestCode == 2) {
            String text = data.getStringExtra("snagmaster.TEXT") ;
            listener.onMessageChanged(text);
        }
        refreshTexts();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            listener = (ReportListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ViewDalroTraFormActions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_registry_form_email_pdf, container, false);

        TextView projectText = view.findViewById(R.id.rf_email_project_value_text);
        projectText.setText(listener.getProjectName());

        TextView formText = view.findViewById(R.id.rf_email_form_value_text);
        formText.setText(listener.getFormName());

        TextView createdText = view.findViewById(R.id.rf_email_created_value_text);
        createdText.setText(listener.getCreatedText());

        TextView detailsText = view.findViewById(R.id.rf_email_details_value_text);
        detailsText.setText(listener.getDetails());

        ConstraintLayout addressLayout = view.findViewById(R.id.rf_email_address_layout);
        addressLayout.setOnClickListener(this);

        addressText = view.findViewById(R.id.rf_email_address_value_text);

        subjectText = view.findViewById(R.id.rf_email_subject_value_text);
        subjectText.setOnClickListener(this);

        messageText = view.findViewById(R.id.rf_email_message_value_text);
        messageText.setOnClickListener(this);

        includePhotosBox = view.findViewById(R.id.rf_email_include_photos_checkBox);
        sendEmailBox = view.findViewById(R.id.rf_email_send_email_checkBox);

        WelsaZa baseForm = listener.getWelsaZa();

        // The send email box is shown only when the form exists, has been uploaded, and there is a
        // send email target.
        if (baseForm == null || !baseForm.isHasBeenUploaded())
            sendEmailBox.setVisibility(View.INVISIBLE);
        else {
            if (listener.getSendEmailTarget() != null)
                sendEmailBox.setVisibility(View.VISIBLE);
            else
                sendEmailBox.setVisibility(View.INVISIBLE);
        }

        Button btnClose = view.findViewById(R.id.rf_send_email_button);
        btnClose.setOnClickListener(this);

        refreshTexts();

        return view;

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rf_email_address_layout) {
            // The length limits are 5000 for addresses and message and 100 for the subject, and
            // the last argument is the request code checked in onActivityResult.
            showEditDialog(getString(R.string.email_addresses), listener.getAddress(), 5000 , 0);
        } else if (v.getId() == R.id.rf_email_subject_value_text) {
            showEditDialog(getString(R.string.email_subject), listener.getSubject(), 100 , 1);
        } else if (v.getId() == R.id.rf_email_message_value_text) {
            showEditDialog(getString(R.string.email_message), listener.getMessage(), 5000 , 2);
        } else if (v.getId() == R.id.rf_send_email_button) {
            sendEmail();
        }
    }

}
