/*
 * Declares an empty Sugar ORM record mapped to the work_data table.
 */
package com.garlaren.acquisition.model

import com.orm.SugarRecord
import com.orm.dsl.Table

@Table(name = "work_data")
class WorkData : SugarRecord()
