/*
 * Sends a survey date-scheduling request and turns the asynchronous replies into calls on the
 * survey list view. updateScheduleDate checks connectivity, shows progress and posts form fields
 * through AsyncInteractor, passing this object as the listener. AsyncInteractor later calls
 * onRequestCompletion or onRequestCompletionError with the request tag. Those methods stop
 * progress, parse the JSON with Gson and forward the model to the view method for that tag. The
 * survey list tag is handled on the reply side, although no method here sends that request.
 */
package com.garlaren.acquisition.interfaces.survey_list

import com.google.gson.Gson
import com.garlaren.acquisition.async.AsyncInteractor
import com.garlaren.acquisition.async.OnRequestListener
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.notification_list.NotificationListModel
import com.garlaren.acquisition.model.schedule_date.ScheduleDateModel
import com.garlaren.acquisition.utils.ACU
import com.garlaren.acquisition.utils.AppConstants
import com.garlaren.acquisition.utils.DTU
import com.garlaren.acquisition.utils.NetworkStatus
import com.garlaren.acquisition.utils.Utils
import com.garlaren.acquisition.view.fragments.SurveyListFragment

class SurveyListPresenterImpl(private val mISurveyListView: ISurveyListView) : OnRequestListener, ISurveyListPresenter {
    private var TAG = SurveyListPresenterImpl::class.java.simpleName
    /**
     * The view passed in must be a SurveyListFragment. The cast runs at construction and throws
     * for any other ISurveyListView, and the fragment's context is then used for progress, toasts
     * and the language setting.
     */
    private val mSurveyListFragment: SurveyListFragment = mISurveyListView as SurveyListFragment
    private val mAsyncInteractor: AsyncInteractor = AsyncInteractor()
    private var mErrorModel: ErrorModel? = null

    /**
     * Only the two tags below are handled; for any other tag nothing happens, including no
     * stopProgress call.
     */
    override fun onRequestCompletion(tagId: Int, responseJson: String) {
        if (tagId == AppConstants.TAG_ID_SURVEY_LIST) {

            Utils.stopProgress(mSurveyListFragment.context)
            // Gson maps the response JSON onto NotificationListModel; a malformed body throws
            // here, after progress has already been stopped.
            val mNotificationListModel = Gson().fromJson(responseJson, NotificationListModel::class.java)
            mISurveyListView.onSurveyListSuccess(tagId, mNotificationListModel)

        } else if (tagId == AppConstants.TAG_ID_SCHEDULE_DATE) {

            Utils.stopProgress(mSurveyListFragment.context)
            val mScheduleDateModel = Gson().fromJson(responseJson, ScheduleDateModel::class.java)
            mISurveyListView.onDateSelectedSuccess(tagId, mScheduleDateModel)

        }
    }

    override fun onRequestCompletionError(tagId: Int, error: String) {

        if (tagId == AppConstants.TAG_ID_SURVEY_LIST) {

            Utils.stopProgress(mSurveyListFragment.context)
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mISurveyListView.onSurveyListError(tagId, mErrorModel!!)
            Utils.stopProgress(mSurveyListFragment.context)

        } else if (tagId == AppConstants.TAG_ID_SCHEDULE_DATE) {

            Utils.stopProgress(mSurveyListFragment.context)
            mErrorModel = Gson().fromJson(error, ErrorModel::class.java)
            mISurveyListView.onDateSelectedError(tagId, mErrorModel!!)
            Utils.stopProgress(mSurveyListFragment.context)

        }

    }

    override fun updateScheduleDate(scheme_id: String, benf_id: String, date: String, time: String, is_survey: String) {
        if (NetworkStatus.checkNetworkStatus(mSurveyListFragment.mContext!!)) {

            Utils.showProgress(mSurveyListFragment.mContext!!)

            val mMap: HashMap<String, String> = HashMap()
            mMap["scheme_id"] = scheme_id
            mMap["benf_id"] = benf_id
            mMap["date"] = date
            // Only the time is converted, through DTU.convertTo24HoursFormat; date and the other
            // fields are sent exactly as given.
            mMap["time"] = DTU.convertTo24HoursFormat(time)
            mMap["is_survey"] = is_survey
            // Language comes from ACU.MySP.getSPString under ACU.SELECTED_LOCALE, with "en" passed
            // as the fallback.
            mMap["language"] = ACU.MySP.getSPString(mSurveyListFragment.mContext!!, ACU.SELECTED_LOCALE, "en")

            mAsyncInteractor.validateCredentialsAsync(this, AppConstants.methodPost, AppConstants.TAG_ID_SCHEDULE_DATE,
                    AppConstants.URL.SCHEDULE_DATE.url, mMap)

        } else {
            // When offline, no request is made and no view callback fires; the user only sees this
            // toast.
            Utils.showToast(mSurveyListFragment.mContext!!, "Please connect to internet")
        }
    }
}
