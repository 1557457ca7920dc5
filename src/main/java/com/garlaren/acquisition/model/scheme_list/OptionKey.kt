/*
 * One option listed under a ParamDatum, read by Gson and stored by Sugar ORM in the "option_key"
 * table. It carries an English value, a Marathi value and two id strings.
 */
package com.garlaren.acquisition.model.scheme_list

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.orm.SugarRecord
import com.orm.dsl.Table

@Table(name = "option_key")
class OptionKey : SugarRecord() {
    @SerializedName("option_value")
    @Expose
    var optionValue: String? = null

    @SerializedName("option_value_marathi")
    @Expose
    var optionValueMarathi: String? = null

    @SerializedName("parm_opt_id")
    @Expose
    var parmOptId: String? = null

    @SerializedName("pk_param_id")
    @Expose
    var pkParamId: String? = null

    /**
     * The text form shows only the English value, so a null value prints as "null".
     */
    override fun toString(): String {
        return optionValue.toString()
    }
}
