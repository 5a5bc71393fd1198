/*
 * Calls RestServiceFactory's singleton against the BackendServer rule. The update check must hand
 * the callback the newest release, or nothing when the backend has none. The badge update must set
 * a registered token's count, or clear it to 0. Replies arrive on OkHttp threads, so the callback
 * stores results in an AtomicReference and each check waits with Waiting.until.
 */
package com.brisabex.enterprise.rest;

import static org.junit.Assert.*;

import android.content.Context;

import com.brisabex.enterprise.Waiting;
import com.brisabex.enterprise.interfaces.RestCallBack;
import com.brisabex.enterprise.rest.dto.response.UpdateCheckDTO;
import com.brisabex.enterprise.stubs.BackendServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RestServiceFactoryTest {

    @Rule
    public final BackendServer backend = new BackendServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private final RestServiceFactory factory = RestServiceFactory.getInstance();
    private final AtomicReference<Object> result = new AtomicReference<>();
    private final RestCallBack<Object> callBack = new RestCallBack<Object>() {
        public void onSuccess(Object response) { result.set(response); }
        public void onFailure(Throwable t) { result.set(t); }
    };

    @Test
    public void updateCheckHandsOnTheNewestReleaseAndNothingWhenThereIsNone() throws Exception {
        factory.checkForUpdate(context, callBack);
        // With no releases the backend answers 404. Once the dispatcher has no running calls the
        // request is over, and a null result shows that neither callback fired.
        Waiting.until(() -> factory.okHttpClient.dispatcher().runningCallsCount() == 0);
        assertNull(result.get());

        // Releases are keyed by version code, and the backend answers with the highest key, so 5
        // and "1.4" are expected, not 3.
        backend.releases.put(3, "1.2");
        backend.releases.put(5, "1.4");
        factory.checkForUpdate(context, callBack);
        Waiting.until(() -> result.get() != null);
        assertEquals(5, ((UpdateCheckDTO) result.get()).getVersionCode());
        assertEquals("1.4", ((UpdateCheckDTO) result.get()).getVersionName());
    }

    @Test
    public void badgeUpdateSetsTheTokensCountOrClearsIt() throws Exception {
        // The backend updates badges only for tokens it has registered, so the token is added
        // first; the callbacks here are null.
        backend.tokens.add("device-token");
        factory.updateBadgeCount(context, 4, false, "device-token", null);
        Waiting.until(() -> Integer.valueOf(4).equals(backend.badges.get("device-token")));

        // With the clear flag set, 0 is expected despite the count of 9; BackendServer stores 0
        // when the query is clearBadge=true.
        factory.updateBadgeCount(context, 9, true, "device-token", null);
        Waiting.until(() -> Integer.valueOf(0).equals(backend.badges.get("device-token")));
    }
}
