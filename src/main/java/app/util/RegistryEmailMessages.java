/*
 * Builds email subjects and bodies about a registry form, either to go with a shared PDF or to
 * report that a form was completed, from the registry definition, an optional form and the
 * signed-in user. Bodies are string resources filled with positional arguments; subjects are
 * concatenated here. The project name is looked up through RegistryDatabase by the definition's
 * project id only where a text includes it, and an unknown project gives an empty name. A form is
 * referred to by its prefix followed by its number.
 */
package app.util;

import android.content.Context;

import app.database.RegistryDatabase;
import model2.Project;
import app.form2.ProjectForm;
import app.prefs.SessionPreferences;
import app.form3.WelsaZa;

import uk.co.lantavio.android.snagmasterlite.R;

public class RegistryEmailMessages {

    /**
     * Each builder switches on this to choose between the PDF text and the completion text.
     */
    public enum MessageType {
        RegistryEmailDistributionMessageTypeClose,
        RegistryEmailDistributionMessageTypeEmailPdf
    }

    /**
     * Reads SessionPreferences on each call; only a null full name falls back to the username, so
     * an empty full name is still returned.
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

    public static String getEmailMessageText(Context ctx, WelsaZa form, ProjectForm registryDefinition, MessageType type) {

        // The article follows the first letter of the lower-cased title, e.g. "Audit" gives "an"
        // and "Permit" gives "a"; only the completion texts use it.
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

        // The close message needs the project name, so only that case reads the project from the
        // database. A missing project gives an empty project name.
        switch (type) {

            case RegistryEmailDistributionMessageTypeEmailPdf:
                if (form != null){
                    // The PDF body names the short title and the reference, e.g. prefix "NCR" and
                    // number 12 give "NCR12".
                    return ctx.getString(R.string.email_message_text_with_form, getSenderName(ctx), registryDefinition.getTitleShort(), formatReference(form));
                }
                else {
                    return ctx.getString(R.string.email_message_text_without_form, getSenderName(ctx), registryDefinition.getTitle());
                }

            case RegistryEmailDistributionMessageTypeClose:

                RegistryDatabase db = new RegistryDatabase(ctx);
                Project project = db.getProjectByProjectId(registryDefinition.getProjectId());

                if (form != null){
                    // Arguments fill the resource's placeholders in order, so sender, article,
                    // title, reference and project name must match its format.
                    return ctx.getString(R.string.email_message_text_with_form_close, getSenderName(ctx), prefix, registryDefinition.getTitle(), formatReference(form), project != null ? project.getProjectName() : "");
                }
                else {
                    return ctx.getString(R.string.email_message_text_without_form_close, getSenderName(ctx), prefix, registryDefinition.getTitle(), project != null ? project.getProjectName() : "");
                }

        }

        return null;
    }

    /**
     * The PDF subject includes the project name and the completion subject does not, e.g. project
     * "Tower", title "Snag List", short title "SL" and reference "SL4" give "[Tower] / [Snag List]
     * / [SL/SL4] for your attention".
     */
    public static String getEmailSubject(Context ctx, WelsaZa form, ProjectForm registryDefinition, MessageType type) {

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
                    return "[" + (project != null ? project.getProjectName() : "") + "]" + " / " + "[" + registryDefinition.getTitle() + "] / " + "[" + registryDefinition.getTitleShort() + "/" + formatReference(form) + "] for your attention";
                }
                else {
                    RegistryDatabase db = new RegistryDatabase(ctx);
                    Project project = db.getProjectByProjectId(registryDefinition.getProjectId());
                    return "[" + (project != null ? project.getProjectName() : "") + "]" + " / " + "[" + registryDefinition.getTitle() + "] for your attention";
                }


            case RegistryEmailDistributionMessageTypeClose:
                if (form != null){
                    // The reference here is prefix plus number as in formatReference, followed by
                    // a space before the closing bracket.
                    return getSenderName(ctx) + " has completed " + prefix + " " + registryDefinition.getTitle() + " form (Ref: " + form.getPrefix() + form.getNumber() + " )";
                }
                else {
                    return getSenderName(ctx) + " has completed " + prefix + " " + registryDefinition.getTitle() + " form";
                }
        }

        return null;
    }

    private static String formatReference(WelsaZa form) {

        return form.getPrefix() + form.getNumber();
    }
}
