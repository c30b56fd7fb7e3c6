/*
 * Tests the three ways a post is read: the swipe reader opened from a category list, the
 * notification screen given a postid, and Detail_News given a POSTID. openReaderFromCyprusList
 * builds the Cyprus list, taps its first row and builds SwipeNewsDetailActivity from the intent
 * that tap started. currentPage then finds the reader's visible SwipeDetailFragment. The tests
 * check title, date, author, categories, comment count and comment threads, and the bookmark
 * toggle stored as JSON under the SAVEDPOSTS preference, keyed by post id. Other tests cover an
 * unknown post, a failed load, and a reply with no image or categories.
 */
package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.calvilio.news.fragment.SwipeDetailFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reading a post from a list, from a notification and by id. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends Screens {

    @Test
    public void readerFromListShowsPostCommentsAndRepliesAndOpensCategory() throws Exception {
        SwipeNewsDetailActivity reader = openReaderFromCyprusList();
        // The reader can hold several page fragments, so view ids are looked up under the visible
        // page rather than the activity.
        View page = currentPage(reader).getView();
        waitUntil(() -> text(page, R.id.detail_title).length() > 0);
        assertEquals("New desalination plant to open in Larnaca by summer", text(page, R.id.detail_title));
        assertEquals("14 Mar 2025", text(page, R.id.detail_time));
        assertEquals("Andreas Pavlou", text(page, R.id.author_txt));
        assertEquals("Cyprus", text(page, R.id.detail_category_list));
        // A single comment gets the singular form here.
        assertEquals("1 Comment", text(page, R.id.commentcount_txt));

        RecyclerView comments = (RecyclerView) page.findViewById(R.id.comments_recycler);
        // Comments load after the post text, so they are waited for separately.
        waitUntil(() -> comments.getChildCount() > 0);
        String shown = texts(comments);
        assertTrue(shown, shown.contains("Good news for the villages."));
        // The reply shows beside its parent without any tap here, unlike on the notification
        // screen below.
        assertTrue(shown, shown.contains("And for the farmers."));

        // The category label opens that category's list with its name and string id.
        page.findViewById(R.id.detail_category_list).performClick();
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(CategoryPost.class.getName(), next.getComponent().getClassName());
        assertEquals("Cyprus", next.getStringExtra("TITLE"));
        assertEquals("3", next.getStringExtra("ID"));
    }

    @Test
    public void bookmarkSavesThePostAndTogglingAgainRemovesIt() throws Exception {
        SwipeNewsDetailActivity reader = openReaderFromCyprusList();

        // The preference is read straight after the click, so the save happens at once; only the
        // message on screen is waited for.
        shadowOf(reader).clickMenuItem(R.id.action_bookmark);
        assertTrue(savedPosts().has("1302"));
        waitUntil(() -> texts(reader.getWindow().getDecorView()).contains("Bookmarked Successfully"));

        // A second click on the same post removes it and shows the undo message.
        shadowOf(reader).clickMenuItem(R.id.action_bookmark);
        assertFalse(savedPosts().has("1302"));
        waitUntil(() -> texts(reader.getWindow().getDecorView()).contains("Undo Bookmarking"));
    }

    @Test
    public void notificationShowsPostWithCollapsedCommentsThatOpenToTheirReplies() throws Exception {
        NotificationPosts post = Robolectric.buildActivity(NotificationPosts.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationPosts.class).putExtra("postid", "1301"))
                .setup().get();
        waitUntil(() -> text(post, R.id.detail_title).length() > 0);
        assertEquals("House passes water bill after late-night session", text(post, R.id.detail_title));
        assertEquals("Politics", text(post, R.id.detail_category_list));
        assertEquals("2 Comments", text(post, R.id.commentcount_txt));

        RecyclerView comments = (RecyclerView) post.findViewById(R.id.comments_recycler);
        waitUntil(() -> comments.getChildCount() == 2);
        String shown = texts(comments);
        // Only the two top-level comments show; the reply text stays hidden until its comment is
        // tapped.
        assertTrue(shown, shown.contains("Marios") && shown.contains("Katerina"));
        assertFalse(shown, shown.contains("The authority starts work in June."));

        // Tapping the first comment expands its replies into the list.
        comments.getChildAt(0).performClick();
        waitUntil(() -> texts(comments).contains("The authority starts work in June."));
    }

    @Test
    public void notificationForUnknownPostShowsAnEmptyPost() throws Exception {
        NotificationPosts post = Robolectric.buildActivity(NotificationPosts.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationPosts.class).putExtra("postid", "999999"))
                .setup().get();
        // An unknown id still reveals the post layout, with empty fields, no comments and no
        // toast.
        waitUntil(() -> post.findViewById(R.id.view_layout).getVisibility() == View.VISIBLE);
        assertEquals("", text(post, R.id.detail_title));
        assertEquals("", text(post, R.id.commentcount_txt));
        assertEquals(0, ((RecyclerView) post.findViewById(R.id.comments_recycler)).getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postByIdShowsTitleDateCategoriesBodyAndComments() throws Exception {
        Detail_News post = Robolectric.buildActivity(Detail_News.class,
                new Intent(RuntimeEnvironment.getApplication(), Detail_News.class).putExtra("POSTID", "1301"))
                .setup().get();
        waitUntil(() -> text(post, R.id.detail_title).length() > 0);
        assertEquals("House passes water bill after late-night session", text(post, R.id.detail_title));
        assertEquals("14 Mar 2025", text(post, R.id.detail_time));
        // Detail_News lists every category, joined by a comma with no space, while the
        // notification screen shows a single one for the same post.
        assertEquals("Cyprus,Politics", text(post, R.id.detail_category_list));
        assertEquals("2 Comments", text(post, R.id.commentcount_txt));
        WebView body = (WebView) post.findViewById(R.id.detail_web_content);
        // The body reaches the WebView through loadDataWithBaseURL, so the shadow's last such call
        // holds the HTML.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("MPs approved the long-debated water management bill"));

        RecyclerView comments = (RecyclerView) post.findViewById(R.id.comments_recycler);
        waitUntil(() -> comments.getChildCount() == 2);
        String shown = texts(comments);
        assertTrue(shown, shown.contains("About time. The dams were half empty last summer."));
        assertTrue(shown, shown.contains("Who will pay for the new pipelines?"));
    }

    @Test
    public void bookmarkInAReaderWithNoSavedPostsSavesNothing() throws Exception {
        // Started with only a POSITION, the reader has no posts, so a bookmark click leaves the
        // stored value at its default of an empty object.
        SwipeNewsDetailActivity reader = Robolectric.buildActivity(SwipeNewsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SwipeNewsDetailActivity.class).putExtra("POSITION", "0"))
                .setup().get();
        shadowOf(reader).clickMenuItem(R.id.action_bookmark);
        assertEquals("{}", prefs().getString("SAVEDPOSTS", "{}"));
    }

    @Test
    public void bookmarkOnANotificationPostThatFailedToLoadSavesNothing() throws Exception {
        setDown(true);
        NotificationPosts post = Robolectric.buildActivity(NotificationPosts.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationPosts.class).putExtra("postid", "1301"))
                .setup().get();
        // A toast marks the failed load before the bookmark is tried.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        shadowOf(post).clickMenuItem(R.id.action_bookmark);
        assertEquals("{}", prefs().getString("SAVEDPOSTS", "{}"));
    }

    @Test
    public void notificationPostWithoutCategoriesShowsItsCommentsAndNoCategory() throws Exception {
        // answer makes BARE_POST the server's reply for this test.
        answer(BARE_POST);
        NotificationPosts post = Robolectric.buildActivity(NotificationPosts.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationPosts.class).putExtra("postid", "77"))
                .setup().get();
        waitUntil(() -> text(post, R.id.detail_title).length() > 0);
        // An empty categories array leaves the category field with its placeholder text.
        assertEquals("--", text(post, R.id.detail_category_list));
        assertEquals("1 Comment", text(post, R.id.commentcount_txt));
    }

    @Test
    public void postByIdWithoutImageShowsTitleAndComments() throws Exception {
        answer(BARE_POST);
        Detail_News post = Robolectric.buildActivity(Detail_News.class,
                new Intent(RuntimeEnvironment.getApplication(), Detail_News.class).putExtra("POSTID", "77"))
                .setup().get();
        waitUntil(() -> text(post, R.id.detail_title).length() > 0);
        assertEquals("Bare post", text(post, R.id.detail_title));
        assertEquals("1 Comments", text(post, R.id.commentcount_txt));
    }

    /** A post with no image and no categories, and one comment. */
    private static final String BARE_POST = "{\"status\":\"ok\",\"post\":{\"id\":77,\"url\":\"https://harborpress.example/bare/\","
            + "\"title\":\"Bare post\",\"content\":\"<p>Only words.</p>\",\"excerpt\":\"\",\"date\":\"2025-03-14 10:00:00\","
            + "\"categories\":[],\"primary_category\":null,\"primary_categoryid\":0,\"comments\":[{\"id\":5,\"name\":\"Eleni\","
            + "\"content\":\"<p>Short.</p>\",\"date\":\"2025-03-14 11:00:00\",\"parent\":0}]}}";

    /** Opens Cyprus (id 3) as the drawer does and taps its first row: post 1302, second in the list. */
    private static SwipeNewsDetailActivity openReaderFromCyprusList() throws Exception {
        // The same extras the drawer sends for Cyprus.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryPost.class)
                .putExtra("TITLE", "Cyprus").putExtra("ID", "3");
        CategoryPost list = Robolectric.buildActivity(CategoryPost.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.post_recycler);
        waitUntil(() -> rows.getChildCount() > 0);
        // Taps the first row's card, which starts the reader with post 1302.
        rows.getChildAt(0).findViewById(R.id.single_card).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SwipeNewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The reader is built from the very intent the tap started, so its extras are the ones the
        // list sends.
        return Robolectric.buildActivity(SwipeNewsDetailActivity.class, next).setup().get();
    }

    private static Fragment currentPage(SwipeNewsDetailActivity reader) throws Exception {
        // A one-slot array carries the match out of the polling lambda. The page must be a
        // SwipeDetailFragment with a visible menu and a created view, which singles out the page
        // on screen among those the pager keeps.
        final Fragment[] page = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
                if (f instanceof SwipeDetailFragment && f.isMenuVisible() && f.getView() != null) {
                    page[0] = f;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static JSONObject savedPosts() throws Exception {
        // A missing preference reads as an empty object, so has() returns false instead of parsing
        // failing.
        return new JSONObject(prefs().getString("SAVEDPOSTS", "{}"));
    }
}
