/*
 * Callbacks through which a presenter reports registration results to its screen. They cover the
 * registration submit itself, employee number verification, bank details, and lookup lists for
 * circles, zones, regions, divisions, subdivisions, sections, villages, districts and talukas.
 * Each request has a success method taking its parsed model and an error method, and both receive
 * the request's tag id so one screen can route the responses.
 */
package com.garlaren.acquisition.interfaces.registration

import com.garlaren.acquisition.model.bank_details.BankDetailsModel
import com.garlaren.acquisition.model.circle_list.CircleListModel
import com.garlaren.acquisition.model.division_list.DivisionListModel
import com.garlaren.acquisition.model.error.ErrorModel
import com.garlaren.acquisition.model.get_district.DistrictListModel
import com.garlaren.acquisition.model.region_list.RegionListModel
import com.garlaren.acquisition.model.registration.RegistrationModel
import com.garlaren.acquisition.model.section_list.SectionListModel
import com.garlaren.acquisition.model.subdivision_list.SubdivisionListModel
import com.garlaren.acquisition.model.taluka_list.TalukaListModel
import com.garlaren.acquisition.model.verify_employee_number.VerifyEmpNumberModel
import com.garlaren.acquisition.model.village_list.VillageListModel
import com.garlaren.acquisition.model.zone_list.ZoneListModel

interface IRegistrationView {

    /**
     * The error parameters here are a non-null ErrorModel, unlike the nullable ones in the OTP
     * view.
     */
    fun onRegistrationSuccess(tagId: Int, model: RegistrationModel)
    fun onRegistrationError(tagId: Int, error: ErrorModel)

    fun onCircleListSuccess(tagId: Int, model: CircleListModel)
    fun onCircleListError(tagId: Int, error: ErrorModel)

    fun onZoneListSuccess(tagId: Int, model: ZoneListModel)
    fun onZoneListError(tagId: Int, error: ErrorModel)

    fun onRegionListSuccess(tagId: Int, model: RegionListModel)
    fun onRegionListError(tagId: Int, error: ErrorModel)

    fun onDivisionListSuccess(tagId: Int, model: DivisionListModel)
    fun onDivisionListError(tagId: Int, error: ErrorModel)

    fun onSubDivisionListSuccess(tagId: Int, model: SubdivisionListModel)
    fun onSubDivisionListError(tagId: Int, error: ErrorModel)

    fun onSectionListSuccess(tagId: Int, model: SectionListModel)
    fun onSectionListError(tagId: Int, error: ErrorModel)

    fun onVerifyEmpNoSuccess(tagId: Int,model:VerifyEmpNumberModel)
    fun onVerifyEmpNoError(tagId: Int,error:ErrorModel)

    fun onBankDetailsSuccess(tagId: Int, mBankDetailsModel: BankDetailsModel)
    /**
     * Bank details errors arrive as a plain String, not a parsed ErrorModel, so the implementer
     * receives the text as the presenter passes it.
     */
    fun onBankDetailsError(tagId: Int, error: String)

    /**
     * VillageListModel here is a different type from the DistrictVillageListModel used by the OTP
     * flow.
     */
    fun onGetVillagesSuccess(tagId: Int, model: VillageListModel)
    fun onGetVillagesError(tagId: Int, error: ErrorModel)

    fun onDistrictSuccess(tagId: Int, districtListModel: DistrictListModel)
    fun onDistrictError(tagId: Int, error: ErrorModel)

    fun onTalukaListSuccess(tagId: Int, talukaListModel: TalukaListModel)
    fun onTalukaListError(tagId: Int, error: ErrorModel)


}
