/*
 * Declares an empty class, so Gson fills no fields in notification entries.
 */
package com.garlaren.acquisition.model.notification_list

class Datum
