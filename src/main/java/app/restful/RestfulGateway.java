/*
 * Holds two process-wide, pluggable services behind static methods: a request handler that turns
 * iRequest objects into iResponse objects, and a source of connection credentials. Both static
 * fields are read and written only while holding the RestfulGateway class lock, so setHandler,
 * setCredentials, getEntity, dispatch and the credential getters all contend for one monitor.
 * Until a handler is registered, dispatch answers every known request type with a freshly built
 * empty response and getEntity returns null. Until credentials are registered, each credential
 * getter returns null.
 */
package app.restful;

import com.solvolor.library.common.Model.Entity.iEntity;
import com.solvolor.library.common.Restful.Request.AdvancedHvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.AdvancedLightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.AdvancedSearchRequest;
import com.solvolor.library.common.Restful.Request.AlertRequest;
import com.solvolor.library.common.Restful.Request.AuthenticationRequest;
import com.solvolor.library.common.Restful.Request.CustomerRequest;
import com.solvolor.library.common.Restful.Request.DailyHvacMinutesRequest;
import com.solvolor.library.common.Restful.Request.DailyTotalEnergyRequest;
import com.solvolor.library.common.Restful.Request.DimmerEventRequest;
import com.solvolor.library.common.Restful.Request.DimmerRequest;
import com.solvolor.library.common.Restful.Request.FacilityRequest;
import com.solvolor.library.common.Restful.Request.FacilityRoleRequest;
import com.solvolor.library.common.Restful.Request.ForgotPassWordRequest;
import com.solvolor.library.common.Restful.Request.GmLogRequest;
import com.solvolor.library.common.Restful.Request.HvacEventRequest;
import com.solvolor.library.common.Restful.Request.HvacScheduleRequest;
import com.solvolor.library.common.Restful.Request.LightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.PartnerRequest;
import com.solvolor.library.common.Restful.Request.PendingLightingScheduleRequest;
import com.solvolor.library.common.Restful.Request.ResetPasswordRequest;
import com.solvolor.library.common.Restful.Request.UserRequest;
import com.solvolor.library.common.Restful.Request.UserRolesRequest;
import com.solvolor.library.common.Restful.Request.WeatherRequest;
import com.solvolor.library.common.Restful.Request.ZoneLogRequest;
import com.solvolor.library.common.Restful.Request.ZoneRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.AdvancedHvacScheduleResponse;
import com.solvolor.library.common.Restful.Response.AdvancedLightingScheduleResponse;
import com.solvolor.library.common.Restful.Response.AdvancedSearchResponse;
import com.solvolor.library.common.Restful.Response.AlertResponse;
import com.solvolor.library.common.Restful.Response.AuthenticationResponse;
import com.solvolor.library.common.Restful.Response.CustomerResponse;
import com.solvolor.library.common.Restful.Response.DailyHvacMinutesResponse;
import com.solvolor.library.common.Restful.Response.DailyTotalResponse;
import com.solvolor.library.common.Restful.Response.DimmerEventResponse;
import com.solvolor.library.common.Restful.Response.DimmerResponse;
import com.solvolor.library.common.Restful.Response.FacilityResponse;
import com.solvolor.library.common.Restful.Response.FacilityRoleResponse;
import com.solvolor.library.common.Restful.Response.ForgotPasswordResponse;
import com.solvolor.library.common.Restful.Response.GmLogResponse;
import com.solvolor.library.common.Restful.Response.HvacEventResponse;
import com.solvolor.library.common.Restful.Response.HvacScheduleResponse;
import com.solvolor.library.common.Restful.Response.LightingScheduleResponse;
import com.solvolor.library.common.Restful.Response.PartnerResponse;
import com.solvolor.library.common.Restful.Response.PendingLightingScheduleResponse;
import com.solvolor.library.common.Restful.Response.ResetPasscodeResponse;
import com.solvolor.library.common.Restful.Response.UserResponse;
import com.solvolor.library.common.Restful.Response.UserRoleResponse;
import com.solvolor.library.common.Restful.Response.WeatherResponse;
import com.solvolor.library.common.Restful.Response.ZoneLogResponse;
import com.solvolor.library.common.Restful.Response.ZoneResponse;
import com.solvolor.library.common.Restful.Response.iResponse;

public class RestfulGateway {
  /**
   * Pluggable back end for dispatch and getEntity; handle may return null to decline a request,
   * which sends dispatch to its empty-response fallback.
   */
  public interface RequestHandler {
    public iResponse handle(iRequest request);
    public <X extends iEntity> X loadEntity(Class<X> entityClass);
  }
  /**
   * Source of the base URL, user name and token that CredentialStore hands out.
   */
  public interface Credentials {
    public String getBaseUrl();
    public String getUserName();
    public String getToken();
  }
  public static class RequestDispatcher {
    /**
     * Shared by all threads; it starts null, so calls made before setHandler see the no-handler
     * behaviour.
     */
    private static RequestHandler handler = null;
    /**
     * Passing null unregisters the current handler, after which dispatch falls back for every
     * request and getEntity returns null.
     */
    public static void setHandler(RequestHandler h) {
      synchronized (RestfulGateway.class) {
        handler = h;
      }
    }
    /**
     * Copies the reference under the lock and calls loadEntity outside it, so entity loads can run
     * in parallel and do not block setHandler or the credential getters.
     */
    public static <X extends iEntity> X getEntity(Class<X> entityType) {
      RequestHandler h;
      synchronized (RestfulGateway.class) {
        h = handler;
      }
      return (h == null ? null : h.loadEntity(entityType));
    }
    /**
     * Unlike getEntity, this calls handle while still holding the class lock. Handler calls are
     * therefore serialized across threads, and every other method here blocks until handle
     * returns. Because Java monitors are reentrant, a handler may itself call CredentialStore or
     * getEntity on the same thread without deadlocking.
     */
    public static iResponse dispatch(iRequest request) {
      RequestHandler h;
      iResponse response;
      synchronized (RestfulGateway.class) {
        h = handler;
        // A non-null answer returns at once; a null handler or a null answer leaves the lock and
        // falls through to the type checks below.
        if ((h != null) && (null != (response = h.handle(request)))) {
          return response;
        }
      }
      // No handler answered: fall back to an empty response of the matching type
      if (request instanceof AlertRequest) return new AlertResponse();
      // Each fallback is a new, default-constructed response, so callers always receive a value of
      // the expected response type rather than null. The checks are tried in order and the first
      // instanceof match wins, so a request class that extends another listed class would get
      // whichever response is checked first.
      if (request instanceof AuthenticationRequest) return new AuthenticationResponse();
      if (request instanceof DailyHvacMinutesRequest) return new DailyHvacMinutesResponse();
      if (request instanceof DailyTotalEnergyRequest) return new DailyTotalResponse();
      if (request instanceof FacilityRequest) return new FacilityResponse();
      if (request instanceof FacilityRoleRequest) return new FacilityRoleResponse();
      if (request instanceof ForgotPassWordRequest) return new ForgotPasswordResponse();
      if (request instanceof HvacEventRequest) return new HvacEventResponse();
      if (request instanceof HvacScheduleRequest) return new HvacScheduleResponse();
      if (request instanceof AdvancedHvacScheduleRequest) return new AdvancedHvacScheduleResponse();
      if (request instanceof PartnerRequest) return new PartnerResponse();
      if (request instanceof ResetPasswordRequest) return new ResetPasscodeResponse();
      if (request instanceof UserRequest) return new UserResponse();
      if (request instanceof UserRolesRequest) return new UserRoleResponse();
      if (request instanceof WeatherRequest) return new WeatherResponse();
      if (request instanceof ZoneLogRequest) return new ZoneLogResponse();
      if (request instanceof ZoneRequest) return new ZoneResponse(); 
      if (request instanceof GmLogRequest) return new GmLogResponse();
      if (request instanceof CustomerRequest) return new CustomerResponse();
      if (request instanceof AdvancedSearchRequest) return new AdvancedSearchResponse();
      if (request instanceof LightingScheduleRequest) return new LightingScheduleResponse();
      if (request instanceof AdvancedLightingScheduleRequest) return new AdvancedLightingScheduleResponse();
      if (request instanceof PendingLightingScheduleRequest) return new PendingLightingScheduleResponse();
      if (request instanceof DimmerRequest) return new DimmerResponse();
      if (request instanceof DimmerEventRequest) return new DimmerEventResponse();
      // A request type with no matching check ends here with an exception. A null request also
      // reaches this line when no handler answers, but it fails with a NullPointerException from
      // getClass rather than this IllegalArgumentException.
      throw new IllegalArgumentException("Unknown Request: "+request.getClass().getName());
    }
  }
  /**
   * Static holder for the registered Credentials. It shares the RestfulGateway class lock with
   * RequestDispatcher, so a long-running handle call delays these getters as well.
   */
  public static class CredentialStore {
    /**
     * Starts null, so every getter returns null until setCredentials is called.
     */
    private static Credentials credentials = null;
    /**
     * Passing null clears the stored credentials, and the getters then return null again.
     */
    public static void setCredentials(Credentials creds) {
      synchronized (RestfulGateway.class) {
        credentials = creds;
      }
    }
    /**
     * Each getter takes its own snapshot of the credentials reference, and the credential method
     * runs outside the lock. Two calls in a row, such as getBaseUrl then getUserName, can read from
     * different Credentials objects if setCredentials runs between them. Code that needs a
     * matching base URL, user name and token must not rely on separate getter calls lining up.
     */
    public static String getBaseUrl() {
      Credentials creds;
      synchronized (RestfulGateway.class) {
        creds = credentials;
      }
      // A null result can mean either that no credentials are registered or that the Credentials
      // object itself returned null; callers cannot tell these cases apart.
      return (creds == null ? null : creds.getBaseUrl());
    }
    public static String getUserName() {
      Credentials creds;
      synchronized (RestfulGateway.class) {
        creds = credentials;
      }
      return (creds == null ? null : creds.getUserName());
    }
    public static String getToken() {
      Credentials creds;
      synchronized (RestfulGateway.class) {
        creds = credentials;
      }
      return (creds == null ? null : creds.getToken());
    }
  }
}
