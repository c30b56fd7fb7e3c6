/*
 * Drives the careers screen through Robolectric against the stubbed jobs board. Each test builds
 * CareerJobsActivity, polls with waitUntil until the list's first page of ten rows is laid out,
 * and then acts on it. The tests cover the rows shown and the intent a row tap starts, the error
 * text when the server is switched down before launch, a refresh answered with an error, and
 * tearing the activity down while a refresh reply is due. The helpers waitUntil, texts, setDown
 * and refreshAnsweredWithAnError come from the Screens base class.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.calvilio.news.fragment.CareerPostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The careers list from the jobs board (stubs/data/jobs.json, newest first, 10 a page). */
@RunWith(RobolectricTestRunner.class)
public class CareersTest extends Screens {

    @Test
    public void listsJobsAndOpensTheJobPage() throws Exception {
        CareerJobsActivity screen = Robolectric.buildActivity(CareerJobsActivity.class).setup().get();
        // Waits for the recycler before the cast below reads it, so the cast never works on a null
        // view.
        waitUntil(() -> screen.findViewById(R.id.jobs_recycler) != null);
        RecyclerView jobs = (RecyclerView) screen.findViewById(R.id.jobs_recycler);
        // Ten children is one full page at ten a page, so the assertions below see every row of
        // it.
        waitUntil(() -> jobs.getChildCount() == 10);
        String shown = texts(jobs);
        // Each row reads title, employer and place, each ended by a newline, with the newest job
        // first.
        assertTrue(shown, shown.startsWith("Senior Accountant\nHarbour Bank\nNicosia\n"));
        assertTrue(shown, shown.contains("Sales & Marketing Executive\nKeo Foods\nLimassol\n"));
        assertTrue(shown, shown.contains("Primary School Teacher"));

        // Tapping the first row's card should start the web view on that job's page, passing the
        // title as NAME and the job link as URL.
        jobs.getChildAt(0).findViewById(R.id.single_card).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonWebView_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("Senior Accountant", next.getStringExtra("NAME"));
        assertEquals("https://jobs-board.example/job/senior-accountant-701/", next.getStringExtra("URL"));
    }

    /** The error message shows where the fragment can reach it, without a crash. */
    @Test
    public void serverDownShowsTheErrorMessage() throws Exception {
        // Switched down before the activity is built, so its very first request already fails.
        setDown(true);
        CareerJobsActivity screen = Robolectric.buildActivity(CareerJobsActivity.class).setup().get();
        waitUntil(() -> texts(screen.getWindow().getDecorView()).contains("Something went wrong"));
        // The failed load adds no rows, so the adapter count stays at zero.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.jobs_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void refreshAnsweredWithAnErrorLeavesNoStaleRows() throws Exception {
        CareerJobsActivity screen = Robolectric.buildActivity(CareerJobsActivity.class).setup().get();
        waitUntil(() -> screen.findViewById(R.id.jobs_recycler) != null);
        RecyclerView jobs = (RecyclerView) screen.findViewById(R.id.jobs_recycler);
        waitUntil(() -> jobs.getChildCount() == 10);

        // The list fragment is looked up in the content_replace container, and the shared helper
        // gets both the list and the fragment that refreshes it.
        refreshAnsweredWithAnError(jobs,
                (CareerPostFragment) screen.getSupportFragmentManager().findFragmentById(R.id.content_replace));
    }

    @Test
    public void closingWhileARefreshIsAnsweredDoesNotCrash() throws Exception {
        ActivityController<CareerJobsActivity> screen = Robolectric.buildActivity(CareerJobsActivity.class).setup();
        RecyclerView jobs = (RecyclerView) screen.get().findViewById(R.id.jobs_recycler);
        waitUntil(() -> jobs.getChildCount() == 10);

        ((CareerPostFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.content_replace)).onRefresh();
        // Lets one second of main-looper time pass so the refresh request goes out before the
        // sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(2000); // the reply comes in while the screen is still open
        // Pause, stop and destroy run in the framework's order. The idle that follows then runs
        // any queued callbacks, and the test passes if none of them throws.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
