package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;

/**
 * Reply of give_rating: only its message is read.
 */
public class RatingResponseModel extends AppBaseResponseModel {
}
