package com.driver.rest;

/**
 * Marker of the classes that send web requests; the request ids are literal numbers.
 */
public interface WebRequestConstants {
}
