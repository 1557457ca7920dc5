package com.garlaren.acquisition.model.scheme_list_new

/**
 * Row of the survey_param table (see scheme_list.SurveyParam), filled by Sugar's findWithQuery; not a table of its own.
 */
class SurveyParam {
    var schemeId: String? = null

    var headTitle: String? = null

    var sbPkId: String? = null
}
