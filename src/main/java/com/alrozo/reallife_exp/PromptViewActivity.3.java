package com.alrozo.reallife_exp;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import com.alrozo.reallife_exp.custom_view.SignedNumberPicker;
import com.alrozo.reallife_exp.customview.FontFitTextView;
import com.alrozo.reallife_exp.customview.RealLifeExpActivity;
import com.alrozo.reallife_exp.model.ConsentItem;
import com.alrozo.reallife_exp.model.OptionItem;
import com.alrozo.reallife_exp.model.PromptItem;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public class PromptViewActivity extends RealLifeExpActivity{

    public Button okBtn, skipB, backB;
    public SeekBar rangeSliderSeekBar;
    public SeekBar ratingScaleSeekBar;
    public TextView rangeSliderAnswer;
    public FontFitTextView ratingScaleAnswer;
    public LinearLayout rangeSliderYourAnswerLLayout, ratingScaleYourAnswerLLayout, rangeSliderAnswerLLayout;
    public LinearLayout ratingScaleAnswerLLayout;
    public RadioGroup optionGroup;
    public CheckBox[] checkBoxes;
    public int Index = 0;
    public int SequenceID = 0;
    public int stepSizeRangeSlider;
    public EditText freeTextEdTxt;
    public SignedNumberPicker numberWheelPicker;

    /**
     * Only optionItems gets a list here. promptItems stays null until it is assigned.
     */
    public ArrayList promptItems, optionItems = new ArrayList();
    public ArrayList optionItemsForMulSel = new ArrayList();

    public ImageButton picOptionalImButton;
    public ImageView picOptionalImView;
    /**
     * Both arrays have three slots, matching the loop in listener(). Each element must be set
     * before listeners are attached.
     */
    public ImageView[] picResponseImageView = new ImageView[3], zoomOverlayimageView = new ImageView[3];

    public DatePicker timeDayDatePick;
    public TimePicker timeDayTimePic;
    public TimePicker amountTimePic;
    public EditText numericEdTxt;
    public ScrollView scrollViewForMultiChoice;
    public ImageView scrollDownImgViewForMultiChoice;
    public ScrollView scrollViewForMultiSelection;
    public ImageView scrollDownImgViewForMultiSelection;

    public EditText consentEditText;
    public CheckBox consentCheckBox;

    //for detecting Back
    public boolean backDetection;

    public int pos = 0;
    public int resultPos = -1;

    //for consent
    public HashMap consentHashMap = new HashMap();
    public HashMap prpImageData;

    public Pattern mPattern = null;

    /**
     * Wires every listener. Each view field must be assigned before this runs, since all of them
     * are used here.
     */
    private void listener() {

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                updatePromptStatus((PromptItem)promptItems.get(Index), Index, promptItems.size() );

                //If Prompt is Consent Prompt then Upadte consent Flag
                if(((PromptItem)promptItems.get(Index)).getPromptType() == 14)
                {
                    // A consent prompt needs an entry in consentHashMap under its prompt ID, or
                    // this line fails.
                    ConsentItem consentItem = (ConsentItem) consentHashMap.get(((PromptItem)promptItems.get(Index)).getPromptID());
                    consentItem.setAgreed(true);
                    consentHashMap.put(((PromptItem)promptItems.get(Index)).getPromptID(), consentItem);
                }

                if (((PromptItem)promptItems.get(Index)).getPromptType() == 4) {

                    SequenceID = Index;

                    // The chosen index is compared as text with the stored result. Only a changed
                    // choice removes the follow-up prompts and inserts new ones.
                    String currOpAsString = String.valueOf(pos);
                    // Read before insertResultVal runs, so the comparison uses the value stored
                    // before this tap.
                    String PreviousVal = ((PromptItem)promptItems.get(Index)).getResultVal();

                    // update results table row with result val
                    insertResultVal();

                    if(!PreviousVal.equals(currOpAsString))
                    {
                        removeExtraPromptIfChangedOption(String.valueOf(((PromptItem)promptItems.get(Index)).getPromptID()));
                        InsertDataIntoTableForMultiChoice();
                    }
                }
                else if(((PromptItem)promptItems.get(Index)).getPromptType() == 8)
                {
                    SequenceID = Index;
                    String currOpAsString = String.valueOf(pos);
                    String PreviousVal = ((PromptItem)promptItems.get(Index)).getResultVal();

                    insertResultVal();
                    if(!PreviousVal.equals(currOpAsString)) {
                    removeExtraPromptIfChangedOption(String.valueOf(((PromptItem) promptItems.get(Index)).getPromptID()));
                    InsertDataIntoTableForMultiChoice();
                    }
                }
                else if(((PromptItem)promptItems.get(Index)).getPromptType() == 13)
                {
                    SequenceID = Index;
                    int i=0;
                    ArrayList multiSelectionoptionIds = new ArrayList();
                    String resultValStr = "";
                    // checkBoxes and optionItemsForMulSel are read with the same index, so the
                    // option list must be at least as long as the box array.
                    while(i < checkBoxes.length)
                    {
                        if(checkBoxes[i].isChecked())
                        {
                            multiSelectionoptionIds.add(((OptionItem)optionItemsForMulSel.get(i)).getOptionID());
                            // The result is the checked indices, each followed by a comma. Boxes 0
                            // and 2 give "0,2,". Any change in that text rebuilds the follow-up
                            // prompts.
                            resultValStr = resultValStr + i + ",";
                        }
                        i++;
                    }

                    String PreviousVal = ((PromptItem)promptItems.get(Index)).getResultVal();
                    ((PromptItem)promptItems.get(Index)).setResultVal(resultValStr);

                    if(!PreviousVal.equals(resultValStr)) {
                        removeExtraPromptIfChangedOption(String.valueOf(((PromptItem) promptItems.get(Index)).getPromptID()));
                        InsertDataIntoTableForMultiSelectionPrompt(multiSelectionoptionIds);
                    }
                }
                else
                    insertResultVal();

                if(Index + 1 < promptItems.size()) {
                    // Index is advanced first, so from here Index - 1 is the prompt just answered.
                    // Its response row and, for type 15, its image data are saved before the next
                    // prompt is shown.
                    SequenceID =++Index;
                    insertDataResposeTable((PromptItem)promptItems.get(Index - 1), false, Index-1);

                    if(((PromptItem)promptItems.get(Index-1)).getPromptType()== 15){
                        savePRPData((PromptItem)promptItems.get(Index-1));
                    }
                    ShowPrompt((PromptItem)promptItems.get(Index));
                }else{
                    // On the last prompt nothing advances. Finishing is handed to
                    // AsyncTaskForLastPromptDealy.
                    new AsyncTaskForLastPromptDealy(false).execute();
                }

            }
        });

        skipB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping asks for confirmation only when an answer is stored and the type is not
                // 9, 10 or 12.
                if( (((PromptItem)promptItems.get(Index)).getResultVal().isEmpty()) || (((PromptItem)promptItems.get(Index)).getPromptType() == 9) || (((PromptItem)promptItems.get(Index)).getPromptType() == 12)||(((PromptItem)promptItems.get(Index)).getPromptType() == 10)) {
                    actionSkipButton();
                }else{
                    showSkipButtonDialog(PromptViewActivity.this,"Caution",
                            "Using Skip will delete your response. To keep your response select Cancel and then OK.", false);
                }
            }
        });

        backB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // For type 15 prompts, going back asks for confirmation only if the image data
                // differs from what was saved.
                if(((PromptItem)promptItems.get(Index)).getPromptType()== 15 ){
                    if(isPRPPromptImageDataChanged((PromptItem)promptItems.get(Index))) {
                        showPromptBackButtonDialog(PromptViewActivity.this, "Caution",
                                "Going back will delete your response. To keep your response, select Cancel and then OK", false);
                    }else{
                        actionBackButton();
                    }

                }else{
                    actionBackButton();
                }
            }

        });

        freeTextEdTxt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                String inputStr = s.toString();

                // Text made only of whitespace counts as empty.
                if (inputStr != null && !inputStr.isEmpty() && !inputStr.trim().isEmpty()) {
                    enableOrDisable_Ok_Skip_B(1);
                } else {
                    enableOrDisable_Ok_Skip_B(0);
                }

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // pos is the checked button's position among the group's children, not its view
                // ID, so it depends on child order.
                pos = optionGroup.indexOfChild(findViewById(checkedId));
                resultPos = 0;
                if(backDetection)
                    backDetection =false;
                enableOrDisable_Ok_Skip_B(1);
            }
        });


        rangeSliderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 1;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                enableOrDisable_Ok_Skip_B(1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                rangeSliderYourAnswerLLayout.setVisibility(View.INVISIBLE);
                rangeSliderAnswerLLayout.setVisibility(View.VISIBLE);
                // The max is set on first touch so the bar's 0..max covers exactly the prompt's
                // range, e.g. 10..50 gives max 40.
                rangeSliderSeekBar.setMax(((PromptItem)promptItems.get(Index)).getRangeHiVal() - ((PromptItem)promptItems.get(Index)).getRangeLoVal());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser)
            {
                // A step of 0 would divide by zero on the next line, so it is treated as 1.
                if(stepSizeRangeSlider == 0) {
                    stepSizeRangeSlider = 1;
                }
                progress = progressValue;
                // Integer division snaps the value down to a multiple of the step before it is
                // scaled back. With step 5, progress 7 gives 7/5 = 1, so 5, and 9 also gives 5.
                progress = Math.round(progress/stepSizeRangeSlider);
                progress = progress*stepSizeRangeSlider;
                // Setting the snapped value calls this listener again, but a multiple of the step
                // comes back unchanged, so the calls stop after one round.
                seekBar.setProgress(progress);
                int progressValueRS = progress;

                // The bar runs from 0 to hi-lo, so the low bound is added back for display. With
                // lo 10, hi 50 and progress 25 the answer shown is 35.
                progressValueRS = progressValueRS + ((PromptItem)promptItems.get(Index)).getRangeLoVal();
                rangeSliderAnswer.setText(String.valueOf(progressValueRS));
            }
        });


        ratingScaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progress = 0;
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                enableOrDisable_Ok_Skip_B(1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                ratingScaleYourAnswerLLayout.setVisibility(View.INVISIBLE);
                ratingScaleAnswerLLayout.setVisibility(View.VISIBLE);
                // One bar step per option, so progress is always an option index.
                ratingScaleSeekBar.setMax(optionItems.size()-1);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser)
            {
                progress = progressValue;

                int length = optionItems.size();
                // Progress can pass the last index if the max was not yet set by a touch, so it is
                // clamped before indexing optionItems.
                if(progressValue >= length)
                {
                    progressValue = optionItems.size()-1;
                    progress = progressValue;

                }

                seekBar.setProgress(progressValue);
                progress = progressValue;
                pos = progressValue;

                ratingScaleAnswer.setTextSize(16f);

                ratingScaleAnswer.setText(((OptionItem)optionItems.get(progressValue)).getCaption().toString());
            }
        });

        picOptionalImButton.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View arg0) {
                enableOrDisable_Ok_Skip_B(1);
                Intent intent = new Intent(PromptViewActivity.this, PopUpImageViewForPRPActivity.class);
                intent.putExtra("PromptType", 10);
                byte[] jpegByteArray = new byte[0];
                Bitmap photoBitmap;

                // Assumes the view holds a BitmapDrawable. If it has no bitmap, an empty byte
                // array is passed on.
                photoBitmap = ((BitmapDrawable) (picOptionalImView.getDrawable())).getBitmap();
                if(photoBitmap != null){
                    ByteArrayOutputStream jpegByteArrayOutputStream = new ByteArrayOutputStream();
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegByteArrayOutputStream);
                    jpegByteArray = jpegByteArrayOutputStream.toByteArray();
                }

                // The JPEG bytes are handed over through a static field, not as an Intent extra.
                PopUpImageViewForPRPActivity.jpegByteArray = jpegByteArray;
                startActivity(intent);
            }
        });


        timeDayDatePick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableOrDisable_Ok_Skip_B(1);
            }
    });

        timeDayTimePic.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                enableOrDisable_Ok_Skip_B(1);
            }
        });


        amountTimePic.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                enableOrDisable_Ok_Skip_B(1);
            }
        });

        numberWheelPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                enableOrDisable_Ok_Skip_B(1);
            }
        });

        numericEdTxt.addTextChangedListener(new TextWatcher() {
            private String beforeValue = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The text before each edit is kept so an edit that fails the pattern can be
                // undone.
                beforeValue = numericEdTxt.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                String editTextString = s.toString();
                int cursurPos = numericEdTxt.getSelectionEnd();
                try {
                    if (!isValid(editTextString))
                        throw new Exception();

                } catch (Exception e) {
                    // Restoring the old text calls afterTextChanged again with that text.
                    numericEdTxt.setText(beforeValue);
                    try {
                        // Moves the cursor back one place to where it was before the rejected
                        // character. A position that does not exist throws, and that is ignored.
                        numericEdTxt.setSelection(cursurPos - 1);
                    } catch (Exception exception) {
                    }
                }
                if (editTextString != null && !editTextString.isEmpty()) {
                    enableOrDisable_Ok_Skip_B(1);
                } else {
                    enableOrDisable_Ok_Skip_B(0);
                }
            }

            private boolean isValid(CharSequence s)
            {
                // With no pattern, any input is accepted. With one, the whole text must match, not
                // just a part of it.
                if (mPattern == null)
                    return true;

                if (mPattern.matcher(s).matches())
                {
                    return true;
                } else
                {
                    return false;
                }
            }
        });

        scrollViewForMultiChoice.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrolly = scrollViewForMultiChoice.getScrollY();
                // The scroll-down hint is hidden once the list moves more than 5 pixels. Nothing
                // here shows it again.
                if (scrolly > 5) {
                    if(scrollDownImgViewForMultiChoice.getVisibility() == View.VISIBLE){
                        scrollDownImgViewForMultiChoice.setVisibility(View.GONE);
                    }
                }
            }
        });

        scrollViewForMultiSelection.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int scrolly = scrollViewForMultiSelection.getScrollY();
                if (scrolly > 5) {
                    if(scrollDownImgViewForMultiSelection.getVisibility() == View.VISIBLE){
                        scrollDownImgViewForMultiSelection.setVisibility(View.GONE);
                    }
                }
            }
        });

        consentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                ConsentItem consentItemTemp = (ConsentItem) consentHashMap.get(((PromptItem)promptItems.get(Index)).getPromptID());

                // A checked box enables OK when no name is requested (0), or when a name is
                // requested (1) and the name field is not blank. Any other value keeps OK
                // disabled.
                if(isChecked && (((ConsentItem) consentHashMap.get(((PromptItem)promptItems.get(Index)).getPromptID())).getRequestParticipantName() == 1) && !consentEditText.getText().toString().trim().isEmpty())
                {
                    enableOrDisable_Ok_Skip_B(1);
                } else if(isChecked && (((ConsentItem) consentHashMap.get(((PromptItem)promptItems.get(Index)).getPromptID())).getRequestParticipantName() == 0))
                {
                    enableOrDisable_Ok_Skip_B(1);
                }else if(!isChecked)
                {
                    enableOrDisable_Ok_Skip_B(0);
                }
                else{
                    enableOrDisable_Ok_Skip_B(0);
                }
            }
        });

        consentEditText.addTextChangedListener(new TextWatcher() {
            private String beforeValue = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                String editTextString = s.toString();
                // Checked again on each edit, so clearing the name disables OK while the box stays
                // checked.
                if(consentCheckBox.isChecked() && (((ConsentItem) consentHashMap.get(((PromptItem)promptItems.get(Index)).getPromptID())).getRequestParticipantName() == 1) && editTextString != null && !editTextString.isEmpty()) {
                    enableOrDisable_Ok_Skip_B(1);
                }else{
                    enableOrDisable_Ok_Skip_B(0);
                }
            }
        });

        // Three image slots. positionNo is a final copy of the loop index for use inside the
        // listeners.
        for(int i=0; i<3;i++){
            final int positionNo = i;
            picResponseImageView[i].setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View arg0) {
                    openDialog(positionNo);
                }
            });

            zoomOverlayimageView[i].setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View arg0) {
                    Intent intent = new Intent(PromptViewActivity.this, PopUpImageViewForPRPActivity.class);
                    intent.putExtra("PromptType", 15);//for PRP
                    // prpImageData is looked up by the boxed slot number, so its keys must be
                    // Integer 0 to 2.
                    PopUpImageViewForPRPActivity.jpegByteArray = (byte[]) prpImageData.get(positionNo);
                    // The request code is 2000 plus the slot, 2000 to 2002, so the result can be
                    // matched to its slot.
                    startActivityForResult(intent, positionNo + 2000);
                }
            });
        }

    }

}
