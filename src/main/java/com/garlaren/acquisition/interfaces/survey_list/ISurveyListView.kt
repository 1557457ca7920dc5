/*
 * Callbacks through which a presenter hands the survey list screen either a parsed server reply or
 * an error model, each tagged with the id of the request that produced it.
 */
package com.garlaren.acquisition.interfaces.survey_list

import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.notification_list.NotificationListModel
import com.garlaren.acquisition.model.schedule_date.ScheduleDateModel

interface ISurveyListView {
    fun onSurveyListSuccess(tagId: Int, mSurveyListModel: NotificationListModel)

    fun onSurveyListError(tagId: Int, mErrorModel: ErrorModel)

    fun onDateSelectedSuccess(tagId: Int, mScheduleDateModel: ScheduleDateModel)

    fun onDateSelectedError(tagId: Int, mErrorModel: ErrorModel)
}
