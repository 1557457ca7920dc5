/*
 * Collects a user's bank account details, looks up branch data from the IFSC code, and saves the
 * result both on the server and in local preferences. onCreateView inflates the layout, then
 * initUI pre-fills the fields from MySP, sets up the listeners and installs a watcher on the IFSC
 * field. When that field holds exactly 11 characters, the presenter's bankDetails lookup runs.
 * onBankDetailsSuccess then fills and locks the bank, branch, city and MICR fields, and
 * onBankDetailsError shakes the IFSC field. The registration button runs validateInputs and passes
 * all eight values to updateBankDetails. On a "success" reply the values go back into MySP, the
 * dashboard handler is signalled and the fragment pops itself off the back stack.
 */
package com.garlaren.acquisition.view.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.garlaren.acquisition.R
import com.garlaren.acquisition.interfaces.bank_details.BankDetailsPresenterImpl
import com.garlaren.acquisition.interfaces.bank_details.IBankDetailsPresenter
import com.garlaren.acquisition.interfaces.bank_details.IBankDetailsView
import com.garlaren.acquisition.model.bank_details.BankDetailsModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.update_bank_details.UpdateBankDetails
import com.garlaren.acquisition.utils.ACU.ACC_HOLDER_NAME
import com.garlaren.acquisition.utils.ACU.ACC_NO
import com.garlaren.acquisition.utils.ACU.ACC_TYPE
import com.garlaren.acquisition.utils.ACU.BANK_NAME
import com.garlaren.acquisition.utils.ACU.BRANCH_CITY
import com.garlaren.acquisition.utils.ACU.BRANCH_NAME
import com.garlaren.acquisition.utils.ACU.IFSC_CODE
import com.garlaren.acquisition.utils.ACU.MICR_CODE
import com.garlaren.acquisition.utils.ACU.MySP
import com.garlaren.acquisition.utils.LTU
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.utils.VU
import com.garlaren.acquisition.view.activity.MainDashboard

/**
 * Acts as the presenter's view, receiving its four callbacks, and as the click listener for the
 * back arrow and the registration button; the presenter is built with a reference back to this
 * fragment.
 */
class BankDetailsFragment : Fragment(), View.OnClickListener, IBankDetailsView {
    private var TAG = BankDetailsFragment::class.java.simpleName
    /**
     * Created in initUI, so it is null until onCreateView has run; the IFSC watcher and the click
     * handler both depend on it.
     */
    private var mIBankDetailsPresenter: IBankDetailsPresenter? = null
    private var adapter: ArrayAdapter<CharSequence>? = null
    private var str_villages = ""
    private var str_village_id = ""
    private var str_taluka_id = ""
    /**
     * Set from context in initUI; later calls use it with !!, so they assume the fragment is still
     * attached.
     */
    internal var mContext: Context? = null

    /**
     * Assigned in onCreateView before initUI runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var rootView: View

    companion object {
        /**
         * Takes no arguments and attaches no Bundle, so every starting value comes from MySP in
         * initUI.
         */
        fun newInstance(): BankDetailsFragment {
            val fragment = BankDetailsFragment()
            return fragment
        }
    }
    /**
     * Unchecks each item of the activity's nav_view menu so no drawer entry stays highlighted on
     * this screen; any exception, such as a missing nav_view, is printed and the fragment still
     * opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // The size is read once, but the loop below looks up nav_view again for each item.
            val menuSize = activity!!.findViewById<NavigationView>(R.id.nav_view).menu.size()
            for (i in 0 until menuSize) {
                activity!!.findViewById<NavigationView>(R.id.nav_view).menu.getItem(i).isChecked = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_bank_details, container, false)
        // Must follow the inflate, since initUI and every callback find their views through
        // rootView.
        initUI()
        return rootView
    }

    /**
     * Builds the presenter, wires the two click targets, fills the spinner, restores saved values
     * and only then adds the IFSC watcher.
     */
    fun initUI() {
        mContext = context
        mIBankDetailsPresenter = BankDetailsPresenterImpl(this)

        val mTxtToolbarBack = rootView.findViewById(R.id.fragment_bank_details_img_toolbar_back) as ImageView
        mTxtToolbarBack.setOnClickListener(this)

        val mBtnRegistration = rootView.findViewById(R.id.fragment_bank_details_txt_registration) as TextView
        mBtnRegistration.setOnClickListener(this)

        // The adapter has to be in place before setSelection(1) below; with no items there would
        // be nothing to select.
        setSpinnerAdapter()

        // All seven restores share one try, so an exception stops the remaining fields from being
        // filled, but the watcher below is still installed. Each read falls back to an empty value
        // when the key was never saved.
        try {
            rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_account_number).setText(
                MySP.getSPString(
                    mContext,
                    ACC_NO,
                    ""
                )
            )
            rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_account_holder_name).setText(
                MySP.getSPString(
                    mContext,
                    ACC_HOLDER_NAME,
                    ""
                )
            )
            // The saved ACC_TYPE is not restored; position 1 is selected every time, which is past
            // the position 0 that validateInputs rejects.
            rootView.findViewById<Spinner>(R.id.fragment_bank_details_sp_account_type).setSelection(1)
            rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_ifsc_code).setText(
                MySP.getSPString(
                    mContext,
                    IFSC_CODE,
                    ""
                )
            )
            rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_bank_name).setText(
                MySP.getSPString(
                    mContext,
                    BANK_NAME,
                    ""
                )
            )
            rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_micr_code).setText(
                MySP.getSPString(
                    mContext,
                    MICR_CODE,
                    ""
                )
            )
            rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_branch_name).setText(
                MySP.getSPString(
                    mContext,
                    BRANCH_NAME,
                    ""
                )
            )
            rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_branch_city).setText(
                MySP.getSPString(
                    mContext,
                    BRANCH_CITY,
                    ""
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A complete IFSC code has 11 characters; look up the bank details once it is entered
        rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_ifsc_code)
            .addTextChangedListener(object : TextWatcher {
                // The watcher is added after the restore above, so the restored IFSC code does not
                // trigger a lookup. Afterwards, any edit that leaves exactly 11 characters sends a
                // request; for example, typing the 11th character, or deleting a 12th one.
                override fun afterTextChanged(s: Editable) {
                    if (s.length == 11) {
                        // Reads the text back from the field rather than from s; both hold the
                        // same content at this point.
                        mIBankDetailsPresenter!!.bankDetails(rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_ifsc_code).getText().toString())
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_bank_details_img_toolbar_back -> {
                // The keyboard is hidden before the pop, while the fragment is still attached.
                Utils.hideKeyboard(mContext!!)

                // fragmentManager is null once the fragment is detached; in that case the click
                // only hides the keyboard.
                if (fragmentManager != null) {
                    fragmentManager!!.popBackStack()
                }
            }

            R.id.fragment_bank_details_txt_registration ->

                //registration
                if (validateInputs()) {
                    // If the presenter was never created, nothing is sent, but the log line below
                    // still runs.
                    if (mIBankDetailsPresenter != null) {
                        // The values are passed to updateBankDetails by position, so their order
                        // here must match the presenter's parameter order.
                        val accNo = requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_account_number).getText()
                            .toString()
                        val accHolder =
                            requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_account_holder_name).getText()
                                .toString()
                        // The spinner's display text is sent, not its index; the same text is
                        // later stored under ACC_TYPE.
                        val accType = requireView().findViewById<Spinner>(R.id.fragment_bank_details_sp_account_type).selectedItem.toString()
                        val ifscCode =
                            requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_ifsc_code).getText().toString()
                        val bankName =
                            requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_bank_name).getText().toString()
                        val micrCode =
                            requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_micr_code).getText().toString()
                        val branchName =
                            requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_branch_name).getText().toString()
                        val branchCity =
                            requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_branch_city).getText().toString()
                        // The outcome comes back through onUpdateBankDetailsSuccess or
                        // onUpdateBankDetailsError.
                        mIBankDetailsPresenter!!.updateBankDetails(
                            accNo,
                            accHolder,
                            accType,
                            ifscCode,
                            bankName,
                            micrCode,
                            branchName,
                            branchCity
                        )
                    }
                    LTU.LE("ELSE OF UPDATE BUTTON CLICK", "BUTTON CLICKED")
                }
        }

    }

    /**
     * Checks the fields in a fixed order and returns false at the first failure, so only one
     * message and one shake are shown at a time. Bank name, MICR, branch name and city are not
     * checked here.
     */
    private fun validateInputs(): Boolean {
        // One loaded animation is shared by whichever field fails.
        val animShake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
        val mAccountNumberEt = rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_account_number)
        if (VU.isEmpty(mAccountNumberEt)) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.msg_empty_account_number))
            mAccountNumberEt.startAnimation(animShake)
            mAccountNumberEt.setHintTextColor(resources.getColor(R.color.colorAccentRed))
            return false
        } else if (mAccountNumberEt.length() < 6 || mAccountNumberEt.length() > 18) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.msg_invalid_account_number))
            mAccountNumberEt.startAnimation(animShake)
            mAccountNumberEt.setHintTextColor(resources.getColor(R.color.colorAccentRed))
            return false
        }

        val mFullNameEt = rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_account_holder_name)
        if (VU.isEmpty(mFullNameEt)) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.msg_empty_account_holder_name))
            mFullNameEt.startAnimation(animShake)
            mFullNameEt.setHintTextColor(resources.getColor(R.color.colorAccentRed))
            return false
        }

        var spAccountType = rootView.findViewById<Spinner>(R.id.fragment_bank_details_sp_account_type)
        // Position 0 is treated as "no choice made" and is refused.
        if (spAccountType.selectedItemPosition == 0) {
            LTU.TOAST_L(mContext!!, mContext!!.resources.getString(R.string.invalid_acc_type))
            spAccountType.startAnimation(animShake)
            return false
        }

        var mIfscEt = rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_ifsc_code)

        if (VU.isEmpty(mIfscEt)) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.msg_empty_ifsc_code))
            mIfscEt.startAnimation(animShake)
            mIfscEt.setHintTextColor(resources.getColor(R.color.colorAccentRed))
            return false
        } else if (mIfscEt.length() < 11) {
            LTU.TIS(mContext, TAG, resources.getString(R.string.msg_invalid_ifsc))
            mIfscEt.startAnimation(animShake)
            mIfscEt.setHintTextColor(resources.getColor(R.color.colorAccentRed))
            return false
        }
        return true
    }

    private fun setSpinnerAdapter() {
        // Items come from the array_account_type_list resource and use the platform's simple
        // spinner layouts.
        adapter = ArrayAdapter.createFromResource(
            mContext!!, R.array.array_account_type_list,
            android.R.layout.simple_spinner_item
        )
        adapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val sp_account_type = rootView.findViewById<Spinner>(R.id.fragment_bank_details_sp_account_type)
        sp_account_type.setAdapter(adapter)
    }

    override fun onUpdateBankDetailsSuccess(requestCode: Int, mUpdateBankDetailsModel: UpdateBankDetails) {
        var result = mUpdateBankDetailsModel.result
        // Kotlin's equals on a nullable String returns false for null, so a missing result takes
        // the else branch instead of throwing.
        if (result?.status.equals("success")) {
            LTU.TOAST_L(mContext, result?.msg)

            // The stored values are read from the fields as they are now, not from the server
            // reply.
            MySP.setSPString(
                mContext,
                ACC_NO,
                requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_account_number).getText().toString()
            )
            MySP.setSPString(
                mContext,
                ACC_HOLDER_NAME,
                requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_account_holder_name).getText()
                    .toString()
            )
            MySP.setSPString(
                mContext,
                ACC_TYPE,
                requireView().findViewById<Spinner>(R.id.fragment_bank_details_sp_account_type).selectedItem.toString()
            )
            MySP.setSPString(
                mContext,
                IFSC_CODE,
                requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_ifsc_code).getText().toString()
            )
            MySP.setSPString(
                mContext,
                BANK_NAME,
                requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_bank_name).getText().toString()
            )
            MySP.setSPString(
                mContext,
                MICR_CODE,
                requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_micr_code).getText().toString()
            )
            MySP.setSPString(
                mContext, BRANCH_NAME, requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_branch_name)
                    .getText().toString()
            )
            MySP.setSPString(
                mContext,
                BRANCH_CITY,
                requireView().findViewById<EditText>(R.id.fragment_bank_details_edt_branch_city).getText().toString()
            )

            // Posts an empty message with what = 3 to MainDashboard's shared handler, which does
            // the work.
            MainDashboard.handlerRefresh.sendEmptyMessage(3)

            Utils.hideKeyboard(mContext!!)

            if (fragmentManager != null) {
                fragmentManager!!.popBackStack()
            }

        } else {
            // Shows the server's message, which may be null when result is missing.
            LTU.TOAST_L(mContext, result?.msg)
        }
    }

    /**
     * Only a toast is shown; the fields keep their contents so the user can edit them and submit
     * again.
     */
    override fun onUpdateBankDetailsError(requestCode: Int, errorModel: ErrorModel) {
        var result = errorModel.result
        LTU.TOAST_L(mContext, result?.msg)
    }

    /**
     * Copies BANK, BRANCH, CITY and MICR from the lookup reply into their fields and disables
     * them, so these fields are filled from the lookup. The try catches failures such as a reply
     * whose view lookups throw.
     */
    override fun onBankDetailsSuccess(requestCode: Int, mRegistrationModel: BankDetailsModel) {
        try {

            LTU.LE(TAG, "" + mRegistrationModel.BANK)

            rootView.findViewById<TextView>(R.id.fragment_bank_details_edt_bank_name)!!
                .setText(mRegistrationModel.BANK)
            rootView.findViewById<TextView>(R.id.fragment_bank_details_edt_branch_name)!!
                .setText(mRegistrationModel.BRANCH)
            rootView.findViewById<TextView>(R.id.fragment_bank_details_edt_branch_city)!!
                .setText(mRegistrationModel.CITY)
            rootView.findViewById<TextView>(R.id.fragment_bank_details_edt_micr_code)!!
                .setText(mRegistrationModel.MICR)
            // Nothing in this class enables these fields again. A later lookup for another code
            // can still overwrite them, because setText works on disabled views.
            rootView.findViewById<TextView>(R.id.fragment_bank_details_edt_bank_name)!!.isEnabled = false
            rootView.findViewById<TextView>(R.id.fragment_bank_details_edt_branch_name)!!.isEnabled = false
            if (!rootView.findViewById<TextView>(R.id.fragment_bank_details_edt_branch_city)!!.equals("")) {
                if (!rootView.findViewById<TextView>(R.id.fragment_bank_details_edt_branch_city)!!.equals(null)) {
                    rootView.findViewById<TextView>(R.id.fragment_bank_details_edt_branch_city)!!.isEnabled = false
                }
            }
            rootView.findViewById<TextView>(R.id.fragment_bank_details_edt_micr_code)!!.isEnabled = false

            // The keyboard is closed once the lookup has filled the form.
            Utils.hideKeyboard(mContext!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A failed lookup leaves any fields filled by an earlier successful lookup as they were.
     */
    override fun onBankDetailsError(requestCode: Int, errorModel: ErrorModel) {
        try {

            val animShake = AnimationUtils.loadAnimation(mContext, R.anim.shake)
            LTU.LE(TAG, "error:" + errorModel)
            // Shows the same message that validateInputs uses for an IFSC code that is too short.
            LTU.TIS(mContext, TAG, resources.getString(R.string.msg_invalid_ifsc))
            var mIfscEt = rootView.findViewById<EditText>(R.id.fragment_bank_details_edt_ifsc_code)
            mIfscEt.startAnimation(animShake)
            mIfscEt.setHintTextColor(resources.getColor(R.color.colorAccentRed))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
