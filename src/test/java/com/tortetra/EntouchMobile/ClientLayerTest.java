/*
 * Exercises the request classes and RequestSender against the portal that TestHost.signedIn
 * returns, under Robolectric. The first test inspects requests without sending them: the method,
 * the URL with its query and session token, and the form body. The other tests send requests
 * through RequestSender. They then read back the rows the facility search stored through
 * TableQuery, or check the error responses for an unknown id and for an expired session.
 */
package com.tortetra.EntouchMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.solvolor.library.common.Restful.Request.FacilityRequest;
import com.solvolor.library.common.Restful.Request.iRequest;
import com.solvolor.library.common.Restful.Response.ErrorResponse;
import com.solvolor.library.common.Restful.Response.iResponse;
import com.tortetra.EntouchMobile.Utility.Settings;
import com.tortetra.EntouchMobile.provider.CustomFacilityRequest$Search;
import com.tortetra.EntouchMobile.provider.EntouchContract.FacilityTable;
import com.tortetra.EntouchMobile.provider.TableQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.io.RequestSender;
import standin.PortalStandIn;

/** The portal client layer: requests as they go out, responses as they are stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class ClientLayerTest
{
    @Test
    public void readRequestCarriesItsQueryAndSessionTokenAndWriteRequestItsForm() throws Exception
    {
        // signedIn leaves a session key in Settings, and the search URL must carry that key as its
        // token parameter.
        PortalStandIn portal = TestHost.signedIn();
        String token = Settings.User.getSessionKey(TestHost.app());

        FacilityRequest.Search search = new FacilityRequest.Search();
        search.setInvited(Boolean.TRUE);
        assertEquals(iRequest.RequestMethod.Search, search.getMethod());
        // A true invited flag is written as invited=1, ahead of the token in the query.
        assertEquals(portal.baseUrl() + "/rest/facility?invited=1&token=" + token, search.getUrl().toString());

        FacilityRequest.Update update = new FacilityRequest.Update(1);
        update.setName("Congress Avenue HQ");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // writeBody writes the fields form-encoded, so spaces in the name become plus signs; the
        // URL is checked only up to the "?" that follows the id.
        update.writeBody(body);
        assertEquals(iRequest.RequestMethod.Update, update.getMethod());
        assertTrue(update.getUrl().toString().startsWith(portal.baseUrl() + "/rest/facility/1?"));
        assertEquals("Name=Congress+Avenue+HQ", body.toString("UTF-8"));
    }

    @Test
    public void facilitiesFromThePortalAreStoredAndReadAsTheListReadsThem() throws Exception
    {
        TestHost.signedIn();
        CustomFacilityRequest$Search search = new CustomFacilityRequest$Search();
        search.setRecordId(Settings.User.getId(TestHost.app()));
        search.setInvited(Boolean.TRUE);
        assertTrue(RequestSender.execute(TestHost.app(), search).isSuccessful());

        // The query selects the current user's active facilities sorted by Name, and the order of
        // the expected text depends on that sort.
        Cursor cursor = TableQuery.forTable(FacilityTable.class)
            .setProjection("_id", "Name", "City")
            .where("IsActive = 1")
            .andWhere("_CurrentUserId = ?", Settings.User.getId(TestHost.app()))
            .orderBy("Name", true)
            .query(TestHost.app());
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext())
        {
            rows.add(cursor.getLong(0) + " " + cursor.getString(1) + ", " + cursor.getString(2));
        }
        cursor.close();
        assertEquals("[1 Congress Avenue Office, Austin, 2 Larimer Street Store, Denver]", rows.toString());
    }

    @Test
    public void expiredSessionAndPortalRefusalGiveErrorResponses() throws Exception
    {
        PortalStandIn portal = TestHost.signedIn();

        // An unknown id comes back as an unsuccessful response that carries the portal's message.
        iResponse missing = RequestSender.execute(TestHost.app(), new FacilityRequest.Retrieve(9999));
        assertFalse(missing.isSuccessful());
        assertEquals("Facility 9999 was not found.", missing.getMessage());

        // After expireSessions the stored token no longer works, and RequestSender reports that
        // with the authorization-required error type.
        portal.expireSessions();
        iResponse expired = RequestSender.execute(TestHost.app(), new FacilityRequest.Retrieve(1));
        assertTrue(expired instanceof ErrorResponse.AuthorizationRequiredErrorResponse);
    }
}
