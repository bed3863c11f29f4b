/*
 * Exercises the lab ID screens end to end. Each test seeds lab staff rows and a complete user over
 * REST, logs in and launches to MainActivity, and then drives the profile, scanner, list, results
 * and history screens. It checks their texts, gauges and charts and the MemberData rows the app
 * writes. Scans read a Code 128 PNG whose path a system property holds, set before each scan and
 * cleared after each test. A screen started for a result gets it only through returnResult, handed
 * from child to parent in turn, so the add screen of a scan is kept in a field between helpers.
 */
package com.brinonia.myblood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brinonia.myblood.models.LabResults;
import com.brinonia.myblood.models.LabStudies;
import com.brinonia.myblood.widgets.ExpandableLayout;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.parse.ParseQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Lab ID and results, from the app's start with a complete health profile. Lab staff's rows
 * (LabResults, LabStudies, RefRange, ...) are seeded with the master key.
 */
public class LabJobsTest extends AppTest {

    /**
     * One password for every seeded user. PLACE is the collection place on every LabResults row,
     * which the dialog and the results subtitle echo.
     */
    private static final String PW = "secret1";
    private static final String PLACE = "Makati Branch";

    /**
     * Set by scanFromProfile and read by backToProfile: the add screen of the latest scan, whose
     * result still has to go back to MainActivity.
     */
    private ActivityAddLabId add;

    @After
    public void clearBarcode() {
        // Without this, a later test would scan the previous test's image.
        System.clearProperty("myblood.barcode.image");
    }

    @Test
    public void addLabIdByScanning() throws Exception {
        String email = newEmail(), code = code();
        String userId = completeUser(email);
        // One total-cholesterol study, {study 0, 210 conventional, 5.43 SI}. Its results exist
        // before the scan, so the dialog can name the place and the processing date.
        String resultsId = results(code, "2024-05-06", new double[]{0, 210, 5.43});
        MainActivity main = openMain(email);
        View profile = profile(main);
        // Before any scan, the profile shows the no-result tag.
        waitFor(() -> profile.findViewById(R.id.tvProfileNoResultTag).getVisibility() == View.VISIBLE);

        ActivityScanBarcode scan = scanFromProfile(main, code);
        DialogBarCode dialog = screen();
        assertEquals("Lab ID " + code + " was added. Its results were collected at " + PLACE
                + " and processed on May 06, 2024.", text(dialog, R.id.tvDialogMessage));
        assertEquals("Continue", text(dialog, R.id.tvDialogAccept));
        click(dialog, R.id.mrlDialogYes);
        // Once the results are handed back up the chain, the profile starts the results screen for
        // the new code.
        backToProfile(main, scan, dialog);
        Intent results = screenIntent();
        assertEquals(ActivityLabTestResults.class.getName(), results.getComponent().getClassName());
        assertEquals(code, results.getStringExtra("EXTRAS_LAB_ID"));
        waitFor(() -> text(profile, R.id.tvProfileCurrentLabId).equals(code));
        JSONObject row = memberData(code).getJSONObject(0);
        // The row points at this user and the seeded LabResults, and stores lab_id as "LAB-" plus
        // the code.
        assertEquals(userId + " LAB-" + code + " " + resultsId, row.getJSONObject("user_id").getString("objectId") + " "
                + row.getString("lab_id") + " " + row.getJSONObject("LabResults").getString("objectId"));

        // the same code again: it exists already
        scanFromProfile(main, code);
        assertEquals("Lab ID " + code + " is already in use.", text(screen(), R.id.tvDialogMessage));
        assertEquals(1, memberData(code).length());
    }

    @Test
    public void scanErrorsAndCodeWithoutResults() throws Exception {
        String email = newEmail(), taken = code(), unknown = code();
        completeUser(email);
        // taken is linked to another complete user with no results, so this user's scan of it must
        // be refused.
        link(completeUser(newEmail()), taken, null);
        MainActivity main = openMain(email);
        View profile = profile(main);
        waitFor(() -> profile.findViewById(R.id.tvProfileNoResultTag).getVisibility() == View.VISIBLE);

        ActivityScanBarcode scan = scanFromProfile(main, "ABCDEFGHIJKLMN");
        // The first image holds a 14-letter code, and both it and the URL fail as lab IDs. Each
        // pass sets the next image before tapping the dialog's button, so the scanner reads the
        // URL on the first retry and the taken code on the second.
        for (String next : new String[]{"http://a.b", taken}) {
            DialogBarCode dialog = screen();
            assertEquals("This barcode is not a valid lab ID.", text(dialog, R.id.tvDialogMessage));
            barcode(next);
            click(dialog, R.id.mrlDialogYes);
            returnResult(scan, dialog);
        }
        DialogBarCode dialog = screen();
        assertEquals("Lab ID " + taken + " is already used by another account.", text(dialog, R.id.tvDialogMessage));
        click(dialog, R.id.mrlDialogYes);
        backToProfile(main, scan, dialog);
        // Backing out of the refused code leaves the scanner cancelled, adds no second row and
        // keeps the no-result tag.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertEquals(1, memberData(taken).length());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tvProfileNoResultTag).getVisibility());

        // a code without results yet is linked ("not found" for now) and becomes the current ID; its results: not found
        scan = scanFromProfile(main, unknown);
        dialog = screen();
        assertEquals("Lab ID " + unknown + " has no results yet.", text(dialog, R.id.tvDialogMessage));
        click(dialog, R.id.mrlDialogYes);
        backToProfile(main, scan, dialog);
        waitFor(() -> text(profile, R.id.tvProfileCurrentLabId).equals(unknown));
        assertTrue(memberData(unknown).getJSONObject(0).isNull("LabResults"));
        // The row's LabResults is null, so opening the results shows the same no-results dialog,
        // and dismissing it finishes the results screen.
        click(profile.findViewById(R.id.mrlProfileViewResults));
        ActivityLabTestResults results = screen();
        dialog = screen();
        assertEquals("Lab ID " + unknown + " has no results yet.", text(dialog, R.id.tvDialogMessage));
        click(dialog, R.id.mrlDialogYes);
        returnResult(results, dialog);
        waitFor(results::isFinishing);
    }

    @Test
    public void listAndPickLabId() throws Exception {
        // a is linked before b; the profile is expected to show b as the current ID.
        String email = newEmail(), a = code(), b = code(), c = code();
        String userId = completeUser(email);
        link(userId, a, results(a, "2024-01-10", new double[]{0, 200, 5.2}));
        link(userId, b, results(b, "2024-03-10", new double[]{0, 230, 5.9}));
        MainActivity main = openMain(email);
        View profile = profile(main);
        waitFor(() -> text(profile, R.id.tvProfileCurrentLabId).equals(b));

        click(profile.findViewById(R.id.mrlProfileViewResults));
        ActivityLabIDList list = screen();
        RecyclerView rv = list.findViewById(R.id.rvLabIDs);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // meanwhile a third ID is linked; pull to refresh lists it first and pins its results
        link(userId, c, results(c, "2024-06-10", new double[]{0, 250, 6.4}));
        SwipeRefreshLayout srl = list.findViewById(R.id.srlLabId);
        // SwipeRefreshLayout keeps its listener in the private mListener; calling onRefresh on it
        // does what a pull gesture would, without simulating touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        waitFor(() -> rv.getAdapter().getItemCount() == 3);
        List<View> rows = rows(rv);
        List<String> ids = new ArrayList<>();
        for (View row : rows) ids.add(text(row, R.id.tvLabIdItemLabId));
        // Newest collection date first: June c, March b, January a, with c's date written out in
        // full.
        assertEquals(Arrays.asList(c, b, a), ids);
        assertEquals("June 10, 2024", text(rows.get(0), R.id.tvLabIdItemTestDate));
        // pinned counts what each query finds; the test waits until both queries find c's rows.
        waitFor(() -> pinned(LabResults.getQuery(true).whereEqualTo("lab_id", "LAB-" + c))
                && pinned(LabStudies.getQuery(true).whereEqualTo("lab_id", "LAB-" + c)));
        assertEquals(View.VISIBLE, list.findViewById(R.id.mrlLRHistory).getVisibility());

        // Picking the third row, a, closes the list. Its result goes to MainActivity, which starts
        // the results screen with a and every listed ID in list order, and makes a current.
        click(rows.get(2).findViewById(R.id.mrlItemLabId));
        returnResult(main, list);
        Intent results = screenIntent();
        assertEquals(ActivityLabTestResults.class.getName(), results.getComponent().getClassName());
        assertEquals(a, results.getStringExtra("EXTRAS_LAB_ID"));
        assertEquals(Arrays.asList(c, b, a), results.getStringArrayListExtra("EXTRAS_LAB_IDS"));
        waitFor(() -> text(profile, R.id.tvProfileCurrentLabId).equals(a));
    }

    @Test
    public void viewResults() throws Exception {
        String email = newEmail(), code = code();
        String userId = completeUser(email);
        // Studies 0 to 4, each {study, conventional, SI}; CVD 15 and isSmoker go onto the
        // MemberData row through link's extra fields.
        link(userId, code, results(code, "2024-05-06", new double[]{0, 300, 7.76}, new double[]{1, 15, 0.39},
                new double[]{2, 150.6, 3.9}, new double[]{3, 3.8, 3.8}, new double[]{4, 150, 8.3}), "CVD", 15, "isSmoker", true);
        View profile = profile(openMain(email));
        waitFor(() -> text(profile, R.id.tvProfileCurrentLabId).equals(code));

        click(profile.findViewById(R.id.mrlProfileViewResults));
        ActivityLabTestResults a = screen();
        RecyclerView recommendations = loaded(a);
        assertEquals("Collected on 05/06/2024 at " + PLACE, text(a, R.id.tvLabResultSubTitle));
        assertEquals("Laboratory: Central Lab", text(a, R.id.tvLRLabNameTag));
        assertEquals("Ana Reyes , RMT\n(S-1)|Ben Cruz , MD\n(P-1)|15%",
                text(a, R.id.tvLRRecommendationScientist, R.id.tvLRRecommendationPathologist, R.id.tvLRCVDPercentage));
        assertTrue(((ExpandableLayout) a.findViewById(R.id.elLabResultResult)).isExpanded());

        // gauges: over the range max -> max, full bar; under the gauge floor and range min -> min, empty bar
        gauge(a, R.id.tvLabResultTotalValue, "280.0 mg/dL", R.id.sbTotalCholData, 120);
        gauge(a, R.id.tvLabResultHDLValue, "25.0 mg/dL", R.id.sbHDLData, 0);
        gauge(a, R.id.tvLabResultNonHDLValue, "150.6 mg/dL", R.id.sbNonHDLData, 50);
        gauge(a, R.id.tvLabResultTotalHDLValue, "3.8", R.id.sbTotalHDLData, 180);
        gauge(a, R.id.tvLabResultRBSValue, "150.0 mg/dL", R.id.sbRBSData, 70);
        assertEquals("Total Cholesterol|NON-FASTING", text(a, R.id.tvLabResultTotalTag, R.id.tvLabResultNonFastingTag));

        // BMI band (67 in, 150 lb) and its tooltip
        assertEquals("(23.49) |Normal", text(a, R.id.tvLRBMIInterpretNumber, R.id.tvLRBMIInterpretWord));
        assertEquals(ContextCompat.getColor(a, R.color.green),
                ((ColorDrawable) a.findViewById(R.id.llLRBMIResultBG).getBackground()).getColor());
        click(a, R.id.mrlLRBMIMeaning);
        // The tooltip is added inside flLabResultMain, so its title must be found there.
        assertNotNull(a.findViewById(R.id.flLabResultMain).findViewById(R.id.tvToolTipTitle));

        // recommendations whose category and range match: CVD 15, BMI 23.49, total 280, RBS 150, smoker
        List<String> shown = new ArrayList<>();
        // Rows are filtered down to the seeded texts. In each category the one kept is the lowest
        // seeded threshold above the listed value: CVD 15 gives 20, BMI 23.49 gives 25, total 280
        // gives 300, RBS 150 gives 200, and a smoker gets SMK 0.
        for (View row : rows(recommendations)) {
            String t = text(row, R.id.tvLRItemDescription);
            if (t.startsWith("lab ")) shown.add(t);
        }
        assertEquals(Arrays.asList("lab CVD 20", "lab BMI 25", "lab TCH 300", "lab RBS 200", "lab SMK 0"), shown);
    }

    @Test
    public void convertUnitsOnResultsAndHistory() throws Exception {
        String email = newEmail(), a = code(), waiting = code();
        String userId = completeUser(email);
        link(userId, a, results(a, "2024-05-06", new double[]{0, 210, 5.43}, new double[]{1, 50, 50},
                new double[]{2, 160, 4.14}, new double[]{4, 150, 8.3}));
        // Linked after a and without results, waiting is the ID the profile ends up showing as
        // current.
        link(userId, waiting, null);
        MainActivity main = openMain(email);
        waitFor(() -> text(profile(main), R.id.tvProfileCurrentLabId).equals(waiting));
        // the intent the profile sends after a pick in the list
        Intent intent = new Intent(main, ActivityLabTestResults.class).putExtra("EXTRAS_LAB_ID", a)
                .putStringArrayListExtra("EXTRAS_LAB_IDS", new ArrayList<>(Arrays.asList(waiting, a)));
        ActivityLabTestResults results = start(intent);
        loaded(results);
        int[] shown = {R.id.tvLabResultTotalValue, R.id.tvLabResultHDLValue, R.id.tvLabResultNonHDLValue,
                R.id.tvLabResultRBSValue, R.id.tvTotalCHL200Tag, R.id.tvTotalCHL240PlusTag, R.id.tvRBS140Tag, R.id.tvRBS200PlusTag};
        // In conventional units the reference tags read 200, 240+, 140 and 200+.
        assertEquals("210.0 mg/dL|50.0 mg/dL|160.0 mg/dL|150.0 mg/dL|200|240+|140|200+", text(results, shown));
        click(results, R.id.mrlSIConv);
        // the stored SI value, else (SI not below the conventional value) conventional / 38.67, glucose / 18
        assertEquals("5.43 mmol/L|1.29 mmol/L|4.14 mmol/L|8.3 mmol/L|5.17|6.21+|7.78|11.11+", text(results, shown));
        assertEquals("Lipid profile of lab ID " + a + " (SI)", text(results, R.id.tvLabResultResultsTag));
        // A second tap restores every conventional value and tag.
        click(results, R.id.mrlSIConv);
        assertEquals("210.0 mg/dL|50.0 mg/dL|160.0 mg/dL|150.0 mg/dL|200|240+|140|200+", text(results, shown));

        // history: the one ID with results is one point; its reference lines switch units too
        click(results, R.id.mrlLRHistory);
        ActivityHistory history = screen();
        LineChart chart = history.findViewById(R.id.lcTotalChol);
        waitFor(() -> chart.getLineData() != null);
        // The one data point is 50 for a total of 210, with zero entries around it; the reference
        // labels switch units with the same divisors as above.
        assertEquals(Arrays.asList(0f, 0f, 50f, 0f), ys(chart));
        assertEquals("200|240|140|200", text(history, R.id.tvCHL200, R.id.tvCHL240, R.id.tvRBS140, R.id.tvRBS200));
        click(history, R.id.mrlSIConv);
        assertEquals("5.17|6.21|7.78|11.11", text(history, R.id.tvCHL200, R.id.tvCHL240, R.id.tvRBS140, R.id.tvRBS200));
        click(history, R.id.mrlSIConv);
        assertEquals("200|240|140|200", text(history, R.id.tvCHL200, R.id.tvCHL240, R.id.tvRBS140, R.id.tvRBS200));

        // an HbA1c lab opens in SI, every value with it, whatever the order of its studies
        String h = code();
        // Study 5 (HbA1c) is listed first. RBS 144 has an SI value that is not below its
        // conventional one, so it shows 144 / 18 = 8.0 mmol/L. One tap on the switch turns total
        // back into 210.0 mg/dL.
        link(userId, h, results(h, "2024-05-07", new double[]{5, 6.1, 6.1}, new double[]{0, 210, 5.43}, new double[]{4, 144, 144}));
        ActivityLabTestResults hba1c = start(new Intent(main, ActivityLabTestResults.class).putExtra("EXTRAS_LAB_ID", h)
                .putStringArrayListExtra("EXTRAS_LAB_IDS", new ArrayList<>(Arrays.asList(waiting, a, h))));
        loaded(hba1c);
        assertEquals("5.43 mmol/L|8.0 mmol/L|6.1%|Lipid profile of lab ID " + h + " (SI)",
                text(hba1c, R.id.tvLabResultTotalValue, R.id.tvLabResultRBSValue, R.id.tvLabResultHBA1CValue, R.id.tvLabResultResultsTag));
        click(hba1c, R.id.mrlSIConv);
        assertEquals("210.0 mg/dL", text(hba1c, R.id.tvLabResultTotalValue));
    }

    @Test
    public void historyAcrossLabIds() throws Exception {
        String email = newEmail(), a = code(), b = code(), c = code();
        String userId = completeUser(email);
        // studies entered newest first: the date order on the chart is the screen's own
        String rc = results(c, "2024-06-10", new double[]{0, 250, 6.4}, new double[]{4, 200, 11.1});
        String rb = results(b, "2024-03-10", new double[]{0, 230, 5.9}, new double[]{4, 120, 6.7});
        String ra = results(a, "2024-01-10", new double[]{0, 200, 5.2}, new double[]{4, 90, 5});
        // Linked oldest first; the profile ends up with c current.
        link(userId, a, ra);
        link(userId, b, rb);
        link(userId, c, rc);
        View profile = profile(openMain(email));
        waitFor(() -> text(profile, R.id.tvProfileCurrentLabId).equals(c));
        click(profile.findViewById(R.id.mrlProfileViewResults));
        ActivityLabIDList list = screen();
        waitFor(() -> list.findViewById(R.id.mrlLRHistory).getVisibility() == View.VISIBLE);

        click(list, R.id.mrlLRHistory);
        ActivityHistory history = screen();
        LineChart total = history.findViewById(R.id.lcTotalChol), rbs = history.findViewById(R.id.lcRBS);
        waitFor(() -> total.getLineData() != null && rbs.getLineData() != null);
        // Each total point sits 160 below its value (200, 230, 250 give 40, 70, 90) and each RBS
        // point 80 below (90, 120, 200 give 10, 40, 120), after two zero entries and before one.
        assertEquals(Arrays.asList(0f, 0f, 40f, 70f, 90f, 0f), ys(total));
        assertEquals(Arrays.asList(0f, 0f, 10f, 40f, 120f, 0f), ys(rbs));
        // X positions 2 to 4 carry a, b and c in date order, each label starting with the ID and a
        // line break.
        for (int x = 2; x <= 4; x++)
            assertTrue(total.getXAxis().getValueFormatter().getFormattedValue(x, null).startsWith(new String[]{a, b, c}[x - 2] + "\n"));
        assertEquals("TOTAL CHOLESTEROL", text(history, R.id.tvLabResultTotalChl));
        assertEquals(View.VISIBLE, history.findViewById(R.id.llRBS).getVisibility());
        assertEquals("200|240|140", text(history, R.id.tvCHL200, R.id.tvCHL240, R.id.tvRBS140));
    }

    @Test
    public void historyWithoutResultsStopsLoading() throws Exception {
        String email = newEmail();
        link(completeUser(email), code(), null);
        // The list passed is empty, and the user's only linked code has no results.
        ActivityHistory.start(openMain(email), new ArrayList<>());
        ActivityHistory history = screen();
        // no record with results: nothing to chart, and the screen is not left blocked
        waitFor(() -> history.findViewById(R.id.flDimBg).getVisibility() == View.GONE);
    }

    /** Profile add -> ActivityAddLabId -> DialogUpdateMyStory (continue) -> ActivityScanBarcode scanning the code. */
    private ActivityScanBarcode scanFromProfile(MainActivity main, String code) throws Exception {
        // The image is set before the tap and the camera permission granted, so the scanner opens
        // on this code instead of on a permission request.
        barcode(code);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(profile(main).findViewById(R.id.mrlProfileAddLabId));
        add = screen();
        click(add, R.id.mrlLabIdScanBarcode);
        DialogUpdateMyStory story = screen();
        click(story, R.id.mrlDialogContinue);
        returnResult(add, story);
        return screen();
    }

    private void backToProfile(MainActivity main, ActivityScanBarcode scan, DialogBarCode dialog) {
        // Results go innermost first, as the screens would close on a device: dialog into scanner,
        // scanner into the add screen, add screen into MainActivity.
        returnResult(scan, dialog);
        returnResult(add, scan);
        returnResult(main, add);
    }

    /** The scanner stand-in's image: a Code 128 barcode of the text. */
    private static void barcode(String text) throws Exception {
        // Encodes at 400 × 120; each set module is drawn black (0) and each unset one white
        // (0xffffff).
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 400, 120);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        // The temp file is deleted when the JVM exits; only its path goes into the property.
        File file = File.createTempFile("labid", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        System.setProperty("myblood.barcode.image", file.getPath());
    }

    private static String completeUser(String email) throws Exception {
        // seedLab runs on every call: repeated POSTs of its fixed ids are refused, and rest
        // returns the error body instead of throwing, so the repeats are harmless.
        seedLab();
        // hideDisclaimer true sends launch straight to MainActivity; the height and weight feed
        // viewResults' BMI of 23.49.
        return newUser(email, PW, "hideDisclaimer", true, "firstname", "ANA", "lastname", "CRUZ", "gender", "FEMALE",
                "birthDate", json("__type", "Date", "iso", "1970-03-05T12:00:00.000Z"), "bpSystolic", 130, "bpDiastolic", 85,
                "heightFeet", 5, "heightInches", 7, "weightPounds", 150.0);
    }

    private static String code() {
        // C plus the first 8 UUID characters upper-cased, for example C3F2A9B1D; a fresh code per
        // call keeps MemberData and LabResults rows apart across runs.
        return "C" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
    }

    /** Lab staff's shared rows, fixed ids: test type, lab (no coordinates: no map marker), staff, ranges, recommendations. */
    private static void seedLab() throws Exception {
        seed("LabTestTypes", "labType0", json("name", "NON-FASTING"));
        seed("Laboratories", "labLab0", json("name", "CENTRAL LAB"));
        seed("Scientists", "labSci0", json("firstname", "Ana", "lastname", "Reyes", "title", "RMT", "license", "S-1"));
        seed("Pathologists", "labPat0", json("firstname", "Ben", "lastname", "Cruz", "title", "MD", "license", "P-1"));
        // Index s is the study number that LabStudies point to (0 total, 1 HDL, 2 non-HDL, 3
        // ratio, 4 RBS, 5 HbA1c); min and max are in conventional units.
        Object[][] ranges = {{"Total Cholesterol", 150, 280}, {"HDL Cholesterol", 25, 80}, {"Non-HDL Cholesterol", 100, 190},
                {"Total/HDL Ratio", 1.5, 6.5}, {"Random Blood Sugar", 70, 260}, {"HbA1c", 4, 7.3}};
        for (int s = 0; s < 6; s++)
            seed("RefRange", "labRange" + s, json("name", ranges[s][0], "study", s, "conv_min", ranges[s][1],
                    "conv_max", ranges[s][2], "type", pointer("LabTestTypes", "labType0")));
        // Sixteen "category threshold" pairs. condition_code is the pair's index, and the text is
        // "lab " plus the pair, which viewResults filters on.
        String[] recs = "CVD 10,CVD 20,CVD 30,BMI 18.5,BMI 25,BMI 30,BMI 40,TCH 200,TCH 240,TCH 300,RBS 140,RBS 200,HBA 5.7,HBA 6.5,HBA 7,SMK 0".split(",");
        for (int i = 0; i < recs.length; i++)
            seed("Recommendations", "labRec" + i, json("category", recs[i].split(" ")[0], "range",
                    Double.parseDouble(recs[i].split(" ")[1]), "condition_code", i, "recommendation", "lab " + recs[i]));
    }

    /** Created once: a second POST of the id is refused as a duplicate. */
    private static void seed(String className, String id, JSONObject body) throws Exception {
        // put adds objectId to the caller's body and returns that same object.
        rest("POST", "/classes/" + className, body.put("objectId", id));
    }

    /** Results lab staff entered for a slip code: LabResults, and LabStudies {study, conv, si}; returns the LabResults id. */
    private static String results(String code, String day, double[]... studies) {
        // ref_id is the bare code and lab_id the "LAB-" form; the date is noon UTC on the given
        // day, and the pointers reach the seeded lab and staff.
        String id = rest("POST", "/classes/LabResults", json("ref_id", code, "lab_id", "LAB-" + code,
                "sample_collection_date", json("__type", "Date", "iso", day + "T12:00:00.000Z"), "sample_collection_place", PLACE,
                "laboratory", pointer("Laboratories", "labLab0"), "scientist", pointer("Scientists", "labSci0"),
                "pathologist", pointer("Pathologists", "labPat0"))).optString("objectId");
        // (int) s[0] is both the study number and the suffix of its RefRange row; s[1] and s[2]
        // are the conventional and SI results.
        for (double[] s : studies)
            rest("POST", "/classes/LabStudies", json("lab_id", "LAB-" + code, "ref_range", pointer("RefRange", "labRange" + (int) s[0]),
                    "type", pointer("LabTestTypes", "labType0"), "study", (int) s[0], "conv_result", s[1], "si_result", s[2]));
        return id;
    }

    /** The user's MemberData row for a code, with its LabResults (null: results not in yet). */
    private static void link(String userId, String code, String resultsId, Object... fields) throws Exception {
        // The extra fields go in first, so user_id, ref_id and lab_id overwrite any field of the
        // same name.
        JSONObject row = json(fields).put("user_id", pointer("_User", userId)).put("ref_id", code);
        // Without results, lab_id is the bare code and no LabResults pointer is set.
        if (resultsId == null) row.put("lab_id", code);
        else row.put("lab_id", "LAB-" + code).put("LabResults", pointer("LabResults", resultsId));
        rest("POST", "/classes/MemberData", row);
    }

    private static JSONArray memberData(String code) throws Exception {
        // Rows are matched on ref_id, the bare code, whether or not results are linked.
        return rest("GET", "/classes/MemberData?where=" + URLEncoder.encode(json("ref_id", code).toString(), "UTF-8"), null)
                .getJSONArray("results");
    }

    private static boolean pinned(ParseQuery<?> localQuery) {
        try {
            // Any exception counts as not pinned, so waitFor keeps polling.
            return localQuery.count() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private static MainActivity openMain(String email) {
        // completeUser sets hideDisclaimer, so launch goes straight to MainActivity.
        logIn(email, PW);
        launch();
        return screen();
    }

    /** The next screen, skipping implicit intents (permission requests). */
    private static <T extends Activity> T screen() {
        return start(screenIntent());
    }

    private static Intent screenIntent() {
        Intent intent = nextIntent();
        while (intent.getComponent() == null) intent = nextIntent();
        return intent;
    }

    private static View profile(MainActivity main) {
        // The profile is whatever fragment frame_container holds; its view is searched for the
        // profile's ids.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getView();
    }

    /** Waits until the results screen has loaded (its recommendations come last); returns their list. */
    private static RecyclerView loaded(ActivityLabTestResults a) {
        RecyclerView rv = a.findViewById(R.id.rvLRRecommendations);
        // The adapter may not be set yet, so it is checked for null before its count.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    private static void gauge(Activity a, int valueId, String value, int barId, int progress) {
        assertEquals(value, text(a, valueId));
        assertEquals(progress, ((SeekBar) a.findViewById(barId)).getProgress());
    }

    /**
     * Joins the texts with "|" in the order of the ids, so one assertEquals covers several views.
     */
    private static String text(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) texts.add(text(activity.getWindow().getDecorView(), id));
        return String.join("|", texts);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<View> rows(RecyclerView rv) {
        // A RecyclerView has children only after layout; measuring it exactly at 720 × 4000 and
        // laying it out binds the rows that fit in that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    private static List<Float> ys(LineChart chart) {
        List<Float> ys = new ArrayList<>();
        // Only the first data set's y values are collected.
        for (Entry e : chart.getLineData().getDataSets().get(0).getEntries()) ys.add(e.getY());
        return ys;
    }
}
