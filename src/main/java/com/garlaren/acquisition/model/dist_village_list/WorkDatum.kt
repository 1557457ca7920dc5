/*
 * Declares an empty Sugar ORM record mapped to the work_datum table.
 */
package com.garlaren.acquisition.model.dist_village_list

import com.orm.SugarRecord
import com.orm.dsl.Table

@Table(name = "work_datum")
class WorkDatum : SugarRecord()
