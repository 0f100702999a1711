/*
 * Exercises the plugin calls of the leaderboard page under the "LB" name, posting them through a
 * WebPage bridge on a PortalActivity host the way the page itself does. A dispatcher records every
 * score-server form body and answers "{}", so tests can wait for profile updates to be posted.
 * Stored files go to a temporary folder named by the firebase.storage.dir property. A typical test
 * posts a call and pumps the page until a dialog or reply appears. It then acts on the dialog or
 * the activity's result and reads the reply by call id. Results are checked in FirebaseAuth's
 * current user, in the posted forms and in the stored image files.
 */
package com.zalrilor.onehundredpicsquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** RANK_PORTAL: the LB plugin, called as the leaderboard page calls it. */
@RunWith(RobolectricTestRunner.class)
public class RankPortalTest extends AppTestBase {

    /**
     * Root for stored files such as userprofile/score-7/profilepic.jpg and fbshare/, removed after
     * each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final MockWebServer scoreServer = new MockWebServer();
    /**
     * Copy-on-write because the server's thread adds bodies while the test thread scans them
     * inside pumpUntil.
     */
    private final List<String> scoreRequests = new CopyOnWriteArrayList<>();
    private PortalActivity host;
    private WebPage page;

    @Before
    public void setUp() throws Exception {
        WebPage.installWebView();
        // Answers every request the same way instead of from a queue, so any number of profile
        // updates each get a reply.
        scoreServer.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                scoreRequests.add(request.getBody().readUtf8());
                return new MockResponse().setBody("{}");
            }
        });
        scoreServer.start();
        System.setProperty("scoremanager.url", scoreServer.url("/scoremanager/").toString());
        System.setProperty("firebase.storage.dir", folder.getRoot().getPath());
        // As the game page's PQ.initialiseScoreManager has done.
        PopScoreManager.getInstance().initialise("app-1", "score-7");
        host = WebPage.open("RANK_PORTAL");
        page = new WebPage(host);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("scoremanager.url");
        System.clearProperty("firebase.storage.dir");
        scoreServer.shutdown();
    }

    @Test
    public void updateProfileUsernameSavesTheNameTypedUnlessCancelledOrAnonymous() throws Exception {
        // Confirming a new name updates the signed-in user's display name and posts updateprofile
        // carrying that name.
        assertEquals("Neo", answerNameDialog("Old", "Neo", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Neo", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertTrue(page.pumpUntil(() -> scoreRequests.stream().anyMatch(body -> body.contains("action=updateprofile&username=Neo&"))));

        // Cancelling hands the page the old name; "Anonymous" is echoed back to the page, but the
        // account's display name stays Neo.
        assertEquals("Neo", answerNameDialog("Neo", "Trinity", DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Anonymous", answerNameDialog("Neo", "Anonymous", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Neo", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    @Test
    public void triggerGetLocationAnswersTheFixedPlace() throws Exception {
        // A direct call that replies at once with a fixed location, with no dialog or activity
        // result involved.
        JSONObject reply = WebPage.call(page.bridge, "LB", "triggerGetLocation", new JSONObject());
        assertEquals("London, CA", reply.getJSONObject("data").getString("location"));
    }

    @Test
    public void triggerUpdateProfilePicUploadsASquareCropOfTheChosenPicture() throws Exception {
        // Where both the gallery and the camera pictures are stored, under the user id given to
        // initialise.
        File picture = new File(folder.getRoot(), "userprofile/score-7/profilepic.jpg");

        // A cancelled camera changes nothing.
        choosePictureSource(0);
        // Item 0 starts the camera for a result.
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(host).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(picture.exists());

        File png = folder.newFile("gallery.png");
        // A 60x40 picture; the square crop keeps the shorter side, so 40x40 is expected.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        String galleryCall = choosePictureSource(1);
        Intent gallery = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A gallery pick returns the chosen file's URI as the intent's data.
        shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        page.pumpUntil(() -> !page.repliesTo(galleryCall).isEmpty());
        String picUrl = page.repliesTo(galleryCall).get(0).getString("picurl");
        assertEquals(Uri.fromFile(picture).toString(), picUrl);
        assertSize(40, 40, picture);
        assertEquals(picUrl, FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl().toString());
        // The form body is url-encoded, so the picture URL is encoded the same way before
        // matching.
        String sent = "userpicurl=" + URLEncoder.encode(picUrl, "UTF-8");
        assertTrue(page.pumpUntil(() -> scoreRequests.stream().anyMatch(body -> body.contains("action=updateprofile") && body.contains(sent))));

        String cameraCall = choosePictureSource(0);
        camera = shadowOf(host).getNextStartedActivityForResult().intent;
        // A camera shot arrives as the "data" bitmap extra; 30x50 crops to 30x30 and replaces the
        // file at the same URL.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888));
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, photo);
        page.pumpUntil(() -> !page.repliesTo(cameraCall).isEmpty());
        assertEquals(picUrl, page.repliesTo(cameraCall).get(0).getString("picurl"));
        assertSize(30, 30, picture);
    }

    @Test
    public void triggerUpdateProfilePicRejectsWhenNoPictureIsChosenOrItsUploadFails() throws Exception {
        // Cancel in the dialog, or backing out of it.
        assertTrue(rejected(choosePictureSource(2)));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        String backedOut = page.post("LB", "triggerUpdateProfilePic", new JSONObject());
        page.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // cancel() backs out of the dialog without picking any item, which must also reject the
        // call.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertTrue(rejected(backedOut));

        // Backing out of the camera or the gallery.
        String cameraCall = choosePictureSource(0);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(rejected(cameraCall));
        String galleryCall = choosePictureSource(1);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(rejected(galleryCall));

        // The storage cannot take the picture: "userprofile" is a file, not a folder.
        folder.newFile("userprofile");
        File png = folder.newFile("gallery.png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        galleryCall = choosePictureSource(1);
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
            new Intent().setData(Uri.fromFile(png)));
        assertTrue(rejected(galleryCall));
        cameraCall = choosePictureSource(0);
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888));
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
        assertTrue(rejected(cameraCall));
    }

    @Test
    public void shareLeaderboardUploadsTheBandAndSharesItsLink() throws Exception {
        // Replies with success at once; the upload and sharing follow afterwards and show up in
        // the ShareDialog log.
        JSONObject reply = WebPage.call(page.bridge, "LB", "shareLeaderboard", new JSONObject().put("topposition", 10));
        assertTrue(reply.getBoolean("success"));
        page.pumpUntil(() -> !ShadowLog.getLogsForTag("ShareDialog").isEmpty());

        String shown = ShadowLog.getLogsForTag("ShareDialog").get(0).msg;
        // The URL follows "contentUrl:" and runs to one character before the end of the logged
        // message, so that last character is cut off.
        Uri link = Uri.parse(shown.substring(shown.indexOf("contentUrl:") + "contentUrl:".length(), shown.length() - 1));
        int width = host.getWindow().getDecorView().getWidth();
        // The band is 0.525 of the window width tall, truncated; for example, a width of 320 gives
        // 168.
        int height = (int) (width * 0.525f);
        // With its query removed, the shared link must be the share page's address; the band's
        // size and location travel as query parameters.
        assertEquals("https://quizapp.example/fbshare", link.buildUpon().clearQuery().build().toString());
        assertEquals(String.valueOf(width), link.getQueryParameter("imagewidth"));
        assertEquals(String.valueOf(height), link.getQueryParameter("imageheight"));
        File band = new File(Uri.parse(link.getQueryParameter("imageurl")).getPath());
        // The band image must be stored under fbshare in the storage folder, at the width and
        // height given in the link.
        assertEquals(new File(folder.getRoot(), "fbshare"), band.getParentFile());
        assertSize(width, height, band);
    }

    /** Waits for the page's name dialog, types the name and presses the button; returns the name the page gets. */
    private String answerNameDialog(String current, String typed, int button) throws Exception {
        // The previous dialog is kept so the wait can tell when the page's new one is showing.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        String call = page.post("LB", "updateProfileUsername", new JSONObject().put("username", current));
        page.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view is the name field, which must be prefilled with the current
        // name.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(current, input.getText().toString());
        // The dialog belongs to the plugin thread that showed it.
        page.bridge.execute(() -> input.setText(typed));
        // Either button ends the dialog; the page's reply carries the typed name or the unchanged
        // one.
        dialog.getButton(button).performClick();
        // The reply arrives later on the page, so the page is pumped until one is recorded for
        // this call.
        page.pumpUntil(() -> !page.repliesTo(call).isEmpty());
        return page.repliesTo(call).get(0).getString("username");
    }

    /** Calls triggerUpdateProfilePic and picks the item of its dialog; returns the call's id. */
    private String choosePictureSource(int item) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        String call = page.post("LB", "triggerUpdateProfilePic", new JSONObject());
        page.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // Picks by position: the tests use 0 for the camera, 1 for the gallery and 2 for cancel.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return call;
    }

    /** Waits for the one reply to the call and tells whether it is an error, which carries no data. */
    private boolean rejected(String call) throws Exception {
        page.pumpUntil(() -> !page.repliesTo(call).isEmpty());
        // Exactly one reply, and it is null.
        return page.repliesTo(call).size() == 1 && page.repliesTo(call).get(0) == null;
    }

    private static void assertSize(int width, int height, File image) throws Exception {
        BufferedImage read = ImageIO.read(image);
        // Compared as one string so a failure shows both sizes at once.
        assertEquals(width + "x" + height, read.getWidth() + "x" + read.getHeight());
    }
}
