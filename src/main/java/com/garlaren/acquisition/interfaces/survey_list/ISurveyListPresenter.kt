/*
 * Declares the single request a survey list presenter can make: scheduling a survey date.
 */
package com.garlaren.acquisition.interfaces.survey_list

interface ISurveyListPresenter {
    fun updateScheduleDate(scheme_id: String, benf_id: String, date: String, time: String,is_survey: String)
}
