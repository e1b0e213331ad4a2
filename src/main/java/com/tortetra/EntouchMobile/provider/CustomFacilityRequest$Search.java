/*
 * Declares an empty subclass of FacilityRequest.Search that adds no members.
 */
package com.tortetra.EntouchMobile.provider;

import com.solvolor.library.common.Restful.Request.FacilityRequest;

public class CustomFacilityRequest$Search extends FacilityRequest.Search {
}
