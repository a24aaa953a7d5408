/*
 * Tests of the start-of-day health questionnaire that MainActivity opens. home() builds a fresh
 * main screen. started() waits until that screen starts QuestionnaireActivity for a result, and
 * questionnaire() builds the questionnaire from that intent. answer() fills the two default
 * questions. selfie() runs the picture chain through AskToUploadPictureActivity and
 * CustomCameraActivity and returns the result intent that the test then delivers to the
 * questionnaire. The tests check the answers and picture posted to /healthiness-questionnaire/,
 * that a second launch on the same day does not reopen the questionnaire, that answers in
 * scrolled-away rows are kept, and that incomplete input posts nothing.
 */
package in.syvovo.doctorcphlebotomists.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.syvovo.doctorcphlebotomists.AppTestBase;
import in.syvovo.doctorcphlebotomists.MainActivity;
import in.syvovo.doctorcphlebotomists.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class QuestionnaireActivityTest extends AppTestBase {

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** The next screen the activity starts for a result, skipping others (the permission request). */
    private static IntentForResult started(Activity activity, Class<?> screen) {
        // A one-element array, because the polling lambda cannot assign a local variable.
        IntentForResult[] found = new IntentForResult[1];
        idleUntil(() -> {
            // Each poll takes the next started-for-result intent off the shadow, so any intent for
            // another screen is consumed and dropped while waiting.
            IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            // Intents with no component, which are implicit, are skipped along with intents for
            // other classes.
            if (next != null && next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The questionnaire as MainActivity opens it. */
    private QuestionnaireActivity questionnaire() {
        // Builds a new MainActivity on every call, so the questionnaire intent is always the one
        // that a freshly created home screen starts.
        return Robolectric.buildActivity(QuestionnaireActivity.class, started(home(), QuestionnaireActivity.class).intent).setup().get();
    }

    private static void answer(QuestionnaireActivity screen, String yesOrNo, String temperature) {
        ListView list = screen.findViewById(R.id.list_questions);
        // Exactly two rows are expected: a yes/no question first and a number question second. A
        // null yesOrNo leaves the first question unanswered.
        assertEquals(2, list.getChildCount());
        if (yesOrNo != null) {
            ((RadioButton) list.getChildAt(0).findViewById("YES".equals(yesOrNo) ? R.id.rbBoolQuestionYes : R.id.rbBoolQuestionNo)).performClick();
        }
        ((EditText) list.getChildAt(1).findViewById(R.id.etNumAnswer)).setText(temperature);
    }

    /** Takes the selfie through AskToUploadPictureActivity and CustomCameraActivity, the camera app writing the photo. */
    private static Intent selfie(QuestionnaireActivity screen) throws Exception {
        // Confirming the questionnaire starts the picture step with request code 111, checked
        // below.
        screen.findViewById(R.id.btn_confirm_questionnaire).performClick();
        IntentForResult askFor = started(screen, AskToUploadPictureActivity.class);
        assertEquals(111, askFor.requestCode);
        AskToUploadPictureActivity ask = Robolectric.buildActivity(AskToUploadPictureActivity.class, askFor.intent).setup().get();
        ask.findViewById(R.id.btnTakePicture).performClick();
        IntentForResult cameraFor = started(ask, CustomCameraActivity.class);
        CustomCameraActivity camera = Robolectric.buildActivity(CustomCameraActivity.class, cameraFor.intent).setup().get();
        // The camera screen starts the system image capture as soon as it is set up, and the file
        // path comes from that intent's EXTRA_OUTPUT extra.
        IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a real 2000x1500 JPEG to the output path, as a camera app would. The result is
        // then delivered with null data, so the camera screen has only the file to go on.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        // Passes the camera screen's own result code and intent to the ask screen, which then
        // finishes with RESULT_OK and the intent that is returned.
        shadowOf(ask).receiveResult(cameraFor.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertTrue(ask.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        return shadowOf(ask).getResultIntent();
    }

    /** Waits until no Retrofit call is in flight, so each callback has been posted, and runs them. */
    private static void idleUntilCallsDone() {
        // Retrofit worker threads whose stack is in getTask are idle in their pool, waiting for
        // work. Once every such thread is there, no call is still running and every callback has
        // been posted; idling the main looper then runs those callbacks.
        idleUntil(() -> Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().getName().startsWith("Retrofit"))
                .allMatch(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("getTask"))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDayStartsWithTheQuestionnaireWhoseAnswersAndSelfieAreRecordedOnce() throws Exception {
        QuestionnaireActivity screen = questionnaire();
        answer(screen, "YES", "101");
        Intent picture = selfie(screen);
        // The request intent here is a new one, because only the result code and data are read;
        // the questionnaire posts once it has both answers and the picture.
        shadowOf(screen).receiveResult(new Intent(screen, AskToUploadPictureActivity.class), Activity.RESULT_OK, picture);
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // answers is a JSON object keyed by question number. "YES" on question 1 becomes the
        // boolean true, and the temperature on question 2 stays the string "101".
        JsonObject answers = JsonParser.parseString(lab.lastRequest("/healthiness-questionnaire/").field("answers")).getAsJsonObject();
        assertEquals(true, answers.get("1").getAsBoolean());
        assertEquals("101", answers.get("2").getAsString());
        assertTrue(lab.lastRequest("/healthiness-questionnaire/").files.get("phlebotomist_picture") > 0);
        // The server records is_healthy as false for these answers.
        assertTrue(!lab.state().getAsJsonObject("questionnaire").get("is_healthy").getAsBoolean());

        // Opened again the same day, the home screen leaves the questionnaire closed.
        lab.clearRequests();
        // On a second home screen, the test waits for its questionnaire query and for all calls to
        // finish. It then drains every intent started for a result and checks that none targets
        // the questionnaire.
        MainActivity again = home();
        idleUntil(() -> lab.lastRequest("/healthiness-questionnaire/") != null);
        idleUntilCallsDone();
        IntentForResult next;
        while ((next = shadowOf(again).getNextStartedActivityForResult()) != null) {
            assertTrue(next.intent.getComponent() == null || !next.intent.getComponent().getClassName().equals(QuestionnaireActivity.class.getName()));
        }
    }

    @Test
    public void answersInRowsScrolledOutOfViewAreSentWithTheirQuestions() {
        // Thirteen questions, one yes/no and twelve numbers, are more than one screen holds, so
        // rows are scrolled out and their views reused.
        JsonArray questions = new JsonArray();
        questions.add(JsonParser.parseString("{\"number\": \"0\", \"text\": \"Fever?\", \"answer_type\": \"Single Choice\"}"));
        for (int n = 1; n <= 12; n++) {
            questions.add(JsonParser.parseString("{\"number\": \"" + n + "\", \"text\": \"Reading " + n + "?\", \"answer_type\": \"Number\"}"));
        }
        lab.state().getAsJsonObject("questionnaire").add("questions", questions);
        QuestionnaireActivity screen = questionnaire();
        ListView list = screen.findViewById(R.id.list_questions);
        list.getChildAt(0).findViewById(R.id.rbBoolQuestionYes).performClick();
        for (int n = 0; n < 12; n++) {
            // Scrolls row n+1 into view and lets layout run. The child index is the position minus
            // the first visible position, because children are counted from the top of the visible
            // part.
            list.setSelection(n + 1);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            ((EditText) list.getChildAt(n + 1 - list.getFirstVisiblePosition()).findViewById(R.id.etNumAnswer)).setText("9" + n);
        }
        // Confirms that the early rows really scrolled out before submitting, so the test covers
        // answers whose views are no longer shown.
        assertTrue(list.getFirstVisiblePosition() > 0);
        screen.findViewById(R.id.btn_confirm_questionnaire).performClick();
        idleUntil(screen::isFinishing);
        JsonObject answers = JsonParser.parseString(lab.lastRequest("/healthiness-questionnaire/").field("answers")).getAsJsonObject();
        assertEquals(true, answers.get("0").getAsBoolean());
        for (int n = 0; n < 12; n++) {
            assertEquals("9" + n, answers.get(String.valueOf(n + 1)).getAsString());
        }
    }

    @Test
    public void anUnansweredQuestionOrAMissingSelfiePostsNothing() throws Exception {
        QuestionnaireActivity screen = questionnaire();
        // No yes/no answer is given, yet the whole picture chain still runs; the refusal comes
        // only once the picture arrives.
        answer(screen, null, "98.6");
        Intent picture = selfie(screen);
        Intent askFor = new Intent(screen, AskToUploadPictureActivity.class);
        shadowOf(screen).receiveResult(askFor, Activity.RESULT_OK, picture);
        assertEquals("Please fill the entire Questionnaire", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        answer(screen, "NO", "98.6");
        // Answers are complete now, but a cancelled picture is refused.
        shadowOf(screen).receiveResult(askFor, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Please Click Your Pic to proceed", alertMessage());
        // Neither refusal produced any POST, and the screen stays open.
        assertTrue(lab.requests().stream().noneMatch(call -> call.method.equals("POST")));
        assertTrue(!screen.isFinishing());
    }
}
