/*
 * Callbacks through which the survey report presenter hands the screen parsed results or error
 * models for work submission and pada status updates, keyed by request tag.
 */
package com.garlaren.acquisition.interfaces.survey_report

import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.submit_work.SubmitWorkModel
import com.garlaren.acquisition.model.update_pada.UpdatePadaModel

interface ISurveyReportView {
    fun onSubmitWorkSuccess(tagId: Int, mSubmitWorkModel: SubmitWorkModel)

    fun onSubmitWorkError(tagId: Int, mErrorModel: ErrorModel)

    fun onUpdatePadaSuccess(tagId: Int, mUpdatePadaModel: UpdatePadaModel)

    fun onUpdatePadaError(tagId: Int, mErrorModel: ErrorModel)


}
