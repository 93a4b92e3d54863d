package com.alrozo.reallife_exp;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.alrozo.reallife_exp.alertbanner.AlertDialogForAnything;
import com.alrozo.reallife_exp.constant.Constants;
import com.alrozo.reallife_exp.constant.DbConfig;
import com.alrozo.reallife_exp.custom_view.SignedNumberPicker;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.OptionItem;
import com.alrozo.reallife_exp.model.PakItem;
import com.alrozo.reallife_exp.model.PromptItem;
import com.alrozo.reallife_exp.model.SessionDefItem;
import com.alrozo.reallife_exp.sql.SqliteDb;
import com.alrozo.reallife_exp.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * This activity shows prompts by making one prompt-type layout visible and hiding the rest, then
 * filling it from the prompt's stored options and saved result.
 */
public class PromptViewActivity extends RealLifeExpActivity {

    public ArrayList<PromptItem> promptItems;
    public PakItem pakInfo;
    public int sessionInstanceCount;
    public SessionDefItem sessionDefItem;
    public SqliteDb theDb;
    public RadioGroup optionGroup;
    public Gson gson;
    public CheckBox[] checkBoxes;
    public SignedNumberPicker numberWheelPicker;
    public Typeface rRFont;
    public TextView promptInstructionTxt;
    public EditText numericEdTxt;
    public LinearLayout multiSelectionLinearLayout;
    public ScrollView scrollViewForMultiChoice;
    public ScrollView scrollViewForMultiSelection;
    public ImageView scrollDownImgViewForMultiChoice;
    public ImageView scrollDownImgViewForMultiSelection;

    public int Index = 0, pos = 0, resultPos = -1;
    public Pattern mPattern = null;
    public ArrayList<OptionItem> optionItems = new ArrayList<OptionItem>();
    public ArrayList<OptionItem> optionItemsForMulSel = new ArrayList<OptionItem>();
    /**
     * This is the number of checkboxes currently checked in the multi-selection prompt, kept up to
     * date by each box's listener.
     */
    public int checkBoxCounter = 0;

    // Shows the layout of the given prompt type (status 1) and hides all others, or hides it (status 0)
    public void layoutHideOrShow(int promptType, int status) {
        int layoutIdToHide = 0;
        if (promptType == 1) {
            layoutIdToHide = R.id.rangeSlideLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.rangeSlideLayoutId);
                v.setVisibility(View.VISIBLE);

                // Showing a layout hides every other type listed in Constants.prompTypes. Those
                // calls use status 0, so they never recurse further.
                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 2) {
            layoutIdToHide = R.id.freeETextLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.freeETextLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 3) {
            layoutIdToHide = R.id.numeELayoutId;

            if (status == 1) {
                View v = findViewById(R.id.numeELayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 4) {
            layoutIdToHide = R.id.multiChoiceLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.multiChoiceLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 5) {
            layoutIdToHide = R.id.numberWheelayoutId;

            if (status == 1) {
                View v = findViewById(R.id.numberWheelayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 6) {
            layoutIdToHide = R.id.timeOfDayLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.timeOfDayLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 7) {
            layoutIdToHide = R.id.amountOfTimeLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.amountOfTimeLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 8) {
            layoutIdToHide = R.id.ratingScaleLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.ratingScaleLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 9) {
            layoutIdToHide = R.id.textNoResponseLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.textNoResponseLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }

            // A hidden type 9 layout is set to GONE, so it takes no space, while most types are
            // set to INVISIBLE and keep their space.
            View v = findViewById(layoutIdToHide);
            v.setVisibility(View.GONE);
            return;
        } else if (promptType == 10) {
            layoutIdToHide = R.id.picOptionTxtLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.picOptionTxtLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 12) {
            layoutIdToHide = R.id.webPageLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.webPageLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }

            // Type 12 is also set to GONE when hidden, like type 9.
            View v = findViewById(layoutIdToHide);
            v.setVisibility(View.GONE);
            return;
        } else if (promptType == 13) {
            layoutIdToHide = R.id.multiSelectionLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.multiSelectionLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 14) {
            layoutIdToHide = R.id.consentLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.consentLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else if (promptType == 15) {
            layoutIdToHide = R.id.picResPromptLayoutId;

            if (status == 1) {
                View v = findViewById(R.id.picResPromptLayoutId);
                v.setVisibility(View.VISIBLE);

                for (int j = 0; j < Constants.prompTypes.length; j++) {
                    if (Constants.prompTypes[j] != promptType) {
                        layoutHideOrShow(Constants.prompTypes[j], 0);
                    }
                }
                return;
            }
        } else {
            return;
        }

        // INVISIBLE keeps the hidden layout's space in the parent, unlike GONE.
        View v = findViewById(layoutIdToHide);
        v.setVisibility(View.INVISIBLE);
    }

    public void multiChoicePrompt(PromptItem promptItem) {
        // Each prompt starts scrolled to the top, so a long list from an earlier prompt doesn't
        // open midway.
        scrollViewForMultiChoice.scrollTo(0, 0);
        resultPos = -1;

        // Options from the previous prompt are dropped before this prompt's options are loaded.
        optionItems.clear();

        // Options are ordered by OptionSeq, with OptionID breaking ties, so button positions stay
        // stable between visits and saved indexes point at the same option.
        ArrayList optionList = theDb.selectColumns("Option", DbConfig.OptionName, "WHERE PromptID = " + promptItem.getPromptID() + "", "", " order by OptionSeq, OptionID");
        if (optionList.size() > 0) {
            // Each row is turned back into JSON and then read as an OptionItem array, so the row
            // keys must match OptionItem's field names.
            OptionItem[] tempOptionItem = gson.fromJson(gson.toJson(optionList), OptionItem[].class);

            optionItems.addAll(Arrays.asList(tempOptionItem));
        } else {
            // When a prompt has no options, the case is reported to Crashlytics and no buttons are
            // created.
            FirebaseCrashlytics.getInstance().recordException(new Exception("Generated: " + this.getClass().getName() + ":userID:" + Utils.getUserInfoItem(this).getUserID() + ", pakID:" +
                    pakInfo.getPakID() + ", sessionID:" +
                    sessionDefItem.getSessionDefID() + ", sessionInstanceCount: " + sessionInstanceCount +
                    ", (promptID, DBMapList, OptionList): " + promptItem.getPromptID() + ", " + optionList.size() + ", " + optionItems.size()));
        }

        final RadioButton[] optionButton = new RadioButton[optionItems.size()];

        for (int i = 0; i < optionItems.size(); i++) {
            optionButton[i] = new RadioButton(this);
            if(pakInfo.getIsRTL() ==1) {
                optionButton[i].setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
            optionGroup.addView(optionButton[i]);
            if(pakInfo.getIsRTL() ==1) {
                optionGroup.setGravity(Gravity.RIGHT);
            }
            optionButton[i].setText(optionItems.get(i).getCaption());
            optionButton[i].setTypeface(rRFont);
            optionButton[i].setTextSize(14);
            optionButton[i].setTextColor(Color.parseColor("#909090"));
        }

        // The saved result is the index of the chosen option, so it lines up with buttons only
        // while options keep the same OptionSeq, OptionID order.
        if (!promptItem.getResultVal().equals("")) {
            optionButton[checkInteger(promptItem.getResultVal())].setChecked(true);
            pos = checkInteger(promptItem.getResultVal());
        }


        // This is posted so it runs after layout, when the scroll content's bottom and the view
        // height are measured. Any overflow of 2 px or less counts as fitting, e.g. bottom 1202
        // against height 1200 hides the hint.
        optionGroup.post(new Runnable() {
            @Override
            public void run() {
                // Show the scroll-down hint only while the options overflow the scroll view
                if((scrollViewForMultiChoice.getChildAt(scrollViewForMultiChoice.getChildCount() - 1).getBottom() - scrollViewForMultiChoice.getHeight()) <=2) {
                    if(scrollDownImgViewForMultiChoice.getVisibility() == View.VISIBLE) {
                        scrollDownImgViewForMultiChoice.setVisibility(View.GONE);
                    }
                } else {
                    if(scrollDownImgViewForMultiChoice.getVisibility() == View.GONE) {
                        scrollDownImgViewForMultiChoice.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public void multiSelectionPrompt(PromptItem promptItem) {
        scrollViewForMultiSelection.scrollTo(0, 0);

        // The counter must be zero before the boxes are built, because restoring saved answers
        // below calls setChecked, which fires the listener and counts each restored box.
        checkBoxCounter = 0;
        if (promptItem.getPromptInstruction().equals("")) {
            promptInstructionTxt.setVisibility(View.GONE);
        } else {
            promptInstructionTxt.setText(promptItem.getPromptInstruction());
        }

        optionItemsForMulSel.clear();

        ArrayList optionList = theDb.selectColumns("Option", DbConfig.OptionName, "WHERE PromptID = " + promptItem.getPromptID() + "", "", " order by OptionSeq, OptionID");
        if (optionList.size() > 0) {
            OptionItem[] tempOptionItem = gson.fromJson(gson.toJson(optionList), OptionItem[].class);

            optionItemsForMulSel.addAll(Arrays.asList(tempOptionItem));
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Generated: " + this.getClass().getName() + ":userID:" + Utils.getUserInfoItem(this).getUserID() + ", pakID:" +
                    pakInfo.getPakID() + ", sessionID:" +
                    sessionDefItem.getSessionDefID() + ", sessionInstanceCount: " + sessionInstanceCount +
                    ", (promptID, DBMapList, OptionList): " + promptItem.getPromptID() + ", " + optionList.size() + ", " + optionItemsForMulSel.size()));
        }

        checkBoxes = new CheckBox[optionItemsForMulSel.size()];

        for (int j = 0; j < optionItemsForMulSel.size(); j++) {
            // Checkboxes are built with the application context, while radio buttons use the
            // activity.
            checkBoxes[j] = new CheckBox(getApplicationContext());

            if(pakInfo.getIsRTL() ==1) {
                checkBoxes[j].setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                checkBoxes[j].setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                checkBoxes[j].setGravity(Gravity.RIGHT);
            }

            multiSelectionLinearLayout.addView(checkBoxes[j]);

            checkBoxes[j].setText(optionItemsForMulSel.get(j).getCaption());
            checkBoxes[j].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkBoxCounter++;
                    } else {
                        checkBoxCounter--;
                    }

                    // OK/Skip are enabled only with at least one box checked and at least
                    // RangeLoVal of them. For example, with RangeLoVal 2, one checked box leaves
                    // them disabled and a second enables them.
                    if (checkBoxCounter > 0 && checkBoxCounter >= promptItems.get(Index).getRangeLoVal()) {
                        enableOrDisable_Ok_Skip_B(1);
                    } else {
                        enableOrDisable_Ok_Skip_B(0);
                    }

                    // A ResponseOptionLimit of zero or less means no upper limit. Above zero, a
                    // check that goes past the limit is undone and an alert is shown.
                    if (promptItems.get(Index).getResponseOptionLimit() > 0) {
                        if (checkBoxCounter > promptItems.get(Index).getResponseOptionLimit()) {
                            ((CheckBox) buttonView).setChecked(false);
                            checkBoxCounter--;

                            AlertDialogForAnything.showAlertDialogWhenComplte(PromptViewActivity.this, "Selection Limit", "You cannot select more than " + promptItems.get(Index).getResponseOptionLimit() + " options.", false);
                        }
                    }
                }
            });

            checkBoxes[j].setTypeface(rRFont);
            checkBoxes[j].setTextSize(14);
            checkBoxes[j].setTextColor(Color.parseColor("#909090"));

            // The holo check drawable is looked up by name in the framework resources at runtime.
            int checkMarkDrawableId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");

            checkBoxes[j].setButtonDrawable(checkMarkDrawableId);
        }

        if (!promptItem.getResultVal().equals("")) {
            String[] temp;
            // The saved result is a comma-separated list of option indexes, so "0,2" checks the
            // first and third boxes. The listener is already attached here, so checkBoxCounter
            // ends up matching the restored selection.
            temp = promptItem.getResultVal().split(",");
            for (int k = 0; k < temp.length; k++) {
                checkBoxes[checkInteger(temp[k])].setChecked(true);
            }
            pos = checkInteger(promptItem.getResultVal());
        }
        // This runs after layout like the multi-choice check, but here any overflow at all, even 1
        // px, shows the hint.
        multiSelectionLinearLayout.post(new Runnable() {
            @Override
            public void run() {
                // Show the scroll-down hint only while the options overflow the scroll view
                if((scrollViewForMultiSelection.getChildAt(scrollViewForMultiSelection.getChildCount() - 1).getBottom() - scrollViewForMultiSelection.getHeight()) <=0) {
                    if(scrollDownImgViewForMultiSelection.getVisibility() == View.VISIBLE) {
                        scrollDownImgViewForMultiSelection.setVisibility(View.GONE);
                    }
                } else {
                    if(scrollDownImgViewForMultiSelection.getVisibility() == View.GONE) {
                        scrollDownImgViewForMultiSelection.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    public void numberWheelPrompt(PromptItem promptItem) {
        // The picker is reset before the new bounds are applied, so values from the previous
        // prompt don't carry over.
        numberWheelPicker.reset();
        numberWheelPicker.setMinValue(promptItem.getRangeLoVal());
        numberWheelPicker.setMaxValue(promptItem.getRangeHiVal());
        String value = promptItem.getResultVal();
        if (value == null || value.equals("")) {
            // With no saved value, the wheel starts at the low end of the range, e.g. -5 for a
            // range of -5 to 5.
            numberWheelPicker.setValue(promptItem.getRangeLoVal());
        } else {
            numberWheelPicker.setValue(checkInteger(promptItem.getResultVal()));
        }
    }

    public void numericEntryPrompt(PromptItem promptItem) {
        // With RangeLoVal 1, decimals are allowed: a whole part of empty, "0", or 1 to 12 digits
        // with no leading zero, then optionally "." or "," and up to 4 digits, e.g. "12,5" or
        // "0.1234". Otherwise only the whole part is allowed, so "007" fails both. The empty
        // string matches either form.
        mPattern = Pattern.compile(promptItems.get(Index).getRangeLoVal() == 1 ? "^(0{0,1}|[1-9][0-9]{0,11})((\\.|\\,)([0-9]{0,4})?)?$" : "^(0{0,1}|[1-9][0-9]{0,11})$");

        // This restores the previously entered answer, which may be empty.
        numericEdTxt.setText(promptItem.getResultVal());
    }

}
