/*
 * Routes session operations to one SessionInfo per SessionScope, choosing the slot by
 * scope.getIndex(). init must run before any other method because it creates the array. It expects
 * the scope indices to be distinct and to run from 0 to the number of scopes minus one. The
 * per-scope methods touch only that scope's session, while loadSessions and startNewSessions walk
 * every scope in array order.
 */
package analytics3;

import android.content.Context;

import java.util.Map;

public class SessionManager {

    private SessionInfo[] sessionInfos;

    public int decrementSequence(events.SessionScope scope) {
        return this.sessionInfos[scope.getIndex()].decrementAndGetSequence();
    }

    public String getSessionId(events.SessionScope scope) {
        return this.sessionInfos[scope.getIndex()].getSessionId();
    }

    public Map<String, String> getParams(events.SessionScope scope) {
        return this.sessionInfos[scope.getIndex()].getParams();
    }

    public int incrementSequence(events.SessionScope scope) {
        return this.sessionInfos[scope.getIndex()].incrementAndGetSequence();
    }

    public void init(Context context) {

        events.SessionScope[] scopes = events.SessionScope.values();
        sessionInfos = new SessionInfo[scopes.length];
        try {
            for (events.SessionScope scope : scopes) {
                sessionInfos[scope.getIndex()] = new SessionInfo(scope.getType());
                sessionInfos[scope.getIndex()].init(context);
            }
        } catch (Exception e) {
            // Any failure here, including an index outside the array, surfaces as
            // IllegalArgumentException with the cause attached.
            throw new IllegalArgumentException("mSessionInfos", e);
        }
    }

    public void loadSessions() {
        for (SessionInfo sessionInfo : sessionInfos) {
            sessionInfo.loadSession();
        }
    }

    public void startNewSessions() {
        for (SessionInfo sessionInfo : sessionInfos) {
            sessionInfo.startNewSession();
        }
    }

    public SessionInfo.SessionStatus tryRefreshSession(events.SessionScope scope) {
        return this.sessionInfos[scope.getIndex()].tryRefreshSession();
    }
}
