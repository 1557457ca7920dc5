package com.garlaren.acquisition.async

import java.text.ParseException

/**
 * Callback for AsyncInteractor requests. requestId repeats the tag passed with the request, so one
 * listener can tell its calls apart.
 */
interface OnRequestListener {

    /**
     * Method to let know, if are able to connect to server and get a valid json response
     *
     * @param requestId
     * The requestId for which the response is generated
     * @param response
     * The response of the request
     */
    @Throws(ParseException::class)
    fun onRequestCompletion(requestId: Int, response: String)

    /**
     * Method is responsible for update requestId and error String to UI
     *
     * @param requestId
     * The requestId for which the error is generated
     * @param error
     * String for http Error Exception
     */
    fun onRequestCompletionError(requestId: Int, error: String)
}
