/*
 * Parses a user-role JSON object of boolean permission flags into an iUserRole entity, and lets
 * the response be rebuilt from an Android Parcel. UserRoleHandler reads each value as a boolean,
 * and the key then picks which flag setter receives it.
 */
package com.solvolor.library.common.Restful.Response;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvolor.library.common.Model.Entity.iUserRole;

import java.io.IOException;

import app.io.JsonParser.ValueReader;

public class UserRoleResponse
        extends EntouchResponseBase<iUserRole> {

    /**
     *      Statics
     *******************************************************************************************/

    public static final
    Parcelable.Creator<UserRoleResponse> CREATOR =

            new Creator<UserRoleResponse>() {

                // Restores the response from a parcel through the protected constructor.
                @Override
                public UserRoleResponse createFromParcel(Parcel source) {

                    return (new UserRoleResponse(source));
                }

                @Override
                public UserRoleResponse[] newArray(int size) {

                    // Allocates an array whose slots are all null.
                    return (new UserRoleResponse[size]);
                }
            };




    /**
     *      Lifetime
     *******************************************************************************************/

    protected UserRoleResponse(Parcel in) {
        super(in);
    }

    /**
     * No-argument constructor for a response filled by parsing.
     */
    public UserRoleResponse() {
        super();
    }



    @Override
    protected EntityParser<iUserRole> newParser() { return (new UserRoleHandler()); }


    /**
     * Handler for the flat role object; it has no handling of its own for nested objects or
     * arrays.
     */
    protected static class UserRoleHandler
            extends EntityParser<iUserRole>
            {

        public UserRoleHandler() { super(iUserRole.class); }

        /**
         *      Every role value is read as a boolean before the key is looked at.
         */
        @Override
        public void onValue(String key, ValueReader reader) throws IOException {

            // The value is consumed here for every key. By the time super.onValue runs in the
            // default branch, the reader has already been read once.
            boolean     value = reader.readBoolean();


            // Each known key sets exactly one flag, so if a key appears twice in the JSON the
            // later value wins.
            switch (key) {

                case "IsSuperAdmin":        entity.setSuperAdmin(value);                        break;
                case "CanManagePartnerAccounts": entity.setCanManagePartnerAccounts(value);     break;
                case "IsPremiumUser":       entity.setPremiumUser(value);                       break;
                case "IsEnterpriseUser":    entity.setEnterpriseUser(value);                    break;
                case "IsEnTouchAdmin":      entity.setEnTouchAdmin(value);                      break;
                case "CanAddEnTouchAdmin":  entity.setCanAddEnTouchAdmin(value);                break;
                case "IsPartner":           entity.setPartner(value);                           break;
                case "CanAddFacilities":    entity.setCanAddFacilities(value);                  break;
                case "CanAddAccounts":      entity.setCanAddAccounts(value);                    break;
                case "CanAccessTechPortal": entity.setCanAccessTechPortal(value);               break;
                case "CanAddPartnerUser":   entity.setCanAddPartnerUser(value);                 break;
                case "CanAddPartnerAdmin":  entity.setCanAddPartnerAdmin(value);                break;
                case "IsEnTouch":           entity.setEnTouch(value);                           break;
                case "IsEnTouch360User":    entity.setEnTouch360User(value);                    break;
                case "CanAddEnTouchUser":   entity.setCanAddEnTouchUser(value);                 break;
                //  Also passed on to the base parser.
                case "CanAccessCommissioning": entity.setCanAccessCommissioning(value);
                default:                    super.onValue(key, reader);
                                            break;
            }
        }
    }
}
