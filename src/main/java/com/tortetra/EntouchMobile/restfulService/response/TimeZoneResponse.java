package com.tortetra.EntouchMobile.restfulService.response;

import com.solvolor.library.common.Model.Entity.iTimeZone;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

/**
 * Holder of the time zone entity. No request returns time zones; their table is filled from the
 * bundled SQL script.
 */
public class TimeZoneResponse {

    static class TimeZoneEntity extends EntityBase implements iTimeZone {
    }
}
