/*
 * Declares the registration screen's actions: sending the full registration form and loading the
 * lookup lists that fill its pickers.
 */
package com.garlaren.acquisition.interfaces.registration

/**
 * Registration form actions; results come back through IRegistrationView callbacks.
 */
interface IRegistrationPresenter {

    /**
     * Every form field is a string; district, taluka, villages and the named text fields are
     * non-null, while the office hierarchy ids and the employee fields may be null.
     */
    fun userRegistration(full_name: String, address: String, mobile: String, email: String,
                         adhar_no: String, password: String, account_number: String,
                         account_holder_name: String, account_type: String,
                         ifsc_code: String, bank_name: String, micr_code: String,
                         branch_name: String, branch_city: String, dist_id: String,
                         strTalukaId: String, strVillages: String, regId: String?,
                         zoneId: String?, circleId: String?, divId: String?,
                         subDiv: String?, section: String?, placeWoking: String?,
                         desigId: String?, empNum: String?, division_name: String,
                         subdivision_name: String, section_name: String, userId: String?,
                         alternetNumber: String)

    /**
     * Looks up bank details by IFSC code.
     */
    fun bankDetails(ifscCode: String)

    fun getTalukaList(dist_id: String)

    fun getVillagesList(taluka_id: String, dist_id: String)

    /**
     * Region, zone, circle, division, subdivision and section form a chain: each call after
     * getRegionList takes the id chosen from the list before it.
     */
    fun getRegionList()

    fun getZoneList(region_id: String)

    fun getCircleList(zone_id: String)

    fun getDivisionList(circle_id: String)

    fun getSubDivisionList(div_id: String)

    /**
     * Needs the division id as well as the subdivision id.
     */
    fun getSectionList(div_id: String, subdiv_id: String)

    /**
     * Sends the mobile number along with the employee number.
     */
    fun verifyEmpNo(emp_no: String, mobile_no: String)
}
