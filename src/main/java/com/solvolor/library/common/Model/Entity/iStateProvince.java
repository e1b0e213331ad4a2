/*
 * Marker entity with no setters beyond the Parcelable contract.
 */
package com.solvolor.library.common.Model.Entity;

public interface iStateProvince extends iEntity {

}
