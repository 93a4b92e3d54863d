/*
 * A ClickableSpan whose onClick does nothing when tapped.
 */
package com.alrozo.reallife_exp.view.adapter;

import android.text.style.ClickableSpan;
import android.view.View;

class NoOpClickableSpan extends ClickableSpan{
    @Override
    public void onClick(View widget) {

    }
}
