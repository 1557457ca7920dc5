/*
 * Shows a settings screen with two alert switches and a change-password form, and passes that form
 * to a settings presenter. onCreateView inflates the layout and then calls initUI to wire every
 * widget, so rootView and mContext are set before any listener or click handler uses them. Switch
 * changes are written straight back through ACU.MySP under their keys. The Save tap runs
 * validateInputs, checks that the new and confirmation passwords match, and only then calls
 * changePassword on the presenter. The presenter is built with this fragment as its ISettingsView,
 * and the two callbacks at the end report the outcome and pop the screen on success.
 */
package com.garlaren.acquisition.view.fragments

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.interfaces.settings.ISettingsPresenter
import com.garlaren.acquisition.interfaces.settings.ISettingsView
import com.garlaren.acquisition.interfaces.settings.SettingsPresenterImpl
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.settings.SettingsModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.VU

class SettingsFragment : Fragment(), View.OnClickListener, ISettingsView {
    companion object {
        /**
         * Creates a fresh fragment without an arguments bundle.
         */
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
    /**
     * Holds the inflated layout, set in onCreateView; initUI dereferences it with !!, so initUI
     * must not run before inflation.
     */
    private var rootView: View? = null
    /**
     * Captured in initUI and null until then; the switch listeners, the mismatch message and the
     * result callbacks all read it later.
     */
    internal var mContext: Context? = null
    private var TAG = "SettingsFragment"
    /**
     * Created in initUI; onClick uses it with !!, so it relies on the view having been built
     * first.
     */
    private var mISettingsPresenter: ISettingsPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Unchecks every item in the activity's navigation menu so no entry shows as selected
            // while this screen is open. A null activity or a missing nav_view throws here, and
            // the catch only prints it, so fragment creation carries on.
            val size = activity!!.findViewById<NavigationView>(R.id.nav_view).menu.size()
            for (i in 0 until size) {
                activity!!.findViewById<NavigationView>(R.id.nav_view).menu.getItem(i)!!.isChecked = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (arguments != null) {

        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        LTU.LE(TAG, "onStop")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflation must come first because initUI finds every widget through rootView.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false)
        initUI()
        return rootView
    }

    //To initialise UI
    fun initUI() {
        mContext = context
        // This fragment is passed to the presenter as its ISettingsView, which it implements
        // through the two change-password callbacks at the end of the class.
        mISettingsPresenter = SettingsPresenterImpl(this)
        rootView!!.findViewById<TextView>(R.id.fragment_settings_txt_save).setOnClickListener(this)
        rootView!!.findViewById<ImageView>(R.id.fragment_settings_img_toolbar_back).setOnClickListener(this)
        // Each switch is restored from the stored boolean for its key, with false passed as the
        // default. The listeners are attached only afterwards, so setting isChecked here does not
        // write the values back.
        if (ACU.MySP.getSPBoolean(mContext, ACU.MESSAGE_ALERT, false))
            rootView!!.findViewById<Switch>(R.id.fragment_settings_sw_message_alert).isChecked = true
        else
            rootView!!.findViewById<Switch>(R.id.fragment_settings_sw_message_alert).isChecked = false
        if (ACU.MySP.getSPBoolean(mContext, ACU.NOTIFICATION_ALERT, false))
            rootView!!.findViewById<Switch>(R.id.fragment_settings_sw_notification_alert).isChecked = true
        else
            rootView!!.findViewById<Switch>(R.id.fragment_settings_sw_notification_alert).isChecked = false
        // Each toggle stores its new state at once under the same key read above, so the switches
        // need no Save step; Save handles only the password fields.
        rootView!!.findViewById<Switch>(R.id.fragment_settings_sw_message_alert).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    ACU.MySP.setSPBoolean(mContext, ACU.MESSAGE_ALERT, true)
                } else {
                    ACU.MySP.setSPBoolean(mContext, ACU.MESSAGE_ALERT, false)
                }
            }
        })
        rootView!!.findViewById<Switch>(R.id.fragment_settings_sw_notification_alert).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    ACU.MySP.setSPBoolean(mContext, ACU.NOTIFICATION_ALERT, true)
                } else {
                    ACU.MySP.setSPBoolean(mContext, ACU.NOTIFICATION_ALERT, false)
                }
            }
        })


        // Tapping the right-hand compound drawable toggles the field between masked and visible
        // input and swaps the icon to match.
        rootView?.findViewById<EditText>(R.id.fragment_settings_edt_old_password)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                // Index 2 of getCompoundDrawables() is the right drawable, in the order left, top,
                // right, bottom.
                val DRAWABLE_RIGHT = 2
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release counts as an icon tap when its x is at or past the field's right
                    // edge minus the icon width; for example, a right edge of 900 and a width of
                    // 60 accept any x of 840 or more.
                    if (event.getRawX() >= (requireView().findViewById<EditText>(R.id.fragment_settings_edt_old_password).getRight() - requireView().findViewById<EditText>(R.id.fragment_settings_edt_old_password).getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // If the field is currently visible, it is masked again and given the view
                        // icon; otherwise it is revealed and given the hide icon.
                        if (requireView().findViewById<EditText>(R.id.fragment_settings_edt_old_password).inputType.equals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_old_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_old_password).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.password_view, 0)
                        } else {
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_old_password).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_old_password).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.password_hide, 0)
                        }
                        // Returning true consumes the icon tap so the EditText does not also act
                        // on it; every other touch returns false and reaches the field as usual.
                        return true
                    }
                }
                return false
            }
        })

        // Same icon toggle as the old-password field, applied to the new-password field.
        rootView?.findViewById<EditText>(R.id.fragment_settings_edt_new_password)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val DRAWABLE_RIGHT = 2
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password).getRight() - requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password).getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if (requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password).inputType.equals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.password_view, 0)
                        } else {
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.password_hide, 0)
                        }
                        return true
                    }
                }
                return false
            }
        })
        // Same icon toggle again, for the confirmation field.
        rootView?.findViewById<EditText>(R.id.fragment_settings_edt_confirm_password)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val DRAWABLE_RIGHT = 2
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (requireView().findViewById<EditText>(R.id.fragment_settings_edt_confirm_password).getRight() - requireView().findViewById<EditText>(R.id.fragment_settings_edt_confirm_password).getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if (requireView().findViewById<EditText>(R.id.fragment_settings_edt_confirm_password).inputType.equals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_confirm_password).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_confirm_password).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.password_view, 0)
                        } else {
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_confirm_password).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            requireView().findViewById<EditText>(R.id.fragment_settings_edt_confirm_password).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.password_hide, 0)
                        }
                        return true
                    }
                }
                return false
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fragment_settings_img_toolbar_back -> {
                // The back arrow pops the fragment back stack.
                fragmentManager!!.popBackStack()
            }
            R.id.fragment_settings_txt_save -> {
                // Save goes ahead only when all three fields are non-empty. The new and
                // confirmation texts must then be exactly equal before the old and new passwords
                // go to the presenter; otherwise the mismatch string is shown instead.
                if (validateInputs()) {
                    if (requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password).text.toString() == requireView().findViewById<EditText>(R.id.fragment_settings_edt_confirm_password).text.toString())
                        mISettingsPresenter!!.changePassword(requireView().findViewById<EditText>(R.id.fragment_settings_edt_old_password).text.toString(), requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password).text.toString())
                    else
                        LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.str_err_confirm_password_mismatch))
                }
            }
        }
    }

    private fun validateInputs(): Boolean {
        // One shake animation is loaded per call and reused by whichever field fails.
        var shake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
        // Fields are checked in the order old, new, confirm, and the first empty one ends
        // validation, so only one error appears per tap. For example, with old and confirm both
        // empty, only the old field shakes.
        if (VU.isEmpty(requireView().findViewById<EditText>(R.id.fragment_settings_edt_old_password))) {
            var validationFor = resources.getString(R.string.str_err_old_password);
            LTU.TIS(mContext, TAG, validationFor)
            requireView().findViewById<EditText>(R.id.fragment_settings_edt_old_password).startAnimation(shake)
            // An empty field displays its hint, so turning the hint red marks the field that needs
            // input.
            requireView().findViewById<EditText>(R.id.fragment_settings_edt_old_password).setHintTextColor(resources.getColor(R.color.text_red_color))
            return false
        }
        if (VU.isEmpty(requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password))) {
            var validationFor = resources.getString(R.string.str_err_new_password);
            LTU.TIS(mContext, TAG, validationFor)
            requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password).startAnimation(shake)
            requireView().findViewById<EditText>(R.id.fragment_settings_edt_new_password).setHintTextColor(resources.getColor(R.color.text_red_color))
            return false
        }
        if (VU.isEmpty(requireView().findViewById<EditText>(R.id.fragment_settings_edt_confirm_password))) {
            var validationFor = resources.getString(R.string.str_err_confirm_password);
            LTU.TIS(mContext, TAG, validationFor)
            requireView().findViewById<EditText>(R.id.fragment_settings_edt_confirm_password).startAnimation(shake)
            requireView().findViewById<EditText>(R.id.fragment_settings_edt_confirm_password).setHintTextColor(resources.getColor(R.color.text_red_color))
            return false
        }
        return true
    }

    override fun onChangePasswordSuccess(statusCode: Int, mSettingsModel: SettingsModel) {
        try {
            // Only a status equal to the string success counts. A null result makes the comparison
            // false and falls to the else branch, which passes result?.msg on, possibly as null.
            if (mSettingsModel.result?.status=="success") {
                LTU.TOAST_L(mContext, mContext!!.resources.getString(R.string.str_password_changed_successfully));
                // The screen is left only on success, so after a failed attempt the typed values
                // stay for another try.
                fragmentManager!!.popBackStack()
            }
            else
                LTU.TOAST_L(mContext, mSettingsModel.result?.msg)
        } catch (e: Exception) {
            // If the success path throws, for instance at mContext!! when no context is attached,
            // the server message is passed on instead.
            LTU.TOAST_L(mContext, mSettingsModel.result?.msg)
            e.printStackTrace()
        }
    }

    override fun onChangePasswordError(statusCode: Int, mErrorModel: ErrorModel) {
        try {
            // Passes the error model's message on; any exception raised while showing it is
            // printed, not rethrown.
            LTU.TOAST_L(mContext, mErrorModel.result?.msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
