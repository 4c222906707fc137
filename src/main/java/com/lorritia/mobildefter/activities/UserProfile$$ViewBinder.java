/*
 * Copies the views of an inflated UserProfile layout into the activity's view fields, and clears
 * those fields again. bind runs one lookup per field, by resource id, and assigns the result
 * straight to the package-visible field on the target. unbind sets the same eighteen fields back
 * to null. The field list here must match the @Bind fields declared in UserProfile: a field that
 * is added there, or whose type changes, needs a matching lookup and cast here.
 */
package com.lorritia.mobildefter.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorritia.mobildefter.R;

public class UserProfile$$ViewBinder<T extends com.lorritia.mobildefter.activities.UserProfile> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls first finds the view with the given id in source, then casts it to the
   * declared type of the field it fills. findRequiredView is the required variant, so an id
   * missing from the layout fails the bind instead of leaving a null field. The quoted description
   * names the field, so a failure points at the field that caused it. The target's layout must
   * already be inflated when this runs.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userPhone, "field '_userPhone'");
    target._userPhone = finder.castView(view, R.id.userPhone, "field '_userPhone'");
    view = finder.findRequiredView(source, R.id.userMail, "field '_userMail'");
    target._userMail = finder.castView(view, R.id.userMail, "field '_userMail'");
    view = finder.findRequiredView(source, R.id.userFirmName, "field '_userFirmName'");
    target._userFirmName = finder.castView(view, R.id.userFirmName, "field '_userFirmName'");
    view = finder.findRequiredView(source, R.id.editUserPhone, "field '_editUserPhone'");
    target._editUserPhone = finder.castView(view, R.id.editUserPhone, "field '_editUserPhone'");
    view = finder.findRequiredView(source, R.id.editUserMail, "field '_editUserMail'");
    target._editUserMail = finder.castView(view, R.id.editUserMail, "field '_editUserMail'");
    view = finder.findRequiredView(source, R.id.editUserFirmName, "field '_editUserFirmName'");
    target._editUserFirmName = finder.castView(view, R.id.editUserFirmName, "field '_editUserFirmName'");
    view = finder.findRequiredView(source, R.id.editPhoneBtn, "field '_editPhoneBtn'");
    target._editPhoneBtn = finder.castView(view, R.id.editPhoneBtn, "field '_editPhoneBtn'");
    view = finder.findRequiredView(source, R.id.editMailBtn, "field '_editMailBtn'");
    target._editMailBtn = finder.castView(view, R.id.editMailBtn, "field '_editMailBtn'");
    view = finder.findRequiredView(source, R.id.editFirmBtn, "field '_editFirmBtn'");
    target._editFirmBtn = finder.castView(view, R.id.editFirmBtn, "field '_editFirmBtn'");
    view = finder.findRequiredView(source, R.id.savePhoneBtn, "field '_savePhoneBtn'");
    target._savePhoneBtn = finder.castView(view, R.id.savePhoneBtn, "field '_savePhoneBtn'");
    view = finder.findRequiredView(source, R.id.saveMailBtn, "field '_saveMailBtn'");
    target._saveMailBtn = finder.castView(view, R.id.saveMailBtn, "field '_saveMailBtn'");
    view = finder.findRequiredView(source, R.id.saveFirmBtn, "field '_saveFirmBtn'");
    target._saveFirmBtn = finder.castView(view, R.id.saveFirmBtn, "field '_saveFirmBtn'");
    view = finder.findRequiredView(source, R.id.phoneLayout, "field '_phoneLayout'");
    target._phoneLayout = finder.castView(view, R.id.phoneLayout, "field '_phoneLayout'");
    view = finder.findRequiredView(source, R.id.editPhoneLayout, "field '_editPhoneLayout'");
    target._editPhoneLayout = finder.castView(view, R.id.editPhoneLayout, "field '_editPhoneLayout'");
    view = finder.findRequiredView(source, R.id.mailLayout, "field '_mailLayout'");
    target._mailLayout = finder.castView(view, R.id.mailLayout, "field '_mailLayout'");
    view = finder.findRequiredView(source, R.id.editMailLayout, "field '_editMailLayout'");
    target._editMailLayout = finder.castView(view, R.id.editMailLayout, "field '_editMailLayout'");
    view = finder.findRequiredView(source, R.id.firmLayout, "field '_firmLayout'");
    target._firmLayout = finder.castView(view, R.id.firmLayout, "field '_firmLayout'");
    view = finder.findRequiredView(source, R.id.editFirmLayout, "field '_editFirmLayout'");
    target._editFirmLayout = finder.castView(view, R.id.editFirmLayout, "field '_editFirmLayout'");
  }

  /**
   * Nulls every field that bind filled, in the same order, so the target keeps no references to
   * views after unbinding. Any new field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target._userPhone = null;
    target._userMail = null;
    target._userFirmName = null;
    target._editUserPhone = null;
    target._editUserMail = null;
    target._editUserFirmName = null;
    target._editPhoneBtn = null;
    target._editMailBtn = null;
    target._editFirmBtn = null;
    target._savePhoneBtn = null;
    target._saveMailBtn = null;
    target._saveFirmBtn = null;
    target._phoneLayout = null;
    target._editPhoneLayout = null;
    target._mailLayout = null;
    target._editMailLayout = null;
    target._firmLayout = null;
    target._editFirmLayout = null;
  }
}
