/*
 * Callbacks through which the work-submission screen receives the results of five kinds of
 * request: work submission, scheme list, district/village list, user active status and pada
 * update. Each kind has a success method taking its parsed response model and an error method
 * taking a parsed ErrorModel. Both carry the request tag, so one implementation can tell the calls
 * apart.
 */
package com.garlaren.acquisition.interfaces.submit_work

import com.garlaren.acquisition.model.dist_village_list.DistrictVillageListModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.scheme_list.SchemeListModel
import com.garlaren.acquisition.model.submit_work.SubmitWorkModel
import com.garlaren.acquisition.model.update_pada.UpdatePadaModel
import com.garlaren.acquisition.model.user_active_status.UserActiveStatusModel

interface ISubmitWorkView {
    fun onSubmitWorkSuccess(tagId: Int, mSubmitWorkModel: SubmitWorkModel)
    fun onSubmitWorkError(tagId: Int, mErrorModel: ErrorModel)

    fun onSchemeListSuccess(tagId: Int, mSubmitWorkModel: SchemeListModel)
    fun onSchemeListError(tagId: Int, mErrorModel: ErrorModel)

    fun onDistrictVillageListSuccess(tagId: Int, mSubmitWorkModel: DistrictVillageListModel)
    fun onDistrictVillageListError(tagId: Int, mErrorModel: ErrorModel)

    fun onActiveStatusSuccess(tagId: Int, mSubmitWorkModel: UserActiveStatusModel)
    fun onActiveStatusError(tagId: Int, mErrorModel: ErrorModel)

    fun onUpdatePadaSuccess(tagId: Int, mSubmitWorkModel: UpdatePadaModel)
    fun onUpdatePadaError(tagId: Int, mErrorModel: ErrorModel)
}
