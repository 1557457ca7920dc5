/*
 * Declares an empty class, so Gson fills no fields in the district entries parsed into it.
 */
package com.garlaren.acquisition.model.get_district

class Datum
