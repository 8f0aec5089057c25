/*
 * Runs the login screen: it inflates the form, checks the entered credentials, sends a login
 * request through the shared ApiClient and, on a successful reply, stores the user data and server
 * config, starts the app services and shows a sync progress panel with a looping logo video. Sync
 * progress and completion arrive through showTab and setBadge once the activity is bound to the
 * sync manager under TAG. Completion hands off to finishLogin, which opens the map screen and
 * closes with a result code. The fields user, syncDone and loginReady together decide when that
 * hand-off may run, because the intro video and logo animation can hold it back. The ApiClient
 * callback is subscribed in onStart and removed in onStop, and onCreate skips the form when the
 * services already hold a user.
 */
package com.welretix.tms.droid.tasker.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.tabs.api.TabManagerCallback;
import app.helpers.DialogHelper;
import app.resource.LayoutIds;
import app.base.ThemedActivity;
import app.resource.LogoRes;
import app.session.AppSessionHolder;
import app.session.ComponentHost;
import lib.common.utils.net.ApiClient;
import lib.common.utils.net.BaseRequest;

import app.resource.ViewIds;
import app.resource.RawIds;
import app.resource.StringResources;
import app.resource.XmlResources;
import lib.common.utils.AnimRes;
import app.resource.AppManager;
import app.base.BaseApplication;
import app.base.LogHelper;
import app.helpers.AppInfo;
import lib.common.utils.logging.LogTags;

import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.gis.MapActivity2;
import com.welretix.tms.droid.tasker.settings.SettingsActivity;
import com.welretix.tms.droid.tasker.setup.SyncGate;
import com.welretix.droid.settings.ServerSettings;
import com.welretix.droid.settings.SettingsManager;
import com.welretix.droid.log.AndroidLogger;

import platform.api.data.JsonOptions;
import platform.api.data.JsonParser;
import platform.api.data.JsonReader;
import platform.api.data.JsonElement;
import platform.api.data.entity.JsonObject;
import platform.api.data.entity.JsonField;
import platform.api.data.entity.User;
import app.util.Logger;
import app.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends ThemedActivity implements ThemedActivity.ThemeChangeListener,
        DialogHelper.DialogCallback, TabManagerCallback {

    /**
     * Key for binding to the sync manager in onLoginSuccess and for unbinding in finishLogin; both
     * calls must use this same value.
     */
    private static final String TAG = "sync." + LoginActivity.class.getSimpleName();

    private View loginButton;
    private String userName;

    /**
     * Created in subscribeSync and set to null in unsubscribeSync; performLogin reads its tag, so
     * a login can only be sent between onStart and onStop.
     */
    private LoginCallback loginCallback;
    /**
     * Set to false by a login click and back to true only when the logo animation ends, so a sync
     * completion that arrives in between is left for the animation's end listener to finish.
     */
    private boolean loginReady = true;
    private User user;
    /**
     * Set by an all-null showTab call, by setBadge, or by the skip runnable in checkSyncRequired;
     * onLoginSuccess clears it for each new sync.
     */
    private boolean syncDone = false;
    /**
     * True only while onPause has paused a playing logo video; showTab also treats it as leave to
     * finish at once.
     */
    private boolean videoPaused = false;
    /**
     * Last sync state shown by updateSyncProgress; a null max or progress means there is no
     * determinate value to draw.
     */
    private String message;
    private Integer max;
    private Integer progress;
    private boolean indeterminate;
    private ImageView brandLogoImageView;

    @Override
    public boolean usesThemedActionBar() {
        return true;
    }

    @Override
    public boolean usesTabs() {
        return false;
    }

    @Override
    public void onThemeChanged() {
        // Returns result code 12 with the launching intent and closes; finishLogin uses codes 10
        // and 11, and onDialogResult uses 11.
        setResult(12, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Request code 2 is matched in onDialogResult, which only closes the screen when the
        // dialog returns RESULT_OK.
        DialogHelper.showDialog(this, 2, StringResources.utils_dialog_exit_title, StringResources.utils_dialog_exit_text, true);
    }

    private void setProgressIndeterminate(ProgressBar progressBar, boolean isIndeterminate) {
        progressBar.setIndeterminate(isIndeterminate);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.info(LogTags.ON_CREATE, "onCreate");

        // With a user already held by the services, the form is never inflated; the early return
        // also skips the logo click wiring, whose view only exists in the inflated form.
        User loggedInUser = LogHelper.getApp(this).getServices().getUser();
        if(loggedInUser != null) {
            // User is logged in already, skip login and navigate to map screen.
            finishLogin(loggedInUser);
            return;
        } else {
            user = null;
            initLoginForm();
        }

        brandLogoImageView = findViewById(ViewIds.loginBrandLogoImageView);

        brandLogoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBrandLogoClick();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a video that is actually playing is recorded as paused, so onResume restarts only
        // what was paused here.
        final VideoView videoView = findViewById(ViewIds.logoVideo);
        if (videoView.isPlaying()) {
            videoPaused = true;
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPaused) {
            final VideoView videoView = findViewById(ViewIds.logoVideo);
            videoView.start();
            videoPaused = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(LogTags.ON_START, "onStart");

        // Each start registers a fresh LoginCallback, and onStop removes it, so login replies are
        // not handled here while the activity is stopped.
        subscribeSync();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.info(LogTags.ON_STOP, "onStop");

        unsubscribeSync();
    }

    @Override
    public void showTab(String message, boolean isIndeterminate, Integer max, Integer progress) {
        // When the sync gate handles the current state, this progress update is dropped.
        if(checkSyncRequired()) return;

        // Example: showTab(null, false, null, null) sets syncDone, switches the bar to
        // indeterminate and finishes at once only if loginReady or videoPaused is true; otherwise
        // the video loop and then the animation end listener finish the login.
        if (max == null && progress == null && message == null) {
            // Completion request: all arguments are null
            syncDone = true;
            updateSyncProgress();
            if (loginReady || videoPaused) {
                finishLogin(user);
            }
            // Below Lollipop no video loop runs, so the static logo animation starts here instead
            // and its end listener does the finishing.
            playFallbackAnimation();
        } else {
            // A new max replaces the stored one; a call with neither max nor progress clears it; a
            // call with progress only keeps the earlier max. Example: (msg, false, 100, 10) stores
            // 100 and 10, then (null, false, null, 25) keeps max 100 and the old message and shows
            // 25%.
            if (max != null) this.max = max;
            else if (progress == null) this.max = null;

            this.progress = progress;

            if (message != null) this.message = message;

            this.indeterminate = isIndeterminate;

            // An indeterminate update always clears max, so the next determinate update must send
            // max again before a percentage can be drawn.
            if (isIndeterminate) {
                this.max = null;
            }

            // Here we are updating message and all visual representation
            updateSyncProgress();
        }
    }

    @Override
    public void setBadge(int id, String message) {
        if(checkSyncRequired()) return;

        // setBadge always counts as completion: it stores the given message and switches to
        // indeterminate, then finishes only when loginReady, without the videoPaused case that
        // showTab allows.
        syncDone = true;
        this.message = message;
        this.indeterminate = true;
        if (loginReady) {
            finishLogin(user);
        }
        playFallbackAnimation();
    }

    protected void initLoginForm() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so explicit MATCH_PARENT params are passed to setContentView
        // instead.
        View loginLayout = inflater.inflate(LayoutIds.login_screen_ng, null);
        setContentView(loginLayout, layoutParams);

        final EditText userNameEdit = findViewById(ViewIds.editUserName);
        final EditText passwordEdit = findViewById(ViewIds.editPassword);

        View.OnClickListener performLogin = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On valid input it clears any earlier user, blocks immediate finishing and shows
                // panel 2, which starts the video. The username is lowercased and trimmed and the
                // password trimmed, so "  Alice " is sent as "alice".
                if (validateInput()) {
                    user = null;
                    loginReady = false;
                    showPanel(2);
                    String userName = userNameEdit.getText().toString();
                    String userPassword = passwordEdit.getText().toString();

                    LoginActivity.this.performLogin(userName.toLowerCase().trim(), userPassword.trim());
                }
            }
        };

        loginButton = findViewById(ViewIds.loginButton);
        loginButton.setOnClickListener(performLogin);
        // A tap anywhere on loginLayout also runs the same login listener as the button.
        findViewById(ViewIds.loginLayout).setOnClickListener(performLogin);
        findViewById(ViewIds.loginButton).setOnClickListener(performLogin);

    }

    private void unsubscribeSync() {
        // Removes the same instance that subscribeSync registered; the field is cleared
        // afterwards.
        AppManager.getInstance().getService(ApiClient.class).unsubscribe(loginCallback);
        loginCallback = null;
    }

    private void subscribeSync() {
        loginCallback = new LoginCallback();
        AppManager.getInstance().getService(ApiClient.class).subscribe(loginCallback);
    }

    private void playLogoVideo() {
        final ProgressBar progressBar = findViewById(ViewIds.loginSyncProgressBar);
        progressBar.setIndeterminate(true);

        // The video runs only on Lollipop and later; older devices get playFallbackAnimation
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final VideoView videoView = findViewById(ViewIds.logoVideo);
            // Builds an android.resource URI from the package name and the raw resource id of the
            // video.
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + RawIds.symbol_video_640x640 ));

            findViewById(ViewIds.videoFrame).setVisibility(View.VISIBLE);
            videoPaused = false;

            // The video loops until both a user is set and sync is done; then playback stops and
            // the logo animation runs, whose end listener finishes the login.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (user != null && syncDone) {
                        videoView.stopPlayback();
                        playLogoAnimation();
                    } else {
                        videoView.seekTo(0);
                        videoView.start();
                    }
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            // The overlay covers the video view until the first frame has
                            // rendered, then is removed.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                findViewById(ViewIds.videoOverlay).setVisibility(View.GONE);
                                return true;
                            }
                            return false;
                        }
                    });
                }
            });

            // Fades the video view to full opacity over 10 ms.
            videoView.animate().setDuration(10).alpha(1.0f);

            videoView.seekTo(0);
            videoView.start();
        }
    }

    /**
     * Reached from the video completion listener and, below Lollipop, from playFallbackAnimation.
     */
    @SuppressLint("NewApi")
    private void playLogoAnimation() {
        final ImageView logoImage = findViewById(ViewIds.logoImage);
        final ImageView logoImage1 = findViewById(ViewIds.logoImage1);
        logoImage1.setVisibility(View.VISIBLE);
        findViewById(ViewIds.videoFrame).setVisibility(View.GONE);

        // Scale values are absolute targets: the image grows to 1.5x in 300 ms, shrinks to 0.66x
        // of its original size in 200 ms, then rotates to 90 degrees in 300 ms.
        final ObjectAnimator zoomInAnim1 = ObjectAnimator.ofFloat(logoImage1, "scaleX", 1.5f);
        final ObjectAnimator zoomInAnim2 = ObjectAnimator.ofFloat(logoImage1, "scaleY", 1.5f);

        final AnimatorSet zoomInSet = new AnimatorSet();
        zoomInSet.setDuration(300)
            .setInterpolator(new AccelerateDecelerateInterpolator());
        zoomInSet.playTogether(zoomInAnim1, zoomInAnim2);

        final ObjectAnimator zoomOutAnim1 = ObjectAnimator.ofFloat(logoImage1, "scaleX", 0.66f);
        final ObjectAnimator zoomOutAnim2 = ObjectAnimator.ofFloat(logoImage1, "scaleY", 0.66f);

        final AnimatorSet zoomOutSet = new AnimatorSet();
        zoomOutSet.setDuration(200)
            .setInterpolator(new AccelerateDecelerateInterpolator());
        zoomOutSet.playTogether(zoomOutAnim1, zoomOutAnim2);

        final ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(logoImage1, "rotation", 90f)
            .setDuration(300);

        rotateAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // When the rotation ends, the rotated image is swapped for logoImage before the
                // text reveal starts.
                logoImage1.setVisibility(View.GONE);
                logoImage.setVisibility(View.VISIBLE);
            }
        });

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float displayDensity = metrics.density;
        // Width is taken in dp, reduced by 180 dp and turned back into pixels. Example: 1080 px at
        // density 3 is 360 dp, minus 180 gives 180 dp, so textWidth is 540 px.
        final int width = (int) (metrics.widthPixels / displayDensity) - 180;
        final View textWrapperView = findViewById(ViewIds.textWrapper);
        final ImageView logoTextView = findViewById(ViewIds.logoText);
        final int textWidth = (int) (width * displayDensity);
        logoTextView.getLayoutParams().width = textWidth;
        logoTextView.requestLayout();

        final ValueAnimator textExpandAnim = ValueAnimator.ofInt(0, textWidth);

        // The wrapper starts 1 px wide and the update listener widens it to textWidth over 500 ms,
        // revealing the fixed-width text image.
        textWrapperView.getLayoutParams().width = 1;
        textWrapperView.setVisibility(View.VISIBLE);
        textExpandAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int value = (int) animation.getAnimatedValue();
                final ViewGroup.LayoutParams lp = textWrapperView.getLayoutParams();
                lp.width = value;
                textWrapperView.setLayoutParams(lp);
                textWrapperView.requestLayout();
            }
        });
        textExpandAnim.setDuration(500);

        // Opacity only moves from 0.99 to 1, so this step mainly keeps the final frame on screen
        // for another 500 ms before the set's end listener runs.
        final ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(logoImage, "alpha", 0.99f, 1)
            .setDuration(500);

        // Steps run one after another, about 1800 ms in all; the end listener from
        // createAnimationListener runs after the last one.
        final AnimatorSet set = new AnimatorSet();
        set
            .playSequentially(zoomInSet, zoomOutSet, rotateAnim, textExpandAnim, fadeAnim);

        set.addListener(createAnimationListener());
        set.start();
    }

    private void playFallbackAnimation() {
        // On Lollipop and later the video completion listener starts the animation instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            playLogoAnimation();
        }
    }

    private Animator.AnimatorListener createAnimationListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animator) {
                // loginReady becomes true before the check, so when sync is not yet done a later
                // showTab or setBadge finishes the login directly.
                loginReady = true;
                findViewById(ViewIds.textWrapper).setVisibility(View.GONE);
                ((ProgressBar)findViewById(ViewIds.loginSyncProgressBar)).setIndeterminate(false);
                findViewById(ViewIds.logoImage).setVisibility(View.GONE);
                findViewById(ViewIds.textWrapper).setVisibility(View.GONE);
                if (user != null && syncDone) {
                    finishLogin(user);
                }
            }
        };
    }

    /**
     * Panel 1 shows the form (loginDetails) and panel 2 the progress view (afterLogin); any panel
     * other than 1 also starts the logo video.
     */
    private void showPanel(int panelNumber) {
        findViewById(ViewIds.loginDetails).setVisibility(panelNumber == 1 ? View.VISIBLE : View.GONE);
        findViewById(ViewIds.afterLogin).setVisibility(panelNumber == 2 ? View.VISIBLE : View.GONE);
        if (panelNumber != 1) {
            playLogoVideo();
        }
    }

    private void updateSyncProgress() {
        final TextView messageTextView = findViewById(ViewIds.loginSyncMessage);
        final TextView percentageTextView = findViewById(ViewIds.loginSyncPercentage);
        final ProgressBar syncProgressBar = findViewById(ViewIds.loginSyncProgressBar);

        // After completion only visibility and indeterminate mode change; the message text is not
        // rewritten in this branch.
        if (this.syncDone) {
            messageTextView.setVisibility(View.VISIBLE);
            percentageTextView.setVisibility(View.INVISIBLE);
            setProgressIndeterminate(syncProgressBar, true);
        } else {

            syncProgressBar.setVisibility(View.VISIBLE);
            messageTextView.setVisibility(View.VISIBLE);
            messageTextView.setText(this.message);

            // The bar is determinate only when the update was not indeterminate and both progress
            // and max are set.
            setProgressIndeterminate(syncProgressBar, indeterminate || progress == null || max == null);

            percentageTextView.setVisibility(syncProgressBar.isIndeterminate() ? View.INVISIBLE : View.VISIBLE);

            if (this.message != null) {
                messageTextView.setText(this.message);
            }


            if (!syncProgressBar.isIndeterminate()) {
                syncProgressBar.setMax(this.max);
                percentageTextView.setVisibility(View.VISIBLE);
                // Integer percentage with multiplication first. Example: progress 37, max 120
                // gives 3700 / 120 = 30%.
                percentageTextView.setText(this.progress * 100 / this.max + "%");
                syncProgressBar.setProgress(this.progress);
            }
        }
    }

    /**
     * Checks the raw, untrimmed text; the password is checked only when a username is present, so
     * at most one error is shown.
     */
    private boolean validateInput() {
        String enteredLogin = ((EditText)findViewById(ViewIds.editUserName)).getText().toString();
        String enteredPass = ((EditText)findViewById(ViewIds.editPassword)).getText().toString();

        boolean isValid = true;
        String errorTitle = null;
        String errorText = null;
        Boolean isUserError = null;

        if (StringUtils.isEmpty(enteredLogin)) {
            // Invalid username
            errorTitle = getString(StringResources.utils_login_error_title);
            errorText = getString(StringResources.utils_no_username_error);
            isUserError = true;
            isValid = false;
        } else if (StringUtils.isEmpty(enteredPass)) {
            // Invalid password
            errorTitle = getString(StringResources.utils_login_error_title);
            errorText = getString(StringResources.utils_no_password_error);
            isUserError = false;
            isValid = false;
        }

        if (!isValid) {
            showError(errorTitle, errorText, isUserError);
            return false;
        }

        return true;
    }

    /**
     * Delegates to the sync gate.
     * @return true if the gate handled the current state and nothing more should be done here.
     */
    private boolean checkSyncRequired() {
        // The first runnable starts the app services; the second records the skipped sync, marks
        // sync done, refreshes the progress view and runs the fallback animation.
        return SyncGate.check(this, new Runnable() {
                    @Override
                    public void run() {
                        ((TaskerApp) getApplication()).startServices();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ((TaskerApp) getApplication()).onSyncSkipped();
                        syncDone = true;
                        updateSyncProgress();
                        playFallbackAnimation();
                    }
                });
    }

    /**
     * Both outcomes re-enable the login button; the "login" tag is what performLogin passes to
     * ApiClient.send.
     */
    private class LoginCallback implements ApiClient.ResponseCallback<String> {

        @Override
        public void onSuccess(String result) {
            parseLoginResponse(result);
            loginButton.setEnabled(true);
        }

        @Override
        public void onFailure(Exception error) {
            showNetworkError(error);
            loginButton.setEnabled(true);
        }

        @Override
        public String getTag() {
            return "login";
        }
    }

    /* Login request */
    public class LoginRequest extends BaseRequest {

        /**
         * The URL comes from the login URL preference and the language from the UI language
         * preference; six parameters are added to the request.
         */
        public LoginRequest(String login, String password, String appVersion,
                            String btAddress) {
            super(ServerSettings.getInstance().getUrl(StringResources.pref_url_login_id));
            final String pickedLanguage = ServerSettings.getInstance().getString(StringResources.pref_ui_language_id);

            addParam("action", "login");
            addParam("un", login);
            addParam("pw", password);
            addParam("lang", pickedLanguage);
            addParam("btadr", btAddress);
            addParam("apver", appVersion);
        }
    }

    /**
     * Precondition: loginCallback must be set by subscribeSync, or reading its tag fails. The
     * stored userName is later written into the parsed User by parseLoginResponse.
     */
    protected void performLogin(String userName, String password) {
        final String versionName = AppInfo.getVersionName(this);

        final TextView errorTextView = findViewById(ViewIds.errorMessage);
        errorTextView.setVisibility(View.INVISIBLE);

        this.userName = userName;

        final ComponentHost session = LogHelper.getApp(this).getServices();

        final String msg = new LoginRequest(
                userName, password, versionName, session.getBtAddress()).toString();

        // The request is sent to the URL chosen for the application's environment, with the
        // LoginRequest's string form as the body.
        final String loginUrl = AppInfo.getLoginUrl(this, ((BaseApplication) getApplication()).getEnvironment());

        ApiClient apiClient = AppManager.getInstance().getService(ApiClient.class);

        apiClient.send(loginCallback.getTag(), loginUrl, msg);
    }

    /**
     * Returns to the form panel and shows the message; title and isUserError are not used here.
     */
    private void showError(String title, String message, Boolean isUserError) {
        showPanel(1);
        TextView messageTextView = findViewById(ViewIds.errorMessage);
        messageTextView.setText(message);
        messageTextView.setVisibility(View.VISIBLE);
    }

    protected void showNetworkError(Exception error) {
        error.printStackTrace();
        Logger.error(LogTags.NETWORK, error);
        showError(getString(StringResources.utils_login_error_title),
                getResources().getString(StringResources.utils_network_error_text), null);
    }

    protected void onLoginSuccess(User userData, final String baseUrl, final String logLevel) {
        // The settings manager is started before the writes below and stopped after them.
        SettingsManager.getInstance().start(this);

        if (baseUrl != null && !baseUrl.startsWith("https://localhost")) {
            ServerSettings.getInstance().putString(StringResources.pref_url_base_id, baseUrl);
        }

        if (logLevel != null) {
            ServerSettings.getInstance().putString(StringResources.pref_log_level_id, logLevel);
            // A received log level is applied to the logger threshold at once, not only stored.
            AndroidLogger.getInstance().setThreshold(LogHelper.getLogLevel(this));
        }

        ServerSettings.getInstance().putString(StringResources.pref_user_data, userData.toString());

        Log.e("UIDTRC", userData.getUserId() + ", " + userData.getDeviceId());

        SettingsManager.getInstance().stop();

        user = userData;

        BaseApplication app = (BaseApplication) getApplication();
        // Bound under TAG so sync progress reaches showTab and setBadge. finishLogin unbinds the
        // same TAG.
        app.getSyncManager().bind(this, TAG);
        // Cleared so completion of the sync started below is awaited; the location provider is
        // cleared before services start.
        syncDone = false;
        app.getLocationProvider().clear();
        app.startServices();

        // Show a customer-specific logo, if any
        Long brandId = ((AppSessionHolder)getApplication()).getSession().getBrandId();

        ImageView brandAnimationLogoImageView = null;
        if (brandId != null && brandId == 72159845111627777L) {
            brandAnimationLogoImageView = findViewById(ViewIds.branded_animation_logo);
            brandAnimationLogoImageView.setImageResource(LogoRes.royal_exchange_logo);
        } else if (!TaskerApp.SKIP_PARTNER_LOGO &&
                brandId != null && (brandId == 72161267673006081L
                || brandId == 72160673687928833L)) {
            brandAnimationLogoImageView = findViewById(ViewIds.branded_animation_logo);
            brandAnimationLogoImageView.setImageResource(LogoRes.hzpc_logo);
        }
        else if (brandId != null && brandId == 72161902657339407L) {
            brandAnimationLogoImageView = findViewById(ViewIds.branded_animation_logo);
            brandAnimationLogoImageView.setImageResource(LogoRes.scor_logo);
        }
        else if (brandId != null && (brandId == 72161962593222657L
                || brandId == 72162625685225473L)) {
            brandAnimationLogoImageView = findViewById(ViewIds.branded_animation_logo);
            brandAnimationLogoImageView.setImageResource(LogoRes.agrilever_logo);
        }
        else if (ServerSettings.getInstance().getBaseUrl().toLowerCase().contains("jarvis")) {
            brandAnimationLogoImageView = findViewById(ViewIds.branded_animation_logo);
            brandAnimationLogoImageView.setImageResource(LogoRes.jarvis_logo);
        }
        else if (ServerSettings.getInstance().getBaseUrl().toLowerCase().contains("ricetec")) {
            brandAnimationLogoImageView = findViewById(ViewIds.branded_animation_logo);
            brandAnimationLogoImageView.setImageResource(LogoRes.rice_tec_logo);
        }

        // The fade-in runs only when one of the branches above picked a logo.
        if (brandAnimationLogoImageView != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(LoginActivity.this, AnimRes.anim_fade_in);
            brandAnimationLogoImageView.startAnimation(fadeIn);
            brandAnimationLogoImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any exception, including a failed cast or missing "user" value, is caught below, logged and
     * shown on the login form as a failed login, so the login can be tried again.
     */
    protected void parseLoginResponse(String responce) {
        try {
            JsonParser parser = new JsonParser(new JsonReader(new JsonOptions()));
            // A reply that does not parse to a JsonObject throws and is handled by the catch
            // below.
            JsonObject object = (JsonObject) parser.parse(responce);

            if (object.isSuccess()) {
                // Parse user data
                User userData = (User) object.getValue("user");
                // The login name comes from the value stored by performLogin, not from the reply.
                userData.setLogin(userName);

                if (Logger.isDebugEnabled()) {
                    Logger.debug(LogTags.LOGIN, "Logged in u:" + userData.getLogin() + " d:" + userData.getDomain());
                }

                // Only entries tagged "dset" named conf_baseUrl or conf_logLevel are read, and a
                // later duplicate overwrites an earlier one; with no config both stay null and
                // onLoginSuccess skips them.
                JsonElement config = (JsonField) object.getElement("config");
                String baseUrl = null;
                String logLevel = null;
                if (config != null) {
                    for (int i = 0; i < config.size(); i++) {
                        JsonElement entry = config.get(i);
                        if ("dset".equals(entry.getTag())) {
                            JsonField data = (JsonField) entry;
                            if (data.getName().equals("conf_baseUrl")) {
                                baseUrl = data.getString("value");
                            } else if (data.getName().equals("conf_logLevel")) {
                                logLevel = data.getString("value");
                            }
                        }
                    }
                }
                onLoginSuccess(userData, baseUrl, logLevel);
            } else {
                Logger.warn(LogTags.LOGIN, object.getError());

                String errorText;

                // User errors map to two known message resources; any other error that is not a
                // user error is shown as its raw text.
                if (object.isUserError()) {
                    int resourceId;
                    if ("INVALID_USERNAME_PASSWORD".equals(object.getError())) {
                        resourceId = StringResources.utils_error_invalid_username_password;
                    } else if ("NO_ACCESS_RIGHTS".equals(object.getError())) {
                        resourceId = StringResources.utils_error_no_access_rights;
                    } else {
                        // An unrecognised user error code ends up in the catch below, which
                        // shows a failed login.
                        throw new Exception("Unknown user error: " + object.getError());
                    }
                    errorText = this.getString(resourceId);
                } else {
                    errorText = object.getError();
                }
                showError(getString(StringResources.utils_login_error_title), errorText, object.isUserError());
            }

        } catch (Exception pe) {
            Logger.error(LogTags.LOGIN, "Error parsing response for login", pe);
            // Any failure shows the error title string as the message.
            showError(getString(StringResources.utils_login_error_title), getString(StringResources.utils_login_error_title), null);
        }
    }

    @Override
    public void onDialogResult(int requestCode, int result) {
        // Request code 2 comes from onBackPressed; result 11 is the same code finishLogin returns
        // for a cancelled login.
        if (requestCode == 2 && result == RESULT_OK) {
            setResult(11, getIntent());
            finish();
        }
    }

    /**
     * Three logo taps inside a window open the login settings. Tap 1 makes the count 1 and posts a
     * reset after 2000 ms, tap 2 makes it 2, tap 3 sees 2, opens SettingsActivity and finishes,
     * then the count is bumped to 1.
     */
    int logoTapCount = 0;
    boolean tapWindowOpen = false;
    public void onBrandLogoClick() {
        if (logoTapCount >= 2) {
            logoTapCount = 0;
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("screen", XmlResources.login_preferences);
            startActivity(intent);
            tapWindowOpen = false;
            finish();
        }
        logoTapCount++;

        if (!tapWindowOpen) {
            Handler handler = new Handler(Looper.getMainLooper());
            // tapWindowOpen takes the result of postDelayed, so it stays false if the reset could
            // not be posted.
            tapWindowOpen = handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logoTapCount = 0;
                    tapWindowOpen = false;
                }
            }, 2000);
        }
    }

    /**
     * Also called from onCreate before any layout is set, so the video view can be missing, which
     * the null check allows for. The map screen is always started; with a user it stores today's
     * date, returns 10 and finishes, and without one it clears the date, returns 11 and closes the
     * task's activities with finishAffinity.
     */
    protected void finishLogin(User user) {
        View videoView = findViewById(ViewIds.logoVideo);
        if (videoView != null)
            videoView.setVisibility(View.GONE);

        Intent resultIntent = getIntent();

        BaseApplication appContext = (BaseApplication) getApplication();
        // Unbinds the key bound in onLoginSuccess, so no further sync progress reaches this
        // activity.
        appContext.getSyncManager().unbind(TAG);

        startActivity(new Intent(LoginActivity.this, MapActivity2.class));

        SharedPreferences sharedPreferences = getSharedPreferences("com.welretix.tms.droid.tasker",
                MODE_PRIVATE);
        Date today = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
        if (user != null) {
            sharedPreferences.edit().putString("lastLoginDate", format.format(today)).apply();
            Logger.info(LogTags.LOGIN_RESULT, "Authorized " + user);
            setResult(10, resultIntent);
            finish();
        } else {
            sharedPreferences.edit().putString("lastLoginDate", "").apply();
            Logger.info(LogTags.LOGIN_RESULT, "Cancelled");
            setResult(11, resultIntent);
            finishAffinity();
        }
    }
}
