/*
 * Binds three annotated views of DeftereYaz. bind() finds each id in the given source through the
 * Finder, casts the view and stores it in the target's field. unbind() clears the same fields so
 * the target no longer holds the views.
 */
package com.lorritia.mobildefter.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.lorritia.mobildefter.R;

public class DeftereYaz$$ViewBinder<T extends DeftereYaz> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.details, "field '_detailsText'");
        target._detailsText = finder.castView(view, R.id.details, "field '_detailsText'");
        view = (View) finder.findRequiredView(source, R.id.btn_save, "field '_saveButton'");
        target._saveButton = finder.castView(view, R.id.btn_save, "field '_saveButton'");
        view = (View) finder.findRequiredView(source, R.id.durum_spinner, "field '_durumSpinner'");
        target._durumSpinner = finder.castView(view, R.id.durum_spinner, "field '_durumSpinner'");
    }

    /**
     * Nulls exactly the three fields bind() sets; _fromCityText and _targetCityText are not bound
     * here and stay untouched.
     */
    @Override public void unbind(T target) {
        target._detailsText = null;
        target._saveButton = null;
        target._durumSpinner = null;
    }
}
