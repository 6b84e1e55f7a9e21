/* Stand-in for Play Games services (not served): one achievement of the signed-in player. */
package com.google.android.gms.games.achievement;

/**
 * Unlike Play Games services, where Achievement is an interface whose objects come only from a
 * load, here it is a class built with this constructor.
 */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String id;
    private final String name;
    private final String description;
    private final int totalSteps;
    int state = STATE_HIDDEN;
    int currentSteps;
    long lastUpdated;

    /** An achievement of the game as its console defines it; totalSteps 0 makes it a standard one. */
    public Achievement(String id, String name, String description, int totalSteps) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.totalSteps = totalSteps;
    }

    Achievement copy() {
        return new Achievement(id, name, description, totalSteps);
    }

    void update(int newState, int steps) {
        if (totalSteps > 0) {
            currentSteps = Math.min(Math.max(steps, currentSteps), totalSteps);
            if (currentSteps == totalSteps) {
                newState = STATE_UNLOCKED;
            }
        }
        state = Math.min(state, newState);
        lastUpdated = System.currentTimeMillis();
    }

    public String getAchievementId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public int getType() { return totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD; }
    public int getState() { return state; }
    public int getCurrentSteps() { return currentSteps; }
    public int getTotalSteps() { return totalSteps; }
    public long getLastUpdatedTimestamp() { return lastUpdated; }
}
