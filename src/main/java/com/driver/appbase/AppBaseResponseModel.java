package com.driver.appbase;

import com.medy.retrofitwrapper.WebServiceBaseResponseModel;

/**
 * Reply envelope of the app's API; each web_response model adds its typed data.
 */
public class AppBaseResponseModel extends WebServiceBaseResponseModel {
}
