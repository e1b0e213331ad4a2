/*
 * Turns a request object into a new empty response object, and an entity interface's Class into a
 * new concrete entity instance, acting as the request handler that RestfulGateway calls. handle
 * picks a response by the runtime type of the request through an instanceof chain, and the first
 * branch that matches wins. loadEntity picks an implementation by exact Class identity. The class
 * keeps no state: each call builds a new object with its no-argument constructor, and an unmatched
 * input returns null, so callers must check for null before using the result.
 */
package com.tortetra.EntouchMobile.restfulService.response;

import app.restful.RestfulGateway;
import com.solvolor.library.common.Model.Entity.iAdvancedCustomer;
import com.solvolor.library.common.Model.Entity.iAdvancedHvacSchedule;
import com.solvolor.library.common.Model.Entity.iAlert;
import com.solvolor.library.common.Model.Entity.iAuthenticate;
import com.solvolor.library.common.Model.Entity.iContact;
import com.solvolor.library.common.Model.Entity.iCustomer;
import com.solvolor.library.common.Model.Entity.iDailyHvacMinutes;
import com.solvolor.library.common.Model.Entity.iDailyTotalEnergy;
import com.solvolor.library.common.Model.Entity.iDcLog;
import com.solvolor.library.common.Model.Entity.iDimmer;
import com.solvolor.library.common.Model.Entity.iDimmerEvent;
import com.solvolor.library.common.Model.Entity.iDimmerSchedule;
import com.solvolor.library.common.Model.Entity.iEntity;
import com.solvolor.library.common.Model.Entity.iFacility;
import com.solvolor.library.common.Model.Entity.iFacilityRole;
import com.solvolor.library.common.Model.Entity.iForgotPassword;
import com.solvolor.library.common.Model.Entity.iGmLog;
import com.solvolor.library.common.Model.Entity.iHvacEvent;
import com.solvolor.library.common.Model.Entity.iHvacSchedule;
import com.solvolor.library.common.Model.Entity.iLightLoad;
import com.solvolor.library.common.Model.Entity.iLightingSchedule;
import com.solvolor.library.common.Model.Entity.iPartner;
import com.solvolor.library.common.Model.Entity.iRcLog;
import com.solvolor.library.common.Model.Entity.iRemoteSensor;
import com.solvolor.library.common.Model.Entity.iResetPasscode;
import com.solvolor.library.common.Model.Entity.iSensorLog;
import com.solvolor.library.common.Model.Entity.iStateProvince;
import com.solvolor.library.common.Model.Entity.iTimeZone;
import com.solvolor.library.common.Model.Entity.iUser;
import com.solvolor.library.common.Model.Entity.iUserRole;
import com.solvolor.library.common.Model.Entity.iWeather;
import com.solvolor.library.common.Model.Entity.iZone;
import com.solvolor.library.common.Model.Entity.iZoneLog;
import com.solvolor.library.common.Restful.Request.AdvancedHvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.AdvancedLightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.AlertRequest;
import com.solvolor.library.common.Restful.Request.AuthenticationRequest;
import com.solvolor.library.common.Restful.Request.DailyHvacMinutesRequest;
import com.solvolor.library.common.Restful.Request.DailyTotalEnergyRequest;
import com.solvolor.library.common.Restful.Request.DcLogRequest;
import com.solvolor.library.common.Restful.Request.DimmerEventRequest;
import com.solvolor.library.common.Restful.Request.DimmerRequest;
import com.solvolor.library.common.Restful.Request.DimmerScheduleRequest;
import com.solvolor.library.common.Restful.Request.FacilityRequest;
import com.solvolor.library.common.Restful.Request.FacilityRoleRequest;
import com.solvolor.library.common.Restful.Request.ForgotPassWordRequest;
import com.solvolor.library.common.Restful.Request.GmLogRequest;
import com.solvolor.library.common.Restful.Request.HvacEventRequest;
import com.solvolor.library.common.Restful.Request.HvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.LightLoadRequest;
import com.solvolor.library.common.Restful.Request.LightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.PartnerRequest;
import com.solvolor.library.common.Restful.Request.RcLogRequest;
import com.solvolor.library.common.Restful.Request.RemoteSensorRequest;
import com.solvolor.library.common.Restful.Request.ResetPasswordRequest;
import com.solvolor.library.common.Restful.Request.SensorLogRequest;
import com.solvolor.library.common.Restful.Request.UserRequest;
import com.solvolor.library.common.Restful.Request.UserRolesRequest;
import com.solvolor.library.common.Restful.Request.WeatherRequest;
import com.solvolor.library.common.Restful.Request.ZoneLogRequest;
import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.ResetPasscodeResponse;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.entity.AdvancedSearch;
import com.tortetra.EntouchMobile.entity.Customer;

/**
 * Has no fields, so every call depends only on its argument, and no two calls share any data.
 */
public class RestfulResponseFactory implements RestfulGateway.RequestHandler {

    /**
     * Only the request's runtime type is used: no branch reads the request or passes it to the
     * response constructor, so filling the response is left to later code.
     */
    @Override
    public iResponse handle(final iRequest request) {
        // A null request fails every instanceof test and falls through to the final null return,
        // the same as an unknown request type.
        if (request instanceof AuthenticationRequest) {
            return new AuthenticateRespoonse();
        } else if (request instanceof AlertRequest) {
            return new AlertResponse();
        } else if (request instanceof DailyHvacMinutesRequest) {
            return new DailyHvacMinutesResponse();
        } else if (request instanceof DailyTotalEnergyRequest) {
            return new DailyTotalEnergyResponse();
        } else if (request instanceof FacilityRequest) {
            return new FacilityResponse();
        } else if (request instanceof FacilityRoleRequest) {
            return new FacilityRolesResponse();
        } else if (request instanceof  ForgotPassWordRequest) {
            return new ForgotPasscodeResponse();
        } else if (request instanceof GmLogRequest) {
            return new GmLogResponse();
        } else if (request instanceof HvacEventRequest) {
            return new HvacEventResponse();
        } else if (request instanceof HvacScheduleRequest) {
            return new HvacScheduleResponse();
        } else if (request instanceof PartnerRequest) {
            return new PartnerResponse();
        } else if (request instanceof ResetPasswordRequest) {
            // ResetPasscodeResponse is imported from the library's response package, while the
            // other response classes here are used unqualified and so come from this class's own
            // package.
            return new ResetPasscodeResponse();
        } else if (request instanceof UserRequest) {
            return new UserResponse();
        } else if (request instanceof UserRolesRequest) {
            return new UserRolesResponse();
        } else if (request instanceof WeatherRequest) {
            return new WeatherResponse();
        } else if (request instanceof ZoneLogRequest) {
            return new ZoneLogResponse();
        } else if (request instanceof ZoneRequest) {
            return new ZoneResponse();
        } else if (request instanceof LightLoadRequest) {
            return new LightLoadResponse();
        } else if (request instanceof RcLogRequest) {
            return new RcLogResponse();
        } else if (request instanceof RemoteSensorRequest) {
            // A RemoteSensorRequest is answered by RsmResponse, which also supplies the remote
            // sensor entities in loadEntity.
            return new RsmResponse();
        } else if (request instanceof SensorLogRequest) {
            return new SensorLogResponse();
        } else if (request instanceof AdvancedHvacScheduleRequest) {
            return new AdvancedHvacScheduleResponse();
        } else if (request instanceof LightingScheduleRequest) {
            // Basic and advanced lighting schedule requests both map to nested classes of
            // LightingScheduleResponse, which also provides the lighting schedule entities in
            // loadEntity.
            return new LightingScheduleResponse.BasicLightingScheduleResponse();
        } else if (request instanceof AdvancedLightingScheduleRequest ) {
            return new LightingScheduleResponse.AdvancedLightingScheduleResponse();
        } else if (request instanceof DimmerRequest) {
            return new DimmerResponse();
        } else if (request instanceof DimmerEventRequest) {
            return new DimmerEventResponse();
        } else if (request instanceof DimmerScheduleRequest) {
            return new DimmerScheduleResponse();
        } else if( request instanceof DcLogRequest){
            return new DcLogResponse();
        }
        // Reached for null or for any request type not tested above, so adding a request type
        // needs its own branch here or it gets no response.
        return null;
    }

    /**
     * The unchecked warning is suppressed because each branch casts a concrete object to the type
     * variable X, which erasure stops from being checked at runtime. Each class built must
     * therefore implement the interface it is matched to, or the error shows up as a
     * ClassCastException where the caller stores the result.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <X extends iEntity> X loadEntity(final Class<X> clazz) {
        // Each test uses == on Class objects, so only the exact interface matches. Passing an
        // implementation class or a sub-interface not listed here returns null. For example,
        // iWeather.iForecast.class and iWeather.class are separate branches, so the first yields a
        // ForecastEntity and the second a WeatherEntity.
        if (clazz == iAuthenticate.class) {
            return (X) new AuthenticateRespoonse.AuthenticationEntity();
        } else if (clazz == iAlert.class) {
            return (X) new AlertResponse.AlertEntity();
        } else if (clazz == iContact.class) {
            // The contact entity comes from FacilityResponse, not from a response class of its
            // own.
            return (X) new FacilityResponse.ContactEntity();
        } else if (clazz == iDailyHvacMinutes.class) {
            return (X) new DailyHvacMinutesResponse.DailyHvacMinutesEntity();
        } else if (clazz == iDailyTotalEnergy.class) {
            // iDailyTotalEnergy gives DailyTotalEntity, and its nested iUsage interface is handled
            // further down with UsageEntity.
            return (X) new DailyTotalEnergyResponse.DailyTotalEntity();
        } else if (clazz == iFacility.class) {
            return (X) new FacilityResponse.FacilityEntity();
        } else if (clazz == iFacilityRole.class) {
            return (X) new FacilityRolesResponse.FacilityRoleEntity();
        } else if (clazz == iWeather.iForecast.class) {
            return (X) new WeatherResponse.ForecastEntity();
        } else if (clazz == iGmLog.class) {
            return (X) new GmLogResponse.GmEntity();
        } else if (clazz == iHvacEvent.class) {
            return (X) new HvacEventResponse.HvacEventEntity();
        } else if (clazz == iHvacSchedule.class) {
            // Plain iHvacSchedule maps to HvacScheduleItemEntity. The three iAdvancedHvacSchedule
            // interfaces below all map to AdvancedHvacScheduleResponse classes instead.
            return (X) new HvacScheduleResponse.HvacScheduleItemEntity();

        } else if (clazz == iAdvancedHvacSchedule.class) {
            return (X) new AdvancedHvacScheduleResponse.HvacScheduleEntity();
        }else if(clazz == iAdvancedHvacSchedule.iAdvancedSchedule.class){
            return (X) new AdvancedHvacScheduleResponse.HvacAdvancedEntity();
        }
        else if(clazz == iAdvancedHvacSchedule.iHvacScheduleWithOffset.class){
            return (X) new AdvancedHvacScheduleResponse.HvacScheduleEntityWithOffset();
        }
        else if (clazz == iPartner.class) {
            return (X) new PartnerResponse.PartnerEntity();
        } else if (clazz == iStateProvince.class) {
            // StateProvinceResponse and TimeZoneResponse supply entities here even though handle
            // has no request branch that returns them.
            return (X) new StateProvinceResponse.StateProvinceEntity();
        } else if (clazz == iTimeZone.class) {
            return (X) new TimeZoneResponse.TimeZoneEntity();
        } else if (clazz == iUserRole.class) {
            return (X) new UserRolesResponse.UserRoleEntity();
        } else if (clazz == iWeather.class) {
            return (X) new WeatherResponse.WeatherEntity();
        } else if (clazz == iZoneLog.class) {
            return (X) new ZoneLogResponse.ZoneLogEntity();
        } else if (clazz == iZone.class) {
            return (X) new ZoneResponse.ZoneEntity();
        } else if (clazz == iDailyTotalEnergy.iUsage.class){
            return (X) new DailyTotalEnergyResponse.UsageEntity();
        } else if (clazz == iLightLoad.iLoadRelay.class) {
            return (X) new LightLoadResponse.RelayEntity();
        } else if (clazz == iLightLoad.class) {
            return (X) new LightLoadResponse.LightLoadEntity();
        } else if (clazz == iRcLog.class) {
            // iRcLog yields RcLogResponse.RcLog, while the nested iRcRelayLog yields
            // RcLogResponse.RcLogEntity. Check the class names here carefully before changing
            // either branch.
            return (X) new RcLogResponse.RcLog();
        } else if (clazz  == iRcLog.iRcRelayLog.class ) {
            return (X) new RcLogResponse.RcLogEntity();
        } else if (clazz == iRemoteSensor.class) {
            return (X) new RsmResponse.RemoteSensorEntity();
        } else if (clazz == iRemoteSensor.iRemoteRelay.class) {
            return (X) new RsmResponse.RemoteSensorRelayEntity();
        } else if (clazz == iSensorLog.iSensorLogEntry.class) {
            // The three sensor log interfaces, the entry, the sensor entry and the log itself,
            // each map to a different nested class of SensorLogResponse.
            return (X) new SensorLogResponse.SensorLogEntry();
        } else if (clazz == iSensorLog.iSensorEntry.class) {
            return (X) new SensorLogResponse.SensorEntry();
        } else if (clazz == iSensorLog.class) {
            return (X) new SensorLogResponse.SensorLog();
        } else if (clazz == iForgotPassword.class) {
            // iForgotPassword and iResetPasscode return null on purpose, which gives the same
            // result as the final fallback, so callers asking for these types never receive an
            // entity.
            return null;
        } else if (clazz == iResetPasscode.class) {
            return null;
        } else if (clazz == iUser.class) {
            return (X) new UserResponse.UserEntity();
        } else if (clazz == iCustomer.class) {
            // Customer and AdvancedSearch come from the app's entity package rather than from
            // nested response classes.
            return (X) new Customer();
        } else if (clazz == iAdvancedCustomer.class) {
            return (X) new AdvancedSearch();
        } else if (clazz == iLightingSchedule.iBasicLightingSchedule.class) {
            // The four lighting schedule interfaces, basic, advanced, and the advanced schedule's
            // nested iSchedule and iOffset, each map to a separate nested class of
            // LightingScheduleResponse.
            return (X) new LightingScheduleResponse.LightScheduleEntity();
        } else if (clazz == iLightingSchedule.iAdvancedLightingSchedule.class) {
            return (X) new LightingScheduleResponse.AdvancedLightingSchedule();
        } else if (clazz == iLightingSchedule.iAdvancedLightingSchedule.iSchedule.class) {
            return (X) new LightingScheduleResponse.AdvancedLightingScheduleWithOffset();
        } else if (clazz == iLightingSchedule.iAdvancedLightingSchedule.iOffset.class) {
            return (X) new LightingScheduleResponse.AdvancedLightingScheduleOffset();
        } else if (clazz == iDimmer.class) {
            // The dimmer and DC log types return wrapper classes from their responses, not classes
            // named as plain entities.
            return (X) new DimmerResponse.DimmerEntityWrapper();
        } else if (clazz == iDimmerEvent.class) {
            return (X) new DimmerEventResponse.DimmerEventEntity();
        } else if ( clazz == iDimmerSchedule.class) {
            return (X) new DimmerScheduleResponse.DimmerScheduleResponseEntity();
        } else if( clazz == iDcLog.class){
            return (X) new DcLogResponse.DcLogEntityWrapper();
        }

        // Any Class not listed above, including null, ends here, so a new entity interface needs
        // its own branch or lookups for it return null.
        return null;
    }

}
