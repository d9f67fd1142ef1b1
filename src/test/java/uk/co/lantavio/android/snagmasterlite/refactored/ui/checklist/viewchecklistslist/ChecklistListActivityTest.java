/*
 * Robolectric tests for ChecklistListActivity. Each one syncs a project from a StubServer, inserts
 * checklists directly in the RegistryDatabase, and opens the list with the extras the project
 * options send. The first test checks the title and the fragment's checklists. The second lays out
 * the RecyclerView by hand so its rows can be read.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.viewchecklistslist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.checklist.model.Checklist;
import app.checklist2.Inspection;
import app.database.RegistryDatabase;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.checklist.ChecklistTestData;

@RunWith(RobolectricTestRunner.class)
public class ChecklistListActivityTest {

    /**
     * A new server is started before each test and stopped after it.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The list opened from the project options shows the checklists of the chosen type. */
    @Test
    public void listsTheChecklistsOfTheChosenType() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Checklist config = ChecklistTestData.syncProject(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        // Two checklists of the same type are inserted, one with 1 and one with 2 in the third
        // argument, so the list is expected to hold both.
        db.insertChecklist(config.getChecklistId(), config.getProjectId(), 1, "inspector", -1, "Ian Inspector");
        db.insertChecklist(config.getChecklistId(), config.getProjectId(), 2, "inspector", -1, "Ian Inspector");

        Intent intent = new Intent(context, ChecklistListActivity.class);
        intent.putExtra("CHECKLIST_CONFIG", config);
        intent.putExtra("CHECKLIST_ID", config.getChecklistId());
        intent.putExtra("CHECKLIST_NAME", config.getChecklistName());
        // CHECKLIST_TITLE is set to the type name here, and the asserted title "Pre-handover
        // inspection" matches it.
        intent.putExtra("CHECKLIST_TITLE", config.getChecklistName());
        ChecklistListActivity activity = Robolectric.buildActivity(ChecklistListActivity.class, intent).setup().get();

        ChecklistListFragment list = (ChecklistListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.checklistListFragment);
        assertEquals("Pre-handover inspection", activity.getTitle().toString());
        assertEquals(2, list.getChecklists().size());
    }

    /** A checklist whose hold point (item 4012) is answered shows in the list in the hold point's colour. */
    @Test
    public void showsAChecklistAtItsHoldPointInItsColour() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Checklist config = ChecklistTestData.syncProject(context, server);
        RegistryDatabase db = new RegistryDatabase(context);
        Inspection checklist = db.findChecklist(db.insertChecklist(config.getChecklistId(), config.getProjectId(), 1, "inspector", -1, "Ian Inspector"));
        // The hold point is answered Yes through ChecklistTestData, which records the answer as
        // the editor would.
        ChecklistTestData.answer(context, checklist, 4012, R.id.checklist_yes_button);

        Intent intent = new Intent(context, ChecklistListActivity.class);
        intent.putExtra("CHECKLIST_CONFIG", config);
        intent.putExtra("CHECKLIST_ID", config.getChecklistId());
        intent.putExtra("CHECKLIST_NAME", config.getChecklistName());
        ChecklistListActivity activity = Robolectric.buildActivity(ChecklistListActivity.class, intent).setup().get();
        RecyclerView rows = activity.findViewById(R.id.checklist_list_recycler_view);
        // Without a measure and layout pass the RecyclerView binds no rows. A 1000 by 2000 pixel
        // box is big enough for every row here to get a view holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);

        // The only checklist is the last adapter row; any header rows come before it.
        View row = rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView;
        assertEquals(Color.RED, ((ColorDrawable) row.findViewById(R.id.question_number).getBackground()).getColor());
    }
}
