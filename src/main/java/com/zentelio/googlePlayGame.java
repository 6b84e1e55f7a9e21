/*
 * Bridges native game code to Google Play Games sign-in, achievements and leaderboards. One static
 * GameHelper is created lazily by getGameHelper, registered for activity results, and shared by
 * every instance; each call to getGameHelper sets the requested user action on it. Sign-in
 * callbacks report back through the native methods. The two control flags decide whether a
 * successful sign-in leads to a sign-out, an account lookup or a login report. Achievement and
 * leaderboard calls do nothing unless the API client is connected.
 */
package com.zentelio;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;
import com.ideaworks3d.marmalade.event.ActivityResultEvent;
import com.ideaworks3d.marmalade.event.ActivityResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

class googlePlayGame implements ActivityResultListener, GameHelper.GameHelperListener {
    private static String LOG_TAG = "df_EDK";

    /**
     * Set by GooglePlay_SignOut and cleared by GooglePlay_SignIn; while it is set, a successful
     * sign-in calls signOut instead of reporting a login.
     */
    private boolean logoutControlCheck = false;
    /**
     * Set by GooglePlay_GetAccount and cleared by GooglePlay_SignIn; it applies only while
     * logoutControlCheck is clear.
     */
    private boolean getAccountControlCheck = false;
    /**
     * On the first sign-out or account request, the helper is only created, so that step then runs
     * only from onSignInSucceeded.
     */
    private boolean  isFirstCall = true;

    /**
     * Bit flags for client selection; CLIENT_ALL is 15, which sets the four low bits. Only
     * CLIENT_GAMES is passed here.
     */
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;
    public static final int CLIENT_APPSTATE = 4;
    public static final int CLIENT_ALL = 15;

    /**
     * Static, so every instance shares one helper; it is null until the first getGameHelper call,
     * and getApiClient needs it non-null.
     */
    protected static GameHelper mHelper = null;

    /**
     * Receives the signed-in account id, or an empty string when sign-in fails.
     */
    public static native void GooglePlayLogIn(String accountId);
    public static native void GooglePlayLogOut(String accountId);
    public static native void GooglePlayGetAccount(String accountId);
    /**
     * Receives the achievements as a JSON array string.
     */
    public static native void GooglePlayResult(String result);

    /**
     * The first call creates, configures, starts and registers the helper, with this instance as
     * its listener. Later calls only change the user action.
     */
    public GameHelper getGameHelper(int userAction) {
        if (mHelper == null) {
            mHelper = new GameHelper(LoaderActivity.m_Activity, googlePlayGame.CLIENT_GAMES);
            mHelper.enableDebugLog(true);
            mHelper.setup(this, LoaderActivity.m_Activity);
            mHelper.onStart();

            LoaderAPI.addActivityResultListener(this);
        }

        mHelper.setUserAction(userAction);
        Log.i(LOG_TAG, "getGameHelper");
        return mHelper;
    }

    private GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    private boolean isConnected() {
        return getApiClient().isConnected();
    }

    /**
     * Every screen opened here uses request code 0, and its result comes back through
     * onActivityResultEvent.
     */
    private void startActivityForResult(Intent intent) {
        LoaderActivity activity = LoaderAPI.getActivity();
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResultEvent(ActivityResultEvent event) {
        Log.i(LOG_TAG, "LoginActivity request: " + event.m_requestCode + " result: " + event.m_resultCode);

        // 10001: the games activity asks for a reconnect
        if (event.m_resultCode == 10001) {
            Log.d(LOG_TAG, "Disconnection from Play Services called from activity with code: " + event.m_requestCode);
            mHelper.disconnect();
        }
        else {
            // All other results are forwarded to the helper with no user action set.
            getGameHelper(GameHelper.USER_ACTION_NONE).onActivityResult(event.m_requestCode, event.m_resultCode, event.m_intent);
        }
    }

    /**
     * The single loading spinner; null means none is shown. It is only created and cleared on the
     * UI thread.
     */
    private static ProgressBar bar = null;

    /**
     * The null check runs on the calling thread and again on the UI thread, where clearing
     * happens.
     */
    public static void decreaseLoading() {
        if (bar != null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (bar == null) return;
                    bar.setVisibility(View.INVISIBLE);
                    bar = null;
                }
            };

            LoaderActivity.m_Activity.runOnUiThread(r);
        }
    }

    public static void increaseLoading() {
        if (bar == null) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // This repeats the check on the UI thread, so runnables queued back to back
                    // add only one spinner.
                    if (bar != null) return;
                    bar = new ProgressBar(LoaderActivity.m_Activity, null, android.R.attr.progressBarStyleInverse);
                    bar.setVisibility(1);
                    // Centres the spinner at its natural size in the activity's frame layout.
                    final FrameLayout.LayoutParams centre = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    centre.gravity = Gravity.CENTER;

                    bar.setLayoutParams(centre);
                    LoaderActivity.m_Activity.m_FrameLayout.addView(bar);
                }
            };

            LoaderActivity.m_Activity.runOnUiThread(r);
        }
    }

    @Override
    public void onSignInFailed() {
        decreaseLoading();
        Log.e(LOG_TAG, "onSignInFailed");
        // The empty id tells native code that the login did not succeed.
        GooglePlayLogIn("");
    }
    @Override
    public void onSignInSucceeded(String accountId) {
        decreaseLoading();
        Log.e(LOG_TAG, "onSignInSucceeded");

        // Precedence is sign-out first, then account lookup; otherwise the account id goes to
        // GooglePlayLogIn.
        if (logoutControlCheck) {
            getGameHelper(GameHelper.USER_ACTION_NONE).signOut();
        }
        else {
            if (getAccountControlCheck) {
                String account = getGameHelper(GameHelper.USER_ACTION_NONE).GetAccount();
                GooglePlayGetAccount(account);
            }
            else {
                GooglePlayLogIn(accountId);
            }
        }
    }

    public void GooglePlay_SignIn() {

        increaseLoading();

        // Clearing both flags makes the next successful sign-in report a login.
        logoutControlCheck = false;
        getAccountControlCheck = false;

        isFirstCall = false;

        getGameHelper(GameHelper.USER_ACTION_SIGN_IN).beginUserInitiatedSignIn();

    }

    @Override
    public void onSignOutReturn() {
        Log.e(LOG_TAG, "onSignOutReturn");
        // The sign-out outcome always reaches native code as the string "true".
        GooglePlayLogOut("true");
    }

    public void GooglePlay_SignOut() {
        logoutControlCheck = true;

        if (isFirstCall) {
            getGameHelper(GameHelper.USER_ACTION_SIGN_OUT);
            isFirstCall = false;
        }
        else{
            getGameHelper(GameHelper.USER_ACTION_SIGN_OUT).signOut();
        }
    }

    public void GooglePlay_GetAccount() {

        getAccountControlCheck = true;

        if (isFirstCall) {
            getGameHelper(GameHelper.USER_ACTION_GET_ACCOUNT);
            isFirstCall = false;
        }
        else{
            String account = getGameHelper(GameHelper.USER_ACTION_GET_ACCOUNT).GetAccount();
            GooglePlayGetAccount(account);
        }

    }

    public void GooglePlay_LoginOption(int option, String accountId) {
    }

    /**
     * Loads asynchronously. Only a STATUS_OK result sends anything to native code; any other
     * status sends nothing.
     */
    public void GooglePlay_AchievementsLoad (){
        if (isConnected()) {
            PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load(getApiClient(), true);
            result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                @Override
                public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
                    if (loadAchievementsResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                        AchievementBuffer achievements = loadAchievementsResult.getAchievements();
                        final int achievementCount = achievements.getCount();
                        JSONArray arr = new JSONArray();

                        // Each entry holds id, description, name, lastUpdate in seconds and state.
                        // Incremental achievements also get current and total steps. All numbers
                        // are written as strings.
                        for (int i = 0; i < achievementCount; i++) {

                            Achievement a = achievements.get(i);

                            JSONObject obj = new JSONObject();

                            try {
                                obj.put("id",a.getAchievementId());
                                obj.put("description", a.getDescription());
                                obj.put("name", a.getName());
                                // Milliseconds are truncated to whole seconds before the int cast:
                                // 1500000000123 becomes 1500000000, which fits in an int up to
                                // 2147483647.
                                obj.put("lastUpdate", "" + (int)(a.getLastUpdatedTimestamp()/1000));
                                obj.put("status", "" + a.getState());

                                if (a.getType() == Achievement.TYPE_INCREMENTAL) {
                                    obj.put("currentSteps", "" + a.getCurrentSteps());
                                    obj.put("totalSteps", "" + a.getTotalSteps());
                                }
                            }
                            catch (Exception e) {
                                Log.e(LOG_TAG, "ERROR IN GenJsonRegis: " + e);
                                // An entry whose fields fail to serialise is left out, and the
                                // loop continues with the next one.
                                continue;
                            }

                            arr.put(obj);
                        }

                        // Closes the buffer only after all entries have been copied into JSON.
                        achievements.close();
                        GooglePlayResult(arr.toString());
                    }
                }
            });
        }
    }

    public void GooglePlay_AchievementsViewWindow (){
        if (isConnected()) {
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()));
        }
    }

    public void GooglePlay_AchievementsComplete (String id){
        if (isConnected()) {
            Games.Achievements.unlock(getApiClient(), id);
        }
    }

    /**
     * Reveals the achievement without unlocking it; unlocking is done by
     * GooglePlay_AchievementsComplete.
     */
    public void GooglePlay_AchievementsUnlock (String id){
        if (isConnected()) {
            Games.Achievements.revealImmediate(getApiClient(), id);
        }
    }

    /**
     * When increment is true, step is added to the current progress; when false, progress is set
     * to step.
     */
    public void GooglePlay_AchievementsIncrement (String id, int step, boolean increment){
        if (isConnected()) {
            if (increment) {
                Games.Achievements.incrementImmediate(getApiClient(), id, step);
            }
            else{
                Games.Achievements.setStepsImmediate(getApiClient(), id, step);
            }
        }
    }

    public void GooglePlay_LeaderboardsViewAll () {
        if (isConnected()) {
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()));
        }
    }

    public void GooglePlay_LeaderboardsView (String id){
        if (isConnected()) {
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), id));
        }
    }

    public void GooglePlay_LeaderboardsSubmitScore (String id, long score){
        if (isConnected()) {
            // No outcome of the submission is reported back to native code.
            Games.Leaderboards.submitScore(getApiClient(), id, score);
        }
    }
}
