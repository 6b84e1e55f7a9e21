/*
 * Stand-in for Play Games services (not served): the signed-in player's achievements, kept in
 * memory for each account; the game's achievements are the ones given to define.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In Play Games services this is an interface reached through Games.Achievements; here it is a
 * class, and define is not part of that interface.
 */
public class Achievements {
    public interface LoadAchievementsResult extends Result, Releasable {
        AchievementBuffer getAchievements();
    }

    private final Map<String, Achievement> definitions = new LinkedHashMap<String, Achievement>();
    private final Map<String, Map<String, Achievement>> players = new HashMap<String, Map<String, Achievement>>();

    public synchronized void define(Achievement achievement) {
        definitions.put(achievement.getAchievementId(), achievement);
    }

    private synchronized Map<String, Achievement> player(GoogleApiClient client) {
        String account = Games.getCurrentAccountName(client);
        Map<String, Achievement> mine = players.get(account);
        if (mine == null) {
            mine = new LinkedHashMap<String, Achievement>();
            for (Achievement a : definitions.values()) {
                mine.put(a.getAchievementId(), a.copy());
            }
            players.put(account, mine);
        }
        return mine;
    }

    private void update(GoogleApiClient client, String id, int state, int steps, boolean add) {
        Achievement a = player(client).get(id);
        if (a != null) {
            a.update(state, add ? a.currentSteps + steps : steps);
        }
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .putExtra("com.google.android.gms.games.ACCOUNT_KEY", Games.getCurrentAccountName(client));
    }

    public void unlock(GoogleApiClient client, String id) {
        update(client, id, Achievement.STATE_UNLOCKED, 0, true);
    }

    /**
     * This and the two Immediate methods below return nothing, unlike the library's, which return
     * a PendingResult.
     */
    public void revealImmediate(GoogleApiClient client, String id) {
        update(client, id, Achievement.STATE_REVEALED, 0, true);
    }

    public void incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        update(client, id, Achievement.STATE_REVEALED, numSteps, true);
    }

    public void setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        update(client, id, Achievement.STATE_REVEALED, numSteps, false);
    }

    /**
     * forceReload is ignored and the result is ready at once.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final AchievementBuffer buffer = new AchievementBuffer(new ArrayList<Achievement>(player(client).values()));
        return Games.ready(new LoadAchievementsResult() {
            public AchievementBuffer getAchievements() { return buffer; }
            public Status getStatus() { return new Status(GamesStatusCodes.STATUS_OK); }
            public void release() { buffer.close(); }
        });
    }
}
