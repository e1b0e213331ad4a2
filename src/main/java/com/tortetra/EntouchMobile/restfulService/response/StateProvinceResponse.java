package com.tortetra.EntouchMobile.restfulService.response;

import com.solvolor.library.common.Model.Entity.iStateProvince;
import com.tortetra.EntouchMobile.restfulService.EntityBase;

/**
 * Holder of the state/province entity. No request returns states; their table is filled from the
 * bundled SQL script.
 */
public class StateProvinceResponse {

    static class StateProvinceEntity extends EntityBase implements iStateProvince {
    }
}
