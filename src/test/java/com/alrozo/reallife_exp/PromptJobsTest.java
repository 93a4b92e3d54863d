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

    /** Taps the first session of a sessions list and returns its prompt screen (the list is left paused). */
    static PromptViewActivity openFirstSession(ActivityController<SessionActivity> sc) {
        started(sc.get());
        tap(sc.get().sessionListView, 0);
        return opened(sc.pause().get(), PromptViewActivity.class);
    }
}
