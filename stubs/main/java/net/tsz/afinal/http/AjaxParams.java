/*
 * Replacement of the afinal library (net.tsz.afinal), own code written from the app's callers:
 * request parameters of FinalHttp.get. No caller puts a parameter in, so it holds none and the URL
 * is sent as given.
 */
package net.tsz.afinal.http;

public class AjaxParams {
}
