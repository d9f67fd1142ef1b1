/*
 * Prepares a scheduled reminder-email request, an NSDictionary of string fields, for a project
 * form. buildReminderRequest looks the project up in RegistryDatabase, uses "-" for a missing
 * project or an empty name or reference, and fills the subject and HTML body from the two builder
 * methods; the recipient is the current user's own email address.
 */
package app.util;

import android.content.Context;

import app.database.RegistryDatabase;
import model2.Project;
import com.dd.plist.NSDictionary;
import app.prefs.SessionPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReminderEmail {

    public static String buildReminderSubject(String projectName, String formName) {
        return "Registry Reminder: " + formName + ", " + projectName;
    }

    /**
     * The body is HTML: the caller's text, a blank line, then bold-labelled project, reference and
     * registry lines each ending in <br>, e.g. "Snag List" and "SL" give a registry line reading
     * Snag List (SL).
     */
    public static String buildReminderMessage(String messageText, String projectName, String projectRef, String formTitle, String formAbb) {
        StringBuilder message = new StringBuilder();
        message.append(messageText);
        message.append("<br>");
        message.append("<br>");
        message.append("<b>Project:</b> " + projectName);
        message.append("<br>");
        message.append("<b>Project reference:</b> " + projectRef);
        message.append("<br>");
        message.append("<b>Registry:</b> " + formTitle + " (" + formAbb + ")");
        message.append("<br>");
        return message.toString();
    }

    public static NSDictionary buildReminderRequest(Context context, String projectId, String formId, String formTitle, String formAbb, String messageText, Date scheduledDate) {

        SessionPreferences settings = new SessionPreferences(context);
        RegistryDatabase db = new RegistryDatabase(context);

        Project project = db.getProjectByProjectId(projectId);

        // prepare project data
        String projectName = "-";
        String projectRef = "-";
        if (project != null) {
            if (project.getProjectName().length() > 0) {
                projectName = project.getProjectName();
            }
            if (project.getProjectRefNumber().length() > 0) {
                projectRef = project.getProjectRefNumber();
            }

        }

        // populate request json
        NSDictionary jsonObject = new NSDictionary();
        jsonObject.put("username", settings.getUsername());
        jsonObject.put("projectId", projectId);
        jsonObject.put("formId", formId);
        jsonObject.put("emailAddresses", settings.getCurrentUserEmailAddress());
        // The subject's form name is the abbreviation, not the full title.
        jsonObject.put("emailSubject", ReminderEmail.buildReminderSubject(projectName, formAbb));
        jsonObject.put("emailMessage", ReminderEmail.buildReminderMessage(messageText, projectName, projectRef, formTitle, formAbb));

        // populate reminder date
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        // The time is passed through DateUtils.fromMillis and toDate, then formatted as
        // dot-separated, zero-padded year, month, day, 24-hour hour, minute and second in the
        // device's default time zone.
        jsonObject.put("emailSendDateTime", df.format(DateUtils.toDate(DateUtils.fromMillis(scheduledDate.getTime()))));

        return jsonObject;

    }

}
