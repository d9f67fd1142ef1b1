/*
 * Stores app settings and per-user or per-project flags in one private SharedPreferences file,
 * opened through the application context. Each setter writes through a single Editor made in the
 * constructor and commits at once, so the value is written before the method returns. Per-user and
 * per-project keys are built by appending the name or code to a base key, or by substituting it
 * into a %s pattern. Getters return fixed defaults for missing keys, and the server getter can
 * also rewrite the stored value.
 */
package app.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class AppPreferences
{
    /**
     * This is the base key for a per-user flag, and the user name is appended directly, so
     * userName "u1" gives the key "isNonUniqueCommentsImagesRemovedu1".
     */
    private static final String IS_NON_UNIQUE_COMMENTS_IMAGES_REMOVED = "isNonUniqueCommentsImagesRemoved";
    // This key has no format placeholder, so String.format leaves it unchanged for every user.
    private static final String SYNC_REQUIRED = "syncRequired";
    private static final String IS_TOUCH_ID_ENABLED = "isTouchIdEnabled";
    private static final String LAST_ACTIVE_TIME = "lastActiveTime";
    private static final String LAST_FULL_SYNCED_SINCE = "lastFullSyncedSince";
    private static final String PREVIOUS_ROLE_ID = "previousRoleId";
    private static final String PREVIOUS_USERNAME = "previousUsername";
    private static final String SHOULD_SHOW_PINPOINT_HELP = "shouldShowPinpointHelp";
    private static final String NORBENIX_SERVER = "norbenixServer";
    private static final String USER_AUTHENTICATION_PROMPTED = "userAuthenticationPrompted";
    /**
     * This is the only key here with a %s placeholder, and String.format puts the argument in its
     * place, so "P7" gives "removeHubEformDataP7".
     */
    private static final String REMOVE_HUB_EFORM_DATA = "removeHubEformData%s";
    private static final String CONNECTION_TIMEOUT = "connectionTimeout";
    private static final String CURRENT_USER = "currentUser";
    private static final String IS_ABOUT_PROMPTED = "isAboutPrompted";
    private static final String IS_EFORM_FIELD_VALUE_DATE_SET = "isEformFieldValueDateSet";
    private static final String IS_EFORM_NON_UNIQUE_COMMENTS_IMAGES_REMOVED = "isEformNonUniqueCommentsImagesRemoved";
    private static final String FORMS_VISIBLE_CHANGED = "formsVisibleChanged";
    private static final String HUB_FORMS_VISIBLE_CHANGED = "hubFormsVisibleChanged";
    private static final String INSPECTIONS_VISIBLE_CHANGED = "inspectionsVisibleChanged";

    private final SharedPreferences prefs;
    /**
     * One Editor is kept for the whole lifetime of the instance and shared by all setters. Each
     * setter commits right after its put, so no pending edits carry over between calls.
     */
    private final SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public AppPreferences(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE. Every instance opens the same "ApplicationPreferences"
        // file whatever context it is given, so separate instances share the stored values.
        prefs = context.getApplicationContext().getSharedPreferences("ApplicationPreferences", 0);
        editor = prefs.edit();
    }

    /**
     * This overload always stores true, while the two-argument overload below can also clear the
     * flag.
     */
    public void setNonUniqueCommentsImagesRemoved(String userName)
    {
        editor.putBoolean(IS_NON_UNIQUE_COMMENTS_IMAGES_REMOVED + userName, true);
        editor.commit();
    }

    public void setNonUniqueCommentsImagesRemoved(String userName, boolean removed)
    {
        editor.putBoolean(IS_NON_UNIQUE_COMMENTS_IMAGES_REMOVED + userName, removed);
        editor.commit();
    }

    public void setSyncRequired(String userName, boolean isSyncRequired)
    {
        editor.putBoolean(String.format(SYNC_REQUIRED, userName), isSyncRequired);
        editor.commit();
    }

    public void setTouchIdEnabled(boolean enabled)
    {
        editor.putBoolean(IS_TOUCH_ID_ENABLED, enabled);
        editor.commit();
    }

    /**
     * putLong takes a primitive, so time is unboxed here and must not be null.
     */
    public void setLastActiveTime(Long time)
    {
        editor.putLong(LAST_ACTIVE_TIME, time);
        editor.commit();
    }

    public void setLastFullSyncedSince(String userName, Long lastFullSyncedSince)
    {
        // The value is unboxed as in setLastActiveTime, so lastFullSyncedSince must not be null.
        editor.putLong(LAST_FULL_SYNCED_SINCE + userName, lastFullSyncedSince);
        editor.commit();
    }

    public void setPreviousRoleId(int previousRoleId)
    {
        editor.putInt(PREVIOUS_ROLE_ID, previousRoleId);
        editor.commit();
    }

    public void setPreviousUsername(String username)
    {
        editor.putString(PREVIOUS_USERNAME, username);
        editor.commit();
    }

    public void setShouldShowPinpointHelp(boolean shouldShowPinpointHelp)
    {
        editor.putBoolean(SHOULD_SHOW_PINPOINT_HELP, shouldShowPinpointHelp);
        editor.commit();
    }

    public void setNorbenixServer(String norbenixServer)
    {
        editor.putString(NORBENIX_SERVER, norbenixServer);
        editor.commit();
    }

    public void setUserAuthenticationPrompted(boolean userAuthenticationPrompted)
    {
        editor.putBoolean(USER_AUTHENTICATION_PROMPTED, userAuthenticationPrompted);
        editor.commit();
    }

    public void setRemoveHubEformData(String projectCode, boolean value)
    {
        editor.putBoolean(String.format(REMOVE_HUB_EFORM_DATA, projectCode), value);
        editor.commit();
    }

    /**
     * Returns 300 until setConnectionTimeout has stored a value.
     */
    public int getConnectionTimeout()
    {
        return prefs.getInt(CONNECTION_TIMEOUT, 300);
    }

    public String getCurrentUser()
    {
        // Returns an empty string rather than null when nothing has been stored.
        return prefs.getString(CURRENT_USER, "");
    }

    public Date getLastActiveTime()
    {
        // A missing time reads as 0, so the result is the epoch Date rather than null.
        return new Date(prefs.getLong(LAST_ACTIVE_TIME, 0));
    }

    public Date getLastFullSyncedSince(String userName)
    {
        return new Date(prefs.getLong(LAST_FULL_SYNCED_SINCE + userName, 0));
    }

    public int getPreviousRoleId()
    {
        // Returns -1 when no previous role has been stored.
        return prefs.getInt(PREVIOUS_ROLE_ID, -1);
    }

    public String getNorbenixServer()
    {
        String sname = prefs.getString(NORBENIX_SERVER, "https://www.app-server.example");
        if (sname != null && !sname.startsWith("https://"))
        {
            sname = sname.replace("http://", "https://");
            setNorbenixServer(sname);
        }

        return sname;
    }

    public boolean isAboutPrompted()
    {
        return prefs.getBoolean(IS_ABOUT_PROMPTED, false);
    }

    /**
     * Reads the same %s-built key that setRemoveHubEformData writes, so both must receive the same
     * identifier for the flag to match.
     */
    public boolean isRemoveHubEformData(String userName)
    {
        return prefs.getBoolean(String.format(REMOVE_HUB_EFORM_DATA, userName), false);
    }

    public boolean isEformFieldValueDateSet(String projectCode)
    {
        return prefs.getBoolean(IS_EFORM_FIELD_VALUE_DATE_SET + projectCode, false);
    }

    public boolean isEformNonUniqueCommentsImagesRemoved(String userName)
    {
        return prefs.getBoolean(IS_EFORM_NON_UNIQUE_COMMENTS_IMAGES_REMOVED + userName, false);
    }

    public boolean isFormsVisibleChanged(String userName)
    {
        return prefs.getBoolean(FORMS_VISIBLE_CHANGED + userName, false);
    }

    public boolean isHubFormsVisibleChanged(String userName)
    {
        return prefs.getBoolean(HUB_FORMS_VISIBLE_CHANGED + userName, false);
    }

    public boolean isInspectionsVisibleChanged(String userName)
    {
        return prefs.getBoolean(INSPECTIONS_VISIBLE_CHANGED + userName, false);
    }

    public boolean isNonUniqueCommentsImagesRemoved(String userName)
    {
        return prefs.getBoolean(IS_NON_UNIQUE_COMMENTS_IMAGES_REMOVED + userName, false);
    }

    public boolean shouldShowPinpointHelp()
    {
        // Unlike the other flags, pinpoint help defaults to true, so it reads as true until it is
        // set to false.
        return prefs.getBoolean(SHOULD_SHOW_PINPOINT_HELP, true);
    }

    public boolean isSyncRequired(String userName)
    {
        return prefs.getBoolean(String.format(SYNC_REQUIRED, userName), false);
    }

    public boolean isTouchIdEnabled()
    {
        return prefs.getBoolean(IS_TOUCH_ID_ENABLED, false);
    }

    public boolean isUserAuthenticationPrompted()
    {
        return prefs.getBoolean(USER_AUTHENTICATION_PROMPTED, false);
    }

    public void setAboutPrompted(boolean value)
    {
        editor.putBoolean(IS_ABOUT_PROMPTED, value);
        editor.commit();
    }

    public void setConnectionTimeout(int timeout)
    {
        editor.putInt(CONNECTION_TIMEOUT, timeout);
        editor.commit();
    }

    public void setCurrentUser(String currentUser)
    {
        editor.putString(CURRENT_USER, currentUser);
        editor.commit();
    }

    /**
     * Like the one-argument setNonUniqueCommentsImagesRemoved, this can only set the flag to true,
     * and no method here clears it.
     */
    public void setEformNonUniqueCommentsImagesRemoved(String userName)
    {
        editor.putBoolean(IS_EFORM_NON_UNIQUE_COMMENTS_IMAGES_REMOVED + userName, true);
        editor.commit();
    }

    public void setFormsVisibleChanged(String userName, boolean isFormsVisibleChanged)
    {
        editor.putBoolean(FORMS_VISIBLE_CHANGED + userName, isFormsVisibleChanged);
        editor.commit();
    }

    public void setHubFormsVisibleChanged(String userName, boolean isHubFormsVisibleChanged)
    {
        editor.putBoolean(HUB_FORMS_VISIBLE_CHANGED + userName, isHubFormsVisibleChanged);
        editor.commit();
    }

    public void setInspectionsVisibleChanged(String userName, boolean isInspectionsVisibleChanged)
    {
        editor.putBoolean(INSPECTIONS_VISIBLE_CHANGED + userName, isInspectionsVisibleChanged);
        editor.commit();
    }

    /**
     * Sets the per-project flag to true. No method here resets it, so isEformFieldValueDateSet
     * stays true for that project code.
     */
    public void setEformFieldValueDateSet(String projectCode)
    {
        editor.putBoolean(IS_EFORM_FIELD_VALUE_DATE_SET + projectCode, true);
        editor.commit();
    }
}
