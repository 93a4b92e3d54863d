package com.alrozo.reallife_exp;

import static com.alrozo.reallife_exp.SessionJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class PromptJobsTest extends AppTest {

    @Before
    public void resetStatics() throws Exception {
        resetAppStatics();
    }

    /**
     * J12 (with J10's count): the User-Init session's slider, choice with its branch, rating, multi-select, number, image,
     * web page and picture prompts are stored; the "Working" answer triggers the follow-up session, whose amount of time
     * and text prompts are answered in turn.
     */
    @Test
    public void userSessionStoresEveryAnswer() {
        ActivityController<NavDrawerActivity> nd = startedPak();
        ActivityController<SessionActivity> sc = openSessions(nd, R.id.usiB);
        PromptViewActivity pva = openFirstSession(sc);
        slide(pva.rangeSliderSeekBar, 1.0f);
        assertEquals("10", pva.rangeSliderAnswer.getText().toString());
        ok(pva);
        assertTrue(question(pva).contains("What are you doing right now?"));
        assertEquals("[Working, Resting, Out with friends]", texts(pva.optionGroup).toString());
        assertEquals(7, pva.promptItems.size());
        ((RadioButton) pva.optionGroup.getChildAt(0)).performClick();
        ok(pva);
        assertEquals(8, pva.promptItems.size());
        assertTrue(question(pva).contains("How stressful is your work right now?"));
        slide(pva.ratingScaleSeekBar, 1.0f);
        assertEquals("Extremely", pva.ratingScaleAnswer.getText().toString());
        ok(pva);
        assertTrue(question(pva).contains("Who is with you?"));
        assertEquals("Select all that apply.", pva.promptInstructionTxt.getText().toString());
        pva.checkBoxes[1].performClick();
        pva.checkBoxes[2].performClick();
        ok(pva);
        pva.numericEdTxt.setText("2");
        ok(pva);
        assertTrue(question(pva).contains("Take a moment to look at this picture."));
        assertNotNull(pva.picOptionalImView.getDrawable());
        ok(pva);
        WebView page = pva.findViewById(R.id.textEntryTxt);
        assertEquals("http://127.0.0.1:" + server.port() + "/pages/help?", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        ok(pva);
        assertTrue(question(pva).contains("Take a photo of where you are."));
        ok(pva);
        finishSession(pva);
        sc.resume();
        assertEquals("1", sc.get().sessCompleteRateTxt.getText().toString());

        assertEquals("10121=10,10122=101221,10128=101285,10123=101232,101233,10124=2,10125=,10126=1,10127=",
                sql("select group_concat(PromptID||'='||ResponseValue) from (select * from Response where SessionDefID = 1012 order by PromptOrder)"));
        assertEquals("1", sql("select IsComplete from SessionResponse where SessionDefID = 1012"));
        waitFor("the answers on the server", () -> server.getResponses().stream()
                .anyMatch(r -> "10123".equals(r.get("PromptID")) && "101232,101233".equals(r.get("ResponseValue"))));
        assertEquals("10122,101221", sql("select PromptID||','||Response from PushData where SessionDefID = 1014"));
        int responded = Integer.parseInt(sql("select ResponseTime from PushData where SessionDefID = 1014"));
        assertEquals(String.valueOf(responded + 900), sql("select ScheduleTime from NISInfo where SessionDefID = 1014"));

        db("update NISInfo set ScheduleTime = ? where SessionDefID = 1014", now() - 60);
        sc.pause().stop();
        nd.resume();
        ActivityController<SessionActivity> nis = openSessions(nd, R.id.nisB);
        assertEquals("[Work stress follow-up]", texts(nis.get().sessionListView).toString());
        pva = openFirstSession(nis);
        assertTrue(question(pva).contains("How long have you been working without a break?"));
        assertFalse(pva.okBtn.isEnabled());
        pva.amountTimePic.setHour(1);
        pva.amountTimePic.setMinute(30);
        ok(pva);
        assertTrue(question(pva).contains("Remember to take a short break."));
        ok(pva);
        finishSession(pva);
        assertEquals("10141=5400,10142=", sql("select group_concat(PromptID||'='||ResponseValue) from Response where SessionDefID = 1014"));
    }

    /** J12 mistakes: OK waits for a touch of the slider, a fourth selection is refused, keys that break the number are undone. */
    @Test
    public void okWaitsForAValidAnswer() {
        PromptViewActivity pva = openFirstSession(openSessions(startedPak(), R.id.usiB));
        assertFalse(pva.okBtn.isEnabled());
        assertFalse(pva.skipB.isEnabled());
        slide(pva.rangeSliderSeekBar, 1.0f);
        ok(pva);
        assertFalse(pva.okBtn.isEnabled());
        ((RadioButton) pva.optionGroup.getChildAt(1)).performClick();
        ok(pva);

        assertFalse(pva.okBtn.isEnabled());
        for (CheckBox box : pva.checkBoxes) box.performClick();
        assertEquals("Selection Limit", dialogTitle());
        assertEquals("You cannot select more than 3 options.", dialogMessage());
        assertFalse(pva.checkBoxes[3].isChecked());
        assertEquals(3, pva.checkBoxCounter);
        ok(pva);

        assertTrue(question(pva).contains("How many cups of coffee"));
        pva.numericEdTxt.getText().append("0");
        pva.numericEdTxt.getText().append("7");
        assertEquals("0", pva.numericEdTxt.getText().toString());
        pva.numericEdTxt.setText("12");
        pva.numericEdTxt.getText().append(".");
        assertEquals("12", pva.numericEdTxt.getText().toString());
        ok(pva);
        assertEquals("101231,101232,101233", sql("select ResponseValue from Response where PromptID = 10123"));
        assertEquals("12", sql("select ResponseValue from Response where PromptID = 10124"));
    }

    /**
     * J12 rules: Back shows the earlier answer; a changed choice removes its branch prompt with its row and its trigger;
     * Skip over a stored answer asks first and stores an empty skipped row; going back out of the session saves it unfinished.
     */
    @Test
    public void backSkipAndBranchesKeepTheRowsRight() {
        PromptViewActivity pva = openFirstSession(openSessions(startedPak(), R.id.usiB));
        slide(pva.rangeSliderSeekBar, 1.0f);
        ok(pva);
        ((RadioButton) pva.optionGroup.getChildAt(0)).performClick();
        ok(pva);
        slide(pva.ratingScaleSeekBar, 1.0f);
        ok(pva);
        assertEquals("101285", sql("select ResponseValue from Response where PromptID = 10128"));
        pva.backB.performClick();
        assertEquals("Extremely", pva.ratingScaleAnswer.getText().toString());
        pva.backB.performClick();
        assertTrue(((RadioButton) pva.optionGroup.getChildAt(0)).isChecked());
        ((RadioButton) pva.optionGroup.getChildAt(1)).performClick();
        ok(pva);
        assertEquals(7, pva.promptItems.size());
        assertTrue(question(pva).contains("Who is with you?"));
        assertEquals(null, sql("select ResponseValue from Response where PromptID = 10128"));
        assertEquals("101222", sql("select ResponseValue from Response where PromptID = 10122"));

        pva.checkBoxes[0].performClick();
        ok(pva);
        pva.numericEdTxt.setText("3");
        ok(pva);
        assertEquals("0,3", sql("select isSkipped||','||ResponseValue from Response where PromptID = 10124"));
        pva.backB.performClick();
        assertEquals("3", pva.numericEdTxt.getText().toString());
        pva.skipB.performClick();
        assertEquals("Caution", dialogTitle());
        assertEquals("Using Skip will delete your response. To keep your response select Cancel and then OK.", dialogMessage());
        clickDialog("Skip");
        assertTrue(question(pva).contains("Take a moment to look at this picture."));
        assertEquals("1,", sql("select isSkipped||','||ResponseValue from Response where PromptID = 10124"));

        pva.onBackPressed();
        assertEquals("Going back will end this session", dialogMessage());
        clickDialog("OK");
        assertTrue(pva.isFinishing());
        assertEquals("0", sql("select IsComplete from SessionResponse where SessionDefID = 1012"));
        assertEquals("0", sql("select CompletedInstance from SessionDef where SessionDefID = 1012"));
        assertEquals("0", sql("select count(*) from PushData"));
    }

    /** Taps the first session of a sessions list and returns its prompt screen (the list is left paused). */
    static PromptViewActivity openFirstSession(ActivityController<SessionActivity> sc) {
        started(sc.get());
        tap(sc.get().sessionListView, 0);
        return opened(sc.pause().get(), PromptViewActivity.class);
    }
}
