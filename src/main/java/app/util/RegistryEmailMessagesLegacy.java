/*
 * Builds email subjects and bodies for a registry definition and an optional form, either to
 * accompany a shared PDF or to report that a form was completed. The sender is the signed-in
 * user's full name, or the username when no full name is stored, and the article "a" or "an"
 * follows the title's first letter. Bodies are string resources filled with positional arguments;
 * subjects are concatenated here. Where a project name is included it is fetched from
 * RegistryDatabase by the definition's project id, and a missing project leaves the name empty.
 * The form is identified by its visual id.
 */
package app.util;

import android.content.Context;

import app.database.RegistryDatabase;
import model2.Project;
import app.registry2.RegistryDefinition;
import app.model.WelsaZa;
import app.prefs.SessionPreferences;

import uk.co.lantavio.android.snagmasterlite.R;

public class RegistryEmailMessagesLegacy {

    /**
     * Selects between the PDF text and the completion text in both builders.
     */
    public enum MessageType {
        RegistryEmailDistributionMessageTypeClose,
        RegistryEmailDistributionMessageTypeEmailPdf
    }

    /**
     * Only a null full name in SessionPreferences falls back to the username.
     */
    public static String getSenderName(Context ctx) {
        SessionPreferences settings = new SessionPreferences(ctx);
        if (settings.getCurrentUserFullName() != null) {
            return settings.getCurrentUserFullName();
        }
        else {
            return settings.getUsername();
        }
    }

    public static String getEmailMessageText(Context ctx, WelsaZa form, RegistryDefinition registryDefinition, MessageType type) {

        // The article depends on the lower-cased title's first letter being a vowel, so
        // "Inspection" gives "an" and "Snag List" gives "a"; only the completion texts use it.
        String prefix = "a";

        if (registryDefinition.getTitle().toLowerCase().startsWith("a")) {
            prefix = "an";
        }
        else if (registryDefinition.getTitle().toLowerCase().startsWith("e")) {
            prefix = "an";
        }
        else if (registryDefinition.getTitle().toLowerCase().startsWith("i")) {
            prefix = "an";
        }

        else if (registryDefinition.getTitle().toLowerCase().startsWith("o")) {
            prefix = "an";
        }

        else if (registryDefinition.getTitle().toLowerCase().startsWith("u")) {
            prefix = "an";
        }

        switch (type) {

            case RegistryEmailDistributionMessageTypeEmailPdf:
                if (form != null){
                    // The PDF body identifies the form by its visual id and uses the short title
                    // rather than the full one.
                    return ctx.getString(R.string.email_message_text_with_form, getSenderName(ctx), registryDefinition.getTitleShort(), form.getVisualId());
                }
                else {
                    return ctx.getString(R.string.email_message_text_without_form, getSenderName(ctx), registryDefinition.getTitle());
                }

            case RegistryEmailDistributionMessageTypeClose:

                // The project lookup happens only for the close message. A missing
                // project gives an empty project name.
                RegistryDatabase db = new RegistryDatabase(ctx);
                Project project = db.getProjectByProjectId(registryDefinition.getProjectId());

                if (form != null){
                    // Arguments are matched to the resource's placeholders by position, so this
                    // order must follow the format string.
                    return ctx.getString(R.string.email_message_text_with_form_close, getSenderName(ctx), prefix, registryDefinition.getTitle(), form.getVisualId(), project != null ? project.getProjectName() : "");
                }
                else {
                    return ctx.getString(R.string.email_message_text_without_form_close, getSenderName(ctx), prefix, registryDefinition.getTitle(), project != null ? project.getProjectName() : "");
                }

        }

        return null;
    }

    /**
     * The project is read from the database only for the PDF subject, e.g. project "Tower", title
     * "Snag List", short title "SL" and visual id "SL4" give "[Tower] / [Snag List] / [SL/SL4] for
     * your attention".
     */
    public static String getEmailSubject(Context ctx, WelsaZa form, RegistryDefinition registryDefinition, MessageType type) {

        String prefix = "a";

        if (registryDefinition.getTitle().toLowerCase().startsWith("a")) {
            prefix = "an";
        }
        else if (registryDefinition.getTitle().toLowerCase().startsWith("e")) {
            prefix = "an";
        }
        else if (registryDefinition.getTitle().toLowerCase().startsWith("i")) {
            prefix = "an";
        }

        else if (registryDefinition.getTitle().toLowerCase().startsWith("o")) {
            prefix = "an";
        }

        else if (registryDefinition.getTitle().toLowerCase().startsWith("u")) {
            prefix = "an";
        }

        switch (type) {

            case RegistryEmailDistributionMessageTypeEmailPdf:
                if (form != null){
                    RegistryDatabase db = new RegistryDatabase(ctx);
                    Project project = db.getProjectByProjectId(registryDefinition.getProjectId());
                    return "[" + (project != null ? project.getProjectName() : "") + "]" + " / " + "[" + registryDefinition.getTitle() + "] / " + "[" + registryDefinition.getTitleShort() + "/" + form.getVisualId() + "] for your attention";
                }
                else {
                    RegistryDatabase db = new RegistryDatabase(ctx);
                    Project project = db.getProjectByProjectId(registryDefinition.getProjectId());
                    return "[" + (project != null ? project.getProjectName() : "") + "]" + " / " + "[" + registryDefinition.getTitle() + "] for your attention";
                }


            case RegistryEmailDistributionMessageTypeClose:
                if (form != null){
                    // The completion subject names the sender and the form's visual id, e.g. title
                    // "Audit" with visual id "A7" ends "has completed an Audit form (Ref: A7 )".
                    return getSenderName(ctx) + " has completed " + prefix + " " + registryDefinition.getTitle() + " form (Ref: " + form.getVisualId() + " )";
                }
                else {
                    return getSenderName(ctx) + " has completed " + prefix + " " + registryDefinition.getTitle() + " form";
                }
        }

        return null;
    }
}
