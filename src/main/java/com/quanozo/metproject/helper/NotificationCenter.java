/*
 * In-process event bus: components register under an integer event id, and postNotificationName
 * calls didReceivedNotification on each of them synchronously, on the posting thread, while
 * holding the lock on the observer map. A broadcasting counter lets delegates post, add or remove
 * during a broadcast. Changes made then are queued and applied once the outermost broadcast ends,
 * so the list being iterated is never modified mid-loop.
 */
package com.quanozo.metproject.helper;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotificationCenter {
    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    /**
     * Event ids come from this counter in declaration order, starting at 1: connectivityChange is
     * 1, login 2, register 3, and so on. Inserting or reordering fields renumbers every later
     * event. loadRank takes the counter's final value without advancing it.
     */
    private static int totalEvents = 1;
    public static int connectivityChange = totalEvents++;
    public static int login = totalEvents++;
    public static int register = totalEvents++;
    public static int syncProfile = totalEvents++;
    public static int updateProfile = totalEvents++;
    public static int logout = totalEvents++;
    public static int loginFacebook = totalEvents++;

    public static int loadListNotification = totalEvents++;
    public static int loadListMatch = totalEvents++;
    public static int loadListWaitingMatchAll = totalEvents++;
    public static int loadMatchDetail = totalEvents++;
    public static int postComment = totalEvents++;
    public static int joinMatch = totalEvents++;
    public static int acceptJoinMatch = totalEvents++;
    public static int addMatch = totalEvents++;

    public static int updateTeamProfile = totalEvents++;
    public static int loadListTeam = totalEvents++;
    public static int loadListNextMatchTeam = totalEvents++;
    public static int loadListStatusTeam = totalEvents++;
    public static int postStatusTeam = totalEvents++;
    public static int likeStatusTeam = totalEvents++;
    public static int loadListStatusComment = totalEvents++;
    public static int postStatusComment = totalEvents++;
    public static int loadListMemberTeam = totalEvents++;
    public static int loadListRankForTeam = totalEvents++;
    public static int loadMemberDetail = totalEvents++;
    public static int checkJoinTeam = totalEvents++;
    public static int requestJoinTeam = totalEvents++;
    public static int acceptJoinTeam = totalEvents++;

    public static int updateImage = totalEvents++;
    public static int loadTeamInfoDetail = totalEvents++;

    public static int loadListLeague = totalEvents++;
    public static int loadListLeagueTable = totalEvents++;
    public static int loadListLeagueRound = totalEvents++;
    public static int loadListLeagueTeam = totalEvents++;
    public static int loadRank = totalEvents;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NotificationCenter Instance = null;

    /**
     * Observers per event id; an id's list is dropped from the map once it empties.
     */
    private final HashMap<Integer, ArrayList<Object>> observers = new HashMap<>();
    private final ArrayList<Map.Entry<Integer, Object>> removeAfterBroadcast = new ArrayList<>();
    private final ArrayList<Map.Entry<Integer, Object>> addAfterBroadcast = new ArrayList<>();

    /**
     * Nesting depth of postNotificationName calls; while above zero, addObserver and
     * removeObserver queue their change instead of applying it.
     */
    private int broadcasting = 0;

    public static NotificationCenter getInstance() {
        NotificationCenter localInstance = Instance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    localInstance = new NotificationCenter();
                    Instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    public void postNotificationName(int id, Object... args) {
        synchronized (observers) {
            // The lock is reentrant, so a delegate that posts again on the same thread nests here
            // and raises the depth to 2.
            broadcasting++;
            ArrayList<Object> objects = observers.get(id);
            if (objects != null) {
                // Every registered observer must implement NotificationCenterDelegate, or this
                // cast throws ClassCastException.
                for (Object obj : objects) {
                    ((NotificationCenterDelegate) obj).didReceivedNotification(id, args);
                }
            }
            broadcasting--;
            // Only the outermost broadcast flushes the queues, applying removals before additions.
            // An observer that removes and then re-adds itself during a broadcast therefore ends
            // up registered.
            if (broadcasting == 0) {
                if (!removeAfterBroadcast.isEmpty()) {
                    for (Map.Entry<Integer, Object> entry : removeAfterBroadcast) {
                        removeObserver(entry.getValue(), entry.getKey());
                    }
                    removeAfterBroadcast.clear();
                }
                if (!addAfterBroadcast.isEmpty()) {
                    for (Map.Entry<Integer, Object> entry : addAfterBroadcast) {
                        addObserver(entry.getValue(), entry.getKey());
                    }
                    addAfterBroadcast.clear();
                }
            }
        }
    }

    public void addObserver(Object observer, int id) {
        synchronized (observers) {
            if (broadcasting != 0) {
                addAfterBroadcast.add(new AbstractMap.SimpleEntry<>(id, observer));
                return;
            }
            ArrayList<Object> objects = observers.get(id);
            if (objects == null) {
                observers.put(id, objects = new ArrayList<>());
            }
            // A repeated registration of the same observer for an id is ignored, so it is called
            // once per post.
            if (!objects.contains(observer)) {
                objects.add(observer);
            }
        }
    }

    public void removeObserver(Object observer, int id) {
        synchronized (observers) {
            if (broadcasting != 0) {
                removeAfterBroadcast.add(new AbstractMap.SimpleEntry<>(id, observer));
                return;
            }
            ArrayList<Object> objects = observers.get(id);
            // Removing an observer that was never added changes nothing.
            if (objects != null) {
                objects.remove(observer);
                if (objects.size() == 0) {
                    observers.remove(id);
                }
            }
        }
    }
}
