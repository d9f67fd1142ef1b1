/*
 * Robolectric tests of ViewPlanActivity, which pins items on a floor plan. Each test clears the
 * database helper singleton and starts a fresh StubServer. It then starts the activity with a plan
 * intent and draws a few frames, idling the main looper, so the plan loads and lays out its
 * PlanTagView pins. The tests check that a single pin opens ViewSnagActivity and that a pin of two
 * snags opens NorbenixListActivity. They also check that, for each section chosen on the home
 * screen, the plan reached through MainActivityRefactored pins exactly one item.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.viewlistpinpointsonplan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.database.NorbenixDatabaseHelper;
import app.database.RegistryDatabase;
import app.prefs.SessionPreferences;
import model2.DrawingPlan;
import model2.Snag;
import model2.WorkflowState;
import stubserver.StubServer;
import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.HomeTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.MainActivityRefactored;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.hubeforms.HubFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.eforms.projecteforms.EFormTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.ncr.NcrTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.SnagTestData;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnag.ViewSnagActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.norbenix.viewsnagslist.NorbenixListActivity;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.shared.addpinpointlocationtoplan.ViewPlanFragment;
import uk.co.lantavio.android.snagmasterlite.views.PlanTagView;
import uk.co.lantavio.android.snagmasterlite.views.SnagPlanView;

@RunWith(RobolectricTestRunner.class)
public class ViewPlanActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The helper is a process-wide singleton; each test gets a fresh database.
        ReflectionHelpers.setStaticField(NorbenixDatabaseHelper.class, "sInstance", null);
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The snags of a list are pinned on their plan; a tap on a pin opens the snag. */
    @Test
    public void pinsTheListedSnagsAndOpensOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Choosing the awaiting-fix section before the download puts 9001 in that section.
        SnagTestData.logIn(context, server).setSelectedSnagSection(WorkflowState.AWAITING_FIX);
        SnagTestData.download(context, server);

        // NorbenixListActivity.openPlanView
        ArrayList<Snag> listed = new ArrayList<>();
        listed.add(SnagTestData.snag9001(context));
        Intent intent = new Intent(context, ViewPlanActivity.class);
        intent.putExtra("FLOORPLAN", SnagTestData.plan(context));
        intent.putExtra("LOCATION", SnagTestData.kitchen(context));
        intent.putExtra("SNAG_ITEMS_FROM_LIST", listed);
        // AsyncTasks run inline, so the plan's loading tasks finish while the frames are drawn
        // below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ViewPlanActivity activity = Robolectric.buildActivity(ViewPlanActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPlanFragment plan = (ViewPlanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.viewPlanFragment);
        // The screen's frames (Robolectric draws none): the plan loads, then its pins are laid out.
        SnagPlanView view = plan.getPlanView();
        // Exactly three frames with an idle after each. The first ones load the plan and a later
        // one lays out its pins.
        for (int i = 0; i < 3; i++) {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Ground floor", activity.getTitle().toString());
        // Only the one listed snag is pinned, even though the download may hold others for this
        // plan.
        assertEquals(1, plan.getPlanView().getTags().size());

        PlanTagView pin = plan.getPlanView().getTags().get(0);
        // The coordinates are passed as 0, 0. The pin passed selects what opens.
        activity.onPlanPointSelected(0, 0, pin);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewSnagActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("9001", ((Snag) opened.getSerializableExtra("SNAG")).getNorbenixSnagId());
    }

    /** A pin holding several snags opens the list of its snags, for the plan on screen. */
    @Test
    public void aPinOfSeveralSnagsOpensTheirList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server).setSelectedSnagSection(WorkflowState.AWAITING_FIX);
        SnagTestData.download(context, server);
        // A second snag pinned where 9001 is, as the add-snag screen stores it.
        RegistryDatabase db = new RegistryDatabase(context);
        // The local snag is stored at plan fraction 0.2, 0.3 on plan 2001, the position the
        // comment above gives for 9001, so the two share one pin.
        db.insertSnag("manager", "x-local-1", SnagTestData.PROJECT_ID, null, db.listSnagDurations(SnagTestData.PROJECT_ID).get(0),
                db.findTradePackageByCodes(SnagTestData.PROJECT_ID, "PL01", "ACME"), SnagTestData.kitchen(context), null,
                "Cupboard door missing", null, 0.2, 0.3, SnagTestData.PLAN_ID, null, null, null, false, false, null);

        // MainActivityRefactored.openPlan on a phone
        Intent intent = new Intent(context, ViewPlanActivity.class);
        // Only FLOORPLAN is set, with no list extra, so the plan pins the snags it finds itself.
        intent.putExtra("FLOORPLAN", SnagTestData.plan(context));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ViewPlanActivity activity = Robolectric.buildActivity(ViewPlanActivity.class, intent).setup().get();
        SnagPlanView view = ((ViewPlanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.viewPlanFragment)).getPlanView();
        // Frames on a canvas without pixels: Robolectric's legacy canvas can't copy a bitmap
        // partly outside its pixels.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            view.draw(new Canvas());
        }
        PlanTagView pin = null;
        // Keeps the last tag that holds more than one pin point. pin stays null if no tag does.
        for (PlanTagView tag : view.getTags()) {
            pin = tag.getPinPointCount() > 1 ? tag : pin;
        }
        assertEquals(2, pin.getPinPointCount());

        activity.onPlanPointSelected(0, 0, pin);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NorbenixListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(SnagTestData.PLAN_ID, ((DrawingPlan) opened.getSerializableExtra("FLOORPLAN")).getPlanId());
        // Both snags of the pin go to the list under NORBENIX_LIST_FROM_PINPOINT, together with
        // the plan on screen.
        assertEquals(2, ((List<?>) opened.getSerializableExtra("NORBENIX_LIST_FROM_PINPOINT")).size());
    }

    /**
     * On a phone: the plan opened from the home screen while the Checklist, NCR or Form/NCR
     * section (with a project or a hub register) is chosen (the plan view's tabs keep it) pins
     * that section's items of the plan.
     */
    @Test
    public void thePlanOpenedFromHomePinsTheSectionShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SnagTestData.logIn(context, server);
        // The snag login and the home login are both made, and the session from HomeTestData is
        // the one changed below.
        SessionPreferences session = HomeTestData.logIn(context);
        SnagTestData.download(context, server);
        String permits = EFormTestData.downloadDefinitions(context, server).getRegistryId();
        String diaries = HubFormTestData.connect(context, server).getDalroTraId();
        RegistryDatabase db = new RegistryDatabase(context);
        // Checklist configurations are fetched from the stub server's inspections endpoint as a
        // property list and saved for the project. The checklist is inserted after this.
        try (InputStream in = new URL(server.baseUrl() + "/ipadGetInspections.do?rtnType=1&projectId=" + SnagTestData.PROJECT_ID).openStream()) {
            db.saveChecklistConfigs((NSDictionary) PropertyListParser.parse(in), SnagTestData.PROJECT_ID);
        }
        // A checklist and an NCR raised in the kitchen.
        db.insertChecklist(401, SnagTestData.PROJECT_ID, 1, "manager", SnagTestData.kitchen(context).getId(), "Mary Manager");
        NcrTestData.raiseNcr(db, "x-local-2", "Leaking pipe", "Mary Manager");
        // The chosen checklist config id matches the one the checklist was inserted with, so the
        // checklist section shows it.
        session.setSelectedChecklistConfigChecklistId(401);
        // A permit and a site diary filed in the kitchen, as their editors store new forms.
        app.model.WelsaZa permit = new app.model.WelsaZa();
        permit.setCreatedDate(new Date());
        permit.setProjectId(SnagTestData.PROJECT_ID);
        permit.setRegistryConfigId(permits);
        // The permit is filed with both the kitchen and the plan, which makes it an item of this
        // plan. The same holds for the diary below.
        db.insertWelsaZaLocation(db.insertWelsaZa(permit), SnagTestData.kitchen(context), SnagTestData.plan(context));
        app.form3.WelsaZa diary = new app.form3.WelsaZa();
        diary.setCreatedDate(new Date());
        diary.setHubConfigDateTime(new Date());
        diary.setProjectId(SnagTestData.PROJECT_ID);
        diary.setRegistryConfigId(diaries);
        db.insertHubFormLocation(db.insertDalroTraForm(diary), SnagTestData.kitchen(context), SnagTestData.plan(context));
        session.setSelectedDalroTraId(diaries);

        // REGISTRY appears twice: once with a project register chosen and once without, when the
        // hub register picked by setSelectedDalroTraId is used.
        WorkflowState[] sections = {WorkflowState.CHECKLIST, WorkflowState.NCR, WorkflowState.REGISTRY, WorkflowState.REGISTRY};
        // The project register when one is picked, else the hub register.
        String[] registers = {null, null, permits, null};
        for (int s = 0; s < sections.length; s++) {
            session.setSelectedSnagSection(sections[s]);
            session.setSelectedRegistryId(registers[s]);
            // A new main activity is started for each section, so it reads the section and
            // register just stored in the session.
            MainActivityRefactored main = HomeTestData.startMain(context);
            main.onPlanClicked(SnagTestData.plan(context));
            // The plan intent that main started for a result is used unchanged to build
            // ViewPlanActivity, so the plan opens exactly as it would from home.
            Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
            ViewPlanActivity activity = Robolectric.buildActivity(ViewPlanActivity.class, intent).setup().get();
            SnagPlanView view = ((ViewPlanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.viewPlanFragment)).getPlanView();
            for (int i = 0; i < 3; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                view.draw(new Canvas());
            }
            // The failure message names the section and register. Each case must show exactly its
            // one item: the checklist, the NCR, the permit or the diary.
            assertEquals(sections[s] + " " + registers[s], 1, view.getTags().size());
        }
    }
}
