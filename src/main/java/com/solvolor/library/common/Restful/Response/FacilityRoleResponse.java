/*
 * Turns a facility permission JSON object into an iFacilityRole. newParser supplies a
 * FacilityRoleFieldReader, which reads every value as a boolean and then sets the permission named
 * by the key. The response parcels through the base class and has its own CREATOR.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iFacilityRole;

import java.io.IOException;

import app.io.JsonParser;

public class FacilityRoleResponse
        extends EntouchResponseBase<iFacilityRole> {

    public FacilityRoleResponse() {
    }

    protected FacilityRoleResponse(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<FacilityRoleResponse> CREATOR = new Parcelable.Creator<FacilityRoleResponse>() {

        @Override
        public FacilityRoleResponse createFromParcel(android.os.Parcel in) {
            return new FacilityRoleResponse(in);
        }

        @Override
        public FacilityRoleResponse[] newArray(int size) {
            return new FacilityRoleResponse[size];
        }
    };

    @Override
    protected EntityParser<iFacilityRole> newParser() {
        // Each call returns a new reader, so role state is not shared between parses.
        return new FacilityRoleFieldReader();
    }

    protected static class FacilityRoleFieldReader
            extends EntityParser<iFacilityRole> {

        public FacilityRoleFieldReader() {
            super(iFacilityRole.class);
        }

        @Override
        public void onValue(String name, JsonParser.ValueReader reader) throws IOException {
            // Every value is read as a boolean before its key is checked, including keys that no
            // case handles.
            Boolean flag = reader.readBoolean();
            // A null flag returns early, so a null value never changes a permission and never
            // reaches super.onValue, even for keys that no case handles. For example, "CanView":
            // null leaves canView unchanged.
            if (flag == null) {
                return;
            }
            switch (name) {
                case "HasFullControl":
                    entity.setHasFullControl(flag);
                    break;
                case "IsOwner":
                    // The JSON key IsOwner maps to setOwner.
                    entity.setOwner(flag);
                    break;
                case "CanView":
                    entity.setCanView(flag);
                    break;
                case "CanAccessSetup":
                    entity.setCanAccessSetup(flag);
                    break;
                case "CanUpdateSchedule":
                    entity.setCanUpdateSchedule(flag);
                    break;
                case "CanUpdateSettings":
                    entity.setCanUpdateSettings(flag);
                    break;
                case "CanAdjustTemps":
                    entity.setCanAdjustTemps(flag);
                    break;
                case "CanManageSubUsers":
                    entity.setCanManageSubUsers(flag);
                    break;
                case "CanManageDevices":
                    entity.setCanManageDevices(flag);
                    break;
                case  "CanInstall":
                    entity.setCanInstall(flag);
                    break;
                case  "CanDoPartnerInstall":
                    entity.setCanDoPartnerInstall(flag);
                    break;
                default:
                    // The value has already been read as a boolean by the time an unhandled key is
                    // passed to the base reader.
                    super.onValue(name, reader);
                    break;
            }
        }
    }
}
