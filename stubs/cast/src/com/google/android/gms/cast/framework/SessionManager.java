// Stand-in for the Cast SDK's SessionManager: the current session (none until one is started) and
// the listeners told of its start, each for the session class it was added with.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<?>> listeners = new ArrayList<>();
    private final List<Class<?>> listenerClasses = new ArrayList<>();
    private Session currentSession;

    public Session getCurrentSession() {
        return currentSession;
    }

    public CastSession getCurrentCastSession() {
        return currentSession instanceof CastSession ? (CastSession) currentSession : null;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add(listener);
        listenerClasses.add(sessionClass);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i) == listener && listenerClasses.get(i) == sessionClass) {
                listeners.remove(i);
                listenerClasses.remove(i);
            }
        }
    }

    /** Connects the session, as picking a device does, and makes it the current one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void startSession(Session session) {
        for (int i = 0; i < listeners.size(); i++) {
            if (listenerClasses.get(i).isInstance(session)) ((SessionManagerListener) listeners.get(i)).onSessionStarting(session);
        }
        session.connected = true;
        currentSession = session;
        for (int i = 0; i < listeners.size(); i++) {
            if (listenerClasses.get(i).isInstance(session)) {
                ((SessionManagerListener) listeners.get(i)).onSessionStarted(session, session.getSessionId());
            }
        }
    }
}
