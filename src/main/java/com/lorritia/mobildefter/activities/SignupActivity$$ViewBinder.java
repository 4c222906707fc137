/*
 * Connects SignupActivity's annotated view fields to the views in its layout, and later
 * disconnects them. bind looks up each id through the finder and casts the view to the field's
 * type. A missing or wrongly typed view therefore fails at bind time, and the quoted field name
 * appears in the error. unbind sets every field back to null. Because the fields are assigned
 * directly, they must stay non-private in SignupActivity.
 */
package com.lorritia.mobildefter.activities;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritia.mobildefter.R;

public class SignupActivity$$ViewBinder<T extends com.lorritia.mobildefter.activities.SignupActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Reached through ButterKnife.bind(this) in SignupActivity.onCreate, which runs after
   * setContentView so the ids can be found in the activity's view tree.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_name, "field '_nameText'");
    target._nameText = finder.castView(view, R.id.input_name, "field '_nameText'");
    view = finder.findRequiredView(source, R.id.input_phone, "field '_phoneText'");
    target._phoneText = finder.castView(view, R.id.input_phone, "field '_phoneText'");
    view = finder.findRequiredView(source, R.id.input_email, "field '_emailText'");
    target._emailText = finder.castView(view, R.id.input_email, "field '_emailText'");
    view = finder.findRequiredView(source, R.id.input_company, "field '_companyText'");
    target._companyText = finder.castView(view, R.id.input_company, "field '_companyText'");
    view = finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
    target._passwordText = finder.castView(view, R.id.input_password, "field '_passwordText'");
    view = finder.findRequiredView(source, R.id.input_password2, "field '_passwordcontrolText'");
    target._passwordcontrolText = finder.castView(view, R.id.input_password2, "field '_passwordcontrolText'");
    view = finder.findRequiredView(source, R.id.btn_signup, "field '_signupButton'");
    target._signupButton = finder.castView(view, R.id.btn_signup, "field '_signupButton'");
    view = finder.findRequiredView(source, R.id.link_login, "field '_loginLink'");
    target._loginLink = finder.castView(view, R.id.link_login, "field '_loginLink'");
    view = finder.findRequiredView(source, R.id.workerType, "field 'workerTypeSpinner'");
    target.workerTypeSpinner = finder.castView(view, R.id.workerType, "field 'workerTypeSpinner'");
    // The container is bound as a TextInputLayout so that SignupActivity can hide the whole
    // company field, label included, for worker sign-up.
    view = finder.findRequiredView(source, R.id.input_company_container, "field 'textInputLayout'");
    target.textInputLayout = finder.castView(view, R.id.input_company_container, "field 'textInputLayout'");
  }

  /**
   * After this, the fields are null until bind runs again.
   */
  @Override public void unbind(T target) {
    target._nameText = null;
    target._phoneText = null;
    target._emailText = null;
    target._companyText = null;
    target._passwordText = null;
    target._passwordcontrolText = null;
    target._signupButton = null;
    target._loginLink = null;
    target.workerTypeSpinner = null;
    target.textInputLayout = null;
  }
}
