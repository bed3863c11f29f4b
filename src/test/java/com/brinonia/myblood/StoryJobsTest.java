/*
 * Tests the health-data and questionnaire screens end to end: drawer page 1 of MainActivity and
 * ActivityMyStory. They run against a live Parse server, seeding rows and checking results over
 * REST. Each test makes a fresh user with newEmail and newUser and logs in before launching, so
 * tests share only the two seeded Questions rows. Screen steps go through small helpers (type,
 * choose, pickDate, submitExpecting) that idle the main looper or poll with waitFor. Only then are
 * the on-screen texts, the BMI band colour, the started intents and the server rows compared.
 */
package com.brinonia.myblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinonia.myblood.adapters.QuestionsAndAnswersAdapter;
import com.brinonia.myblood.models.QandAContainer;
import com.brinonia.myblood.models.Questions;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Health data and BMI, and the questionnaire: drawer page 1 and ActivityMyStory. */
public class StoryJobsTest extends AppTest {

    /**
     * Password given to every user these tests create.
     */
    private static final String PW = "secret123";
    /**
     * Fixed objectId of the smoker Questions row; seedQuestion stores it as given, and answers()
     * keys rows by it.
     */
    private static final String SMOKER = "wmDNfS7YsL";
    /**
     * Fixed objectId of the second seeded question; its only choices are No and Yes.
     */
    private static final String HEART = "KzvktyMcqB";
    private static final String SMOKER_Q = "Do you smoke?";
    private static final String HEART_Q = "Has anyone in your family had heart disease?";

    /** Health data on drawer page 1: picker, menu, unit fields, live BMI; saved to the user; shown again. */
    @Test
    public void healthDataOnPageOneIsSavedAndShownAgain() throws Exception {
        // Questions must exist on the server before launch, because launchLoggedIn waits for
        // exactly two of them to be pinned locally.
        seedQuestions();
        String email = newEmail();
        String uid = newUser(email, PW, "hideDisclaimer", true);
        MainActivity main = launchLoggedIn(email);
        // a local store without questions yet: the page asks the server
        ParseObject.unpinAll(Questions.getQuery(true).find());
        openPage(main, 1);
        fillStory(main);
        // fillStory picks month 5, which DatePicker counts from zero, so it reads as June.
        assertEquals("June 15, 1990", text(main, R.id.etMyStoryBday));
        // The expected age is computed the same way at run time, so the check holds whatever the
        // current date is.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 6, 15), LocalDate.now()).getYears()), text(main, R.id.tvMyStoryAge));
        assertEquals("FEMALE", text(main, R.id.etMyStoryGender));
        // Typing 183 cm converts to 183 / 2.54 = 72.047 inches, shown as 72.05.
        assertEquals("72.05", text(main, R.id.etMyStoryHeightInches));
        // 68 kg converts to 68 × 2.20462 = 149.91 pounds.
        assertEquals("149.91", text(main, R.id.etMyStoryWeightPounds));
        // With 72.05 in and 149.91 lb the expected BMI is 703 × 149.91 / 72.05² ≈ 20.30, shown as
        // (20.3) in the normal band.
        assertBmi(main, "(20.3)", R.string.my_story_bmi_result_normal_word, R.color.green);

        click(main, R.id.mrlMyStorySubmit);
        assertEquals(main.getString(R.string.my_story_updated_successfully), await(DialogSimpleMessages.class).getStringExtra("EXTRAS_MESSAGE"));
        JSONObject u = rest("GET", "/users/" + uid, null);
        // The prefix stops at the tens digit of the day, so a stored instant that falls on the
        // 14th or 15th after time-zone conversion both pass; the message shows the actual value.
        assertTrue(u.getJSONObject("birthDate").getString("iso"), u.getJSONObject("birthDate").getString("iso").startsWith("1990-06-1"));
        assertEquals("FEMALE", u.getString("gender"));
        assertEquals(120, u.getInt("bpSystolic"));
        assertEquals(80, u.getInt("bpDiastolic"));
        // 72.05 inches is stored split as 6 feet and 0 inches; the fraction is not kept.
        assertEquals(6, u.getInt("heightFeet"));
        assertEquals(0, u.getInt("heightInches"));
        assertEquals(149.91, u.getDouble("weightPounds"), 0.001);
        // The stored BMI is the one computed from the unsplit 72.05 inches.
        assertEquals(20.3, u.getDouble("resultBMI"), 0.001);
        assertFalse(u.getBoolean("isSmoker"));

        // Reopening the page rebuilds it from the saved user, so the following checks read back
        // what was stored.
        openPage(main, 1);
        assertEquals("June 15, 1990", text(main, R.id.etMyStoryBday));
        assertEquals("FEMALE", text(main, R.id.etMyStoryGender));
        assertEquals("120", text(main, R.id.etMyStoryBp1));
        assertEquals("80", text(main, R.id.etMyStoryBp2));
        // Rebuilt from 6 ft 0 in the height is a whole 72, which gives 72 × 2.54 = 182.88 cm.
        assertEquals("72", text(main, R.id.etMyStoryHeightInches));
        assertEquals("182.88", text(main, R.id.etMyStoryHeightCentimeters));
        assertEquals("149.91", text(main, R.id.etMyStoryWeightPounds));
        // The stored 149.91 lb converts back to about 68.0 kg.
        assertEquals("68.0", text(main, R.id.etMyStoryWeightKilos));
        // With the whole 72 inches the BMI becomes 703 × 149.91 / 5184 ≈ 20.33, unlike the (20.3)
        // shown before saving.
        assertBmi(main, "(20.33)", R.string.my_story_bmi_result_normal_word, R.color.green);
    }

    /**
     * Questionnaire: from the profile (lab ID picked, story incomplete) ActivityMyStory lists the questions in
     * order with their choices; the first submit creates one Answers row each and, the story now complete,
     * the profile opens the results; a later submit on page 1 updates the same rows. The smoker answer
     * sets isSmoker.
     */
    @Test
    public void questionnaireAnsweredOnceThenUpdated() throws Exception {
        seedQuestions();
        String email = newEmail();
        String uid = newUser(email, PW, "hideDisclaimer", true);
        // Two MemberData rows give the lab ID list something to show; each uses the same text for
        // ref_id and lab_id.
        for (String ref : new String[]{"ST-" + uid, "ST2-" + uid})
            rest("POST", "/classes/MemberData", json("user_id", pointer("_User", uid), "ref_id", ref, "lab_id", ref));
        MainActivity main = launchLoggedIn(email);
        // The click listener sits on the first child of the results layout, and it is attached
        // later, so the test waits for it.
        View results = ((ViewGroup) main.findViewById(R.id.mrlProfileViewResults)).getChildAt(0);
        waitFor(results::hasOnClickListeners);
        click(results);
        ActivityLabIDList list = start(await(ActivityLabIDList.class));
        View labRow = row(list.findViewById(R.id.rvLabIDs), 0);
        String labId = ((TextView) labRow.findViewById(R.id.tvLabIdItemLabId)).getText().toString();
        click(labRow.findViewById(R.id.mrlItemLabId));
        // Returning the list's result to MainActivity makes the profile continue with the chosen
        // lab ID.
        returnResult(main, list);

        // The story is still incomplete, so the profile opens ActivityMyStory before any results.
        ActivityMyStory story = start(await(ActivityMyStory.class));
        ready(story);
        // Rows follow the order field given by seedQuestions: the smoker question first, then the
        // heart question.
        assertEquals(SMOKER_Q, question(story, 0));
        assertEquals(HEART_Q, question(story, 1));
        click(answerOf(story, 0));
        assertEquals(Arrays.asList("No", "Yes", "Ex-Smoker"), choices());
        choose("Yes");
        fillStory(story);
        click(story, R.id.mrlMyStorySubmit);
        DialogSimpleMessages done = start(await(DialogSimpleMessages.class));
        Map<String, JSONObject> first = answers(uid);
        // One Answers row per question, though only the smoker answer was picked.
        assertEquals(2, first.size());
        assertEquals("Yes", first.get(SMOKER).getString("answer"));
        // The heart question was never opened, yet its row is saved as No, the first of its
        // choices.
        assertEquals("No", first.get(HEART).getString("answer"));
        assertTrue(rest("GET", "/users/" + uid, null).getBoolean("isSmoker"));

        click(done, R.id.mrlDialogOk);
        // Feeding the dialog's result back to the story screen lets it finish, which the next
        // assertion checks.
        returnResult(story, done);
        assertTrue(story.isFinishing());
        returnResult(main, story);
        // With the story now complete, the same profile flow goes on to the results for the lab ID
        // picked earlier.
        Intent opened = await(ActivityLabTestResults.class);
        assertEquals(labId, opened.getStringExtra("EXTRAS_LAB_ID"));

        openPage(main, 1);
        // Page 1 does not assert the question order, so the smoker row is found by its text.
        int smokerRow = SMOKER_Q.equals(question(main, 0)) ? 0 : 1;
        View answer = answerOf(main, smokerRow);
        assertEquals("Yes", ((TextView) answer.findViewById(R.id.tvQuestionAnswerTag)).getText().toString());
        click(answer);
        choose("Ex-Smoker");
        click(main, R.id.mrlMyStorySubmit);
        await(DialogSimpleMessages.class);
        Map<String, JSONObject> later = answers(uid);
        assertEquals(2, later.size());
        // The same objectId shows that the second submit updated the existing row instead of
        // adding one.
        assertEquals(first.get(SMOKER).getString("objectId"), later.get(SMOKER).getString("objectId"));
        assertEquals("Ex-Smoker", later.get(SMOKER).getString("answer"));
        // Ex-Smoker counts as not a smoker, so the flag set by the first submit is cleared.
        assertFalse(rest("GET", "/users/" + uid, null).getBoolean("isSmoker"));
    }

    /** Unit conversion both ways (inches limited to 120) and the four BMI bands at their edges. */
    @Test
    public void unitConversionsAndBmiBands() {
        ActivityMyStory a = openStory();
        type(a, R.id.etMyStoryHeightInches, "70");
        // 70 × 2.54 = 177.8.
        assertEquals("177.8", text(a, R.id.etMyStoryHeightCentimeters));
        type(a, R.id.etMyStoryHeightCentimeters, "152.4");
        // 152.4 / 2.54 = 60.0.
        assertEquals("60.0", text(a, R.id.etMyStoryHeightInches));
        // A typed 1205 is cut back to the 120-inch limit, and the centimetre field follows with
        // 120 × 2.54 = 304.8.
        type(a, R.id.etMyStoryHeightInches, "1205");
        assertEquals("120", text(a, R.id.etMyStoryHeightInches));
        assertEquals("304.8", text(a, R.id.etMyStoryHeightCentimeters));
        type(a, R.id.etMyStoryWeightPounds, "150");
        // 150 × 0.45359 ≈ 68.04 kg.
        assertEquals("68.04", text(a, R.id.etMyStoryWeightKilos));
        type(a, R.id.etMyStoryWeightKilos, "68");
        assertEquals("149.91", text(a, R.id.etMyStoryWeightPounds));

        // Height fixed at 70 inches, so only the weight moves the BMI through the bands below.
        type(a, R.id.etMyStoryHeightInches, "70");
        // Each row gives a weight, the BMI text expected at 70 in, the band word and the
        // background colour; the pairs sit just below and at 18.5, 25 and 30, e.g. 703 × 128.88 /
        // 4900 ≈ 18.49 against 703 × 128.95 / 4900 ≈ 18.50.
        Object[][] bands = {
                {"128.88", "(18.49)", R.string.my_story_bmi_result_below_word, R.color.blue},
                {"128.95", "(18.5)", R.string.my_story_bmi_result_normal_word, R.color.green},
                {"174.19", "(24.99)", R.string.my_story_bmi_result_normal_word, R.color.green},
                {"174.26", "(25.0)", R.string.my_story_bmi_result_overweight_word, R.color.orange},
                {"209.04", "(29.99)", R.string.my_story_bmi_result_overweight_word, R.color.orange},
                {"209.11", "(30.0)", R.string.my_story_bmi_result_obese_word, R.color.red_dark}};
        for (Object[] band : bands) {
            type(a, R.id.etMyStoryWeightPounds, (String) band[0]);
            assertBmi(a, (String) band[1], (int) band[2], (int) band[3]);
        }
        // An empty weight clears the band word and resets the background to the neutral colour.
        type(a, R.id.etMyStoryWeightPounds, "");
        assertEquals("", text(a, R.id.tvMyStoryBMIInterpretWord));
        assertEquals(ContextCompat.getColor(a, R.color.gray_light_super), ((ColorDrawable) a.findViewById(R.id.llMyStoryBMIResultBG).getBackground()).getColor());
    }

    /** Each missing or out-of-range field stops the submit with its own message; a birth date this year is refused. */
    @Test
    public void missingFieldsShowTheirMessages() {
        ActivityMyStory a = openStory();
        // Submitting an empty form first fails on the birth date, so this series also tests the
        // order of the checks.
        submitExpecting(a, R.string.signup_bday_error);
        // January 1 of the current year is refused when picked, and the field is emptied, not
        // kept.
        pickDate(a, LocalDate.now().getYear(), 0, 1);
        expectSnack(a, a.getString(R.string.signup_bday_error2));
        assertEquals("", text(a, R.id.etMyStoryBday));
        pickDate(a, 1990, 5, 15);
        submitExpecting(a, R.string.signup_gender_error);
        click(a, R.id.etMyStoryGender);
        choose("Male");
        submitExpecting(a, R.string.my_story_error_bp);
        // 400 is outside the accepted systolic range, so the pressure fails with its second
        // message.
        type(a, R.id.etMyStoryBp1, "400");
        type(a, R.id.etMyStoryBp2, "80");
        submitExpecting(a, R.string.my_story_error_bp2);
        type(a, R.id.etMyStoryBp1, "120");
        submitExpecting(a, R.string.my_story_error_height);
        // With a height filled in, the next missing field is the weight.
        type(a, R.id.etMyStoryHeightInches, "72.3");
        submitExpecting(a, R.string.my_story_error_weight);
        // A weight of 5 pounds is refused with the third weight message.
        type(a, R.id.etMyStoryWeightPounds, "5");
        submitExpecting(a, R.string.my_story_error_weight3);
        // No submit got past validation, so the screen is still open.
        assertFalse(a.isFinishing());
    }

    // --- ActivityMyStory: height split after editing, decimal-comma locale, failed answer save ---

    /** The feet/inch split follows the inch field as shown: under 12 in, or cleared, the submit is refused. */
    @Test
    public void shortOrClearedHeightIsRefused() {
        ActivityMyStory a = openStory();
        fillStory(a);
        // 5 inches splits into 0 feet 5 inches, which is refused as a height even with every other
        // field filled.
        type(a, R.id.etMyStoryHeightInches, "5");
        submitExpecting(a, R.string.my_story_error_height);
        type(a, R.id.etMyStoryHeightInches, "72");
        // Clearing only the weight after restoring the height shows the checks still run in field
        // order.
        type(a, R.id.etMyStoryWeightPounds, "");
        submitExpecting(a, R.string.my_story_error_weight);
        // A cleared inch field is read as no height, not as a stale earlier value.
        type(a, R.id.etMyStoryHeightInches, "");
        submitExpecting(a, R.string.my_story_error_height);
        assertFalse(a.isFinishing());
    }

    /** A device locale with a decimal comma: the kilogram field and the BMI still parse, and the story is saved. */
    @Test
    public void decimalCommaLocaleKeepsWeightAndBmi() throws Exception {
        Locale before = Locale.getDefault();
        // Germany's locale writes decimals with a comma; the old default is restored in finally so
        // later tests keep their own.
        Locale.setDefault(Locale.GERMANY);
        try {
            ActivityMyStory a = openStory();
            pickDate(a, 1990, 5, 15);
            click(a, R.id.etMyStoryGender);
            choose("Female");
            type(a, R.id.etMyStoryBp1, "120");
            type(a, R.id.etMyStoryBp2, "80");
            type(a, R.id.etMyStoryHeightInches, "70");
            type(a, R.id.etMyStoryWeightPounds, "150");
            assertEquals("68.04", text(a, R.id.etMyStoryWeightKilos));
            // 703 × 150 / 70² ≈ 21.52.
            assertBmi(a, "(21.52)", R.string.my_story_bmi_result_normal_word, R.color.green);
            click(a, R.id.mrlMyStorySubmit);
            assertEquals(a.getString(R.string.my_story_updated_successfully), await(DialogSimpleMessages.class).getStringExtra("EXTRAS_MESSAGE"));
            JSONObject u = rest("GET", "/users/" + ParseUser.getCurrentUser().getObjectId(), null);
            assertEquals(21.52, u.getDouble("resultBMI"), 0.001);
            // The pounds sent to the server are the typed 150, not a value read back from the
            // comma-formatted kilogram field.
            assertEquals(150, u.getDouble("weightPounds"), 0.001);
        } finally {
            Locale.setDefault(before);
        }
    }

    // --- rebinds, comma locale, failed and late saves ---

    /** A picked answer outlives a rebind of its row (scrolled off and back), before and after answers are saved. */
    @Test
    public void pickedAnswerOutlivesRebind() throws Exception {
        // First pass: a fresh user with no saved answers.
        assertEquals("Yes", pickAndRebind(openStory(), "Yes"));
        String email = newEmail();
        String uid = newUser(email, PW);
        for (String q : new String[]{SMOKER, HEART})
            rest("POST", "/classes/Answers", json("user", pointer("_User", uid), "question", pointer("Questions", q), "answer", "No"));
        logIn(email, PW);
        ActivityMyStory saved = start(new Intent(RuntimeEnvironment.getApplication(), ActivityMyStory.class));
        ready(saved);
        assertEquals("Ex-Smoker", pickAndRebind(saved, "Ex-Smoker"));
    }

    /** Page 1 where the locale writes decimals with a comma: converted fields and the BMI still read as numbers. */
    @Test
    public void commaLocaleKeepsNumbersOnPageOne() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            seedQuestions();
            String email = newEmail();
            newUser(email, PW, "hideDisclaimer", true);
            MainActivity main = launchLoggedIn(email);
            openPage(main, 1);
            type(main, R.id.etMyStoryHeightInches, "70");
            // Typing kilograms fills pounds: 68 × 2.20462 = 149.91, so the BMI is 703 × 149.91 /
            // 4900 ≈ 21.51.
            type(main, R.id.etMyStoryWeightKilos, "68");
            assertEquals("177.8", text(main, R.id.etMyStoryHeightCentimeters));
            assertEquals("149.91", text(main, R.id.etMyStoryWeightPounds));
            assertBmi(main, "(21.51)", R.string.my_story_bmi_result_normal_word, R.color.green);
        } finally {
            Locale.setDefault(before);
        }
    }

    /** An answer whose save fails (its row was removed meanwhile) is reported, not told as saved. */
    @Test
    public void failedAnswerSaveIsReported() throws Exception {
        seedQuestions();
        String email = newEmail();
        String uid = newUser(email, PW);
        for (String question : new String[]{SMOKER, HEART})
            rest("POST", "/classes/Answers", json("user", pointer("_User", uid), "question", pointer("Questions", question), "answer", "No"));
        logIn(email, PW);
        ActivityMyStory a = start(new Intent(RuntimeEnvironment.getApplication(), ActivityMyStory.class));
        ready(a);
        fillStory(a);
        // The screen has already loaded the heart answer's row; deleting it on the server makes
        // that row's update fail during the submit.
        rest("DELETE", "/classes/Answers/" + answers(uid).get(HEART).getString("objectId"), null);
        click(a, R.id.mrlMyStorySubmit);
        // The failure ends in the connection-saving message instead of the success text.
        assertEquals(a.getString(R.string.error_internet_connection_saving), await(DialogSimpleMessages.class).getStringExtra("EXTRAS_MESSAGE"));
    }

    /** An answer the server refuses to save (a row the user may read but not write) shows the saving error. */
    @Test
    public void refusedAnswerSaveShowsTheError() throws Exception {
        seedQuestions();
        String email = newEmail();
        String uid = newUser(email, PW, "hideDisclaimer", true);
        for (String q : new String[]{SMOKER, HEART})
            rest("POST", "/classes/Answers", json("user", pointer("_User", uid), "question", pointer("Questions", q), "answer", "No",
                    "ACL", json(uid, json("read", true))));
        MainActivity main = launchLoggedIn(email);
        openPage(main, 1);
        fillStory(main);
        click(main, R.id.mrlMyStorySubmit);
        assertEquals(main.getString(R.string.error_internet_connection_saving), await(DialogSimpleMessages.class).getStringExtra("EXTRAS_MESSAGE"));
    }

    /** The app is closed while page 1's save runs: the late answer is dropped. */
    @Test
    public void closingTheAppWhileSaving() {
        seedQuestions();
        String email = newEmail();
        String uid = newUser(email, PW, "hideDisclaimer", true);
        logIn(email, PW);
        launch();
        // The test builds its own controller from the started intent so it can destroy the
        // activity while the save is still running.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, await(MainActivity.class)).setup();
        openPage(main.get(), 1);
        Fragment story = main.get().getSupportFragmentManager().findFragmentById(R.id.frame_container);
        fillStory(main.get());
        ((ViewGroup) main.get().findViewById(R.id.mrlMyStorySubmit)).getChildAt(0).performClick();
        main.get().finish();
        main.pause().stop().destroy();
        // Waiting for the systolic 120 on the server shows the save got through after the activity
        // was destroyed.
        waitFor(() -> rest("GET", "/users/" + uid, null).optInt("bpSystolic") == 120);
        // A further 1.5 seconds of waiting gives late callbacks time to run before the fragment is
        // checked.
        long until = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > until);
        // The fragment's host is gone, so the fragment must no longer count as added.
        assertFalse(story.isAdded());
    }

    /** Picks the smoker row's answer and rebinds the row; returns the answer it shows, checked against the one recorded. */
    private static String pickAndRebind(Activity a, String choice) {
        // Rows can appear in either order, so the smoker row is looked up by its question text.
        RecyclerView rv = a.findViewById(R.id.rvMyStoryQuestions);
        int row = SMOKER_Q.equals(question(a, 0)) ? 0 : 1;
        click(answerOf(a, row));
        choose(choice);
        QuestionsAndAnswersAdapter adapter = (QuestionsAndAnswersAdapter) rv.getAdapter();
        // Binding the same holder again does what scrolling the row off and back would do.
        adapter.bindViewHolder((QuestionsAndAnswersAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(row), row);
        String shown = ((TextView) answerOf(a, row).findViewById(R.id.tvQuestionAnswerTag)).getText().toString();
        // The adapter's model is checked too, so the text cannot just be left over in the view.
        for (QandAContainer qa : adapter.getQaItem())
            if (SMOKER.equals(qa.getId())) assertEquals(shown, qa.getHashMap().get(QuestionsAndAnswersAdapter.QUESTION_ANSWER));
        return shown;
    }

    // --- helpers ---

    /** The two questions the code names, with their choices (upserted: fixed ids). */
    private static void seedQuestions() {
        seedQuestion(SMOKER, 1, SMOKER_Q, "No", "Yes", "Ex-Smoker");
        seedQuestion(HEART, 2, HEART_Q, "No", "Yes");
    }

    private static void seedQuestion(String id, int order, String question, String... choices) {
        // A POST with an explicit objectId creates the row; if the server answers with an error,
        // such as for an existing id, the PUT overwrites the text, choices and order instead.
        JSONObject created = rest("POST", "/classes/Questions", json("objectId", id, "question1", question,
                "answer1", new JSONArray(Arrays.asList(choices)), "order", order));
        if (created.has("error"))
            rest("PUT", "/classes/Questions/" + id, json("question1", question, "answer1", new JSONArray(Arrays.asList(choices)), "order", order));
    }

    /** The user's Answers by question id. */
    private static Map<String, JSONObject> answers(String uid) throws Exception {
        // The where clause matches on a pointer to the user and is URL-encoded because it is JSON
        // sent in the query string.
        String where = URLEncoder.encode(json("user", pointer("_User", uid)).toString(), StandardCharsets.UTF_8.name());
        JSONArray rows = rest("GET", "/classes/Answers?where=" + where, null).getJSONArray("results");
        Map<String, JSONObject> byQuestion = new HashMap<>();
        for (int i = 0; i < rows.length(); i++)
            byQuestion.put(rows.getJSONObject(i).getJSONObject("question").getString("objectId"), rows.getJSONObject(i));
        // A size smaller than the row count would mean two rows for the same question, which the
        // keyed map would silently merge.
        assertEquals(rows.length(), byQuestion.size());
        return byQuestion;
    }

    /** Launched for a returning user, once MainActivity's prefetch has pinned the questions page 1 reads. */
    private static MainActivity launchLoggedIn(String email) {
        logIn(email, PW);
        launch();
        MainActivity main = start(await(MainActivity.class));
        // Page 1 reads its questions from the local store, so the test waits until both seeded
        // ones are pinned.
        waitFor(() -> {
            try {
                return Questions.getQuery(true).count() == 2;
            } catch (ParseException e) {
                // A query failure is turned into an AssertionError so it fails the test rather
                // than being taken as a false result.
                throw new AssertionError(e);
            }
        });
        return main;
    }

    /** ActivityMyStory as the profile opens it, for a fresh user, once its questions are loaded. */
    private static ActivityMyStory openStory() {
        seedQuestions();
        String email = newEmail();
        newUser(email, PW);
        logIn(email, PW);
        // A bare intent is enough to open the screen directly, without the profile steps.
        ActivityMyStory a = start(new Intent(RuntimeEnvironment.getApplication(), ActivityMyStory.class));
        ready(a);
        return a;
    }

    /** The next activity the app starts for this screen, skipping permission requests. */
    private static Intent await(Class<? extends Activity> type) {
        Intent intent;
        // Intents without a component are skipped until one names an activity; that one must be
        // the expected class.
        do intent = nextIntent(); while (intent.getComponent() == null);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Drawer: open it and tap the page. */
    private static void openPage(MainActivity main, int position) {
        click(main, R.id.mrlMenu);
        click(row(main.findViewById(R.id.recycler_view), position).findViewById(R.id.mrlNavDrawerItem));
        // The page builds its content after the tap, so the helper waits for the same loaded state
        // as ActivityMyStory.
        ready(main);
    }

    /** Waits until the story screen has loaded the answers or questions (the dim layer goes). */
    private static void ready(Activity a) {
        // All three conditions are needed: the list exists, the dim overlay is gone, and both
        // question rows are in the adapter.
        waitFor(() -> a.findViewById(R.id.rvMyStoryQuestions) != null && a.findViewById(R.id.flDimBg).getVisibility() == View.GONE
                && ((RecyclerView) a.findViewById(R.id.rvMyStoryQuestions)).getAdapter().getItemCount() == 2);
    }

    private static View row(RecyclerView rv, int position) {
        // A holder exists only after layout, so the helper waits for it before returning the row's
        // view.
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String question(Activity a, int position) {
        return ((TextView) row(a.findViewById(R.id.rvMyStoryQuestions), position).findViewById(R.id.tvQuestionAsk)).getText().toString();
    }

    private static View answerOf(Activity a, int position) {
        return row(a.findViewById(R.id.rvMyStoryQuestions), position).findViewById(R.id.mrlQuestionSelectAnswer);
    }

    /**
     * Height and weight are typed in metric so the imperial fields are filled by conversion: 72.05
     * in and 149.91 lb.
     */
    private static void fillStory(Activity a) {
        pickDate(a, 1990, 5, 15);
        click(a, R.id.etMyStoryGender);
        choose("Female");
        type(a, R.id.etMyStoryBp1, "120");
        type(a, R.id.etMyStoryBp2, "80");
        type(a, R.id.etMyStoryHeightCentimeters, "183");
        type(a, R.id.etMyStoryWeightKilos, "68");
    }

    private static void pickDate(Activity a, int year, int month, int day) {
        click(a, R.id.etMyStoryBday);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dialog_datepicker)).updateDate(year, month, day);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The items of the popup menu shown last (gender, or an answer's choices). */
    private static List<String> choices() {
        // The popup's list is found by searching its content view for the first ListView.
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        List<String> titles = new ArrayList<>();
        // Items are compared by their text, whatever type the adapter holds.
        for (int i = 0; i < items.getAdapter().getCount(); i++) titles.add(String.valueOf(items.getAdapter().getItem(i)));
        return titles;
    }

    private static void choose(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A missing title fails with the title itself as the message, not with a click at index
        // -1.
        int position = choices().indexOf(title);
        assertTrue(title, position >= 0);
        // A null view is enough here because the item listener is given the position and id
        // directly.
        find(popup.getContentView(), ListView.class).performItemClick(null, position, position);
        // Idling the main looper runs the work the click posts before the caller checks the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String value) {
        EditText field = a.findViewById(id);
        // The field takes focus before its text changes, as it would when a user types into it.
        field.requestFocus();
        field.setText(value);
        // Idling lets the text watchers run, so linked fields and the BMI are updated before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertBmi(Activity a, String number, int word, int color) {
        assertEquals(number, text(a, R.id.tvMyStoryBMIInterpretNumber));
        assertEquals(a.getString(word), text(a, R.id.tvMyStoryBMIInterpretWord));
        // The band colour is read from the background ColorDrawable and compared with the resolved
        // colour resource.
        assertEquals(ContextCompat.getColor(a, color), ((ColorDrawable) a.findViewById(R.id.llMyStoryBMIResultBG).getBackground()).getColor());
    }

    private static void submitExpecting(Activity a, int message) {
        click(a, R.id.mrlMyStorySubmit);
        expectSnack(a, a.getString(message));
    }

    /** Waits for the snackbar with this text (a new one replaces the last after its exit). */
    private static void expectSnack(Activity a, String message) {
        try {
            // waitFor throwing AssertionError on timeout is caught here, and assertEquals reports
            // the expected and actual snackbar texts instead.
            waitFor(() -> message.equals(snack(a.getWindow().getDecorView())));
        } catch (AssertionError timedOut) {
            assertEquals(message, snack(a.getWindow().getDecorView()));
        }
    }

    private static String snack(View v) {
        // A snackbar layout returns its first TextView, which is its message.
        if (v instanceof Snackbar.SnackbarLayout) return find(v, TextView.class).getText().toString();
        String last = null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String s = snack(((ViewGroup) v).getChildAt(i));
                // Keeping the last match found in the tree prefers the snackbar added most
                // recently when two exist during a swap.
                if (s != null) last = s;
            }
        return last;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        // Depth first: the view itself, then each child in order; the first match wins and null
        // means none in the subtree.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
